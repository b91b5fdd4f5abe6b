/*
 * Edits the code generation preferences held in fields of the MIBAnalysis app: the case of the OID
 * name, integer and string prefix and suffix, and whether the table name is prepended. Two
 * read-only sample fields show the generated output for a fixed table name, OID name and OID, and
 * are regenerated after every accepted change. Each radio, check box or text edit writes straight
 * into the matching MIBAnalysis field and calls its save routine at once, so there is no OK or
 * Cancel step. ignoreEvents guards setFields so that filling the widgets from code does not feed
 * back through the listeners.
 */
package com.zaldavia.graphics.tools.ma;

import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFDialog;
import com.zaldavia.graphics.core.NFWidgetUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

final class CodePreferencesDialog extends NFDialog implements SelectionListener,ModifyListener {

	MIBAnalysis vma;
	Text sampleIntText, sampleStrText;
	
	Text intPrefixText, intSuffixText, stringPrefixText, stringSuffixText;
	Button caseAsIs,caseUpper,caseLower;
	Button prependTable;
	Button restoreDefaults;
	
	/**
	 * True only while setFields writes widget values; both listeners return early so these
	 * programmatic setText and setSelection calls are not stored back as edits.
	 */
	boolean ignoreEvents;
	
	CodePreferencesDialog(NFApp app, int style) {
		super(app,style);
	}
	
	CodePreferencesDialog(NFApp app) {
		this(app,0);
	}
	
	void open() {
		open("Code Generation Preferences");
	}

	public void constructWindow(Composite me) {
		// vma must be set before setSamples and the check box below read from it, which is why it
		// is assigned at the very start of window construction.
		vma = (MIBAnalysis)app;
		
		Composite c;
		Composite widget;
				
		c = new Composite(me,SWT.BORDER);
		c.setLayoutData(new GridData(SWT.FILL,SWT.DEFAULT,true,false));
		c.setLayout(new GridLayout(2,false));
		NFWidgetUtils.addLabel(c,"Sample Integer Generation: ");
		sampleIntText = NFWidgetUtils.addTextEntry(c,400,false);
		NFWidgetUtils.addLabel(c,"Sample String Generation: ");
		sampleStrText = NFWidgetUtils.addTextEntry(c,400,false);
		// The samples are filled before the option widgets exist, using the preferences as
		// currently held by vma.
		setSamples();
		
		c = new Composite(me,SWT.NONE);
		c.setLayoutData(new GridData(SWT.FILL,SWT.DEFAULT,true,false));
		c.setLayout(new GridLayout(1,false));

		NFWidgetUtils.addLabelBold(c,"Case of OID Name");
		widget = new Composite(c,SWT.BORDER);
		widget.setLayoutData(new GridData(SWT.FILL,SWT.DEFAULT,true,false));
		widget.setLayout(new GridLayout(1,false));
		caseAsIs =NFWidgetUtils.addRadioButton(widget,this,
				"As Defined in MIB file","Use case as defined in the MIB file");
		caseUpper =NFWidgetUtils.addRadioButton(widget,this,
				"UPPERCASE","Convert MIB file name to uppercase");
		caseLower =NFWidgetUtils.addRadioButton(widget,this,
				"lowercase","Convert MIB file name to lowercase");
		
		NFWidgetUtils.addLabelBold(c,"Integer Array Preferences");
		widget = new Composite(c,SWT.BORDER);
		widget.setLayoutData(new GridData(SWT.FILL,SWT.DEFAULT,true,false));
		widget.setLayout(new GridLayout(5,false));
		NFWidgetUtils.addLabel(widget,"Prefix");
		intPrefixText = NFWidgetUtils.addTextEntry(widget,200,true);
		intPrefixText.addModifyListener(this);
		// This label sits between the prefix and suffix entries to show where the OID name goes in
		// the generated text.
		NFWidgetUtils.addLabel(widget,"     OIDName     ");
		NFWidgetUtils.addLabel(widget,"Suffix");
		intSuffixText = NFWidgetUtils.addTextEntry(widget,60,true);
		intSuffixText.addModifyListener(this);
		
		NFWidgetUtils.addLabelBold(c,"String Preferences");
		widget = new Composite(c,SWT.BORDER);
		widget.setLayoutData(new GridData(SWT.FILL,SWT.DEFAULT,true,false));
		widget.setLayout(new GridLayout(5,false));
		NFWidgetUtils.addLabel(widget,"Prefix");
		stringPrefixText = NFWidgetUtils.addTextEntry(widget,200,true);
		stringPrefixText.addModifyListener(this);
		NFWidgetUtils.addLabel(widget,"     OIDName     ");
		NFWidgetUtils.addLabel(widget,"Suffix");
		stringSuffixText = NFWidgetUtils.addTextEntry(widget,60,true);
		stringSuffixText.addModifyListener(this);
		
		widget = new Composite(c,SWT.BORDER);
		widget.setLayoutData(new GridData(SWT.FILL,SWT.DEFAULT,true,false));
		widget.setLayout(new GridLayout(3,false));
		// The check box is built with the current prefPrependTable value; setFields sets it again
		// afterwards.
		prependTable =NFWidgetUtils.addCheckBox(widget,this,
				"Prepend MIB table name (tableName_OIDName)",
				"Prepend the MIB table name if the OID is in a table",vma.prefPrependTable);
		
		NFWidgetUtils.addLabel(widget,"       ");
		restoreDefaults = NFWidgetUtils.addPushButton(widget,this,
				"Restore Defaults","Reset values to defaults");
		
		setFields();
		
	}
	
	private void setSamples() {
		sampleIntText.setText(vma.codeGenerationForInt("tableName","OIDName","1.2.3.4.5"));
		sampleStrText.setText(vma.codeGenerationForString("tableName","OIDName","1.2.3.4.5"));
			
	}
	
	private void setFields() {
		ignoreEvents = true;
		
		// All radios are cleared first. prefCase must be non-null and one of the CASE_ values; any
		// other value leaves none selected.
		caseAsIs.setSelection(false);
		caseUpper.setSelection(false);
		caseLower.setSelection(false);
		
		if ( vma.prefCase.equals(MIBAnalysis.CASE_ASIS) )
			caseAsIs.setSelection(true);
		else if ( vma.prefCase.equals(MIBAnalysis.CASE_UPPER) )
			caseUpper.setSelection(true);
		else if ( vma.prefCase.equals(MIBAnalysis.CASE_LOWER) )
			caseLower.setSelection(true);
	
		intPrefixText.setText(vma.prefIntPrefix);
		intSuffixText.setText(vma.prefIntSuffix);
		stringPrefixText.setText(vma.prefStrPrefix);
		stringSuffixText.setText(vma.prefStrSuffix);	
		prependTable.setSelection(vma.prefPrependTable);
		
		ignoreEvents = false;
	}
	
	public void widgetSelected(SelectionEvent e) {
		if ( ignoreEvents ) return;
		
		// Only the radio that became selected writes prefCase; a widget not listed here returns
		// without regenerating samples or saving.
		if ( e.widget == caseAsIs ) vma.prefCase = MIBAnalysis.CASE_ASIS;
		else if ( e.widget == caseUpper ) vma.prefCase = MIBAnalysis.CASE_UPPER;
		else if ( e.widget == caseLower ) vma.prefCase = MIBAnalysis.CASE_LOWER;
		else if ( e.widget == prependTable ) vma.prefPrependTable = prependTable.getSelection();
		else if ( e.widget == restoreDefaults ) {
			// Restoring writes the defaults, reloads them into vma, then refreshes the widgets
			// with events ignored; the samples and save below then run as for any other change.
			if ( app.yesNo("Restore Defaults?") ) {
				vma.codeGenerationPreferencesRestoreDefaults();
				vma.codeGenerationPreferencesLoad();
				setFields();
			}
		}
		else return;
		
		setSamples();
		vma.codeGenerationPreferencesSave();
	}

	public void modifyText(ModifyEvent e) {
		if ( ignoreEvents ) return;
		
		// Each keystroke updates the field, regenerates both samples and calls save, so a partly
		// typed prefix is saved as it stands.
		if ( e.widget == intPrefixText) vma.prefIntPrefix = intPrefixText.getText();
		else if ( e.widget == intSuffixText ) vma.prefIntSuffix = intSuffixText.getText();
		else if ( e.widget == stringPrefixText) vma.prefStrPrefix = stringPrefixText.getText();
		else if ( e.widget == stringSuffixText ) vma.prefStrSuffix = stringSuffixText.getText();
		else return;
		
		setSamples();
		vma.codeGenerationPreferencesSave();
	}
	
}

/*
 * Builds the text panel that describes a selected MIBRecord. addWidgets reads the saved
 * preferences, adds three option checkboxes and a hierarchy button, and sets vma, so it must run
 * before setModel. setModel clears the text and writes the file and MIB names, then the record's
 * own detail. For a table or an entry, it then lists the entry's virtual children using the
 * checkbox options. widgetSelected redraws the current model whenever an option checkbox changes,
 * then saves the options back to the preferences.
 */
package com.zaldavia.graphics.tools.ma;

import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFOutputWindow;
import com.zaldavia.graphics.core.NFTextView;
import com.zaldavia.graphics.core.NFWidgetUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

class MIBViewDetail extends NFTextView {

	public static final String TAB_TEXT = "MIB Detail";
	
	private static final String TABLE_ENTRIES 	= "\n\nTable Entries:\n" +
											  "==============\n";

	private static final String VARIABLE		= "Variable name: ";
	
	public static final String PREF_SHOW_DESCRIPTIONS		= "SHOW_DESCRIPTIONS";
	public static final String PREF_SHOW_FULLOID			= "SHOW_FULLOID";
	public static final String PREF_SHOW_TYPEDETAIL			= "SHOW_TYPEDETAIL";
	
	public boolean prefShowDescriptions;
	public boolean prefShowFullOID;
	public boolean prefShowTypeDetail;
	
	Button showDescriptions;
	Button showFullOID;
	Button showTypeDetail;
	Button viewTCHierarchy;
	
	MIBAnalysis 		vma;
	MIBRecord			model;


	
	MIBViewDetail(NFApp app, Composite parent) {
		super(app, parent);
	}

	
	public int getPreferredWidth() {
		return 500;
	}

	
	public String initialText() {
		return "Unknown";
	}

	public boolean wrapText() {
		return true;
	}

	public boolean fixedFont() {
		return true;
	}

	public String getHeader() {
		return "Table variable view options";
	}
	
	@Override
	public boolean addSaveButton() {
		return false;
	}
	

	public boolean hasExtraWidgets() {
		return true;
	}


	public void addWidgets(Composite bar) {
		
		// This cast needs the owning app to be a MIBAnalysis. addVariableDetail and
		// openTCHierarchy read vma, so they depend on this method having run.
		vma		= (MIBAnalysis)nfApp;
		
		Composite inner		= new Composite(bar, SWT.NONE);
		
		inner.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
		inner.setLayout(new GridLayout(4, false));
		
		// Loaded before the checkboxes are created so each one starts with its saved state. After
		// that, the pref fields are no longer read.
		preferencesLoad();
		showDescriptions 	= NFWidgetUtils.addCheckBox(inner, this, "Show Descriptions", "Show/Hide variable descriptions", prefShowDescriptions);
		showFullOID 		= NFWidgetUtils.addCheckBox(inner, this, "Show Full OID", "For table variables - show the full OID or just the index in the table", prefShowFullOID);
		showTypeDetail		= NFWidgetUtils.addCheckBox(inner, this, "Show Type Detail", "Show info about variable types - can be VERY long", prefShowTypeDetail);
		viewTCHierarchy		= NFWidgetUtils.addPushButton(inner, this, "View TC Hierarchy...", "Open a new window with the TC hierarchy");
	}



	private void addVariableDetail(MIBRecord r, boolean fullOID, boolean description, boolean typeDetail) {

		append("\n");

		// The range starts at the current length, taken before the append, so the bold covers
		// exactly the label text added next.
		StyleRange style = new StyleRange(length(), VARIABLE.length(), null, null, SWT.BOLD);
		append(VARIABLE);
		text.setStyleRange(style);


		// With the full OID, the name is followed by the cached OID on its own line. Otherwise the
		// row is the table index in brackets, e.g. id 3 and name ifDescr give "[3]  ifDescr".
		if (fullOID) {
			append(r.name);
			append("\n");
			append("OID:           ");
			append(r.oidCached());
			append("\n");
		}
		else {
			append("[");
			append("" + r.id);
			append("]  ");
			append(r.name);
			append("\n");
		}

		append("Type:          ");
		append(r.syntaxHierarchy(vma.db()));
		append("\n");

		
		if (typeDetail) {
			if (r.syntaxOther() != null && r.syntaxOther().length() > 0) {
				append(r.syntaxOther());
				append("\n");
			}
		}


		// A table shows its only child's description as the index, while an entry shows its own
		// description.
		if (r.isTable() || r.isEntry()) {
			append("Index:         ");
			if (r.isTable())
				append(r.onlyChild().description);
			else
				append(r.description);

			append("\n");
		}

		
		// Entries are skipped here because their description was already printed as the Index
		// line.
		if (description && r.hasDescription() && !r.isEntry()) {
			append("Description:   ");
			append(r.description);
		}

		
		if (description)
			append("\n\n");
		
		// TC info
		if (typeDetail) {
			TC tc = r.tc(vma.db);
			if (tc != null) {
				
				// Makes sure the type description is set off by a blank line even when the
				// description block did not add one.
				if (!description)
					append("\n\n");
				
				append("Type Description:   ");
				append(tc.description);
				append("\n\n");
			}
		}
	}

	
	/**
	 * A null record leaves the previous model in place and only shows the prompt. A checkbox
	 * toggle calls this again with the stored model, which may still be null.
	 */
	void setModel(MIBRecord r) {

		if (r == null) {
			text.setText("Make a selection on the left");
			return;
		}

		model = r;
		
		setHeader();
		
		text.setText("");
		
		append("File name:   ");
		append(model.mibFileNameOrBlank());
		append("\n");

		append("MIB name:    ");
		append(model.mibNameOrBlank());
		append("\n");

		
		// The selected record itself always shows its full OID and description. Only the type
		// detail follows its checkbox.
		addVariableDetail(r, true, true, showTypeDetail());

		// table entries if any
		if (r.isTable() || r.isEntry()) {

			// If we're an entry, then we're OK as is.
			// If we're a table, then we want our only child
			MIBRecord temp = r;
			if (r.isTable()) {
				// A table's rows are described by its single entry child, so the listing walks
				// that entry's children.
				temp = r.onlyChild();
			}

			if (temp.hasChildrenVirtual()) {

				// show table children

				StyleRange style = new StyleRange(length(), TABLE_ENTRIES.length(), null, null, SWT.BOLD);
				append(TABLE_ENTRIES);
				text.setStyleRange(style);

				MIBRecord children[] = temp.childrenVirtual();
				for (int x = 0; x < children.length; x++) {
					MIBRecord child = children[x];
					addVariableDetail(child, showFullOID(), showDescriptions(), showTypeDetail());
				}
			}
		}
	}


	/**
	 * Reads the live checkbox state rather than the pref fields, so each redraw reflects the
	 * current toggles.
	 */
	private boolean showDescriptions() {
		return showDescriptions.getSelection();
	}


	private boolean showFullOID() {
		return showFullOID.getSelection();
	}


	private boolean showTypeDetail() {
		return showTypeDetail.getSelection();
	}


	private void openTCHierarchy() {
		if (vma.db == null)
			nfApp.error("Load a database first");
		else
			new NFOutputWindow(nfApp, vma.db.dumpTCs(), "Textual Convention Hierarchy", true);
	}

	
	public void widgetSelected(SelectionEvent e) {

		// Any option toggle redraws the whole text, then saves all three checkbox states at once.
		if (e.widget == showDescriptions || e.widget == showFullOID || e.widget == showTypeDetail) {
			setModel(model);
			preferencesSave();
		}
		else if (e.widget == viewTCHierarchy)
			openTCHierarchy();
		else
			super.widgetSelected(e);
	}


	void preferencesLoad() {
		prefShowDescriptions	= nfApp.getPreferenceBoolean(PREF_SHOW_DESCRIPTIONS);
		prefShowFullOID			= nfApp.getPreferenceBoolean(PREF_SHOW_FULLOID);
		prefShowTypeDetail		= nfApp.getPreferenceBoolean(PREF_SHOW_TYPEDETAIL);
	}
	
	
	void preferencesSave() {
		nfApp.savePreferenceBoolean(PREF_SHOW_DESCRIPTIONS, showDescriptions.getSelection());
		nfApp.savePreferenceBoolean(PREF_SHOW_FULLOID, showFullOID.getSelection());
		nfApp.savePreferenceBoolean(PREF_SHOW_TYPEDETAIL, showTypeDetail.getSelection());
	}
}

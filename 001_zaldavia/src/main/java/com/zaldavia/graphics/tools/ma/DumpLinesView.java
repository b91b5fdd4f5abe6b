/*
 * Read-only fixed-font text view of the analysis lines of a MIB dump for the MIBRecord passed to
 * setModel, with a search bar over the text and a Pin Tab button. setModel chooses between the
 * record's own lines, its children's lines under a short preamble, or a placeholder, and enables
 * pinning only when the record has lines of its own. Pinning asks MIBAnalysis for a tab named
 * after the current model; pressing the same button again disposes that tab.
 */
package com.zaldavia.graphics.tools.ma;

import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFSearchWidget;
import com.zaldavia.graphics.core.NFTextView;
import com.zaldavia.graphics.core.NFWidgetUtils;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabItem;

final class DumpLinesView extends NFTextView {

	public static final String TAB_TEXT = "Dump Content";
	public static final String HEADER = "MIB Dump Content";
	
	private static final String BLANK = "This will be populated when you analyze a specific MIB dump";
	
	MIBAnalysis vma;
	MIBRecord model;
	String header;
	Button pinTabButton;
	NFSearchWidget searchWidget;
	
	boolean pinned = false;
	TabItem myTab;

	public DumpLinesView(NFApp app, Composite parent) {
		super(app,parent);
		vma = (MIBAnalysis)app;
	}
	
	public String getHeader() {
		// The header gains the dump file name once a dump is loaded and keeps it from then on.
		if ( header == null ) header = HEADER;
		if ( vma != null && vma.hasMIBDumpToAnalyze() )
			header = HEADER+" for "+vma.dumpFileName();
		return header;
	}
	
	public boolean addSaveButton() {
		return false;
	}

	public String initialText() {
		return "Unknown";
	}

	public int getPreferredWidth() {
		return 400;
	}

	public boolean wrapText() {
		return false;		
	}

	public boolean fixedFont() {
		return true;
	}
	
	public void addOtherButtonToHeader(Composite header) {
		pinTabButton = NFWidgetUtils.addPushButton(header,this,"Pin Tab","Pin this tab to the tab bar");
		pinTabButton.setEnabled(false);
	}
	
	public boolean hasExtraWidgets() {
		return true;
	}
	
	public void addWidgets(Composite bar) {
		searchWidget = new NFSearchWidget(nfApp,bar,false,true);
		searchWidget.constructWidgetsSearch();
	}
	
	/**
	 * The search widget is bound to the text control only here, after the base view has created
	 * it.
	 */
	public void finalWidgetConstructionStuff() {
		searchWidget.setText(text);		
	}
	
	
	void setModel(MIBRecord record) {

		pinTabButton.setEnabled(false);
		
		if ( record == null ) {
			text.setText(BLANK);
			pinTabButton.setEnabled(false);
			return;
		}
		model = record;
		setHeader();
		
		if ( record.hasAnalysisLines() ) {
			// A single line is prefixed with the record name so the view still shows which record
			// it belongs to; multiple lines are shown as returned.
			if ( record.hasSingleAnalysisLine() ) {
				setText(record.name+"\n"+record.analysisLines());
			}
			else {
				text.setText(record.analysisLines());
			}
			pinTabButton.setEnabled(true);
			vma.makeLinesViewActiveIfTableViewActive();
		}
		else if ( record.analysisFlagIsSet() ) {
			StringBuffer buf = new StringBuffer(1000);
			buf.append("Children have analysis data\n");
			buf.append("Below is non-tablular child data\n\n");
			buf.append(record.analysisLinesForChildren());
			text.setText(buf.toString());
			vma.makeLinesViewActiveIfTableViewActive();
		}
		else
			if ( vma.hasMIBDumpToAnalyze() )
				text.setText("No analysis data here or below");
			else
				text.setText(BLANK);
	}

	public void widgetSelected(SelectionEvent e) {
		if ( e.widget == pinTabButton ) {
			if ( pinned ) {
				myTab.dispose();
				pinned = false;
				pinTabButton.setText("Pin Tab");
			}
			else {
				myTab = vma.pinTabLines(model.name);
				pinned = true;
				pinTabButton.setText("Unpin");
			}
		}
		else
			searchWidget.widgetSelected(e);
	}
	
}

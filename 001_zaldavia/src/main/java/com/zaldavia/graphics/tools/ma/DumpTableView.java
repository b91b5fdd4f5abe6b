/*
 * Shows a record's analysis table as an SWT table in an application view, under a header naming
 * the record. The constructor builds only the header. setModel disposes any previous table. When
 * the record holds an analysis table, setModel rebuilds the columns from ad.columns, fills the
 * rows from ad.rows and enables pinning. The menu items and the pin button all go through
 * widgetSelected. It copies the whole table or the selected rows to the clipboard as
 * comma-separated text, or toggles a tab pinned by the application.
 */
package com.zaldavia.graphics.tools.ma;

import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFView;
import com.zaldavia.graphics.core.NFWidgetUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

// Encapsulate the GUI for a dump table view
final class DumpTableView extends NFView {

	public static final String TAB_TEXT		     = "Table View";
	public static final String HEADER_TEXT       = "Table view for: ";
	public static final String HEADER_BLANK      = "a selected Table after MIB Dump analysis";

	MIBAnalysis vma;
	MIBRecord model;
	MIBRecordAnalysis ad;
	Button pinTabButton;
	Text headerText;
	Table table;
	Menu tableMenu;
	MenuItem exportCSV, exportCSVSelection, pinTab;
	boolean pinned=false;
	TabItem myTab;

	DumpTableView(final NFApp app, final Composite parent) {
		super(app,parent);
		// The cast requires the owning application to be a MIBAnalysis, since the truncation
		// limit, tab pinning and tab activation are all reached through vma.
		vma = (MIBAnalysis) app;
		// setup basic layout
		GridData data = new GridData(580,SWT.DEFAULT);
		// A fixed width of 580 pixels with default height, stretched to fill the available
		// vertical space.
		data.verticalAlignment=SWT.FILL;
		data.grabExcessVerticalSpace=true;
		me.setLayoutData(data);
		me.setLayout(new GridLayout(1,false));
		constructWidgetsFixed();
	}

	/**
	 * Called in the constructor
	 */
	private void constructWidgetsFixed() {
		Composite header = new Composite(me,SWT.NONE);
		header.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
		header.setLayout(new GridLayout(3,false));
		pinTabButton = NFWidgetUtils.addPushButton(header,this,"Pin Tab","Pin this tab to the tab bar");
		pinTabButton.setEnabled(false);
		NFWidgetUtils.addLabel(header,HEADER_TEXT);
		headerText = new Text(header,SWT.LEFT | SWT.SINGLE);
		headerText.setLayoutData(new GridData(SWT.FILL,SWT.DEFAULT,true,false));
		headerText.setEnabled(false);
		headerText.setText(HEADER_BLANK);
	}

	/**
	 * Called in the setModel after model is setup
	 */
	private void constructWidgetsTable() {
		table = new Table(me,SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		tableStandardSettings(table);
		makeTableFitSetup(table);
		// Each entry of ad.columns gives one column 100 pixels wide, and a null entry is titled
		// Index.
		for (int x=0; x<ad.columns.size(); x++) {
			MIBRecord column = ad.columns.get(x);
			String name="Index";
			if (column!=null) name = column.name;
			tableStandardColumn(table, x, name, 100);
		}
		// A narrow blank column is added after the data columns, at index columns.size().
		tableStandardColumn(table,ad.columns.size(),"   ",50);
		tableMenu = new Menu(table);
		table.setMenu(tableMenu);
		pinTab = addMenuItem(tableMenu,"Pin this tab");
		exportCSV = addMenuItem(tableMenu,"Export table as CSV");
		exportCSVSelection = addMenuItem(tableMenu,"Export selection as CSV");
	}

	/**
	 * Called in the setModel after constructWidgetsTable
	 */
	private void fillTable() {
		int max = vma.getMaxTableChar();
		for (int x=0; x<ad.rows.size(); x++) {
			String[] row = ad.rows.get(x);
			TableItem item = new TableItem(table,SWT.NONE);
			for (int y=0; y<row.length; y++) {
				String value = row[y];
				if (value==null) value="";
				// A positive maximum truncates the displayed text: with max 20, a 35-character
				// value shows its first 20 characters. Zero or less leaves values whole. CSV
				// export reads ad.rows directly, so it is never truncated.
				if ((max>0)&&(value.length()>max)) value=value.substring(0,max);
				item.setText(y,value);
			}
		}
		table.requestLayout();
		NFWidgetUtils.packTable(table);
	}

	/**
	 * Called in the setModel
	 */
	private void destroyTable() {
		if (table==null) return;
		table.dispose();
		table=null;
	}

	/**
	 * Shows the analysis table of the given record, or the blank header if it has none
	 * @param rec MIBRecord to view
	 */
	void setModel(MIBRecord rec) {
		// The old table is disposed first, so a record that is rejected leaves only the blank
		// header.
		destroyTable();
		if (rec==null || !rec.isTable() || !rec.hasAnalysisTable()) {
			headerText.setText(HEADER_BLANK);
			pinTabButton.setEnabled(false);
			return;
		}
		// model and ad must be set before constructWidgetsTable and fillTable run, because both
		// read ad.
		model = rec;
		ad=model.ad();
		headerText.setText(model.name);
		constructWidgetsTable();
		fillTable();
		pinTabButton.setEnabled(true);
		vma.makeTableViewActiveIfLinesViewActive();
	}

	/**
	 * Every name is followed by a comma, so the header line ends with a trailing comma before the
	 * newline.
	 */
	private void addColumnsToBuf( StringBuffer buf ) {
		for (int x=0; x<ad.columns.size(); x++) {
			MIBRecord column = ad.columns.get(x);
			String name="Index";
			if (column!=null) name = column.name;
			buf.append(name);
			buf.append(',');
		}
		buf.append('\n');
	}

	private void addRowToBuf( StringBuffer buf, final int rowIndex ) {
		String[] row = ad.rows.get(rowIndex);
		for (int y=0; y<row.length; y++) {
			String value = row[y];
			if (value==null) value="";
			buf.append(value);
			buf.append(',');
		}
		buf.append('\n');
	}

	private void copyBufToClipboard( StringBuffer buf ) {
		nfApp.copyToClipboard(buf.toString());
		nfApp.info("Data copied to clipboard");
	}

	private void exportCSV() {
		StringBuffer buf = new StringBuffer(5000);
		this.addColumnsToBuf(buf);
		for (int x=0; x<ad.rows.size(); x++) {
			this.addRowToBuf(buf,x);
		}
		this.copyBufToClipboard(buf);
	}

	private void exportCSVSelection() {
		StringBuffer buf = new StringBuffer(5000);
		this.addColumnsToBuf(buf);
		// These are table row positions. They match ad.rows indices because fillTable creates one
		// item per row, in order.
		int[] selection = table.getSelectionIndices();
		for (int x=0; x<selection.length; x++) {
			this.addRowToBuf(buf,selection[x]);
		}
		this.copyBufToClipboard(buf);
	}

	public void widgetSelected(SelectionEvent e) {
		if (e.widget==exportCSV) {
			this.exportCSV();
		}
		else if (e.widget==exportCSVSelection) {
			this.exportCSVSelection();
		}
		else if (e.widget==pinTab || e.widget==pinTabButton) {
			// Unpinning disposes the tab saved at pin time and restores both labels. Pinning asks
			// the application for a tab named after the current model.
			if (pinned) {
				myTab.dispose();
				pinned=false;
				pinTab.setText("Pin this tab");
				pinTabButton.setText("Pin Tab");
			}
			else {
				myTab = vma.pinTabTable(model.name);
				pinned=true;
				pinTab.setText("Unpin Tab");
				pinTabButton.setText("Unpin");
			}
		}
	}

}

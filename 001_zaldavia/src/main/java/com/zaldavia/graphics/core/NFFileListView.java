package com.zaldavia.graphics.core;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;

/**
 * Widget to keep a list of files.
 */
public class NFFileListView extends NFView implements SelectionListener {

	public NFFileListModel model;
	public Label headerLabel;
	public List fileList;

	/**
	 * constructWidgets runs inside this constructor, so overrides of headerBold, hasExtraWidgets
	 * and addWidgets run before subclass fields are initialized.
	 */
	public NFFileListView(NFApp app, Composite container, NFFileListModel model) {
		super(app, container, NFWidgetUtils.NF_BORDER);
		this.model = model;
		GridData gdhist = new GridData(SWT.DEFAULT, SWT.FILL, false, true);
		gdhist.widthHint = 280;
		this.me.setLayoutData(gdhist);
		this.me.setLayout(new GridLayout(1, false));

		constructWidgets();
	}

	public void constructWidgets() {
		Composite header;
		// The header sits in me, or in a full-width nested composite when extra widgets share its
		// row.
		Composite parent = me;
		if (hasExtraWidgets()) {
			// This section is invisible if we don't have any extra widgets.
			Composite invisible = new Composite(me, SWT.NULL);
			invisible.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
			invisible.setLayout(new GridLayout(1, false));
			parent = invisible;
		}

		header = new Composite(parent, SWT.NULL);
		header.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT, false, false));
		header.setLayout(new GridLayout(2, false));
		headerLabel = new Label(header, SWT.HORIZONTAL);
		if (headerBold()) {
			headerLabel.setFont(NFWidgetUtils.fontBold());
		}
		headerLabel.setText(model.header());
		if (hasExtraWidgets()) {
			addWidgets(header);
		}

		// The list always goes directly into me, below the header.
		fileList = new List(me, SWT.SINGLE);
		fileList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fileList.addSelectionListener(this);
	}

	/**
	 * Override this to change the attributes of the header part of the view.
	 *
	 * @return Whether to have the header be bold
	 */
	public boolean headerBold() {
		return true;
	}

	/**
	 * Override this to specify a menu for this view
	 *
	 * @return the menu created and assigned
	 */
	public Menu createMenu() {
		// Each call makes a new menu and replaces the list's current one.
		Menu menu = new Menu(fileList);
		fileList.setMenu(menu);
		return menu;
	}

	/**
	 * Override if you want extra widgets to the right of the header label.
	 *
	 * @return true if you want extra widgets to the right of the header label.
	 */
	public boolean hasExtraWidgets() {
		return false;
	}

	/**
	 * Override if hasExtraWidgets is true.
	 *
	 * @param container
	 *            Parent component for extra widgets
	 */
	public void addWidgets(Composite container) {
	}

	/**
	 * Reloads the file list. Does not do any re-layouts.
	 */
	public void reload() {
		// Disabled while rebuilding; it stays disabled for an empty or unlistable directory so the
		// placeholder row cannot be selected. listFiles returns null when the path is not a
		// readable directory.
		fileList.setEnabled(false);
		fileList.removeAll();
		File[] files = model.directory().listFiles();
		if (files == null || files.length == 0) {
			fileList.add("<no files>");
			return;
		}
		// Files appear in the order listFiles returns them, which is not sorted. If none match the
		// extension, the list is empty but enabled.
		for (int x = 0; x < files.length; x++) {
			File f = files[x];
			if (model.extension() == null || f.getName().endsWith(model.extension())) {
				fileList.add(f.getName());
			}
		}
		fileList.setEnabled(true);
	}

	public void widgetSelected(SelectionEvent selectionevent) {
	}

	public String getSelection() {
		return getSingleSelection(fileList);
	}
}

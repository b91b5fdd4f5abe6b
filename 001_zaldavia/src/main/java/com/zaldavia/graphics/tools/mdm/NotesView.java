/*
 * A text tab that edits the notes file of the selected container, using the base text view's save
 * button plus a Delete button added to its header. reload points file at the container's folder
 * and notes file name, then loads the file or shows a "No Notes" header. saveText writes the text
 * back and, on success, has the container create its notes and tells the app to refresh the
 * current selection. The container field must be set before reload is called.
 */
package com.zaldavia.graphics.tools.mdm;

import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFTextView;
import com.zaldavia.graphics.core.NFWidgetUtils;

import java.io.File;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

final class NotesView extends NFTextView {
	public static final String TAB_TEXT = "Notes";
	MIBContainer container;
	File file;
	String header;
	Button deleteButton;

	NotesView(NFApp app, Composite parent) {
		super(app, parent);
		header = "";
	}

	public String initialText() {
		return "";
	}

	public int getPreferredWidth() {
		return 300;
	}

	public void reload() {     // switching containers
		// Delete stays disabled unless an existing notes file was loaded.
		deleteButton.setEnabled(false);
		if (container == null) {
			text.setText("");
			header = "";
			file = null;
			setHeader();
			disableSave();
			return;
		}
		String fileName = container.notesFileName();
		file = new File(container.getFolderName(), fileName);
		if (file.exists()) {
			text.setText(textFromFile(file));
			header = file.getAbsolutePath();
			deleteButton.setEnabled(true);
		} else {
			text.setText("");
			header = "No Notes for: " + container.name();
		}
		setHeader();
		disableSave();
	}

	public String getHeader() {
		if (header == null) {
			header = "";
		}
		return header;
	}

	public boolean addSaveButton() {
		return true;
	}

	public void addOtherButtonToHeader(Composite header) {
		deleteButton = NFWidgetUtils.addPushButton(header, this, "Delete", "Delete notes AND underlying file");
		deleteButton.setEnabled(false);
	}

	public void saveText() {
		// With no container there is no notes file to write.
		if (container == null) return;
		// textToFile is treated as returning null on success and an error message otherwise, as
		// the two branches show.
		String res = textToFile(file);
		if (res == null) {
			container.createNotes();
			nfApp.info("File saved");
			((MIBDumpManager) nfApp).updateCurrentSelectionForNotes();
			header = file.getAbsolutePath();
			setHeader();
			disableSave();
			deleteButton.setEnabled(true);
		} else {
			nfApp.error("Save failed: " + res);
		}
	}

	// SelectionListener

	public void widgetSelected(SelectionEvent e) {
		// Asks first, then deletes, refreshes the selection and reloads, so the view falls back to
		// the "No Notes" header.
		if (e.widget == deleteButton) {
			if (!nfApp.yesNo("Are you sure you want to delete the Notes AND the underlying file?")) {
				return;
			}
			container.deleteNotes();
			((MIBDumpManager) nfApp).updateCurrentSelectionForNotes();
			reload();
		} else {
			// Other buttons, such as save, are handled by the base text view.
			super.widgetSelected(e);
		}
	}
}

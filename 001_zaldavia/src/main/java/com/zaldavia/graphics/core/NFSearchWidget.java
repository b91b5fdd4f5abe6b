package com.zaldavia.graphics.core;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Search the Styled Text for a string.
 */
public class NFSearchWidget implements SelectionListener {

	NFApp app;
	SelectionListener listener;
	Composite container;
	StyledText text;
	boolean colorSearch;
	boolean highlights;
	Text findText;
	Button find;
	Button findNext;
	Text findLineNumber;
	Button countAll;
	Text countNumber;
	Button highlightAll;
	Button copyHighlights;

	/**
	 * findIndex is the line of the last text match, -1 for none. prevFindCaret is the caret after
	 * the last match; -1 means this search has no hit yet and blocks wrap-around.
	 */
	int findIndex = -1;
	String prevFindStr;
	int prevFindCaret = -1;

	/**
	 * Same roles as findIndex and prevFindCaret, for color search.
	 */
	int findIndexColor = -1;
	int prevFindCaretColor = -1;
	Button findNextColor;
	Text findLineNumberColor;
	/**
	 * Lines matched by the last count, used by Copy To Clipboard; rebuilt on every count.
	 */
	StringBuffer currentCountAll;

	/**
	 * Create the search widget
	 *
	 * @param app
	 *            The main window
	 * @param inContainer
	 *            The containing composite
	 * @param inColorSearch
	 *            To include color search stuff
	 * @param inHighlights
	 *            To include highlight stuff
	 */
	public NFSearchWidget(NFApp app, Composite inContainer, boolean inColorSearch, boolean inHighlights) {
		super();
		this.app = app;
		this.container = inContainer;
		this.colorSearch = inColorSearch;
		this.highlights = inHighlights;
	}

	/**
	 * Assign the styled text component to the search widget.
	 *
	 * @param t
	 */
	public void setText(StyledText t) {
		// Must be called before any button is used; every search reads this component.
		this.text = t;
	}

	/**
	 * The text row is always built; the color row and highlight row exclude each other, with color
	 * winning.
	 */
	public void constructWidgetsSearch() {
		constructWidgetsSearchText();
		if (colorSearch) {
			constructWidgetsSearchColor();
		} else if (highlights) {
			constructWidgetsHighlights();
		}
	}

	/**
	 * Construct text search related widgets.
	 */
	public void constructWidgetsSearchText() {
		Composite entry = new Composite(container, SWT.BORDER);
		entry.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT, true, false));
		entry.setLayout(new RowLayout());

		Label findLabel = new Label(entry, SWT.HORIZONTAL);
		findLabel.setText("Find: ");
		findText = new Text(entry, SWT.SINGLE | SWT.LEFT);
		findText.setLayoutData(new RowData(150, SWT.DEFAULT));
		findText.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// Enter starts a new search; doit = false stops the default traversal for Return.
				if (e.detail == SWT.TRAVERSE_RETURN) {
					enterHitInSearch();
					e.doit = false;
				}
			}
		});

		find = new Button(entry, SWT.PUSH);
		find.setText("Find");
		find.addSelectionListener(this);
		findNext = new Button(entry, SWT.PUSH);
		findNext.setText("Find Next");
		findNext.addSelectionListener(this);
		findLineNumber = new Text(entry, SWT.SINGLE | SWT.LEFT);
		findLineNumber.setLayoutData(new RowData(50, SWT.DEFAULT));
		// Result display only, disabled so it cannot be typed into.
		findLineNumber.setEnabled(false);
		countAll = new Button(entry, SWT.PUSH);
		countAll.setText("Count All");
		countAll.addSelectionListener(this);
		countNumber = new Text(entry, SWT.SINGLE | SWT.LEFT);
		countNumber.setLayoutData(new RowData(50, SWT.DEFAULT));
		countNumber.setEnabled(false);
	}

	/**
	 * Construct color search related widgets.
	 */
	public void constructWidgetsSearchColor() {
		Composite entry = new Composite(container, SWT.BORDER);
		entry.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT, true, false));
		entry.setLayout(new RowLayout());
		findNextColor = new Button(entry, SWT.PUSH);
		findNextColor.setText("Find Next Line With Color");
		findNextColor.addSelectionListener(this);
		findLineNumberColor = new Text(entry, SWT.SINGLE | SWT.LEFT);
		findLineNumberColor.setLayoutData(new RowData(100, SWT.DEFAULT));
		findLineNumberColor.setEnabled(false);
	}

	/**
	 * Construct highlight related widgets.
	 */
	public void constructWidgetsHighlights() {
		Composite entry = new Composite(container, SWT.BORDER);
		entry.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT, true, false));
		entry.setLayout(new RowLayout());
		highlightAll = new Button(entry, SWT.PUSH);
		highlightAll.setText("Highlight All To Find");
		highlightAll.addSelectionListener(this);
		copyHighlights = new Button(entry, SWT.PUSH);
		copyHighlights.setText("Copy To Clipboard");
		copyHighlights.addSelectionListener(this);
		// Stays disabled until a count or highlight has filled currentCountAll.
		copyHighlights.setEnabled(false);
	}

	public void widgetSelected(SelectionEvent e) {
		if (e.widget == find) {
			find(false);
		} else if (e.widget == findNext) {
			find(true);
		} else if (e.widget == countAll) {
			countAll(false);
			// Null when the highlight row was not built.
			if (copyHighlights != null) {
				copyHighlights.setEnabled(true);
			}
		} else if (e.widget == findNextColor) {
			findColor(true);
		} else if (e.widget == highlightAll) {
			countAll(true);
			copyHighlights.setEnabled(true);
		} else if (e.widget == copyHighlights) {
			app.copyToClipboard(currentCountAll.toString());
		}
	}

	public void widgetDefaultSelected(SelectionEvent selectionevent) {
	}

	/**
	 * Starts a new search for the text in the find field; on a match, moves focus to the Find Next button.
	 */
	public void enterHitInSearch() {
		if (find(false)) {
			findNext.setFocus();
		}
	}

	/**
	 * Finds the next line highlighted with a color.
	 */
	private void findColor(boolean findNext) {
		int numLines = text.getLineCount();
		int caretPosition = text.getCaretOffset();
		int startIndex;
		// An unmoved caret (still where the last hit left it) continues after that hit; otherwise
		// the search starts at the caret's line, inclusive.
		if (caretPosition == prevFindCaretColor) {
			startIndex = ++this.findIndexColor;
		} else {
			startIndex = text.getLineAtOffset(caretPosition);
		}
		// Color search does not wrap; past the last line it just stops.
		if (startIndex >= numLines) {
			return;
		}
		for (int x = startIndex; x < numLines; x++) {
			Color color = text.getLineBackground(x);
			if (color != null) {
				this.findIndexColor = x;
				findLineNumberColor.setText(String.valueOf(x + 1));
				// Puts the caret at the line start and records it to detect a later caret move.
				text.setSelection(text.getOffsetAtLine(x));
				this.prevFindCaretColor = text.getCaretOffset();
				return;
			}
		}
	}

	/**
	 * Moves display to line containing match. If called again it moves to the next matching line.
	 * <p>
	 * Search results are reset if the search string from the last call does not match the current string.
	 *
	 * @param selectNext
	 *            True means select the next instance. False means creating a search. If false, we reset search
	 *            results.
	 *
	 * @return true if found a match
	 */
	private boolean find(boolean selectNext) {
		findLineNumber.setText("");
		String findStr = findText.getText();
		if (findStr == null || findStr.length() == 0) {
			return false;
		}
		// A changed search string turns Find Next into a fresh search from the caret.
		if (this.prevFindStr != null && !this.prevFindStr.equals(findStr)) {
			selectNext = false;
			findIndex = -1;
			prevFindCaret = -1;
		}
		this.prevFindStr = findStr;

		int numLines = this.text.getLineCount();
		int currentLineIndex = this.text.getLineAtOffset(text.getCaretOffset());
		int startIndex;
		// A new search starts at the caret's own line, so Find repeated without moving finds the
		// same line.
		if (!selectNext) { // we are doing a new search
			startIndex = currentLineIndex;
			countNumber.setText("");
		} else {
			startIndex = ++findIndex;
			if (-1 == findIndex) {
				startIndex = currentLineIndex;
			}
		}
		if (startIndex >= numLines) {
			return false; // not found.
		}
		// String.matches must match the whole line, so the pattern built by searchRegex decides
		// whether a substring counts as a hit.
		String findStrForCompare = NFWidgetUtils.searchRegex(findStr);
		for (int x = startIndex; x < numLines; x++) {
			String line = this.text.getLine(x);
			if (line.matches(findStrForCompare)) {
				findIndex = x;
				findLineNumber.setText(String.valueOf(x + 1));
				// Selects the whole matched line; the resulting caret offset is saved for the wrap
				// check.
				text.setSelection(text.getOffsetAtLine(x), text.getOffsetAtLine(x) + line.length());
				this.prevFindCaret = text.getCaretOffset();
				return true;
			}
		}
		// Either do a wrap, or return nothing found.
		if (selectNext && this.prevFindCaret != -1) {
			findIndex = -1;
			return find(true);
		}
		return false;
	}

	/**
	 * Show number of matches for our find string. If highlightAll is true, then we also highlight all to find lines.
	 */
	private void countAll(boolean highlightAll) {
		String findStr = findText.getText();
		if (findStr == null || findStr.length() == 0) {
			return;
		}
		int numLines = text.getLineCount();
		int count = 0;
		this.currentCountAll = new StringBuffer(1000);
		String findStrForCompare = NFWidgetUtils.searchRegex(findStr);
		for (int x = 0; x < numLines; x++) {
			String str = text.getLine(x);
			if (str.matches(findStrForCompare)) {
				++count;
				this.currentCountAll.append(str);
				this.currentCountAll.append('\n');
				// Only with the highlight row: Highlight All colors matching lines green, Count
				// All clears them. This also clears any other line background that color search
				// would look for.
				if (highlightsEnabled()) {
					if (highlightAll) {
						text.setLineBackground(x, 1, NFWidgetUtils.colorGreen(app));
					} else {
						text.setLineBackground(x, 1, null);
					}
				}
			} else {
				// Non-matching lines are always reset to no background.
				if (highlightsEnabled()) {
					text.setLineBackground(x, 1, null);
				}
			}
		}
		countNumber.setText(String.valueOf(count));

		// Copy then puts a message on the clipboard instead of empty text.
		if (count == 0) {
			this.currentCountAll.append("Nothing to copy");
		}
	}

	/**
	 * Returns true if the highlight widgets were created.
	 *
	 * @return whether line highlighting is in use
	 */
	private boolean highlightsEnabled() {
		// The highlight row exists exactly when this button was created.
		if (this.highlightAll != null) {
			return true;
		}
		return false;
	}

	/**
	 * Disable all buttons of the search widget
	 */
	public void disableButtons() {
		this.app.asynchButtonEnable(find, false);
		this.app.asynchButtonEnable(findNext, false);
		this.app.asynchButtonEnable(countAll, false);
		// Color and highlight buttons exist only when their rows were built, hence the null
		// checks.
		if (this.findNextColor != null) {
			this.app.asynchButtonEnable(findNextColor, false);
		}
		if (this.highlightAll != null) {
			this.app.asynchButtonEnable(highlightAll, false);
		}
		if (this.copyHighlights != null) {
			this.app.asynchButtonEnable(copyHighlights, false);
		}
	}

	/**
	 * Enable all buttons of the search widget
	 */
	public void enableButtons() {
		this.app.asynchButtonEnable(find, true);
		this.app.asynchButtonEnable(findNext, true);
		this.app.asynchButtonEnable(countAll, true);
		if (this.findNextColor != null) {
			this.app.asynchButtonEnable(findNextColor, true);
		}
		if (this.highlightAll != null) {
			this.app.asynchButtonEnable(highlightAll, true);
		}
		if (this.copyHighlights != null) {
			this.app.asynchButtonEnable(copyHighlights, true);
		}
	}
}

package com.zaldavia.graphics.core;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Modal text prompt; open() returns the typed text, openForInt() the parsed int, and Cancel yields
 * "" (or INT_ERROR for ints).
 */
public class NFTextInputDialog extends NFDialog implements SelectionListener {
    String title = "Text Input";
    String instructions = null;
    String content = "";
    Button ok;
    Button cancel;
    Text instructionsText;
    Text input;
    boolean integerInput = false;

    /**
     * Returned by openForInt() whenever the final text does not parse as an int, including after
     * Cancel or an empty OK.
     */
    public static final int INT_ERROR = -987654;

    /**
     * Text input dialog with optional instructions
     * @param app The application owning this dialog
     * @param style The dialog style
     */
    public NFTextInputDialog(NFApp app, int style) {
        super(app, style);
    }

    public NFTextInputDialog(NFApp app) {
        this(app, 0);
    }

    /**
     * Make modal dialog with specified characteristics and return the user input when closed. <br>
     * If user selects cancel return is "".
     * @return String The text input by user
     */
    public String open() {
        open(title);
        return content;
    }

    /**
     * Same as open() above, but convert user text to an int.
     * If conversion fails return the error value.
     * @return int String already converted, or error value
     */
    public int openForInt() {
        // Must be set before open(title), because constructWindow() reads it to decide whether to
        // add the digit filter; it stays true for later opens of this object.
        integerInput = true;
        open(title);
        int res = 0;
        try {
            res = Integer.parseInt(content);
        } catch (Exception e) {
            res = INT_ERROR;
        }
        return res;
    }

    /**
     * Set the dialog title - window title, used in the call to open()
     * @param t Text to be used for the title
     */
    public NFTextInputDialog setTitle(String t) {
        // A null or empty argument leaves the current value unchanged; all three setters return
        // this so calls can be chained.
        if (t == null || t.length() == 0) {
            return this;
        } else {
            title = t;
        }
        return this;
    }

    /**
     * Set instruction text - displayed to the user
     * @param t Text to be displayed to the user
     * @return NFTextInputDialog The current object
     */
    public NFTextInputDialog setInstructions(String t) {
        if (t == null || t.length() == 0) {
            return this;
        } else {
            instructions = t;
        }
        return this;
    }

    /**
     * Set the initial text content
     * @param t Text to be used for the default content of the text widget to be filled out by the user.
     * @return NFTextInputDialog The current object
     */
    public NFTextInputDialog setContent(String t) {
        if (t == null || t.length() == 0) {
            return this;
        } else {
            content = t;
        }
        return this;
    }

    @Override
    public void constructWindow(Composite me) {
        // Stays null unless setInstructions() got a non-empty string, so the instructions box
        // appears only then.
        if (instructions != null) {
            instructionsText = new Text(me, SWT.MULTI | SWT.WRAP | SWT.LEFT);
            instructionsText.setText(instructions);
            instructionsText.setLayoutData(new GridData(200, SWT.DEFAULT));
            // Disabled so the instructions read as a label and cannot be edited.
            instructionsText.setEnabled(false);
        }
        input = new Text(me, SWT.SINGLE | SWT.LEFT);
        input.setText(content);
        input.setLayoutData(new GridData(200, SWT.DEFAULT));
        if (integerInput) {
            // Checks only the fragment being inserted, not the resulting text; an empty fragment
            // (a deletion) always passes, and a lone "-" keystroke is rejected because parseInt
            // fails on it.
            input.addVerifyListener(event -> {
                boolean valid = true;
                if (event.text.isEmpty()) {
                    valid = true;
                } else {
                    try {
                        Integer.parseInt(event.text);
                    } catch (Exception e) {
                        valid = false;
                    }
                }
                if (!valid) {
                    event.doit = false;
                }
            });
        }

        Composite buttons = new Composite(me, SWT.NONE);
        RowLayout layout = new RowLayout();
        buttons.setLayout(layout);

        ok = new Button(buttons, SWT.PUSH);
        ok.setText("OK");
        ok.addSelectionListener(this);
        // Enter in the dialog selects OK.
        shell.setDefaultButton(ok);

        cancel = new Button(buttons, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.addSelectionListener(this);
    }

    //  ***********************************************************************

    @Override
	public void widgetDefaultSelected(SelectionEvent e) {
    }

    @Override
	public void widgetSelected(SelectionEvent e) {
        if (e.widget == ok) {
            // Copied before close() so open() and openForInt() can return it afterwards.
            content = input.getText();
            close();
        }
        else if (e.widget == cancel) {
            // Cleared so open() returns "" and openForInt() returns INT_ERROR.
            content = "";
            close();
        }
    }
}


// End

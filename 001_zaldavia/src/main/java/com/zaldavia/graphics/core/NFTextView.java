package com.zaldavia.graphics.core;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
  * A text view contains one or more lines of text in some font.<br>
  * Here we add optional header and possible additional widgets.
  */
public abstract class NFTextView extends NFView implements SelectionListener, ModifyListener
{
    public StyledText text;
    public Label headerLabel;
    public Button save;
    public boolean saveNeeded;

    /**
     * Constructor for NFTextView<br>
     * Create a Composite above the text widget, possibly with a Label in it, <br>
     * and possibly extra controls, and maybe a SAVE button.
     *
     * @param app The top-level window
     * @param parent The parent of the widget created here
     */
    public NFTextView(NFApp app, Composite parent) {
        // Text views always get a border.
        super(app, parent, NFWidgetUtils.NF_BORDER);
        // getPreferredWidth() and the other hooks run from this superclass constructor, before the
        // subclass's field initializers, so overrides must not rely on subclass fields.
        GridData data = new GridData(getPreferredWidth(), SWT.DEFAULT);
        data.verticalAlignment = GridData.FILL;
        data.grabExcessVerticalSpace = true;
        me.setLayoutData(data);
        me.setLayout(new GridLayout(1, false));
        // Calls the overridable hooks in a fixed order: header, save button, other buttons, label,
        // extra widgets, text, then finalWidgetConstructionStuff().
        constructWidgets();
    }

    ////////////////////////////////////////////////////////////////////////////

    /**
     * Override and return true to have a SAVE button in the header
     *
     * @return boolean True means show Save button
     */
     public boolean addSaveButton() {
         return false;
     }

    /**
     * Override and add other buttons in this upper area
     *
     * @param header The top level object in the view
     */
    public void addOtherButtonToHeader(Composite header) {
    }

    /**
     * Override and return true if more NON-text controls above the text part <br>
     * (e.g. buttons or radio buttons)
     *
     * @return boolean True means add the Widget(s)
     */
    public boolean hasExtraWidgets() {
        return false;
    }

    /**
     * Override to add the extra controls, called after the header<br>
     * has been constructed.
     *
     * @param bar The Composite containing the extra controls created here
     */
    public void addWidgets(Composite bar) {
    }

    /**
     * Override and return true to have the text wrap
     * @return boolean True means the text wraps
     */
     public boolean wrapText() {
         return false;
     }

    /**
     * Override and return true to have text in a fixed-width-font -- typically
     * true when wrapText() is false.
     *
     * @return boolean True means use a fixed-width font for this text
     */
    public boolean fixedFont() {
        return false;
    }

     /**
      * Override and return true to have bigger fixed-width text -- typically <br>
      * true when wrapText() is false.
      *
      * @return boolean True means use the large fixed-width font
      */
    public boolean fixedFontLarge() {
        return false;
    }

    /**
     * Construct the view components -- widgets, etc.
     *
     */
    public void constructWidgets()
    {
        Composite container = me;
        // With extra widgets, the header and the extras share a one-column bar above the text;
        // otherwise the header sits directly in me.
        if(hasExtraWidgets())
        {
            Composite bar = new Composite(me, SWT.NONE);
            bar.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
            bar.setLayout(new GridLayout(1, false));
            container = bar;
        }

        Composite header = new Composite(container, SWT.NONE);
        header.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        header.setLayout(new GridLayout(3, false));

        // Created before the other buttons and the label, so Save is leftmost in the three-column
        // header.
        if(addSaveButton())
        {
            // save stays null when addSaveButton() is false; disableSave() and modifyText() check
            // for that.
            save = NFWidgetUtils.addPushButton(header, this, "Save", null);
            save.setEnabled(false);
        }

        addOtherButtonToHeader(header);

        headerLabel = new Label(header, SWT.HORIZONTAL);
        if(headerBold()) {
            headerLabel.setFont(NFWidgetUtils.fontBold());
        }
        setHeader();

        if(hasExtraWidgets()) {
            addWidgets(container);
        }

        int style = SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL;
        if(wrapText()) {
            style |= SWT.WRAP;
        }
        text = new StyledText(me, style);
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Every later text change, including setText() from code, fires modifyText() and marks the
        // view as needing a save.
        text.addModifyListener(this);
        text.setTabs(8);

        if(fixedFont()) {
            text.setFont(NFWidgetUtils.fontFixed());
        }

        // When both font hooks return true, the large fixed font wins because it is set last.
        if(fixedFontLarge()) {
            text.setFont(NFWidgetUtils.fontFixedLarge());
        }

        finalWidgetConstructionStuff();
    }

    /**
     * Override this to do whatever final work needed on the widgets
     *
     */
    public void finalWidgetConstructionStuff() {
    }

    ////////////////////////////////////////////////////////////////////////////

     public void reload() {
         // setText() fires modifyText(), which marks the view dirty; disableSave() must come after
         // it to clear the flag and the asterisk.
         text.setText(initialText());
         headerLabel.setText(getHeader());
         disableSave();
     }

     /**
      * Getter for the text in the view
      *
      * @return String The text from the StyledText part
      */
     public String getText() {
         return text.getText();
     }

    /**
     * Set the Text in the main StyledText part - disable save button
     *
     * @param s The text to set
     */
    public void setText(String s)
    {
        text.setText(s);
        // Undoes the dirty flag set by the modify event fired from setText().
        disableSave();
    }

    /**
     * Set the Font to Bold for the StyledText
     *
     */
    public void setFontBold() {
        text.setFont(NFWidgetUtils.fontBold());
    }

    /**
     * Set the Font to Normal for the StyledText
     *
     */
    public void setFontNormal() {
        // A null font restores the widget's default font.
        text.setFont(null);
    }

    ////////////////////////////////////////////////////////////////////////////

    /**
     * This should be overridden by subclass<br>
     * Set header text
     *
     * @return String The header text
     */
    public String getHeader() {
         return "Subclass should override";
     }

     /**
      * Override and return false for non-bold header -- usually not but depends what view is doing
      *
      * @return boolean True means the header is bold
      */
    public boolean headerBold() {
        return true;
    }

    /**
     * Sets a header in the View .<br>
     * If the View has a SAVE button, an asterisk is appended here
     * to indicate a save is needed.
     */
    public void setHeader() {
        String t = getHeader();
        // The asterisk is shown only in views that have a Save button.
        if(addSaveButton() && (saveNeeded))  t+= " *";
        headerLabel.setText(t);
        // The label's text width changes with the asterisk, so the layout is asked to resize it.
        headerLabel.requestLayout();
    }

    ////////////////////////////////////////////////////////////////////////////


    // WORK function  file --> text
    public String textFromFile(File file) {
        return nfApp.textFromFile(file);
    }

    // WORK function  text --> file
    public String textToFile(File file) {
        return nfApp.textToFile(file, getText());
    }

    // Subclass should override to set the initial size
    abstract public int getPreferredWidth();

    /**
     * Abstract method to produce the text initially.
     * Subclass must code this.
     *
     * @return String The initial text content for the main part of the view.
     */
    abstract public String initialText();

    ///////////////////////////////////////////////////////////////////////////

    // == SelectionListener ==========================================

    public void widgetSelected(SelectionEvent e) {
        if (e.widget == save) {
            saveText();
        }
    }

    /**
     * Subclass should override this to save the text
     *
     */
    public void saveText() {
    }


    /**
     * Set false the save flag and disable the save button then set header
     *
     */
    public void disableSave() {
        // Called after programmatic loads so that only user edits leave the view dirty.
        saveNeeded = false;
        if (save != null) {
            save.setEnabled(false);
        }
        setHeader();
    }

    /**
     * Listener on the text in the view, enables save button then sets header
     * by appending an asterisk
     *
     * @see {@link #setHeader #setHeader} for more
     * @param e
     */
    // == ModifyListener ==========================================
    public void modifyText(ModifyEvent e) {
        saveNeeded = true;
        if (save != null) {
            save.setEnabled(true);
        }
        setHeader();
    }

    ////////////////////////////////////////////////////////////////////////////

    /** makes editable */
    public void enableEditing()  {
        text.setEnabled(true);
    }

    /** disables editing */
    public void disableEditing() {
        text.setEnabled(false);
    }

    /** highlight first occurrence of the string in the text
     *  this still allows editing after the string is highlighted
     * */
    public void highlight(String s) {
        // Clearing first means a null, empty or missing string leaves nothing selected.
        text.setSelection(0, 0);
        if ((s == null) || (s.length() == 0)) return;
        // Case-sensitive; only the first occurrence is selected.
        int index = text.getText().indexOf(s);
        if (index >= 0) {
            text.setSelection(index, index+s.length());
            text.showSelection();
        }
    }

    // finds the current length of text
    public int length()
    {
        return text.getCharCount();
    }

    // appends a string to end of textview
    public void append(String s) {
        text.append(s);
    }

    // changes the background of the last line in the textview to red
    public void redLine() {
        int count = text.getLineCount();
        // getLineCount() is at least 1, so the index is never negative; after text ending in a
        // newline, the last line is the empty one after it.
        text.setLineBackground(count - 1, 1, NFWidgetUtils.colorRed(this));
    }

    ////////////////////////////////////////////////////////////////////////////

}

//////////////////////////////////////////////////////////////////////////
// End

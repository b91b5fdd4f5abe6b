/*
 * Editor pane for one Config: a read-only name, editable description and tags, the body in the
 * inherited text area, and Export and Run Discovery buttons. setConfig switches the shown config
 * and first offers to save unsaved edits to the previous one. reload, or a null config, clears
 * every field and disables the controls. save copies the field values into the Config object in
 * memory, while saveText asks the manager to persist the current config and disables Save only on
 * success.
 */
package com.zaldavia.graphics.discovery;

import com.zaldavia.graphics.core.NFTextView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ConfigView extends NFTextView
implements SelectionListener
{
	/**
	 * The config currently shown, or null when the pane is empty.
	 */
	public Config config;

	Button export;
  Button runDiscovery;

	Text nameText;
	Text descText;
	Text tagsText;

	ConfigView(ConfigManager app, Composite parent)
	{
		super(app, parent);
	} // ConfigView()

	public int getPreferredWidth()
	{
		return 400;
	}

	public String initialText()
	{
		return "";
	} // initialText()

	public String getHeader()
	{
		return "Edit Config";
	}

	public boolean hasExtraWidgets()
	{
		return true;
	}

	public void addWidgets(Composite bar)
	{
		Composite inner = new Composite(bar, SWT.NONE);
		inner.setLayoutData(new GridData(GridData.FILL, SWT.DEFAULT, true, false));
		inner.setLayout(new GridLayout(2, false));

		export = new Button(inner, SWT.PUSH);
		export.setText("Export...");
		export.setToolTipText("Export this config to a file");
		export.addSelectionListener(this);
		// Both buttons stay disabled until setConfig loads a config.
		export.setEnabled(false);

    runDiscovery = new Button(inner, SWT.PUSH);
    runDiscovery.setText("Run Discovery...");
    runDiscovery.setToolTipText("Run discovery with this config");
    runDiscovery.addSelectionListener(this);
    runDiscovery.setEnabled(false);

		Label nameLabel = new Label(inner, SWT.HORIZONTAL);
		nameLabel.setText("Name: ");
		nameText = new Text(inner, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY | SWT.LEFT);
		nameText.setLayoutData (new GridData(GridData.FILL, SWT.DEFAULT, true, false));
		// The name field is never enabled, not even by setConfig, so a rename can't be made here.
		nameText.setEnabled(false);

		Label descLabel = new Label(inner, SWT.HORIZONTAL);
		descLabel.setText("Desc: ");
		descText = new Text(inner, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		descText.setLayoutData (new GridData(GridData.FILL, SWT.DEFAULT, true, false));
		descText.setEnabled(false);
		descText.addModifyListener(this);

		Label tagsLabel = new Label(inner, SWT.HORIZONTAL);
		tagsLabel.setText("Tags: ");
		tagsText = new Text(inner, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		tagsText.setLayoutData (new GridData(GridData.FILL, SWT.DEFAULT, true, false));
		tagsText.setEnabled(false);
		tagsText.addModifyListener(this);

	} // addWidgets()

	public void reload()
	{
		config = null;
		nameText.setEnabled(false);
		descText.setEnabled(false);
		tagsText.setEnabled(false);
		disableEditing();
		nameText.setText("");
		descText.setText("");
		tagsText.setText("");
		setText("");
		export.setEnabled(false);
    runDiscovery.setEnabled(false);
	} // reload()

	public void setConfig(Config c)
	{
		// Setting the same config again is a no-op, so no prompt appears and the fields are not
		// refilled.
		if (c == config) return;
		if (config != null)
			if (saveNeeded && nfApp.yesNo("Config changed - save?")) save();

		config = c;
		// Clearing goes through reload, which also resets config to null and empties every field.
		if (c == null)
		{
			export.setEnabled(false);
      runDiscovery.setEnabled(false);
			reload();
			return;
		} // if it is null

		descText.setEnabled(true);
		tagsText.setEnabled(true);
		enableEditing();

		nameText.setText(c.name);
		descText.setText(c.description);
		tagsText.setText(c.tags);
		setText(c.text);
		export.setEnabled(true);
    runDiscovery.setEnabled(true);
	} // setConfig()

	public void deleteConfig(Config c)
	{
		if (c == null) return;
		// Only a deletion of the config being shown clears the pane.
		if (c != config) return;

		reload();
	} // deleteConfig()

	public void widgetSelected(SelectionEvent e)
	{
		if (e.widget == export)
			((ConfigManager) nfApp).exportCurrentConfig();
    else if (e.widget == runDiscovery)
      ((ConfigManager) nfApp).runDiscovery();
		else
			super.widgetSelected(e);
	} // widgetSelected()

	/**
	 * Changes only the in-memory Config; with no config loaded it does nothing.
	 */
	public void save()
	{
		if (config != null)
		{
			config.text = getText();
			config.description = descText.getText();
			config.tags = tagsText.getText();
		} // if there is a config
	} // save()

	public boolean addSaveButton()
	{
		return true;
	}

	public void saveText()
	{
		if (((ConfigManager)nfApp).saveCurrentConfig()) disableSave();
	} // saveText()
} // ConfigView

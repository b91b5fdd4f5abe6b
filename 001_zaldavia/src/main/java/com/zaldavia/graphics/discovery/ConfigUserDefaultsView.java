/*
 * Text view over configDB.defaults.text with a save button; saving goes through the manager's
 * saveUserDefaults, and the button is disabled only when that returns true.
 */
package com.zaldavia.graphics.discovery;

import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFTextView;

import org.eclipse.swt.widgets.Composite;

public class ConfigUserDefaultsView extends NFTextView
{
	public ConfigUserDefaultsView(NFApp app, Composite parent)
	{
		super(app, parent);
	} // ConfigUserDefaultsView()

	public int getPreferredWidth()
	{
		return 350;
	}

	public String initialText()
	{
		return ((ConfigManager)nfApp).configDB.defaults.text;
	} // initialText()

	public String getHeader()
	{
		return "User Defaults";
	}

	public boolean addSaveButton()
	{
		return true;
	}

	public void saveText()
	{
		if (((ConfigManager)nfApp).saveUserDefaults()) disableSave();
	} // saveText()
} // ConfigUserDefaultsView

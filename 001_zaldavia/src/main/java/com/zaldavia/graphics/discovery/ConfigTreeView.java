/*
 * Shows the config database as a two-level tree of groups and their configs, with a tag filter row
 * above it and a context menu for creating, copying, editing, exporting and deleting. Menu and
 * button events all land in widgetSelected. It works out the selected group and config from the
 * tree item's data and calls a dialog helper that changes configMgr.configDB. It then saves the
 * hierarchy and rebuilds the tree through reload, so that the changed item comes back selected.
 * The filter buttons pass the text to configMgr.setFilter instead of filtering directly, and this
 * view's own setFilter writes the field and recolours the rows.
 */
package com.zaldavia.graphics.discovery;

import com.zaldavia.graphics.core.NFApp;
import com.zaldavia.graphics.core.NFTextInputDialog;
import com.zaldavia.graphics.core.NFView;
import com.zaldavia.graphics.core.NFWidgetUtils;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ConfigTreeView extends NFView implements
         SelectionListener,
         MouseListener
{
	/**
	 * Column indexes: a group row shows its name in column 0, and a config row shows its name in
	 * column 1.
	 */
	public static final int TREE_GROUP = 0;
	public static final int TREE_CONFIG = 1;
	/**
	 * The same object as the app passed to the constructor, cast to ConfigManager; any other kind
	 * of app fails the cast with ClassCastException.
	 */
	ConfigManager configMgr;

	Text filterText;
	Button filter;
	Button clearFilter;

	Tree tree;
	Menu treeMenu;
	MenuItem newGroup;
	MenuItem editGroup;
	MenuItem deleteGroup;
	MenuItem newConfig;
	MenuItem exportConfig;
	MenuItem deleteConfig;
	MenuItem editConfig;
	MenuItem copyConfig;

	ConfigTreeView(NFApp app, Composite parent)
	{
		super(app, parent, NFWidgetUtils.NF_BORDER);
		configMgr = (ConfigManager) app;

		// Fixed width hint of 300 pixels, while the height fills whatever the parent gives.
		GridData data = new GridData(300, SWT.DEFAULT);
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		me.setLayoutData(data);
		me.setLayout(new GridLayout(1, false));

		// The entry row is built before the tree, so the one-column grid places the filter above
		// the tree.
		constructWidgetsEntry();
		constructWidgetsTree();
	} // ConfigTreeView()

	private void constructWidgetsEntry()
	{
		Composite b = new Composite(me, SWT.NONE);
		b.setLayout(new RowLayout());
		NFWidgetUtils.addLabelBold(b, "User Configs");

		Composite t = new Composite(me, SWT.BORDER);
		t.setLayoutData (new GridData(GridData.FILL, SWT.DEFAULT, true, false));
		// In two columns the label and text field share the first row, and the Filter and Clear
		// buttons wrap onto the second.
		t.setLayout(new GridLayout(2, false));

		NFWidgetUtils.addLabel(t, "Filter: ");
		filterText = new Text(t, SWT.LEFT | SWT.SINGLE);
		filterText.setLayoutData (new GridData(GridData.FILL, SWT.DEFAULT, true, false));
		filter =
				NFWidgetUtils.addPushButton(t, this, "Filter", "Filter configs based on tags");
		clearFilter =
				NFWidgetUtils.addPushButton(t, this, "Clear", "Clear the filter");
	} // constructWidgetsEntry()

	private void constructWidgetsTree()
	{
		tree = new Tree(me, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		treeStandardSettings(tree);
		makeTreeFitSetup(tree);

		treeStandardColumn(tree, 0, "Group", 120);
		treeStandardColumn(tree, 1, "Config", 160);

		// widgetSelected tells these items apart by comparing the event widget with the fields
		// below, so each item must keep its own field.
		treeMenu = new Menu(tree);
		tree.setMenu(treeMenu);

		editConfig = addMenuItem(treeMenu, "Edit Config");
		exportConfig = addMenuItem(treeMenu, "Export Config...");
		copyConfig = addMenuItem(treeMenu, "Copy Config...");
		deleteConfig = addMenuItem(treeMenu, "Delete Config");
		new MenuItem(treeMenu, SWT.SEPARATOR);
		editGroup = addMenuItem(treeMenu, "Edit Group Name...");
		deleteGroup = addMenuItem(treeMenu, "Delete Group");
		new MenuItem(treeMenu, SWT.SEPARATOR);
		newConfig = addMenuItem(treeMenu, "New Config...");
		newGroup = addMenuItem(treeMenu, "New Group...");
	} // constructWidgetsTree()

	public void reload()
	{
		reload(null, null);
	} // reload()

	public void reload(String groupNameToSelect)
	{
		reload(groupNameToSelect, null);
	} // reload()

	/**
	 * A null name means no selection; fillTree clears the old selection either way because it
	 * removes every item.
	 */
	public void reload(String groupNameToSelect, String configToSelect)
	{
		fillTree(groupNameToSelect, configToSelect);
	} // reload()

	/**
	 * Rebuilds every row from scratch in the maps' iteration order, so filter colours and
	 * expansion are lost until the filter is applied again. Group rows carry their ConfigGroup and
	 * config rows carry their Config as item data, which is what widgetSelected and
	 * showFilteredItems read back. For example, reload("lab", "edge") expands "lab" and selects
	 * its "edge", while an "edge" in another group is ignored.
	 */
	private void fillTree(String groupNameToSelect, String configNameToSelect)
	{
		tree.removeAll();

		Iterator<Map.Entry<String, ConfigGroup>> gI = configMgr.configDB.configGroups.entrySet().iterator();
		while (gI.hasNext())
		{
			ConfigGroup group = gI.next().getValue();
			TreeItem groupItem = new TreeItem(tree, SWT.NONE);
			groupItem.setText(TREE_GROUP, group.name);
			groupItem.setData(group);
			boolean groupMatch = false;
			boolean configMatch = false;
			if (groupNameToSelect != null && groupNameToSelect.equals(group.name))
				groupMatch = true;

			Iterator<Map.Entry<String, Config>> cI = group.configs.entrySet().iterator();
			while (cI.hasNext())
			{
				Config config = cI.next().getValue();

				TreeItem configItem = new TreeItem(groupItem, SWT.NONE);
				configItem.setText(TREE_CONFIG, config.name);
				configItem.setData(config);

				// Config names are checked per group by configExists, so a config is matched only
				// inside the matching group.
				if (groupMatch && configNameToSelect != null && configNameToSelect.equals(config.name))
				{
					tree.setSelection(configItem);
					configMatch = true;
				} // if
			} // while configs

			if (groupMatch)
			{
				groupItem.setExpanded(true);
				// With no matching config, the group row itself gets the selection.
				if (!configMatch) tree.setSelection(groupItem);
			}
		} // while configGroups
	} // fillTree()

	public void setFilter(String text)
	{
		// A null filter becomes empty: no group is highlighted and each config's colour depends on
		// what matches returns for the empty text.
		if (text == null) text = "";
		filterText.setText(text);
		showFilteredItems();
	} // setFilter()

	/**
	 * The filter buttons are handled first because they don't depend on a tree selection.
	 */
	public void widgetSelected(SelectionEvent e)
	{
		if (e.widget == filter)
		{
			configMgr.setFilter(filterText.getText());
			return;
		} // if

		if (e.widget == clearFilter)
		{
			configMgr.setFilter("");
			return;
		} // if

		TreeItem selection = getSingleSelection(tree);
		// With nothing selected, only New Group can act, since every other action needs a group or
		// a config.
		if (selection == null)
		{
			if (e.widget == newGroup) getNewGroup();
			return;
		} // if nothing selected

		ConfigGroup selectedGroup = null;
		Config selectedConfig = null;
		Object itemObj = selection.getData();
		// For a config row the group comes from config.group, so group actions on a config row
		// apply to its parent group.
		if (itemObj instanceof ConfigGroup)
			selectedGroup = (ConfigGroup)itemObj;
		if (itemObj instanceof Config)
		{
			selectedConfig = (Config) itemObj;
			selectedGroup = selectedConfig.group;
		} // if this is a config

		if (e.widget == newConfig)
		{
			// This local variable hides the newConfig menu field inside this block. After it is
			// created, the hierarchy is saved, the tree is rebuilt with the new config selected,
			// and the editor opens on it.
			Config newConfig = createNewConfig(selectedGroup);
			if (newConfig != null)
			{
				configMgr.saveHierarchy();
				reload(selectedGroup.name, newConfig.name);
				configMgr.editConfig(newConfig);
			} // newConfig created
		} // if select new config

		if (e.widget == copyConfig)
		{
			// Copy does nothing on a group row; it needs a source config.
			if (selectedConfig == null) ;
			else
			{
				// The dialog offers the source name with " (copy)" appended, and the body text is
				// then taken from the source.
				Config newConfig = createNewConfig(selectedGroup, selectedConfig.name);
				if (newConfig != null)
				{
					newConfig.text = selectedConfig.text.substring(0);
					configMgr.saveHierarchy();
					reload(selectedGroup.name, newConfig.name);
					configMgr.editConfig(newConfig);
				} // if created new config
			} // else if copy config
		} // else if copy config
		else if (e.widget == editConfig)
			configMgr.editConfig(selectedConfig);
		else if (e.widget == exportConfig)
			configMgr.exportConfig(selectedConfig);
		else if (e.widget == deleteConfig)
		{
			if (selectedConfig != null)
			{
				// The group name is read before deletion so that reload can reopen that group
				// afterwards.
				String configGroupName = selectedConfig.group.name;
				if (deleteConfig(selectedConfig))
				{
					configMgr.saveHierarchy();
					reload(configGroupName);
				} // if deleted
			} // if a config is selected
		} // else if deleteConfig
		else if (e.widget == newGroup)
		{
			getNewGroup();
		} // else if newGroup
		else if (e.widget == editGroup)
		{
			if (editGroup(selectedGroup))
			{
				configMgr.saveHierarchy();
				// The name is read after the rename, so this reselects the group under whatever
				// name it now holds.
				reload(selectedGroup.name);
			} // if edited
		} // else if editGroup
		else if (e.widget == deleteGroup)
		{
			if (deleteGroup(selectedGroup))
			{
				configMgr.saveHierarchy();
				// After a group is deleted, the tree is rebuilt with nothing selected.
				reload();
			} // if not cancelled
		} // else if deleteGroup
	} // widgetSelected()

	/**
	 * tree is still null while constructWidgetsEntry runs, hence the guard. A group row turns
	 * green when its column-0 text contains the filter text; contains is case-sensitive and an
	 * empty filter never matches. Configs are coloured by Config.matches, and a group is expanded
	 * only when at least one of its configs matched, so a group matched only by name stays
	 * collapsed.
	 */
	private void showFilteredItems()
	{
		if (tree == null) return;
		tree.deselectAll();
		String test = filterText.getText();
		int numRows = tree.getItemCount();
		for (int x = 0; x < numRows; x++)
		{
			TreeItem groupItem = tree.getItem(x);

			if (test.length() > 0 && groupItem.getText().contains(test))
				groupItem.setBackground(display().getSystemColor(SWT.COLOR_GREEN));
			else
				groupItem.setBackground(null);

			boolean highlightedOne = false;
			if (groupItem.getItemCount() > 0)
			{
				int count = groupItem.getItemCount();
				for (int y = 0; y < count; y++)
				{
					TreeItem configItem = groupItem.getItem(y);
					// fillTree attaches only Config objects to child rows, which this cast relies
					// on.
					Config config = (Config) configItem.getData();
					if (config.matches(test))
					{
						configItem.setBackground(display().getSystemColor(SWT.COLOR_GREEN));
						highlightedOne = true;
					} // if matches
					else
						configItem.setBackground(null);
				} // for each config in group
			} // if it has configs

			if (highlightedOne)
				groupItem.setExpanded(true);
			else
				groupItem.setExpanded(false);
		} // for each group
	} // showFilteredItems()

	//============== New / Delete / Edit ================================

	private void getNewGroup()
	{
		// A null name means the dialog was cancelled, left empty or clashed with an existing
		// group, so there is nothing to save.
		String newGroupName = createNewGroup();
		if (newGroupName != null)
		{
			configMgr.saveHierarchy();
			reload(newGroupName);
		} // if new group created
	} // getNewGroup()

	private Config createNewConfig(ConfigGroup group)
	{
		return createNewConfig(group, null);
	} // createNewConfig()

	/**
	 * Returns null for a null group, a cancelled or empty name, or a name already used in this
	 * group, where it also shows an error. The dialog starts with "new", or with "name (copy)"
	 * when copying.
	 */
	private Config createNewConfig(ConfigGroup group, String fromName)
	{
		if (group == null) return null;
		String name = "new";
		if (fromName != null)
			name = fromName + " (copy)";

		String configName = new NFTextInputDialog(configMgr).setTitle("Enter new config name").setContent(name).open();
		if (configName == null || configName.length() == 0) return null;
		if (group.configExists(configName))
		{
			configMgr.error("Config already exists in group: " + group.name);
			return null;
		} // else

		return group.configCreate(configName);
	} // createNewConfig()

	private boolean deleteConfig(Config config)
	{
		if (config == null) return false;

		// If the user declines, nothing changes and false stops the caller from saving.
		if (!configMgr.continueAction("Really delete config: " + config.name + " ?"))
			return false;

		// The manager is told before the config is removed from its group.
		configMgr.deleteConfig(config);

		config.group.configDelete(config);

		return true;
	} // deleteConfig()

	private boolean deleteGroup(ConfigGroup group)
	{
		if (group == null) return false;

		if (!configMgr.continueAction("Really delete group: " + group.name + " ?"))
			return false;

		configMgr.configDB.deleteGroup(group);

		return true;
	} // deleteGroup()

	private boolean editGroup(ConfigGroup group)
	{
		if (group == null) return false;

		String groupName = new NFTextInputDialog(configMgr).setTitle("Edit group name").setContent(group.name).open();
		// A cancelled, empty or unchanged name returns false, so the caller neither saves nor
		// reloads.
		if (groupName == null || groupName.length() == 0 || groupName.equals(group.name))
			return false;

		if (configMgr.configDB.groupExists(groupName))
		{
			configMgr.error("Group already exists");
			return false;
		} // if context already had that name

    configMgr.configDB.groupChangeName(group, groupName);

		return true;
	} // editGroup()

	private String createNewGroup()
	{
		// Like createNewConfig, a cancelled or empty entry gives null and a duplicate shows an
		// error and gives null.
		String groupName = new NFTextInputDialog(configMgr).setTitle("Enter new group name").open();
		if (groupName == null || groupName.length() == 0) return null;

		if (configMgr.configDB.groupExists(groupName))
		{
			configMgr.error("Group already exists");
			return null;
		} // if context already had that name

		configMgr.configDB.groupCreate(groupName);

		return groupName;
	} // createNewGroup()

	//=========================Mouse Events===============

	public void mouseDown(MouseEvent e){}

	public void mouseUp(MouseEvent e){}

	/**
	 * Acts on the current selection rather than the clicked point; a config opens in the editor
	 * and a group does nothing.
	 */
	public void mouseDoubleClick(MouseEvent e)
	{
		TreeItem selection = getSingleSelection(tree);
		if (selection == null) return;

		Object itemObj = selection.getData();
		if (itemObj instanceof ConfigGroup) return;

		if (itemObj instanceof Config)
		{
			Config selectedConfig = (Config) itemObj;
			configMgr.editConfig(selectedConfig);
		} // if this is a config
	} // mouseDoubleClick()
} // ConfigTreeView

/*
 * Builds a Swing menu bar from whitespace-separated key lists looked up through the Localizer. The
 * top-level list names menus, and each menu's list names items, separators ("-") or nested menus.
 * An item's label, kind, icon and action command come from keys made by adding fixed suffixes to
 * the item key, and its Action comes from the shared actions table. Created items are kept by key
 * so setItemSelected can toggle them later.
 */
package dalvatec;

import dalvatec.resource.Localizer;

import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingConstants;

class DynMenuBar extends JMenuBar {
	private static final long serialVersionUID = -8519547642253720800L;

	/**
	 * Maps each leaf item key to its JMenuItem, filled by createMenuItem; submenus are never
	 * stored here.
	 */
	private Hashtable items;
    private Hashtable commands;
    private static Localizer local;

    private final static String imageSuffix = "Image";
    private final static String labelSuffix = "Label";
    private final static String actionSuffix = "Action";
    private final static String flagSuffix = "Flags";

    /**
     * name is the bundle key whose value lists top-level menu keys; actions maps action-command
     * strings to Action objects.
     */
    DynMenuBar(Localizer local,String name, Hashtable actions) {

	this.local=local;
	commands = actions;
	items = new Hashtable();

	StringTokenizer tok = new StringTokenizer(local.getBundleStr(name));

	while (tok.hasMoreTokens()) {
	    JMenu menu = createMenu(tok.nextToken());
	    if (menu != null)
		add(menu);
	}

    }

    // create menu entry

    private JMenuItem createMenuItem(String cmd) {
	JMenuItem item;
	JCheckBoxMenuItem cbItem;
	JRadioButtonMenuItem rbItem;

	// No flag gives a plain item, "RadioButtonOn"/"RadioButtonOff" give a selected or unselected
	// radio item, and "CheckBoxOff" gives an unchecked check box.
	String flag = local.getDynMenuStr(cmd + flagSuffix);
	if (flag == null) { // must initialize item text here
	    item = new JMenuItem(local.getDynMenuStr(cmd + labelSuffix));
	}
	else if (flag.equals("RadioButtonOn")) {
	    rbItem=new JRadioButtonMenuItem(local.getDynMenuStr(cmd + labelSuffix),true);
	    item=rbItem;
	}
	else if (flag.equals("RadioButtonOff")) {
	    rbItem=new JRadioButtonMenuItem(local.getDynMenuStr(cmd + labelSuffix));
	    item=rbItem;
	}
	else if (flag.equals("CheckBoxOff")) {
	    cbItem=new JCheckBoxMenuItem(local.getDynMenuStr(cmd + labelSuffix),false);
	    item=cbItem;	    
	}
	else {
	    cbItem=new JCheckBoxMenuItem(local.getDynMenuStr(cmd + labelSuffix),true);
	    item=cbItem;
	}

	// handle icon

	URL url = local.getDynToolURL(cmd + imageSuffix);
	if (url != null) { 
	    item.setHorizontalTextPosition(SwingConstants.RIGHT);
	    item.setIcon(new ImageIcon(url));
	}

	// handle action and action command

	String astr = local.getDynMenuStr(cmd + actionSuffix);
	// The command defaults to the item key; e.g. key "open" with no "openAction" entry uses
	// "open".
	if (astr == null)
	    astr = cmd;
	item.setActionCommand(astr);
	Action action = (Action) commands.get(astr);
	if (action != null) {
	    item.addActionListener(action);
	    // The enabled state is copied once at creation; with no matching action the item stays
	    // disabled.
	    item.setEnabled(action.isEnabled());
	} else
	    item.setEnabled(false);

	// put menu item in hashtable

	items.put(cmd, item);

	return item;
    }

    // create (sub)menu: key is the key prefix for the menu or menu item

    private JMenu createMenu(String key) {
	
	JMenu menu= new JMenu(local.getBundleStr(key+labelSuffix));

	StringTokenizer tok = new StringTokenizer(local.getBundleStr(key));

	while (tok.hasMoreTokens()) {
	    String token = tok.nextToken();
	    if (token.equals("-")) {
		menu.addSeparator();
	    }
	    else {
		// A token with its own entry list becomes a nested menu built recursively, so lists can
		// nest to any depth.
		if (local.getDynMenuStr(token)==null)  // no entry list of its own: plain menu item
		    menu.add(createMenuItem(token));
		else
		    menu.add(createMenu(token));
	    }
	}

	return menu;
    }
    
    /**
     * name is the item key passed to createMenuItem; only leaf items are found here.
     */
    public void setItemSelected(String name,boolean value) {
    	((JMenuItem)items.get(name)).setSelected(value);
    }
}

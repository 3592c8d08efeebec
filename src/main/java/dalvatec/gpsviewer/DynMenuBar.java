/*
 * Builds a Swing menu bar from localized resource strings. The constructor splits the string under
 * menuBarStr into menu names. createMenu turns each name into a JMenu whose whitespace-separated
 * entries become separators, submenus (by recursion) or leaf items built by createMenuItem. Each
 * leaf is wired to an Action looked up in the shared commands table and stored in items by label,
 * so setItemSelected can later change its check or radio state. The Localizer is held in a static
 * field, so each new instance replaces it for all instances.
 */
package dalvatec.gpsviewer;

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

	private static final long serialVersionUID = 6161040016080454267L;

	/** Tabelle der erzeugten Menueeintraege */
	private Hashtable items;

	/** Tabelle mit den aktiven Kommandos */   
	private Hashtable commands;

	/** Lokalisierungs-Fassade auf Resourcen */
	private static Localizer local;

	// Suffixe fuer Keys der Propertiesdatei
	private static final String imageSuffix  = "Image";
	private static final String labelSuffix  = "Label";
	private static final String actionSuffix = "Action";
	private static final String flagSuffix   = "Flags";

	/**
	 * Konstruktor
	 * Erzeugt eine Menueleiste, die alle unter 'menuBarStr' aufgefuehrten Menues enthaelt 
	 * @param Localizer local Lokalisierungs-Fassade auf Resourcen
	 * @param String menuBarStr Propertieschlüssel der Menueelemente
	 * @param Hashtable cmd Tabelle der aktiven Kommandos
	 */
	DynMenuBar(Localizer local, String menuBarStr, Hashtable cmd) {
		// local and commands must be set before the loop below, because createMenu and
		// createMenuItem read both while the menus are built.
		JMenu a;

		// statische Ressource-Fassade belegen
		DynMenuBar.local = local;

		// Tabelle der aktiven Menuekommandos besetzen
		commands = cmd;

		// Tabelle der Menueelemente zur Statusaenderung initialisieren
		items = new Hashtable();

		// Tokenizer fuer Menueauswahl
		StringTokenizer menus = new StringTokenizer(local.getBundleStr(menuBarStr));

		// erzeuge alle Menues
		while (menus.hasMoreTokens()) {
			// Each token names one menu, so a bundle value "file edit" yields two menus whose
			// titles come from fileLabel and editLabel.
			a = createMenu(menus.nextToken());
			if(a!=null) this.add(a);
		}
	}

	/**
	 * Erzeuge einzelnen Menueeintrag
	 * Neben Text wird, falls angegeben, ein Icon dargestellt. Die mit 'label' korrespondierenden 
	 * Eintraege der Propertiesdatei tragen die gleichen Bezeichnungen, plus Suffix
	 * @param String label Bezeichnung des Menue-Eintrags
	 * @return JMenuItem Menuetext mit Icon 
	 */
	private JMenuItem createMenuItem(String label) {
		JMenuItem item = null;
		
		// Unterscheidung zw. Buttons und Combo/Chkbox-Elementen
		String key = local.getDynMenuStr(label + flagSuffix);
		// Without a Flags entry the item is a plain JMenuItem; otherwise the flag value picks the
		// item type and its initial selection.
		if (key==null) {
			item = new JMenuItem(local.getDynMenuStr(label + labelSuffix));
		}
		else {
			if (key.equals("RadioButtonOn")) {
				item = new JRadioButtonMenuItem(local.getDynMenuStr(label + labelSuffix), true);
			}
			else if (key.equals("RadioButtonOff")) {
				item = new JRadioButtonMenuItem(local.getDynMenuStr(label + labelSuffix));
			}
			else if (key.equals("CheckBoxOff")) {
				item = new JCheckBoxMenuItem(local.getDynMenuStr(label + labelSuffix), false);
			}
			else {
				// Any flag value other than the three matched above gives a selected check box.
				item = new JCheckBoxMenuItem(local.getDynMenuStr(label + labelSuffix), true);
			}
		}
		// erzeuge Bild mit Text rechts davon und hefte es an den Menueeintrag an
		java.net.URL url = local.getDynToolURL(label + imageSuffix);
		if (url != null) { // nur wenn auch tatsaechlich ein Bild angegeben ist
			item.setHorizontalTextPosition(SwingConstants.RIGHT);
			item.setIcon(new ImageIcon(url));
		}

		// Menueaktionen
		String actionKey = local.getDynMenuStr(label + actionSuffix);
		// Without an Action entry the label itself is the command key, so the label "open" looks
		// up commands.get("open").
		if(actionKey==null) actionKey = label;
		item.setActionCommand(actionKey);
		Action a = (Action)commands.get(actionKey);
        // Only the Action's current enabled value is copied here; adding the Action as a listener
        // does not carry its later enabled changes over to the item.
        if (a != null) {
        	// nur bei vorhandener Aktion, wird ein ActionListener angeheftet 
        	item.addActionListener(a);
        	// die Enabled-Property des Menueeintrages wird mittels der Action Property synchronisiert
        	item.setEnabled(a.isEnabled());
        }
        else { // sonst Menue disablen 
        	item.setEnabled(false);
		}
        // Eintrag in Hash Tabelle sichern
		items.put(label, item);
		return item;
	}

	private JMenu createMenu(String label) {
		String menuname;
		String key;

		// JMenu erzeugen, fuer die naechste Eintragshierarchie 
		JMenu menu = new JMenu(local.getBundleStr(label + labelSuffix));

		// alle Kommandos aus dem Menueeintrag in den Tokenizer abfuellen
		StringTokenizer itemStrings = new StringTokenizer(local.getBundleStr(label));

		// Each token is either a "-" separator, a submenu name or a leaf label. A name counts as a
		// submenu when getDynMenuStr returns a value for it, and a submenu is built by calling
		// createMenu again.
		while(itemStrings.hasMoreTokens()) {
			menuname = itemStrings.nextToken();
			if(menuname.equals("-")) { // Trennlinie
				menu.addSeparator();
			} else {
				// Menueeintrag
				key = local.getDynMenuStr(menuname);
				if(key==null){ // Endelement, also kein weiterer Eintrag
					menu.add(createMenuItem(menuname));
				} else { // ansonsten ein Unterpunkt
					menu.add(createMenu(menuname));
				}
			}
		}
		return menu;
	}

	/**
	 * Setze den Auswahlzustand eines Menueeintrags
	 * @param String name Bezeichnung des Menueeintrags
	 * @param boolean value Flag zeigt an, ob der Eintrag ausgewaehlt ist
	 */
	public void setItemSelected(String name, boolean value) {
		// name must be a label that createMenuItem stored in items, or mi is null. The radio items
		// share no ButtonGroup, so callers deselect sibling items themselves.
		JMenuItem mi = (JMenuItem)items.get(name);
		mi.setSelected(value);
	}
}

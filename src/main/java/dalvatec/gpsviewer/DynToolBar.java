/*
 * Builds a tool bar of icon buttons from a whitespace-separated resource string. Each token
 * becomes a button through createToolbarButton, and "-" becomes a 30-pixel gap. A trailing glue
 * keeps the buttons packed at the start. Buttons forward clicks to Action objects from the shared
 * commands table and are disabled when no Action matches.
 */
package dalvatec.gpsviewer;

import dalvatec.resource.Localizer;

import java.awt.Insets;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

class  DynToolBar  extends JToolBar 
{
	private static final long serialVersionUID = 6171034640967786775L;

	/** Lokalisierungs-Fassade auf Resourcen */
	private static Localizer local;

	/** Tabelle mit den aktiven Kommandos */
	private Hashtable commands;

	// Suffixe fuer Keys der Propertiesdatei
	private static final String imageSuffix  = "Image16";
	private static final String actionSuffix = "Action";
	private static final String tipSuffix    = "Tooltip";


	/**
	 * Konstruktor
	 * Erzeugt eine Werkzeugleiste, die alle unter 'tooltip' aufgefuehrten Werkzeugleistenelemente enthaelt
	 * @param Localizer local Lokalisierungs-Fassade auf Resourcen
	 * @param String tooltip Propertieschlüssel der Toolbarelemente
	 * @param Hashtable cmd Tabelle der aktiven Kommandos
	 */
	DynToolBar(Localizer local, String tooltip, Hashtable cmd)
	{
		// Ressource-Fassade belegen
		DynToolBar.local = local;     
		// Tabelle der aktiven Menuekommandos belegen
		commands = cmd;
		// Tooltipkommandos Tokenizer  
		StringTokenizer toolTipStrings = new StringTokenizer(local.getBundleStr(tooltip));

		// erzeuge alle Werkzeugleisteneintraege fuer dieses Menue 
		while(toolTipStrings.hasMoreTokens()) {
			// The tooltip parameter is reused as the loop variable; the key passed in was already
			// consumed when the tokenizer was built.
			tooltip = toolTipStrings.nextToken();
			if(tooltip.equals("-")) {
				// Abstand zwischen Buttongruppen
				this.add(Box.createHorizontalStrut(30));
			}
			else {
				this.add(createToolbarButton(tooltip));
			}
		}
		this.add(Box.createHorizontalGlue());        
	}

	private JButton createToolbarButton(String label) {
		// erzeuge Imagebutton
		java.net.URL url = local.getDynToolURL(label + imageSuffix);
		// The icon key is the label plus Image16, for example saveImage16 for the token save.
		ImageIcon ic = new ImageIcon(url);
		// Returning 0.5 centers each button vertically within the bar.
		JButton button = new JButton(ic) {
			// Methode liefert float Wert fuer Ausrichtung auf der Y-Achse
			public float getAlignmentY() {
				return 0.5f;
			}
		};
		// Buttonaussehen
		button.setSelectedIcon(ic);
		// Selected, pressed and rollover states reuse the same image, so the icon does not change
		// under the mouse.
		button.setPressedIcon(ic);
		button.setRolloverIcon(ic);
		// A click on the button does not pull keyboard focus away from the current component.
		button.setRequestFocusEnabled(false);
		button.setMargin(new Insets(1,1,1,1));
		// "Aktion-Befuellung der Werkzeugleiste"
		String actionKey = local.getDynMenuStr(label + actionSuffix);
		if(actionKey==null) actionKey = label;
		Action a = (Action)commands.get(actionKey);
		// Unlike in the menu bar, the action command is set only when a matching Action exists.
		if (a != null) {
			button.setActionCommand(actionKey);
			// ActionListener setzen
			button.addActionListener(a);
		}
		else { // sonst disablen 
			button.setEnabled(false);
		}		
		// Tooltip-Text laden und anheften 
		String tooltip = local.getDynMenuStr(label + tipSuffix);
		// The tooltip is optional; without a Tooltip entry none is set.
		if(tooltip != null) button.setToolTipText(tooltip);
		return button;
	}
}

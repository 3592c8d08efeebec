/*
 * Builds a tool bar from a whitespace-separated key list read through the Localizer. "-" adds a
 * 30-pixel gap, and placeholder tokens insert the shared combo boxes, the text label and the
 * next/prev buttons. Every other key becomes an icon button whose image, action and tooltip come
 * from suffixed keys, with the Action taken from the shared table. The public component fields let
 * callers change the combos, label and navigation buttons after construction.
 */
package dalvatec;

import dalvatec.resource.Localizer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToolBar;

class DynToolBar extends JToolBar {
	private static final long serialVersionUID = 1804010861820249752L;
	
	private static Localizer local;
    private Hashtable commands;

    private final static String imageSuffix = "Image";
    private final static String actionSuffix = "Action";
    private final static String tipSuffix = "Tooltip";

    public JComboBox toolbarCombo;
    public JComboBox toolbarCombo2;
    public JLabel    toolbarText;
    public JButton next,prev;

    DynToolBar(Localizer local,String name, Hashtable actions) {
	DynToolBar.local=local;
	commands = actions;

	toolbarText = new JLabel();
	toolbarText.setForeground(Color.black);

	toolbarCombo=new JComboBox();

	toolbarCombo2=new JComboBox();

	// next and prev are built before the list is read and always start disabled; they appear only
	// if the list holds "next" or "prev" tokens.
	next=createToolbarButton("next");
	prev=createToolbarButton("prev");
	next.setEnabled(false);
	prev.setEnabled(false);

	StringTokenizer tok = new StringTokenizer(local.getBundleStr(name));

	while (tok.hasMoreTokens()) {
		String str=tok.nextToken();
	    if (str.equals("-"))
	    	add(Box.createHorizontalStrut(30));
	    else if (str.equals("(combo)")) {	// insert combo box
	    	add(toolbarCombo);
	    	// Preferred size is 140 by 14 pixels, with the font made bold at size 14.
	    	toolbarCombo.setPreferredSize(new Dimension(140, 14));
	    	toolbarCombo.setFont(new java.awt.Font(toolbarCombo.getFont().getFontName(),java.awt.Font.BOLD,14));

	    }
	    else if (str.equals("(combo2)")) { // insert second combo box
	    	add(toolbarCombo2);
		    toolbarCombo2.setPreferredSize(new Dimension(40, 14));
		    // Takes its font name from the first combo, so both combos share a face.
		    toolbarCombo2.setFont(new java.awt.Font(toolbarCombo.getFont().getFontName(),java.awt.Font.BOLD,14));

	    }
	    else if (str.equals("%text%")) { // insert text label
	    	add(Box.createHorizontalStrut(5)); 
    	    add(toolbarText);
		    toolbarText.setFont(new java.awt.Font(toolbarText.getFont().getFontName(),java.awt.Font.BOLD,24));
	    	add(Box.createHorizontalStrut(5)); 
	    }
	    else if (str.equals("next")) {  // insert next button
	    	add(next);
	    }
	    else if (str.equals("prev")) {  // insert prev button
	    	add(prev);
	    }
	    else // insert button
	    	add(createToolbarButton(str));

	}

	// Trailing glue takes up spare width, keeping all items packed at the start.
	add(Box.createHorizontalGlue());
    }


    private JButton createToolbarButton(String key) {

	URL url = local.getDynToolURL(key + imageSuffix);
	// The same icon serves as selected, pressed and rollover icon, so the image never changes with
	// button state.
	ImageIcon icon = (url != null) ? new ImageIcon(url) : null;

	JButton button=new JButton(icon) {
			private static final long serialVersionUID = 182420069559638110L;

			// Centering every button vertically keeps it lined up with the taller combo boxes and
			// label.
			public float getAlignmentY() {
				return 0.5f;
			}
		};

	button.setSelectedIcon(icon);
	button.setPressedIcon(icon);
	button.setRolloverIcon(icon);
	button.setRequestFocusEnabled(false);
	button.setMargin(new Insets(1, 1, 1, 1));

	String astr = local.getDynMenuStr(key + actionSuffix);
	if (astr == null)
	    astr = key;
	Action action = (Action) commands.get(astr);
	if (action != null) {
	    // The command is set only when an action exists; otherwise the button stays disabled.
	    button.setActionCommand(astr);
	    button.addActionListener(action);
	} else
	    button.setEnabled(false);

	// A tooltip is added only when a key plus "Tooltip" entry exists.
	String tip = local.getDynMenuStr(key + tipSuffix);
	if (tip != null)
	    button.setToolTipText(tip);

	return button;
    }

}

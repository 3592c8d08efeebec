/*
 * An AWT Label that acts as a hyperlink. A set URL causes paint to draw an underline whose
 * placement follows the label's alignment, and a mouse press opens the URL through BrowserControl.
 * Clicks reach the registered ActionListeners as "Clicked" events. Entering swaps in the link
 * colours and a hand cursor, and exiting restores the colours saved at entry.
 */
package dalvatec.util;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class LinkLabel extends java.awt.Label implements MouseListener
{
    private String                   URL      = null;
    private Color 		     linkColor;
    private Color 		     linkbgColor;
    /**
     * Colours captured by mouseEntered for mouseExited to restore.
     */
    private Color 		     sColor1,sColor2;

   transient boolean 		     bOn = false;
    /**
     * Multicaster chain of click listeners; null while none are registered.
     */
    transient ActionListener     actionListener = null;

    public LinkLabel()
    {
	// With no URL the label paints as plain text and a press opens nothing.
	this ( "", null, Color.blue,null);
    }

    public LinkLabel( String label)
    {
	this ( label, null, Color.blue,null);
    }


    public LinkLabel( String label, String URL )
    {
	this ( label, URL, Color.blue,null);
    }

    public LinkLabel( String label, String URL,Color textColor)
    {
	this ( label, URL, textColor,null);
    }

    public LinkLabel( String label, String URL,Color textColor,Color bgColor)
    {
	super(label);
	setURL(URL);
	setlinkColor(textColor);
	setlinkbgColor(bgColor);
        addMouseListener(this);
    }


    public void setURL( String URL )
    {
	this.URL = URL;
    }

    public void setlinkColor(Color c)
    {
    linkColor = c;
    }

    public Color getlinkColor()
    {
    return linkColor;
    }
    public void setlinkbgColor(Color c)
    {
    linkbgColor = c;
    }
    public Color getlinkbgColor()
    {
    return linkbgColor;
    }
    public String getURL()
    {
	return( URL );
    }

    public void paint( Graphics g )
    {
	super.paint(g);
	if ( URL == null )
	    return;

	// Only while hovered does the underline switch to linkColor.
	if (bOn) 
	{
	    g.setColor(linkColor);
	}

	Dimension	r = getSize();
	int width  = r.width;
	int height = r.height;

	FontMetrics fm = getFontMetrics( getFont());
	int         strWidth = fm.stringWidth(getText());

	// For RIGHT alignment with width 120 and text 80, offset is 40 and the line runs from 38 to
	// 120.
	int offset = width-strWidth;

	// getAlignment returns Label.LEFT, RIGHT or CENTER, the constants the switch tests.
	int alignment = getAlignment();

	switch(alignment)
	{
	case LEFT	:  g.drawLine(0, height-5, 2+strWidth, height-5); break;
	case RIGHT	:  g.drawLine(offset-2, height-5, width, height-5); break;
	case CENTER	:  g.drawLine(offset/2+1, height-5, width-offset/2-1, height-5); break;
    
	}
    }

    public synchronized void addActionListener(ActionListener l)
    {
	// AWTEventMulticaster builds an immutable chain, so add and remove replace the field.
	actionListener = AWTEventMulticaster.add(actionListener, l);
    }

    public synchronized void removeActionListener(ActionListener l)
    {
	actionListener = AWTEventMulticaster.remove(actionListener, l);
    }



    public void mouseClicked(MouseEvent e) 
    {
        if (actionListener != null) 
        {
            // Every listener sees this label as the source of the event.
            actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, "Clicked"));
        }
    }

    public void mouseEntered(MouseEvent e)
    {
	bOn = true;
	sColor1 = getForeground();
	setForeground(linkColor);
	sColor2 = getBackground();
	// A null linkbgColor keeps the current background while hovered.
	if(linkbgColor != null) {
	setBackground(linkbgColor);
	}
	setCursor(new Cursor(Cursor.HAND_CURSOR));
    }
    
    public void mouseExited(MouseEvent e) 
    {
      	bOn = false;
	setForeground(sColor1);
	setBackground(sColor2);
	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    public void mousePressed(MouseEvent e) 
    {
	// A press opens the browser whether or not a click follows.
	if ( URL != null )
	{
         BrowserControl bc = new BrowserControl();
	 bc.displayURL(URL);
	}
    }              
    
    public void mouseReleased(MouseEvent e) 
    {
    }

    public Dimension getPreferredSize()
    {
	FontMetrics fm = getFontMetrics( getFont());
	int         strWidth = fm.stringWidth(getText());
	Dimension   d = super.getPreferredSize();

	// The width fits the text plus 2 pixels, whatever the superclass proposes; only its height is
	// used.
	return new Dimension( strWidth+2, d.height );
    }

}

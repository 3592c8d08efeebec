/*
 * A Swing label that acts as a hyperlink. When a URL is set, paint underlines the text, a mouse
 * press opens the URL through BrowserControl, and a click sends an ActionEvent with the command
 * "Clicked" to the registered listeners. Hovering swaps in the link colours and a hand cursor, and
 * mouseExited restores the colours saved at entry, so it relies on an earlier mouseEntered.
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

public class LinkJLabel extends javax.swing.JLabel implements MouseListener
{
    private String                   URL      = null;
    private Color 		     linkColor;
    private Color 		     linkbgColor;
    /**
     * Foreground and background saved on mouse entry and put back on exit.
     */
    private Color 		     sColor1,sColor2;

   transient boolean 		     bOn = false;
    /**
     * A chain of listeners built with AWTEventMulticaster; null while none are registered.
     */
    transient ActionListener     actionListener = null;

    public LinkJLabel()
    {
	// By default there is no URL, so no underline and no browser; the hover text is blue and the
	// background is left alone.
	this ( "", null, Color.blue,null);
    }

    public LinkJLabel( String label)
    {
	this ( label, null, Color.blue,null);
    }


    public LinkJLabel( String label, String URL )
    {
	this ( label, URL, Color.blue,null);
    }

    public LinkJLabel( String label, String URL,Color textColor)
    {
	this ( label, URL, textColor,null);
    }

    public LinkJLabel( String label, String URL,Color textColor,Color bgColor)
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

	// While hovered the underline uses linkColor; otherwise it uses whatever colour the Graphics
	// already holds.
	if (bOn) 
	{
	    g.setColor(linkColor);
	}

	Dimension	r = getSize();
	int width  = r.width;
	int height = r.height;

	FontMetrics fm = getFontMetrics( getFont());
	int         strWidth = fm.stringWidth(getText());

	// offset is the free width beside the text: width 100 and text 60 give 40, so a centred
	// underline runs from 21 to 79, five pixels above the bottom edge.
	int offset = width-strWidth;

	int alignment = getHorizontalAlignment();
	if (alignment == LEADING) alignment = getComponentOrientation().isLeftToRight() ? LEFT : RIGHT;
	if (alignment == TRAILING) alignment = getComponentOrientation().isLeftToRight() ? RIGHT : LEFT;

	switch(alignment)
	{
	case LEFT	:  g.drawLine(0, height-5, 2+strWidth, height-5); break;
	case RIGHT	:  g.drawLine(offset-2, height-5, width, height-5); break;
	case CENTER	:  g.drawLine(offset/2+1, height-5, width-offset/2-1, height-5); break;
    
	}
    }

    public synchronized void addActionListener(ActionListener l)
    {
	// The first listener is stored as it is, and later listeners are chained to it.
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
            // Fires on any click, with or without a URL.
            actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, "Clicked"));
        }
    }

    public void mouseEntered(MouseEvent e)
    {
	bOn = true;
	sColor1 = getForeground();
	setForeground(linkColor);
	sColor2 = getBackground();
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
	// The URL opens on press, apart from the click listeners, so a label with a URL triggers both.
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

	// The width is the text width plus 2 pixels, which matches the LEFT underline's overhang; the
	// height comes from the superclass.
	return new Dimension( strWidth+2, d.height );
    }

}

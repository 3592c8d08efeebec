/*
 * Base panel for charts that maps user coordinates to pixels inside fixed margins. Set XmaxUser
 * and YmaxUser first, then call initialize at the start of painting, because it derives from the
 * current bounds the plot area that gx, gy and the drawing helpers read. The helpers draw axes,
 * titles and stacked bars through these mappings.
 */
package dalvatec;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

public class GraphicBase extends JPanel {

	/**
	 * The left and right margins are 50 pixels and the top and bottom margins are 30, as set in
	 * initialize.
	 */
	protected final int FONTSIZE = 10;
	protected final int X0 = 50;
	protected final int Ymax = 30;
	protected Rectangle rec;
	protected int Xmax;
	protected int Y0;
	protected int Xdiff;
	protected int Ydiff;
	public int XmaxUser;
	public int YmaxUser;
	protected int vX0;
	protected int vY0;
	protected int vXdiff;
	protected int vYdiff;
    		

	/**
	 * Also clears the whole panel to light gray; a 450 by 230 panel gives Xmax 400, Y0 200, Xdiff
	 * 350 and Ydiff 170.
	 */
	protected void initialize(Graphics g) {
		rec = getBounds();
		Xmax = rec.width  - X0;
		Y0 =   rec.height - Ymax;

		vX0 = 0;
		vY0 = 0;
		vXdiff = XmaxUser - vX0;
		vYdiff = YmaxUser - vY0;
		
		Xdiff = Xmax - X0;
		Ydiff = Y0 - Ymax;
		
		g.setColor(Color.lightGray);
		g.fill3DRect(0, 0, rec.width, rec.height, true);
		Font font = new Font(g.getFont().getFontName(),Font.PLAIN,FONTSIZE);
		g.setFont(font);
	}

	/**
	 * Maps 0..XmaxUser onto X0..Xmax: with Xdiff 350 and XmaxUser 100, x = 50 gives 50 + 175 =
	 * 225.
	 */
	public int gx(float x) {
		float xmf = x * 100.0F;
		xmf /= XmaxUser;
		xmf *= Xdiff;
		xmf /= 100.0F;
		xmf += X0; 
		return (int) xmf;
	}

	public int gx(int x) {
		float xf = x;
		return gx(xf);
	}
	    
	/**
	 * Larger y is drawn higher: with Y0 200, Ydiff 170 and YmaxUser 10, y = 5 gives 200 - 85 =
	 * 115.
	 */
	public int gy(float y) {  
		float ymf = YmaxUser;
		float ydf = Ydiff;
		float vY0f = vY0;
		float Y0f = Y0;
		float yproz = (y-vY0f)*100.0F/ymf;
		return (int) ( Y0f - ( (yproz*ydf)/100.0F ) );
	}
	    
	public int gy(int y) {
		float yf = y;
		return gy(yf);
	}
	    
	public void drawXY(Graphics g, int xoffs, int yoffs) {
		g.setColor(Color.black);
		g.drawLine(X0, gy(0), X0, gy(YmaxUser)-yoffs);
		// Without a positive x range the axis spans the whole plot width.
		if (XmaxUser > 0) {
			g.drawLine(gx(0), Y0, gx(XmaxUser)+xoffs, Y0);
		}
	    else
			g.drawLine(X0, Y0, Xmax, Y0);
	}
	    
	public void printTitle1( Graphics g, String text, int x, int y ) {		
		printTitle2( g, text, x, y, 0, 0, false, Color.black );
	}
	    
	public void printTitle2( Graphics g, String text, int x, int y, int xoffs, int yoffs, boolean symbol , Color col ) {
		Color tmpcol = g.getColor();
		g.setColor(col);
		if (symbol)
			g.fill3DRect( x+xoffs, y+yoffs, 5, 5, true);
		g.drawString( text, x+10, y );
		g.setColor(tmpcol);
    }
	
	public void printTitle(Graphics g, String text, boolean xleft, boolean symbol, Color col) {
		printTitle(g, text, xleft, symbol, col, 0, 0);
    }

	public void printTitle(Graphics g, String text, boolean xleft, boolean symbol, Color col, int xoffs, int yoffs) {
		Color tmpcol = g.getColor();
		g.setColor(col);
		int x, y;
		if (xleft) x = X0;
		else x = gx(XmaxUser)+5;
		y = gy(YmaxUser)-10;
		x += xoffs;
		y += yoffs;
		if (symbol) {
			g.fill3DRect( x, y-5, 5, 5, true);
			x += 10;
		} 
		g.drawString( text, x, y );
		g.setColor(tmpcol);
    }
	   
	protected float paint3DRect(Graphics g, Color c, int x, float y, float offs) {
		return paint3DRect(g, c, x, y, offs, 4);
	}

	/**
	 * Stacks a bar of height y offs pixels above the baseline and returns offs plus that height,
	 * so the next call sits on top; bars of one pixel or less are not drawn but still count.
	 */
	protected float paint3DRect(Graphics g, Color c, int x, float y, float offs, int xval) {
		
		g.setColor(c);
		if (gy(0) - gy(y) > 1) g.fill3DRect(x, gy(y)-(int)offs, xval, gy(0)-gy(y), true);
		offs += gy(0) - gy(y);
		
		return offs;
	}

	protected float paintRect(Graphics g, Color c, int x, float y, float offs, int xval) {
		
		g.setColor(c);
		if (gy(0) - gy(y) > 1) g.fillRect(x, gy(y)-(int)offs, xval, gy(0)-gy(y));
		offs += gy(0) - gy(y);
		
		return offs;
	}

}

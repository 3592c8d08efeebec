/*
 * Draws an interactive gear chart for the chainring and cog set held in a KBlattRitzel object, and
 * lets the mouse edit that set. Each chainring i gets a horizontal row, and each cog j gets a
 * triangle on it, placed at 90% of the plot width times uebers(i,j)/maxUebers(). There is a speed
 * scale below the rows, a development scale above them, and a gray strip between that shows the
 * percent step to the next usable gear. paint() writes the arrow and triangle screen positions
 * back into the KBlattRitzel arrays, and the mouse handlers hit-test against them, so a paint must
 * come before clicks mean anything. Clicks toggle cogs or change chainring teeth, and
 * press/drag/release select a cog, move it and then clear the selection.
 */
package dalvatec.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

class Ritzelgrafik extends JPanel implements MouseListener, MouseMotionListener {
	public RitzelControls Controls;
	private KBlattRitzel m_KBRSet;
	private double Faktor;
	private String sEinheit;
	public int breite;
	public int hoehe;
	/**
	 * Layout constants: randx is the left and right margin, randy the y of row 0, and abst the
	 * vertical spacing between chainring rows.
	 */
	final static int randx=20;
	final static int randy=45;
	final static int abst=30;
	boolean filled;
	/**
	 * iSelected/jSelected index the cog picked by mousePressed, and 0 means nothing is selected.
	 * Only jSelected drives highlighting and dragging.
	 */
	boolean rePaintScales = true;
	int ilastbest=0;
	int jlastbest=0;
	int iSelected=0;
	int jSelected=0;
	/**
	 * Set on every paint so that gearSteps() can draw with the same Graphics without taking it as
	 * a parameter.
	 */
	Graphics g;

	public Ritzelgrafik(){
		super();
		// listen for mouse events
		addMouseListener( this );
		// listen for when the mouse is moved or dragged
		addMouseMotionListener( this );
	}

	public void SetKBlattRitzel (KBlattRitzel KBRSet) {
		m_KBRSet=KBRSet;
	}

	/**
	 * Tick i is drawn at ix + breite*i/xmax for i = ticabst, 2*ticabst, … up to xmax truncated to
	 * an int. For example, breite 400, xmax 40.0 and ticabst 10 give ticks at ix+100, 200, 300 and
	 * 400. The unit label sits at the left edge, and the frame is drawn last.
	 */
	public void skala(Graphics gr, int ix, int iy, int breite, int hoehe, double xmin, double xmax, int ticabst, int tichoehe, boolean zahlplot, String einheit) {
		double xtic;
		int iytic, ixtic;
		for (int i=ticabst ;i<new Double(xmax).intValue()+1;i=i +ticabst){
			xtic=ix+breite*(new Integer(i).doubleValue()/xmax);
			ixtic=new Double(xtic).intValue();
			iytic=iy;
			gr.drawLine(ixtic,iytic,ixtic,iytic+tichoehe);
			if (zahlplot){gr.drawString(new Integer(i).toString(), ixtic-5, iytic+20);}
		}
		if (zahlplot){gr.drawString(einheit, ix+3, iy+20);}
		gr.drawRect(ix,iy,breite,hoehe);
	}

	public void paint( Graphics gr ) {
		// Hintergrund
		g=gr;
		g.setFont(new Font("Helvetica", Font.PLAIN, 10));
		g.setColor(Color.white);
		// The box spans the top scale (25 px from randy-25), all chainring rows and the bottom
		// scale. With nKBlatt 3 it runs from y 20 to 190, and the bottom scale occupies 165–190.
		g.fillRect(randx, randy-25, breite-40, (m_KBRSet.nKBlatt+1)*abst+50);
		g.setColor(Color.black);
		g.drawRect(randx, randy-25, breite-40, (m_KBRSet.nKBlatt+1)*abst+50);
		int px;
 		for (int i = 1; i <m_KBRSet.nRitzel+1; i++) {
			px=randx+(breite-40-abst*(m_KBRSet.nRitzel-1))/2+abst*(i-1);
		}


		// Skalen: km,dev
		//km
		if(RitzelRechner.einheit==0){
			Faktor=0.060000000000000005*RitzelRechner.trittfreq*RitzelRechner.umfang;
			sEinheit="km/h";
		}else if(RitzelRechner.einheit==1){
			Faktor=0.037290242386575516*RitzelRechner.trittfreq*RitzelRechner.umfang;
			sEinheit="mph";
		}else{
			Faktor=1./1000.*RitzelRechner.umfang;
			sEinheit="XXX";
		}
		// The scale maximum is divided by 0.9 because gears are placed at only 90% of the width,
		// so a value lands under its triangle. The three calls draw labelled ticks every 10, mid
		// ticks every 5 and small ticks every 1, each shorter than the last.
		skala(g, 20, randy+(m_KBRSet.nKBlatt+1)*abst, breite-40, 25, 0.,m_KBRSet.maxUebers()*Faktor/0.9/1000., 10, 10, true, sEinheit);
		skala(g, 20, randy+(m_KBRSet.nKBlatt+1)*abst, breite-40, 25, 0.,m_KBRSet.maxUebers()*Faktor/0.9/1000.,  5, 8, false, sEinheit);
		skala(g, 20, randy+(m_KBRSet.nKBlatt+1)*abst, breite-40, 25, 0.,m_KBRSet.maxUebers()*Faktor/0.9/1000.,  1, 5, false, sEinheit);
		//skalen der entwicklung (stepover)
		skala(g, 20, randy-25, breite-40, 25, 0.,m_KBRSet.maxUebers()*RitzelRechner.umfang/0.9/1000., 2, 8, true , RitzelRechner.local.getBundleStr("development"));
		skala(g, 20, randy-25, breite-40, 25, 0.,m_KBRSet.maxUebers()*RitzelRechner.umfang/0.9/1000., 1, 5, false, RitzelRechner.local.getBundleStr("development"));
		// es folgen den Blocker für den Sprung zum nächsten Zahnrad
		int pxZahl,pyZahl;
		g.setColor(Color.gray);
		g.fillRect(randx+1, randy+(m_KBRSet.nKBlatt+1)*abst-15, breite-40-1, 10);
		g.fillRect(breite-randx+3, randy+(m_KBRSet.nKBlatt+1)*abst-15, 28, 10);
		// Total range as a rounded percentage, adding 0.5 before truncating. For example, max 4.0
		// over min 1.0 gives "400%".
		String gesamtUebers=new Integer(new Double(m_KBRSet.maxUebers()/m_KBRSet.minUebers()*100+0.5).intValue()).toString();
		g.setColor(Color.yellow);
		g.drawString(RitzelRechner.local.getBundleStr("gearstep"),randx+3,randy+(m_KBRSet.nKBlatt+1)*abst-7);
		g.drawString(gesamtUebers+"%",breite-randx+4,randy+(m_KBRSet.nKBlatt+1)*abst-7);
		for (int i = 1; i <m_KBRSet.nKBlatt+1; i++) {
			g.setColor(Color.red);
			g.drawLine(randx, randy+abst*i,breite-randx,randy+abst*i);
			// Zähne der Kettenblätter als Pfeile
			pxZahl=breite-randx+3;
			pyZahl=randy+abst*i+3;
			g.drawString((new Integer(m_KBRSet.nZKBlatt[i]).toString()),pxZahl,pyZahl);
			//Pfeil rechts am Rand
			int[] kxp   = {pxZahl+5,pxZahl,pxZahl+10};
			int[] kyp1 = {pyZahl+7,pyZahl+2,pyZahl+2};
			int[] kyp2 = {pyZahl-15,pyZahl-10,pyZahl-10};
			g.fillPolygon(kxp, kyp1, 3);
			g.fillPolygon(kxp, kyp2, 3);
			g.drawPolygon(kxp, kyp1, 3);
			g.drawPolygon(kxp, kyp2, 3);
			// ablegen der Position der Pfeilspitzen
			m_KBRSet.xposKBlatt[i]=pxZahl+5;
			m_KBRSet.yposKBlatt[i]=pyZahl-4;
			g.setColor(Color.black);
			for (int j=1;j<m_KBRSet.nRitzel+1;j++){
				// For example, breite 440 gives a plot width of 400, so the largest ratio sits at
				// 20 + 0.9*400 = 380.
				double x=randx+(breite-40)*(0.9*m_KBRSet.uebers(i,j)/m_KBRSet.maxUebers());
				int ix=new Double(x).intValue();
				int iy=randy+abst*i;
				m_KBRSet.xposRitzel[i][j]=ix;
				// Dreieck darstellen
				final int[] ixp = { ix,ix+6,ix-6};
				final int[] iyp = { iy+6,iy-6,iy-6};
				// Combines a chainring offset centred on the middle row with a cog offset centred
				// on the middle cog. For example, with 3 rings and 9 cogs, i=1, j=1 gives |−3−8| =
				// 11 (light gray), and i=3, j=1 gives |3−8| = 5 (black). Values up to 7.5 count as
				// usable gears here and in gearSteps().
				double schraeglauf=Math.abs(1.5*(2*i-m_KBRSet.nKBlatt-1)-1*(m_KBRSet.nRitzel-2*j+1));
				if(schraeglauf>8.5){
					g.setColor(Color.lightGray);
				}else if (schraeglauf>7.5){
					g.setColor(Color.gray);
				}else if (schraeglauf>6.5){
					g.setColor(Color.darkGray);
				}else{
					g.setColor(Color.black);
				}
				// Only the column j is checked, so the selected cog is drawn red on every
				// chainring row.
				if(j==jSelected){g.setColor(Color.red);}
				g.fillPolygon(ixp,iyp,3);
				g.drawPolygon(ixp,iyp,3);
				//Lineale unter den Gängen
				if(schraeglauf<=7.5){
					if(j==jSelected){g.setColor(Color.red);}else{g.setColor(Color.white);}
					g.drawLine(ix,randy+(m_KBRSet.nKBlatt+1)*abst-15,ix,randy+(m_KBRSet.nKBlatt+1)*abst-5);
				}
				// Zähne der Ritzel oberhalb der Dreiecke
				g.setColor(Color.gray);
				// The font is switched to 9 pt just for the cog tooth counts and back to 10 pt so
				// later strings keep the normal size.
				g.setFont(new Font("Helvetica", Font.PLAIN, 9));
				g.drawString(new Integer(m_KBRSet.nZRitzel[j]).toString(), ix-5 , iy -7);
				g.setFont(new Font("Helvetica", Font.PLAIN, 10));
			}
		}
		gearSteps();
	}

	/**
	 * For each usable gear (schraeglauf ≤ 7.5), scans all usable gears for the smallest ratio
	 * strictly above it. It prints the percent step (uebers2−uebers)/uebers rounded, for example
	 * 2.0 → 2.2 gives "10", in the gray strip at the gear's x. Steps of 4% or less and the top
	 * gear get no label. Relies on g having been set by paint().
	 */
	private void gearSteps(){
		int ix,iy;
		double x,uebers,schraeglauf,schraeglauf2,uebers2,diff;
		uebers=0;
		diff=0;
		g.setColor(Color.yellow);
		for (int i = 1; i <m_KBRSet.nKBlatt+1; i++) {
			for (int j=1;j<m_KBRSet.nRitzel+1;j++){
				x=randx+(breite-40)*(0.9*m_KBRSet.uebers(i,j)/m_KBRSet.maxUebers());
				ix=new Double(x).intValue();
				iy=randy+abst*i;
				// Sprung zum nächstgrößeren fahrbaren Gang
				schraeglauf=Math.abs(1.5*(2*i-m_KBRSet.nKBlatt-1)-1*(m_KBRSet.nRitzel-2*j+1));
				if(schraeglauf<=7.5){
					uebers=m_KBRSet.uebers(i,j);
					g.setColor(Color.yellow);
					// Start value for the search: only ratios below 100 can be found as the next
					// gear.
					uebers2=100;
					for (int i2 = 1; i2 <m_KBRSet.nKBlatt+1; i2++) {
						for (int j2=1;j2<m_KBRSet.nRitzel+1;j2++){
							schraeglauf2=Math.abs(1.5*(2*i2-m_KBRSet.nKBlatt-1)-1*(m_KBRSet.nRitzel-2*j2+1));
							if(schraeglauf2<=7.5){
								if((m_KBRSet.uebers(i2,j2)<uebers2)&(m_KBRSet.uebers(i2,j2)>uebers)){
									uebers2=m_KBRSet.uebers(i2,j2);
									diff=((uebers2-uebers)/uebers)*100.;
								}
							}
						}
					}
					if ((diff>4)&(uebers!=m_KBRSet.maxUebers())) {
						int id=new Double(diff+0.5).intValue();
						g.drawString(Integer.toString(id),ix+2,randy+(m_KBRSet.nKBlatt+1)*abst-7);
					}
				}
			}
		}
	}

	/** Handle the mouse click event for the JPanel. */

	public void mouseClicked( MouseEvent e ) {
		int x = e.getX();
		int y = e.getY();
		int iyk;
		// The column right of the plot holds the tooth counts and arrows. A click 6–12 px below a
		// row's stored arrow point hits the down arrow and removes a tooth, down to 1, and 6–12 px above it
		// adds one, up to 59, the last chainring button. Every row is checked.
		if(x>=breite-randx){
			// Pressen in der ext. spalte rechsts
			for (int i = 1; i <m_KBRSet.nKBlatt+1; i++){
				iyk=y-m_KBRSet.yposKBlatt[i];
				if((iyk>5)&(iyk<13)&(m_KBRSet.nZKBlatt[i]>1)){
					m_KBRSet.nZKBlatt[i]=m_KBRSet.nZKBlatt[i]-1;
				}else if((iyk<-5)&(iyk>-13)&(m_KBRSet.nZKBlatt[i]<59)){
					m_KBRSet.nZKBlatt[i]=m_KBRSet.nZKBlatt[i]+1;
				}
			}
			// aktualsieren der Liste und der Grafik
			Controls.SetListBoxes();
			Controls.repaint();
			e.consume();
			RitzelRechner.ritzrech.updateUI();
			repaint();
			return;
		} else{
			// Pressen im Hauptgrafikbereich
			int iy=new Double(new Integer(y-randy).doubleValue()/abst+0.5).intValue();
			if((iy<1)|(iy>m_KBRSet.nKBlatt)) return;
			// Inverts the x placement from paint() to get the ratio at the click point. That row's
			// chainring teeth divided by this ratio, rounded, gives a cog tooth count; for
			// example, 44 / 4.0 = 11.
			double ueb=new Integer(x-randx).doubleValue()/(breite-40)/0.9*m_KBRSet.maxUebers();
			int nZR=new Double(m_KBRSet.nZKBlatt[iy]/ueb+0.5).intValue();
			// Counts outside RZMIN..RZMAX are ignored. Inside the range, the click toggles the
			// cog, removing it if present and adding it otherwise.
			if((nZR>=RitzelRechner.RZMIN)&(nZR<=RitzelRechner.RZMAX)){
				if(!m_KBRSet.ExistRitzel(nZR)){
					 m_KBRSet.AddRitzel(nZR);
           } 
          else{
						m_KBRSet.RemoveRitzel(nZR);
           }

				// aktualsieren der Liste und der Grafik
				Controls.SetListBoxes();
				Controls.repaint();
				e.consume();
				RitzelRechner.ritzrech.updateUI();
				repaint();
			}
		}
	}

	public void mousePressed( MouseEvent e ) {
		int x = e.getX();
		int y = e.getY();
		int ibest,jbest,ix=0,iy=0;
		ibest=0;
		jbest=0;
		// Hit test within 5 px in both axes against the positions stored by the last paint. When
		// hits overlap, the last one in loop order wins.
		for (int i = 1; i <m_KBRSet.nKBlatt+1; i++){
			iy=m_KBRSet.yposKBlatt[i];
			for (int j=1;j<m_KBRSet.nRitzel+1;j++){
				ix=m_KBRSet.xposRitzel[i][j];
				if ( (Math.abs(iy-y)<6)&(Math.abs(ix-x)<6) ){
					ibest=i;
					jbest=j;
				}
			}
		}
		// Repaints only when something was hit and the hit differs from the current selection.
		if(( ibest>0) & ((ibest!=iSelected)|(jbest!=jSelected)) ){
			iSelected=ibest;
			jSelected=jbest;
			RitzelRechner.ritzrech.updateUI();
			repaint();
		}
		e.consume();
	}

	public void mouseReleased( MouseEvent e ) {
		// Clears the cog selection so the red highlight disappears and mouseDragged stops acting;
		// iSelected keeps its last value.
		jSelected=0;
		RitzelRechner.ritzrech.updateUI();
		repaint();

		// aktualisieren der Liste und der Grafik
		Controls.SetListBoxes();
		Controls.repaint();
		e.consume();
	}

	public void mouseEntered( MouseEvent e ) {
	}

	public void mouseExited( MouseEvent e ) {
	}

	public void mouseDragged( MouseEvent e ) {
		int x = e.getX();
		int y = e.getY();
		if((x<breite-randx)&(jSelected>0)){
			int nZRSel=m_KBRSet.nZRitzel[jSelected];
			int iy=new Double(new Integer(y-randy).doubleValue()/abst+0.5).intValue();
			iy=Math.max(1,Math.min(iy,m_KBRSet.nKBlatt));
			double ueb=new Integer(x-randx).doubleValue()/(breite-40)/0.9*m_KBRSet.maxUebers();
			// Same x/y to tooth-count mapping as in mouseClicked.
			int nZR=new Double(m_KBRSet.nZKBlatt[iy]/ueb+0.5).intValue();
			if(nZR!=m_KBRSet.nZRitzel[jSelected]){
				// The cog moves only onto a tooth count within RZMIN..RZMAX not already in the set,
				// by adding the new cog and then removing the old. jSelected is looked up again by
				// tooth count so the selection follows the moved cog.
				if((!m_KBRSet.ExistRitzel(nZR))&(nZR>=RitzelRechner.RZMIN)&(nZR<=RitzelRechner.RZMAX)){
					m_KBRSet.AddRitzel(nZR);
					m_KBRSet.RemoveRitzel(nZRSel);
					jSelected=m_KBRSet.getIndex(nZR);
					RitzelRechner.ritzrech.updateUI();
					repaint();
				}
			}
		}
		e.consume();
		return;
	}

	public void mouseMoved( MouseEvent e ) {
	}
}

/*
 * Builds the control panel under the gear chart: a header row, the chainwheel and sprocket button
 * panels, fields for wheel size and cadence, and a km/h or mph choice. Build must run before
 * SetListBoxes, because it creates the two button panels. Edits in the fields or the unit boxes
 * write into RitzelRechner's static settings, and changes in the two lists rebuild the shared
 * KBRSet. Every change ends in NeuZeichnen, which hands KBRSet to the Ritzelgrafik and repaints
 * it.
 */
package dalvatec.util;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/*
 *   Class RitzelControls
 */
class RitzelControls extends JPanel
 implements ActionListener, ItemListener {
 
  /**
   * Chart that NeuZeichnen feeds and repaints; set once by the constructor.
   */
  Ritzelgrafik grafik;
  /**
   * Gear set shared with the chart; setParams in RitzelRechner can replace it with a new object.
   */
  public  KBlattRitzel KBRSet;

  public	List lbKBlatt;
  public	List lbRitzel;
  public	JTextField TFumf, TFfreq;
  public	Checkbox cbKmh, cbMph;
  private Checkbox cb[];
  
  private	KBSelection KBcontrols;
  private	RzSelection RzControls;

  public	int graphwidth=600,
              graphheight=400;
 
  public RitzelControls (Ritzelgrafik grafik, KBlattRitzel KBRSet)  {
	 this.KBRSet=KBRSet;
	 this.grafik=grafik;
  }

  /*
   * Stellt die Knöpfe der KB-Blätter und Ritzel entsprechend der
   * eingestellten Grössen ein
   */
  
  public void SetListBoxes() {	 
	 // Greys every chainwheel button from 20 to 59, then whitens those in KBRSet; arrays of KBRSet
	 // count from 1, so index 0 is skipped.
	 for (int j=20; j<60; j++ )
       if (KBcontrols.button[j]!=null)
	      KBcontrols.button[j].setBackground(Color.lightGray);
	 for (int i=1; i<KBRSet.nKBlatt+1; i++)
       if (KBcontrols.button[KBRSet.nZKBlatt[i]]!=null)
	      KBcontrols.button[KBRSet.nZKBlatt[i]].setBackground(Color.white);
     // Sprocket buttons use the same scheme with tooth counts 10 to 34, so a KBRSet sprocket of 12
     // whitens button[12].
     for (int j=10; j<35; j++ )
       if (RzControls.button[j]!=null)
       RzControls.button[j].setBackground(Color.lightGray);
	 for (int i=1; i<KBRSet.nRitzel+1; i++)
       if (RzControls.button[KBRSet.nZRitzel[i]]!=null)
	      RzControls.button[KBRSet.nZRitzel[i]].setBackground(Color.white);
  }
  
  public void Build () {
    JLabel text;

	// Row one holds four labels; then both button panels span four rows, and the label/field pairs
	// fill those rows on the right.
	GridBagLayout p = new GridBagLayout();
	setLayout(p);
	GridBagConstraints pc = new GridBagConstraints();
	pc.insets = new Insets(0,20,0,20);	
	pc.gridheight = 1;
	pc.gridwidth = 1;
  
    text=new JLabel( RitzelRechner.local.getBundleStr("chainwheels"));
    add(text,pc);
	pc.gridwidth=1;
	text=new JLabel( RitzelRechner.local.getBundleStr("sprockets"));
    add(text, pc);
	text=new JLabel("");
	pc.gridwidth = GridBagConstraints.RELATIVE;
    add(text, pc);
	text=new JLabel("");
	pc.gridwidth = GridBagConstraints.REMAINDER;
    add(text, pc);
	
    KBcontrols=new KBSelection(this);
	pc.gridwidth=1;	
	pc.gridheight=4;
	pc.fill=GridBagConstraints.NONE;
	pc.ipadx=20;
    add(KBcontrols,pc);
	
	RzControls=new RzSelection(this);
    add(RzControls,pc);
    // The horizontal padding applies only to the two button panels.
    pc.ipadx=0;

	pc.gridwidth = GridBagConstraints.RELATIVE;
	pc.gridheight=1;
	JLabel label = new JLabel( RitzelRechner.local.getBundleStr("diameter"));
    add(label,pc);
	pc.gridwidth = GridBagConstraints.REMAINDER;	
	// Starts at a fixed 2200 rather than reading RitzelRechner.umfang.
	TFumf=new JTextField(Integer.toString(2200), 4);
    TFumf.addActionListener(this);
    TFumf.setBackground(Color.white);
	add(TFumf,pc);

	pc.gridwidth = GridBagConstraints.RELATIVE;
	label = new JLabel( RitzelRechner.local.getBundleStr("cadence"));
    add(label,pc);
	pc.gridwidth = GridBagConstraints.REMAINDER;
	TFfreq=new JTextField(Integer.toString(
	         RitzelRechner.trittfreq), 4);
    TFfreq.addActionListener(this);
    TFfreq.setBackground(Color.white);
	add(TFfreq,pc);

	pc.gridwidth = GridBagConstraints.RELATIVE;
	label = new JLabel( RitzelRechner.local.getBundleStr("speed"));
    add(label,pc);
	pc.gridwidth = GridBagConstraints.REMAINDER;
    // The group keeps exactly one of km/h and mph checked, which itemStateChanged relies on.
    CheckboxGroup g=new CheckboxGroup();
    cbKmh= new Checkbox("km/h",g,true);
    cbKmh.addItemListener(this);
    add(cbKmh, pc);
	pc.gridwidth = GridBagConstraints.RELATIVE;
	label = new JLabel(" ");
    add(label,pc);
	pc.gridwidth = GridBagConstraints.REMAINDER;
    cbMph= new Checkbox("mph",g,false);
    cbMph.addItemListener(this);
    add(cbMph,pc);
  }
  
  /**
   * Lays out a single label through the given layout and constraints.
   */
  protected void addTextfeld(String name, GridBagLayout gridbag,
                     GridBagConstraints c) {		   
    JLabel text=new JLabel(name);
    gridbag.setConstraints(text, c);
    add(text);
  }


  
  /**
   * The chart gets the current set before the repaint, so it draws the latest selection.
   */
  public void NeuZeichnen () {	
	grafik.SetKBlattRitzel(KBRSet);
	RitzelRechner.ritzrech.updateUI();
	grafik.repaint();
  }
  	  
  public void actionPerformed (ActionEvent ev) {
    Object src = ev.getSource();
	// Enter in either field re-reads both. A non-integer throws NumberFormatException; if only the
	// diameter fails, the new cadence is already stored but nothing is redrawn.
	if (src==TFumf|src==TFfreq) {
      RitzelRechner.trittfreq=Integer.parseInt(TFfreq.getText());
	  RitzelRechner.umfang=Integer.parseInt(TFumf.getText());
	  NeuZeichnen();
    }
 
    ev.getActionCommand();
  }
  
  public void itemStateChanged (ItemEvent ev) {
    Object src = ev.getSource();
	if (src==cbKmh|src==cbMph) {
	  // einheit is 0 for km/h and 1 for mph.
	  if (cbKmh.getState()) RitzelRechner.einheit=0;
	  if (cbMph.getState()) RitzelRechner.einheit=1;
      NeuZeichnen();
	}
	
	if (src==lbRitzel) {
      // The set is rebuilt from both lists, whichever one changed. List indexes are offsets from
      // the minimum, so with KBMIN 20 an index of 19 adds a 39-tooth chainwheel.
      KBRSet.Clear();
      for (int k=0; k<lbKBlatt.getSelectedIndexes().length; k++) {
        KBRSet.AddKBlatt(lbKBlatt.getSelectedIndexes()[k]+
		                RitzelRechner.KBMIN);
	  }
	  for (int r=0; r<lbRitzel.getSelectedIndexes().length; r++) {
	    KBRSet.AddRitzel(lbRitzel.getSelectedIndexes()[r]+
		                RitzelRechner.RZMIN);
	  }
	  NeuZeichnen();
	}
	
    if (src==lbKBlatt) {
      KBRSet.Clear();
      for (int k=0; k<lbKBlatt.getSelectedIndexes().length; k++) {
        KBRSet.AddKBlatt(lbKBlatt.getSelectedIndexes()[k]+
		                RitzelRechner.KBMIN);
	  }
	  for (int r=0; r<lbRitzel.getSelectedIndexes().length; r++) {
	    KBRSet.AddRitzel(lbRitzel.getSelectedIndexes()[r]+
		                RitzelRechner.RZMIN);
	  }
	  NeuZeichnen();
	  return;
    }
  }

}

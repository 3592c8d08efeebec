/*
 * Builds the training-plan panel. It holds a tree table backed by a TrainPlanModel, which is
 * loaded from a file named in the resource bundle, plus a column of buttons on the left and a
 * right-click popup. Buttons and popup items all route through ButtonAction, whose number selects
 * one public method of the panel. Those methods act on the tree's current selection, then clear it
 * and refresh the table with updateUI. The constructor makes sure the plan file exists before the
 * model reads it, and it fills the activity combo box that column 2 uses as its editor. The panel
 * is also its own Printable and draws a one-page grid of the table.
 */
package dalvatec;

import dalvatec.resource.Localizer;
import dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * 
 * Die Klasse Train ist der Container f?r das Tabellenobjekt, der Buttons
 * f?r den Zugriff auf die Tabellendaten und der Buttons f?r die Funktionen
 * der Trainingspl?ne
 *  
 *
 */
public class Train extends JPanel implements Printable {
	private static final long serialVersionUID = -4575358233662829662L;
	private MTBTouren parent;    
	private JTreeTable trainTable;   
	private TrainPlanModel trainModel;
	/**
	 * Tour list passed unchanged to the chart and report dialogs together with the plan model.
	 */
	private Vector userTours;
	/**
	 * Shared editor for column 2; its items mirror MTBTouren.settings.activity and are rebuilt by
	 * updateActivityList.
	 */
	private JComboBox activities;
	private GeneratePlanDialog planDialog;
	/**
	 * Static, so every constructed panel overwrites it with MTBTouren.local.
	 */
	private static Localizer local;
	
	public Train(MTBTouren parent, Vector tours) {
		this.parent = parent; 
		this.userTours = tours; 
		Train.local = MTBTouren.local;
		setLayout( new BorderLayout() );
		String filename = local.getBundleStr("trainfile");
		activities = new JComboBox();
		// The combo is filled before the table exists so it can be attached as the column 2 editor
		// below; setSelectedIndex(0) needs at least one activity, since JComboBox rejects an index
		// past its size.
		for (int i=0; i < MTBTouren.settings.activity.size(); i++) {
			activities.addItem( (String)MTBTouren.settings.activity.elementAt(i) );
		}
		activities.setSelectedIndex(0);

		// Opening and closing the file only probes that it exists. A missing file is replaced by a
		// default one so TrainPlanModel gets a file to read, while any other failure is ignored
		// and loading goes on.
		FileInputStream in;
		try {
			in = new FileInputStream(filename);
			in.close();
		} catch (FileNotFoundException f2) {
			createDefaultTrainFile(filename);
		} catch (Exception e) {
		}
		trainModel = new TrainPlanModel(filename);
		trainTable = new JTreeTable(trainModel);
		trainTable.getTableHeader().setReorderingAllowed( false );
		ImageIcon mileIcon = new ImageIcon(local.getURL("resources/Bookmarks16.gif"));
		ImageIcon dayIcon = new ImageIcon(local.getURL("resources/Day.gif"));
		trainTable.getTree().setCellRenderer( new MyTreeCellRenderer(mileIcon, dayIcon) );
		trainTable.addMouseListener( new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The modifier value must equal button 1 alone, so a double click with Shift or
				// Ctrl held does nothing; changeDate then acts only when column 1 is selected.
				if ( (e.getModifiers()==InputEvent.BUTTON1_MASK) && (e.getClickCount()>1) ) {
					changeDate();
				} else if ( e.getModifiers()==InputEvent.BUTTON3_MASK ) {
					// A right click, again without other modifiers, builds a new popup at the
					// click position inside the clicked component.
					submenu(e.getComponent(),e.getX(),e.getY());
				}
			}
		});
		int columnCount = trainTable.getColumnCount();
		DefaultTableCellRenderer colRenderer = new DefaultTableCellRenderer();
		for (int i=0; i<columnCount; i++) {
			TableColumn column = trainTable.getColumn( trainTable.getColumnName(i) );
			// Column 2 edits through the activity combo and draws its value with a plain label
			// renderer.
			if ( i==2 ) { 							
				column.setCellEditor( new DefaultCellEditor(activities) );
				column.setCellRenderer(colRenderer);
			}
			// Minimum widths are set by model index; any column from index 5 on keeps the table's
			// default.
			switch (i) { 							
				case 0: column.setMinWidth(130); break;
				case 1: column.setMinWidth(80); break;
				case 2: column.setMinWidth(100); break;
				case 3: column.setMinWidth(100); break;
				case 4: column.setMinWidth(80); break;
			}
		}
		JScrollPane scrolltrain = new JScrollPane( trainTable );	
		
		JPanel buttonPanel = new JPanel();					
		// Sixteen rows hold fourteen children (eleven buttons and three spacer labels), so two
		// empty cells stay at the bottom and every button keeps the same height.
		buttonPanel.setLayout( new GridLayout(16,1) );		
		JButton b1 = new JButton( local.getBundleStr("trainDayview"), new ImageIcon(local.getURL("resources/ZoomIn16.gif")) );			
		JButton b2 = new JButton( local.getBundleStr("trainWeekview"), new ImageIcon(local.getURL("resources/ZoomOut16.gif")) );			
		JButton b3 = new JButton( local.getBundleStr("trainAddUnit"), new ImageIcon(local.getURL("resources/Copy16.gif")) );				
		JButton b4 = new JButton( local.getBundleStr("trainRemUnit"), new ImageIcon(local.getURL("resources/Erase16.gif")) );
		JButton b5 = new JButton( local.getBundleStr("trainAddStone"), new ImageIcon(local.getURL("resources/Bookmarks16.gif")) );				
		JButton b6 = new JButton( local.getBundleStr("trainReport1"), new ImageIcon(local.getURL("resources/reportDia16.gif")) );
		JButton b7 = new JButton( local.getBundleStr("trainPrint"), new ImageIcon(local.getURL("resources/Print16.gif")) );
		JButton b8 = new JButton( local.getBundleStr("trainLegend"), new ImageIcon(local.getURL("resources/Information16.gif")) );	
		JButton b9 = new JButton( local.getBundleStr("trainGenerate"), new ImageIcon(local.getURL("resources/Movie16.gif")) );
		JButton b10 = new JButton( local.getBundleStr("trainReport2"), new ImageIcon(local.getURL("resources/reportTable16.gif")) );
		JButton b11 = new JButton( local.getBundleStr("trainPulseValues"), new ImageIcon(local.getURL("resources/heartrate.gif")) );
		b1.addActionListener( new ButtonAction(this,1) );
		b2.addActionListener( new ButtonAction(this,2) );
		b3.addActionListener( new ButtonAction(this,3) );
		b4.addActionListener( new ButtonAction(this,4) );
		b5.addActionListener( new ButtonAction(this,5) );
		b6.addActionListener( new ButtonAction(this,6) );
		b7.addActionListener( new ButtonAction(this,7) );
		// The action numbers do not follow button order: the legend button uses 10 and plan
		// generation uses 11, while 8 and 9 belong to the popup-only select and deselect items.
		b8.addActionListener( new ButtonAction(this,10) );
		b9.addActionListener( new ButtonAction(this,11) );
		b10.addActionListener( new ButtonAction(this,12));
		b11.addActionListener( new ButtonAction(this,13));
		
		buttonPanel.add( b1 );							
		buttonPanel.add( b2 );
		buttonPanel.add( new JLabel(" "));
		buttonPanel.add( b3 );					
		buttonPanel.add( b4 );
		buttonPanel.add( b5 ); 
		buttonPanel.add( b6 );
		buttonPanel.add( b10 );
		buttonPanel.add( b7 );
		buttonPanel.add( new JLabel(" "));
		buttonPanel.add( b9 );
		buttonPanel.add( new JLabel(" "));
		buttonPanel.add( b11 );
		buttonPanel.add( b8 );
		
		JButton button = new JButton("Menu Button");
		button.addActionListener( new ButtonAction(this,11) );
		
		add(new JLabel(" "),"North");				
		add(scrolltrain,"Center");					
		add(buttonPanel,"West");
		add(new JLabel(" "),"South");
		
		// Created once and reused by generatePlan, which hands the current activity lists to
		// getUserInput again on every call.
		planDialog = new GeneratePlanDialog( this, MTBTouren.settings.activity, MTBTouren.settings.actActivity, MTBTouren.data.todayDate );
	}
	
	/**
	 * Rebuilds the column 2 editor after the activity settings change; as in the constructor, the
	 * list must not be empty, and updateUI redraws the table with the new items.
	 */
	public void updateActivityList() {
		activities.removeAllItems();
		for (int i=0; i < MTBTouren.settings.activity.size(); i++) {
			activities.addItem( (String)MTBTouren.settings.activity.elementAt(i) );
		}
		activities.setSelectedIndex(0);
		trainTable.updateUI();
	}
	
	/**
	 * The rename is delegated to the model, which holds the stored entries; the combo items are
	 * refreshed separately by updateActivityList.
	 */
	public void updateActivity(String oldName, String newName) {
		trainModel.updateActivity(oldName,newName);
	}
	
	// ?ffentliche Methoden------------------------------
	/** Alle Zeilen selektieren*/
	public void selectAll() {
		trainTable.selectAll();
	}
	/** Alle Zeilen-Selektionen aufheben*/
	public void deselectTable() {	
		trainTable.clearSelection();
	}

	public void expandAll() {
		// getRowCount is read again on each pass, so rows revealed by expanding a node are visited
		// later in the same loop and every level ends up open.
		for (int i=0; i < trainTable.getTree().getRowCount(); i++) {
			trainTable.getTree().expandRow(i);
		}
	}				
	
	public void collapseAll() {
		// Starts at 1, so the first visible row stays expanded and only the rows below it
		// collapse.
		for (int i=1; i < trainTable.getTree().getRowCount(); i++) {
			trainTable.getTree().collapseRow(i);
		}
	}				

	/** Neuen Eintrag direkt nach dem letzten selektierten Eintrag vornehmen*/
	public void newEntry() {
		// The new row is placed relative to the node most recently selected in the tree. The
		// selection is then cleared and the table redrawn, the same pattern the other editing
		// actions follow.
		trainModel.insertRow( trainTable.getTree().getLastSelectedPathComponent() );
		trainTable.clearSelection();
		trainTable.updateUI();
	}

	/** F?gt einen Marker in die Tabelle ein */
	public void insertMilestone() {
		trainModel.insertMilestone( trainTable.getTree().getLastSelectedPathComponent() );
		trainTable.clearSelection();
		trainTable.updateUI();
	}

	/** Graphische Auswertung des Trainings-Plans */
	public void graphic() {
		// The chart dialog is the message component of a modal plain message box, so this method
		// returns only once the user closes it.
		TrainGraphicDialog graphicDialog = new TrainGraphicDialog(this.trainModel, this.userTours);
		Object[] message = new Object[1];
		message[0] = graphicDialog;
		JOptionPane.showMessageDialog(null,message,local.getBundleStr("trainDiaTitle"),JOptionPane.PLAIN_MESSAGE);
	}

	/** Tabelle ausdrucken */
	public void printTable() {
	    PrinterJob printJob = PrinterJob.getPrinterJob();
	    printJob.setPrintable( this );
	    // Printing starts only when the user confirms the print dialog; errors while printing are
	    // only written as a stack trace.
	    boolean pDialogState = printJob.printDialog();
	    if (pDialogState) {
	        try {
	            printJob.print();
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
	    }
	}
	
	/** PrinterJob Callback-Methode: print page to paintContext */
	public int print(Graphics g, PageFormat pageFormat, int pageIndex)
	throws PrinterException {
		// Only page index 0 is rendered; any later index ends the job.
		if (pageIndex >= 1) return Printable.NO_SUCH_PAGE;
		Graphics2D g2d = (Graphics2D)g;
		Font oldFont;
		int fsize = 8;
		oldFont = g2d.getFont();
		g2d.setFont( new Font(oldFont.getName(),Font.BOLD,18) );
		g2d.drawString(MTBTouren.PROGNAME+" "+local.getBundleStr("trainPlan")+" "+MTBTouren.data.todayYear, (int)pageFormat.getImageableX()+1, (int)pageFormat.getImageableY()+20);  
		g2d.drawLine((int)pageFormat.getImageableX()+1, (int)pageFormat.getImageableY()+30, (int)(pageFormat.getImageableX()+pageFormat.getImageableWidth()), (int)pageFormat.getImageableY()+30);
		g2d.setFont( new Font(oldFont.getName(),Font.PLAIN,10) );
		// The footer text starts 50 units left of the imageable right edge on the bottom edge,
		// with a rule 15 units above it.
		g2d.drawString( local.getBundleStr("trainPage")+" 1/1", (int)(pageFormat.getImageableX()+pageFormat.getImageableWidth()-50), (int)(pageFormat.getImageableY()+pageFormat.getImageableHeight()));
		g2d.drawLine((int)pageFormat.getImageableX()+1, (int)(pageFormat.getImageableY()+pageFormat.getImageableHeight()-15), (int)(pageFormat.getImageableX()+pageFormat.getImageableWidth()), (int)(pageFormat.getImageableY()+pageFormat.getImageableHeight()-15));

		int x0 = (int) (pageFormat.getImageableX()+1);
		int x = x0;
		int y = (int) (pageFormat.getImageableY()+70);
		// Each column gets an equal share of the imageable width, column 2 takes one and a half
		// shares, and all shares together fit the width. For a width of 468 and 5 columns, offs is
		// 85 and the headers start at 0, 85, 170, 297 and 382.
		int offs = (int)pageFormat.getImageableWidth() * 2 / (2 * trainModel.getTrainCols() + 1);
		g2d.setFont( new Font(oldFont.getName(),Font.PLAIN,fsize) );
		for (int j=0; j < trainModel.getTrainCols(); j++) {
			g2d.drawString( trainModel.getTrainCol(j), x, y );
			if (j==2) x += offs+offs/2;
			else      x += offs;
		}
		y += 5;
		g2d.drawLine(x0, y, (int)pageFormat.getImageableWidth()+x0, y);
		// Each table row is a band fsize + 4 = 12 units high, starting just under the rule beneath
		// the headers.
		int horOffs = fsize+4;
		y += horOffs;
		// One band is drawn per table row, with vertical lines at the same x steps as the headers
		// and a closing line after the last column; each cell's value is drawn clipped to its
		// cell, dates in the short format.
		for (int i=0; i < trainTable.getRowCount(); i++) {
			x = x0;
			for (int j=0; j < trainModel.getTrainCols(); j++) {
				g2d.drawLine(x-1, y-horOffs, x-1, y);
				Object value = trainTable.getValueAt(i, j);
				if (value instanceof Date) value = DateFormat.getDateInstance(DateFormat.SHORT).format(value);
				Graphics cell = g2d.create(x, y-horOffs, (j == 2) ? offs+offs/2-1 : offs-1, horOffs);
				if (value != null) cell.drawString(value.toString(), 1, horOffs-3);
				cell.dispose();
				if (j == 2)	x += offs + offs/2;
				else        x += offs;
			}
			g2d.drawLine(x-1, y-horOffs, x-1, y);
			g2d.drawLine(x0, y, (int)pageFormat.getImageableWidth()+x0, y);
			y += horOffs;
		}
		return Printable.PAGE_EXISTS;
	}


	/** Erzeugt einen Trainingsplan. */
	public void generatePlan() {
		// The model changes only when the dialog returns OK; the table is then redrawn to show the
		// generated entries.
		if (planDialog.getUserInput(MTBTouren.settings.activity, MTBTouren.settings.actActivity) == JOptionPane.OK_OPTION) {
			planDialog.generatePlan(trainModel);
			trainTable.updateUI();
		}
	}
	
	/** Erzeugt eine Trainingsbericht */
	public void report() {
		TrainReportDialog reportDialog = new TrainReportDialog(this.trainModel, this.userTours);
		Object[] message = new Object[1];
		message[0] = reportDialog;
		JOptionPane.showMessageDialog(null,message,local.getBundleStr("trainRepTitle"),JOptionPane.PLAIN_MESSAGE);
	}
	
	/** Anzeige: Trainingszonen */
	public void pulse() {
		// Opens the zone dialog built from the program options; its input result is not used here.
		TrainZoneDialog tzd = new TrainZoneDialog( MTBTouren.options );
		tzd.getUserInput();
	}

	// PRIVATE-Methoden ---------------------------- 
	private JPanel createRow( String firstText, String secondText, Color color, boolean large ) {
		JPanel panel = new JPanel();
		if (large) {
			panel.setLayout( new GridLayout(1,2) );
			panel.add( Utils.createLabel(firstText,color) );
			panel.add( Utils.createLabel(secondText,Color.black) );
		} else {
			panel.setLayout( new GridLayout(1,1) );
			panel.add( Utils.createLabel(firstText,color) );
		}
		return( panel );
	}
	
	/**
	 * Anzeige: Legende der Abk?rzungen
	 * @param large
	 */
	public void legendeAction(boolean large) {
		// The message array size matches the panels shown: one legend panel, or three when large
		// adds the two extra text panels filled below.
		Object[] message;
		if(large) message = new Object[3];
		else      message = new Object[1];
		JPanel panel = new JPanel();
		panel.setBorder( Utils.createTitledEtchedBorder(local.getBundleStr("trainLegend")) );
		panel.setLayout( new BoxLayout(panel,BoxLayout.Y_AXIS) );
		Color trainCol = Color.black;
		panel.add( createRow(local.getBundleStr("trainK0"), local.getBundleStr("trainK0desc"), trainCol,large) );
		panel.add( createRow(local.getBundleStr("trainGA1"), local.getBundleStr("trainGA1desc"), trainCol,large) );
		panel.add( createRow(local.getBundleStr("trainGA2"), local.getBundleStr("trainGA2desc"), trainCol,large) );
		panel.add( createRow(local.getBundleStr("trainWSA"), local.getBundleStr("trainWSAdesc"), trainCol,large) );
		panel.add( createRow(local.getBundleStr("trainKA"), local.getBundleStr("trainKAdesc"), trainCol,large) );
		panel.add( createRow(local.getBundleStr("trainST"), local.getBundleStr("trainSTdesc"), trainCol,large) );
		panel.add( createRow(local.getBundleStr("trainSK"), local.getBundleStr("trainSKdesc"), trainCol,large) );
		message[0] = panel;
		if (large) {
			JPanel panel2 = new JPanel();
			panel2.setBorder( Utils.createTitledEtchedBorder(local.getBundleStr("trainSW")) );
			panel2.setLayout( new BoxLayout(panel2,BoxLayout.Y_AXIS) );
			panel2.add( Utils.createLabel(local.getBundleStr("trainSWdesc1"),Color.black) );
			panel2.add( Utils.createLabel(local.getBundleStr("trainSWdesc2"),Color.black) );
			JPanel panel3 = new JPanel();
			panel3.setBorder( Utils.createTitledEtchedBorder(local.getBundleStr("trainMethod")) );
			panel3.setLayout( new BoxLayout(panel3,BoxLayout.Y_AXIS) );
			panel3.add( Utils.createLabel(local.getBundleStr("trainMethod1"),Color.black) );
			panel3.add( Utils.createLabel(local.getBundleStr("trainMethod2"),Color.black) );
			panel3.add( Utils.createLabel(local.getBundleStr("trainMethod3"),Color.black) );
			panel3.add( Utils.createLabel(local.getBundleStr("trainMethod4"),Color.black) );
			message[1] = panel2;
			message[2] = panel3;
		}
		JOptionPane.showMessageDialog(this,message,local.getBundleStr("trainPlan"),JOptionPane.INFORMATION_MESSAGE);
	}
	
	public void removeEntry() {
		// With no selection nothing happens. Otherwise getSelectionRows is read once before the
		// loop, and each listed row is then made the only selection so that
		// getLastSelectedPathComponent returns its node for removeRow.
		int selrowscount = trainTable.getTree().getSelectionCount();
		if (selrowscount > 0) {
			int selrows[] = trainTable.getTree().getSelectionRows();
			for (int i=0; i<selrowscount;i++) {
				trainTable.getTree().setSelectionRow(selrows[i]);
				trainModel.removeRow( trainTable.getTree().getLastSelectedPathComponent() );
			}
			trainTable.clearSelection();
	    	trainTable.updateUI();
		}
	}

	// Untermen? (bei Rechtsklick in der Tabelle)
	void submenu(Component comp, int x, int y) {
		// A new popup with new listeners is built on every right click. Its items reuse the button
		// action numbers, plus 8 and 9 for select all and deselect, which have no button.
		JPopupMenu tablesub = new JPopupMenu();
		JMenuItem sub1 = new JMenuItem( local.getBundleStr("trainDayview"), new ImageIcon(local.getURL("resources/ZoomIn16.gif")) );			
		JMenuItem sub2 = new JMenuItem( local.getBundleStr("trainWeekview"), new ImageIcon(local.getURL("resources/ZoomOut16.gif")) );			
		JMenuItem sub3 = new JMenuItem( local.getBundleStr("trainAddUnit"), new ImageIcon(local.getURL("resources/Copy16.gif")) );				
		JMenuItem sub4 = new JMenuItem( local.getBundleStr("trainRemUnit"), new ImageIcon(local.getURL("resources/Erase16.gif")) );
		JMenuItem sub5 = new JMenuItem( local.getBundleStr("trainAddStone"), new ImageIcon(local.getURL("resources/Bookmarks16.gif")) );				
		JMenuItem sub6 = new JMenuItem( local.getBundleStr("trainReport1"), new ImageIcon(local.getURL("resources/reportDia16.gif")) );
		JMenuItem sub7 = new JMenuItem( local.getBundleStr("trainPrint"), new ImageIcon(local.getURL("resources/Print16.gif")));
		JMenuItem sub8 = new JMenuItem( local.getBundleStr("trainSelectAll") );
		JMenuItem sub9 = new JMenuItem( local.getBundleStr("trainDeselect") );
		
		JMenuItem sub10 = new JMenuItem( local.getBundleStr("trainReport2"), new ImageIcon(local.getURL("resources/reportTable16.gif")) );
		sub1.addActionListener( new ButtonAction(this,1) );
		sub2.addActionListener( new ButtonAction(this,2) );
		sub3.addActionListener( new ButtonAction(this,3) );
		sub4.addActionListener( new ButtonAction(this,4) );
		sub5.addActionListener( new ButtonAction(this,5) );
		sub6.addActionListener( new ButtonAction(this,6) );
		sub7.addActionListener( new ButtonAction(this,7) );
		sub8.addActionListener( new ButtonAction(this,8) );
		sub9.addActionListener( new ButtonAction(this,9) );
		sub10.addActionListener( new ButtonAction(this,12));
		tablesub.add( sub1 );
		tablesub.add( sub2 );
		tablesub.add( new JSeparator() );
		tablesub.add( sub3 );
		tablesub.add( sub4 );
		tablesub.add( sub5 );
		tablesub.add( sub6 );
		tablesub.add( sub10 );
		tablesub.add( sub7 );
		tablesub.add( new JSeparator() );
		tablesub.add( sub8 );
		tablesub.add( sub9 );
        tablesub.show(comp,x,y);			
	}
	
	final void changeDate() {
		// A date change applies only when the selected column is 1; the model then works on the
		// last selected tree node.
		if (trainTable.getSelectedColumn()==1) {
			trainModel.changeDate( trainTable.getTree().getLastSelectedPathComponent() );
			trainTable.updateUI();
		}
	}
	
	/**
	 * Writes a file holding a single comment line, so the model has something to load. On
	 * IOException the error is printed to standard error and the caller carries on.
	 */
	public void createDefaultTrainFile(String filename) {
		BufferedWriter out = null;
	    try {
			out = new BufferedWriter( new OutputStreamWriter(new FileOutputStream(filename)) );
			out.write("# Train Plan"); 
			out.newLine();
			out.close();
	    } catch (IOException e) {
		    e.printStackTrace();
		    String msg = e.getClass().getName() + ": " + e.getMessage() + "\n" +
		    "Error: Writing of default options file  " + filename;
		    System.err.println( msg );
	    }
	}
	
	/**
	 * Maps a fixed number to one public Train method so buttons and popup items share one listener
	 * class; any number outside 1 to 13 does nothing.
	 */
	static class ButtonAction extends AbstractAction {
		private static final long serialVersionUID = -533696674022989690L;
		private int no;
	    final Train train;

	    ButtonAction(Train train, int argNo) {
	        // The name given to the superclass is never shown, because the buttons only add this
	        // as a listener and keep their own text and icons.
	        super("Button");
	        this.train = train;
	        no = argNo;
	    }
	
	    public void actionPerformed(ActionEvent e) {
			switch (no) {
				case 1: train.expandAll(); break;    		// Alle Elemente der Tabelle expandieren
				case 2: train.collapseAll(); break;    		// Alle Elemente der Tabelle kollabieren
				case 3: train.newEntry(); break;    		// Neuen Eintrag vornehmen
				case 4: train.removeEntry(); break;    		// Eintrag entfernen
				case 5: train.insertMilestone(); break;  	// Meilenstein einf?gen
				case 6: train.graphic(); break;      		// Graphische Anzeige
				case 7: train.printTable(); break;   		// Tabelle ausdrucken
				case 8: train.selectAll(); break;    		// alle Tabellenzeilen selektieren
				case 9: train.deselectTable(); break;		// Selektion aufheben
				case 10: train.legendeAction(true); break;
				case 11: train.generatePlan(); break;
				case 12: train.report(); break; 	
				case 13: train.pulse(); break;
			}
		}
	}
	

}

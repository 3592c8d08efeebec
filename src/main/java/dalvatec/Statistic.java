/*
 * Shows a year-by-month table of one measure chosen from a list on the left. The measures are
 * monthly or running totals of distance, climb and riding time, tour counts, and climb per 100 km,
 * all read from the per-year vectors in MTBTouren.data. Each list choice triggers update, which
 * rebuilds every row from scratch: one row per year, then an average row and a maximum row, all
 * filled as strings. A shared row renderer colours the last year row and the two summary rows.
 */
package dalvatec;

import dalvatec.resource.Localizer;
import dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Panel to display an overview of activities (km, altitude, time, number of tours)
 */

public class Statistic extends JPanel {

	/** list menu for selection of summaries */
	JList menu;

	/** table with data summaries */
	JTable table;

	/** model for table */
	NoEditModel dataModel;

	/** used scrollpane */
	JScrollPane scrollpane;

	/** parent MTBTouren */
	MTBTouren parent;

	/** Localizer */
	private static Localizer local;
	
	/** number of columns */
	final int COLSIZE=13;
	/** km/month */
	final int KM_MONTH=0;
	/** km/month total value */		
	final int KM_MONTH_SUM=1;
	/** altitude/month */		
	final int HM_MONTH=2;
	/** altitude/month total value */		
	final int HM_MONTH_SUM=3;
	/** hours/month */		
	final int TM_MONTH=4;
	/** hours/month total value */		
	final int TM_MONTH_SUM=5;
	/** number of tours/month */		
	final int NUM_TOURS=6;
	/** number of tours/month total value */		
	final int NUM_TOURS_SUM=7;
	/** altitude/100 km */		
	final int HM_100=8;
	/** altitude/100 km total value */		
	final int HM_100_SUM=9;

/**
 * Constructor setting up tables etc.
 * @param touren MTBTouren instance
 */
	public Statistic(MTBTouren touren) {
		parent = touren;
		local=MTBTouren.local;
		this.setLayout(new BorderLayout());

		// The label order must match the mode constants, because update uses the selected list
		// index as the mode. Labels 9 and 10 therefore sit at the time positions 4 and 5.
		String[] data = {
			local.getBundleStr("statisticLabel1"), /** km/month */
			local.getBundleStr("statisticLabel2"), /** km/month total value */		
			local.getBundleStr("statisticLabel3"), /** altitude/month */		
			local.getBundleStr("statisticLabel4"), /** altitude/month total value */		
			local.getBundleStr("statisticLabel9"), /** hours/month */		
			local.getBundleStr("statisticLabel10"), /** hours/month total value */		
			local.getBundleStr("statisticLabel5"), /** number of tours/month */		
			local.getBundleStr("statisticLabel6"), /** number of tours/month total value */		
			local.getBundleStr("statisticLabel7"), /** altitude/100 km */		
			local.getBundleStr("statisticLabel8")  /** altitude/100 km total value */		
		};
		menu = new JList(data);
		menu.setBorder( BorderFactory.createEtchedBorder());
		// The first entry is selected before the listener is added, so no event fires here, and
		// the constructor calls update itself.
		menu.setSelectedIndex(0);
		menu.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		menu.addListSelectionListener(new ListAction());
		table=createTable();
		//Spaltenverschieben nicht möglich 
		table.getTableHeader().setReorderingAllowed(false);
		//format all columns
		final int columnCount=table.getColumnCount();
		for(int i=0; i < columnCount;i++) {
			final TableColumn column =
				table.getColumn(table.getColumnName(i));
			column.setCellRenderer(new RowRenderer(this));
			// BUG: don´t know why JTable always sets a fixed column 0-size,
			// so we need to reset manually
			if (i==0) column.setMinWidth(60);
		}
		DefaultListSelectionModel selModel = new DefaultListSelectionModel();
		selModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setSelectionModel(selModel);	
		table.setCellSelectionEnabled (false);
		table.setColumnSelectionAllowed (false);
		table.setRowSelectionAllowed (true);
		update();
	
		this.scrollpane = new JScrollPane(table);
		this.add(Utils.createLabel(local.getBundleStr("statisticTitle"),Color.black),BorderLayout.NORTH);
		this.add(menu, BorderLayout.WEST);
		this.add(scrollpane, BorderLayout.CENTER);
	}
	
	/**
	 * create table and model
	 */
	public JTable createTable() {
		dataModel = new NoEditModel(this);
		String[] names={
				local.getBundleStr("year"),local.getBundleStr("month1"),local.getBundleStr("month2"),
				local.getBundleStr("month3"),local.getBundleStr("month4"),local.getBundleStr("month5"),
				local.getBundleStr("month6"),local.getBundleStr("month7"),local.getBundleStr("month8"),
				local.getBundleStr("month9"),local.getBundleStr("month10"),local.getBundleStr("month11"),
				local.getBundleStr("month12")
			};
		// COLSIZE is 13: column 0 holds the year label and columns 1 to 12 hold the months.
		for (int i=0;i<COLSIZE;i++) dataModel.addColumn(names[i]);
		return new JTable(dataModel);
		}
	
	public void update() {
		int mode=menu.getSelectedIndex();
		//initialize average, maximum vars
		float maxVal[]={0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f};
		float avVal[]={0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f};
		float avNum[]={0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f};
		Float valueF;
		Integer valueI;
		// The loops below expect kms, hms, tms and numTours to hold one 12-entry vector per year,
		// in the same order as years.
		int rows=MTBTouren.data.years.size();

		//delete all rows
		for (int r=dataModel.getRowCount()-1;r>=0;r--){
			// Rows are removed from the end, so the indices still to be removed stay valid.
			dataModel.removeRow(r);
		}

		//add new rows
		Object[] data=new Object[COLSIZE];

		for (int j=0; j<MTBTouren.data.years.size();j++){
			// addRow copies the array into a new row vector, so data can be reused for every row.
			// Only column 0 is set here, and the month cells start out null.
			data[0]=(String)MTBTouren.data.years.elementAt(j);
			dataModel.addRow(data);
		}

		//add average and maximum 
		data[0]="AV";
		// The summary rows land at indices rows and rows+1. With no years the averaging block is
		// skipped and their month cells stay empty.
		dataModel.addRow(data);
		data[0]="MAX";
		dataModel.addRow(data);

		for(int j=0;j<rows;j++){
			// totals restart for each year
			float value = 0;
			// value, kmValue and hmValue carry over from month to month in the SUM modes and reset
			// for each year. The other modes overwrite value every month.
			float kmValue = 0;
			float hmValue = 0;
			// Werte je Monat
			for(int m=1;m<COLSIZE;m++){
				switch(mode) {
					case KM_MONTH:
						valueF=(Float)MTBTouren.data.kms[j].elementAt(m-1); 
						value=valueF.floatValue();
						break;
					case KM_MONTH_SUM:
						valueF=(Float)MTBTouren.data.kms[j].elementAt(m-1);
						value+=valueF.floatValue(); 
						break;
					case HM_MONTH:
						valueI=(Integer)MTBTouren.data.hms[j].elementAt(m-1); 
						value=valueI.intValue();
						break;
					case HM_MONTH_SUM:
						valueI=(Integer)MTBTouren.data.hms[j].elementAt(m-1);
						value+=valueI.intValue(); 
						break;
					case TM_MONTH:
						valueI=(Integer)MTBTouren.data.tms[j].elementAt(m-1); 
						// Integer division by 60 drops the remainder before the value reaches
						// transformHHMM.
						value=valueI.intValue()/60;
						break;
					case TM_MONTH_SUM:
						valueI=(Integer)MTBTouren.data.tms[j].elementAt(m-1);
						value+=valueI.intValue()/60; 
						break;
					case NUM_TOURS:
						valueI=(Integer)MTBTouren.data.numTours[j].elementAt(m-1);
						value=valueI.intValue(); 
						break;
					case NUM_TOURS_SUM:
						valueI=(Integer)MTBTouren.data.numTours[j].elementAt(m-1);
						value+=valueI.intValue(); 
						break;
					case HM_100:
						valueF=(Float)MTBTouren.data.kms[j].elementAt(m-1); 
						valueI=(Integer)MTBTouren.data.hms[j].elementAt(m-1); 
						// Climb per 100 km: 500 m over 50 km gives 500/(50/100) = 1000. A month
						// with no distance shows 0.
						if (valueF.floatValue()>0) value=valueI.intValue()/(valueF.floatValue()/(float)100);
						else value=0;
						break;
					case HM_100_SUM:
						valueF=(Float)MTBTouren.data.kms[j].elementAt(m-1);
						valueI=(Integer)MTBTouren.data.hms[j].elementAt(m-1);
						kmValue+=valueF.floatValue(); 
						hmValue+=valueI.intValue(); 
						// Uses the climb and distance added up to this month. While the distance
						// is still 0, value stays 0.
						if (kmValue>0) value=hmValue/(kmValue/100f);
						break;
				}
				// maxVal starts at 0, so the MAX row never shows a value below 0.
				if (value>maxVal[m-1]) maxVal[m-1]=value; 
				// Months with a zero value are left out of the average. January values of 100, 0
				// and 50 over three years give AV 75 and MAX 100.
				if (value>0){ 
					avVal[m-1]+=value;
					avNum[m-1]+=(float)1.0;
				}		
				// The int cast truncates toward zero, so 12.9 km shows as 12.
				String vStr=String.valueOf((int)value);
				//time values are displayed as hh:mm
				if (mode==TM_MONTH||mode==TM_MONTH_SUM){
					vStr=(BxpUtils.transformHHMM(vStr,true));
				}
				dataModel.setValueAt(vStr,j,m);
			}
		}

		//calculate average
		if (rows>0) {
			// Werte je Monat
			for(int m=1;m<COLSIZE;m++){
				float av=(float)0.0;
				// A month with no positive value in any year gets an average of 0.
				if (avNum[m-1]>0){
					av=avVal[m-1]/avNum[m-1];
				}
				//time values are displayed as hh:mm
				String avStr=String.valueOf((int)av);
				String maxStr=(String.valueOf((int)maxVal[m-1]));
				if (mode==TM_MONTH||mode==TM_MONTH_SUM){
					avStr=(BxpUtils.transformHHMM(avStr,true));
					maxStr=(BxpUtils.transformHHMM(maxStr,true));
				}
				dataModel.setValueAt(avStr,rows,m);
				dataModel.setValueAt(maxStr,rows+1,m);
			}
		}
	}
	
	/**
	 * Class handling menu events
	 */
	public class ListAction implements ListSelectionListener {
		ListAction() {
		} 
		/**
		 * Runs update on every selection event, including those flagged as adjusting, so one mouse
		 * selection can rebuild the table more than once.
		 */
		public void valueChanged(ListSelectionEvent e) {
			update();
		}
	}

	/**
	 * NoEditModel for TableModel
	 */
	static class NoEditModel extends DefaultTableModel {
	  	/** Id for serialization */
	  	private static final long serialVersionUID = -1453595484195241471L;

		/** parent Statistic instance */
		final Statistic statistic;

		public NoEditModel(Statistic statistic) {
			this.statistic = statistic;
		}
		
		/**
		 * No cell is ever editable; the table is only filled through setValueAt in update.
		 */
		public boolean isCellEditable(int row, int col) {
			return false;
		}
	}
	
	/**
	 * Renderer for TableModel
	 */
	static class RowRenderer extends DefaultTableCellRenderer {
	  	/** Id for serialization */
	  	private static final long serialVersionUID = -7231480686548988479L;

		/** parent Statisticinstance */
		final Statistic statistic;
		
		RowRenderer(Statistic statistic) {
			this.statistic = statistic;
		}
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// When at least one year exists, rowCount-3 is the last year row. With no years it is
			// -1, and no row gets the red background.
			if (row==table.getRowCount()-3)	setBackground(Color.red);
			else setBackground(Color.white);
			
			if (column==0) setForeground(Color.blue);
			else if (row==table.getRowCount()-1 || row==table.getRowCount()-2) setForeground(Color.red);
			else setForeground(Color.black);
			// DefaultTableCellRenderer keeps the colours set through its setters as its unselected
			// colours. They show on every row except a selected one, which takes the table's
			// selection colours.
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}
}

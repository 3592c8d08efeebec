/*
 * Table model for the tour list, with one row per Tour. addRowToTourDataModel fills each row in a
 * fixed order of 19 values, from a running number through name, dates, distance, altitudes, speed,
 * pulse, cadence, temperature, mode, equipment and training area. The Tour object itself comes
 * last, so views can reach it at column 18. Only columns 1, 16 and 17 are editable.
 */
package dalvatec.cdm;

import dalvatec.tour.Tour;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class TourDataModel extends DefaultTableModel {

	private int columnCount;

	public TourDataModel(String[] columnName) {
		super();
		columnCount = columnName.length;

		for (int i = 0; i < columnCount; i++) {
			// Header names are cut at their last "<br>", so each must contain one or substring
			// throws.
			addColumn(columnName[i].substring(0,columnName[i].lastIndexOf("<br>"))); 
		}
	}

	public TourDataModel(Vector tours, String[] columnName) {
		this(columnName);		

		for (int i = 0; i < tours.size(); i++) {
			Tour tour = (Tour)tours.get(i);
			addRowToTourDataModel(tour);
		}
	}

	// Clear Table Data 
	public void clear(){	
		try{
			int rowCount = getRowCount();
			if (rowCount > 0) {
				// Removes from the last row down (3 rows go 2, 1, 0), so every index stays valid
				// while the vector shrinks.
				for(int i=rowCount-1;i>=0;i--)
					removeRow(i);
				fireTableRowsDeleted(0,rowCount-1);    
			}
		} catch(Exception e){
			e.printStackTrace();
                  	String msg = new StringBuffer(e.getClass().getName()).append(": ").append(
                  		e.getMessage()).toString();
            		System.err.println(msg);
            }
	}	

	public void addRowToTourDataModel(Tour tour) {

		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);

		Vector rowData = new Vector(columnCount);		
		// One-based running number taken before the row is added, so the first tour gets 1.
		rowData.add(new Integer(getRowCount()+1));
		rowData.add(tour.getName());
		rowData.add(tour.getStartDate());
		rowData.add(tour.getStartTime());
		rowData.add(tour.getRecTime());
		rowData.add(tour.getLengthOfTrip());

		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		// Rounds by formatting and parsing back; Locale.US gives a dot separator that Double
		// accepts, so 12.347 becomes "12.35" and then 12.35.
		rowData.add(new Double(nf.format(tour.getDist())));
		rowData.add(new Integer(tour.getAltUp()));
		rowData.add(new Integer(tour.getAltMax()));

		nf.setMaximumFractionDigits(1);
		nf.setMinimumFractionDigits(1);
		try{
			// Same round trip with one digit. If the formatted text cannot be parsed, the raw
			// speed is stored as a string instead.
			Double speedMax = new Double(nf.format(tour.getSpeedMax()));
			rowData.add(speedMax);
		}catch(NumberFormatException ex){
			rowData.add(String.valueOf(tour.getSpeedMax()));
		}
		rowData.add(new Integer(tour.getPulseAvg()));
		rowData.add(new Integer(tour.getStartAlt()));
		rowData.add(new Integer(tour.getCadenceAvg()));
		rowData.add(new Integer(tour.getTempAvg()));
		rowData.add(new Integer(tour.getPulseMax()));
		rowData.add(tour.getMode());
		rowData.add(tour.getEquip());
		rowData.add(tour.getTrainArea());
		rowData.add(tour);	

		addRow(rowData);
		fireTableRowsInserted(getRowCount()-1,getRowCount()-1);
	}

	public boolean isCellEditable(int row, int col) {
		if (col == 1 | col == 16 | col == 17)
			return true;
		else
			return false;
	}

	public Class getColumnClass(int num) {
		// Takes the class from row 0, so there must be at least one row and each column should
		// hold the same type in every row.
		Object obj = getValueAt(0, num);
		return obj.getClass();
	}
}

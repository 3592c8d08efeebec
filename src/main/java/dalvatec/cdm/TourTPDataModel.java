/*
 * Table model listing a tour's track points, one row per point, with each marker shown on the row
 * of the point it follows. The constructor builds the columns, then walks the points in order. It
 * passes each point with the next point's time, so addRowToTPDataModel can assign markers within
 * that span. Most values are preformatted strings and depend on the shared formatter fields being
 * set up first. setValueAt writes straight into the row vectors, optionally without notifying
 * listeners.
 */
package dalvatec.cdm;

import dalvatec.tour.Marker;
import dalvatec.tour.Tour;
import dalvatec.tour.TrackPoint;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class TourTPDataModel extends DefaultTableModel {

	private static final long serialVersionUID = 8772538061353892805L;
	private int columnCount;
	private Tour tour;
	private DateFormat df;
	private SimpleDateFormat sdf;
	private NumberFormat nf;
	
	public TourTPDataModel(Tour tour, String[] columnName) {
		super();
		columnCount = columnName.length;
		this.tour = tour;

		df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN);
		sdf = new SimpleDateFormat("D' 'HH':'mm':'ss", Locale.GERMAN);
		nf = NumberFormat.getNumberInstance(Locale.US);
		
		// GMT keeps recorded seconds as plain elapsed time, so 3600 shows as 01:00:00 whatever the
		// machine's zone.
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		for (int i = 0; i < columnCount; i++) {
			addColumn(columnName[i].substring(0,columnName[i].lastIndexOf("<br>"))); 
		}
		int tpNextTime = 0;
		for (int i = 0; i < tour.getDataSet().size(); i++) {
			TrackPoint tp = (TrackPoint)tour.getDataSet().get(i);
			if(i<tour.getDataSet().size()-1){
				TrackPoint tpNext = (TrackPoint)tour.getDataSet().get(i+1) ;
				tpNextTime =  tpNext.getRecTime();
			}else{
				// The last point has no successor, so its own time plus one is used and a marker
				// at exactly that time still lands on it.
				TrackPoint tpNext = (TrackPoint)tour.getDataSet().get(i) ;
				tpNextTime =  tpNext.getRecTime()+1;
			}
			addRowToTPDataModel(tp,tpNextTime);
		}
	}

	public void addRowToTPDataModel(TrackPoint tp, int tpNextTime) {
		String markType;
		String markDesc;
		int timeMark = 0;
		int timeMarkDelta = 0;
		int time = 0;
		
		Vector rowData = new Vector(columnCount);
		rowData.add(String.valueOf(getRowCount()+1));
		
		time = tp.getRecTime(); 
		// Times under one day show as HH:mm:ss. Longer ones subtract a day and prefix the
		// day-of-year, so 90000 s becomes 3600 s and shows "1 01:00:00".
		String dateTimeInst = time < 24*3600 ?
				df.format(new Date(time*1000)) : sdf.format(new Date((time-24*3600)*1000)); 
		rowData.add(dateTimeInst);

		// The shared nf is reset before each group, so these steps must keep their order. Distance
		// is in km with two digits, so 1234 m gives 1.23.
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);
		rowData.add(nf.format(tp.getDist()/1000f));
		rowData.add(new Integer(tp.getAlt()));
		
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(1);
		// Gradient as a percent and speed from m/s to km/h, one digit each, so 5.0 m/s gives 18.0;
		// latitude and longitude later get seven digits.
		rowData.add(nf.format(tp.getGrad()*100d));
		rowData.add(String.valueOf(tp.getPulse()));

		rowData.add(nf.format(tp.getSpeed()*3.6f));
		rowData.add(String.valueOf(tp.getPower()));
		rowData.add(new Integer(tp.getCadence()));
		rowData.add(new Integer(tp.getTemp()));

		nf.setMinimumFractionDigits(7);
		nf.setMaximumFractionDigits(7);
		rowData.add(nf.format(tp.getLat()));
		rowData.add(nf.format(tp.getLon()));
		
		
		markType = "";
		markDesc = "";
		// The first marker whose time lies in [time, tpNextTime) wins, and its offset after the
		// point goes in the last column. With points at 0, 5 and 10, a marker at 7 lands on the
		// row for 5 with offset 2. Without a match the offset stays 0.
		if(tour.getMarker().size() != 0){
			for(int j=0;j<tour.getMarker().size();j++){
				Marker mark = (dalvatec.tour.Marker) tour.getMarker().get(j); 
				timeMark = mark.getTime();
				if(timeMark>=time & timeMark<tpNextTime){
					markType = mark.getTypeDesc();
					markDesc = mark.getDesc();
					timeMarkDelta = timeMark - time;
					break;
				}else{
					timeMarkDelta = 0;
				}
			}
		}
		rowData.add(markType);
		rowData.add(markDesc);
		rowData.add(new Integer(timeMarkDelta));

		addRow(rowData);
	}

	// Clear Table Data 
	public void clear(){	
		try{
			int rowCount = getRowCount();
			if (rowCount > 0) {
				for(int i=rowCount-1;i>=0;i--)
					removeRow(i);
				// Same reverse removal as TourDataModel.clear, keeping indexes valid while rows
				// go.
				fireTableRowsDeleted(0,rowCount-1);    
			}
		} catch(Exception e){
			e.printStackTrace();
                  	String msg = new StringBuffer(e.getClass().getName()).append(": ").append(
                  		e.getMessage()).toString();
            		System.err.println(msg);
            }
	}
	
	public boolean isCellEditable(int row, int col) {
		// Editable columns by row layout are altitude, cadence, temperature, marker type and
		// marker description.
		if (col == 3 | col == 8 | col == 9 | col == 12 | col == 13)
			return true;
		else
			return false;
	}

	public Class getColumnClass(int num) {
		// Class comes from row 0, so at least one row must exist.
		Object obj = getValueAt(0, num);
		return obj.getClass();
	}
	
    public void setValueAt(Object obj, int row, int col) {
        Vector rowVector = (Vector)getDataVector().elementAt(row);
        rowVector.setElementAt(obj, col);
        fireTableCellUpdated(row, col);
    }

    /**
     * With fire false no TableModelEvent is sent, so listeners see the change only on a later
     * notification.
     */
    public void setValueAt(Object obj, int row, int col, boolean fire) {
        Vector rowVector = (Vector)getDataVector().elementAt(row);
        rowVector.setElementAt(obj, col);
        if(fire)fireTableCellUpdated(row, col);              
    }
}

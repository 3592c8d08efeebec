/*
 * Shows the tour list and supplies tooltips for its cells and header. A tooltip over model column
 * 0 fills a localized template with details of the Tour object the model keeps in column 18.
 * Columns 1, 16 and 17 show an edit hint. Header tooltips come from a semicolon-separated resource
 * string whose entries are indexed by model column.
 */
package dalvatec.cdm;

import dalvatec.resource.Localizer;
import dalvatec.tour.Tour;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.regex.Matcher;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

public class JTableTours extends JTable{


		/**
		 * Static, so every instance uses the Localizer passed to the most recently constructed
		 * table.
		 */
		private static Localizer local; 
		String[] colToolTip;
		
		private NumberFormat nf = NumberFormat.getNumberInstance();

	    public JTableTours(Localizer local) {
	    	super();
			JTableTours.local = local;
			colToolTip = local.getBundleStr("tourTableHeader").split(";");
			nf.setMaximumFractionDigits(1);
	    }

		public String getToolTipText(MouseEvent e) {
		       
			String tip = null;
	        Point p = e.getPoint();
	        int rowIndex = rowAtPoint(p);
	        int colIndex = columnAtPoint(p);
	        int realColumnIndex = convertColumnIndexToModel(colIndex);

	        switch (realColumnIndex) {
			case 0:
				JTableTours tabTours = (JTableTours) e.getComponent();
				// Column 18 is expected to hold the Tour itself, the last value of each row in the
				// model.
				Tour tour = (Tour) tabTours.getModel().getValueAt(rowIndex, 18);
				tip = local.getBundleStr("toolTipTour");
				// Each placeholder is replaced once. The speed uses the default locale with at
				// most one fraction digit, so 23.46 becomes 23.5.
				tip = tip.replaceFirst("@Name", Matcher.quoteReplacement(tour.getName()));
				tip = tip.replaceFirst("@Key", Matcher.quoteReplacement(tour.getKey()));
				tip = tip.replaceFirst("@Speed", nf.format(tour.getSpeedAvg()));
				tip = tip.replaceFirst("@Power", String.valueOf(tour.getPowerAvg()));
				tip = tip.replaceFirst("@Interval", String.valueOf(tour.getInterval()));
				break;
			case 1:
				tip = local.getBundleStr("toolTipEdit");				
				break;
			case 16:
				tip = local.getBundleStr("toolTipEdit");				
				break;
			case 17:
				tip = local.getBundleStr("toolTipEdit");				
				break;
			default:
				break;
			}	        
			return tip;
		}
		protected JTableHeader createDefaultTableHeader() {
			  return new JTableHeader(columnModel) {

				public String getToolTipText(MouseEvent e) {
			   
				    Point p = e.getPoint();
				    int index = columnModel.getColumnIndexAtX(p.x);
				    int realIndex=columnModel.getColumn(index).getModelIndex(); 
				    
				    // Shows only the text before the last colon of the entry, wrapped in HTML. An
				    // entry without a colon makes substring throw.
				    return new StringBuffer("<html><body>").append(colToolTip[realIndex].substring(0,colToolTip[realIndex].lastIndexOf(":"))).append("</body></html>").toString();
				  }
			  };
			}	

};

/*
 * Shows a tour's track points and supplies tooltips. Model columns 3, 12 and 13 show an edit hint.
 * Header text comes from a semicolon-separated resource string indexed by model column, and the
 * Localizer is static, shared by all instances.
 */
package dalvatec.cdm;

import dalvatec.resource.Localizer;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

public class JTableTrackPoints extends JTable{


	private static final long serialVersionUID = 8158719362313713480L;
		private static Localizer local; 
		String[] colToolTip;

		public JTableTrackPoints(Localizer local) {
	    	super();
			JTableTrackPoints.local = local;
			colToolTip = local.getBundleStr("tourDataSetTableHeader").split(";");
	    }


	  public String getToolTipText(MouseEvent e) {
	        String tip = null;
	        Point p = e.getPoint();
	        rowAtPoint(p);
	        int colIndex = columnAtPoint(p);
	        // Tooltips are chosen by model index, so they follow a column after the user drags it
	        // elsewhere.
	        int realColumnIndex = convertColumnIndexToModel(colIndex);

	        switch (realColumnIndex) {
			case 3:
				tip = local.getBundleStr("toolTipEdit");				
				break;
			case 12:
				tip = local.getBundleStr("toolTipEdit");				
				break;
			case 13:
				tip = local.getBundleStr("toolTipEdit");				
				break;
			default:
				break;
			}	        
			return tip;
	    }
	  protected JTableHeader createDefaultTableHeader() {
		    return new JTableHeader(columnModel) {
			  
			private static final long serialVersionUID = 1L;

			public String getToolTipText(MouseEvent e) {
		   
			    Point p = e.getPoint();
			    int index = columnModel.getColumnIndexAtX(p.x);
			    int realIndex=columnModel.getColumn(index).getModelIndex(); 
			    
			    // Keeps the text before the last colon of the entry and wraps it in HTML so the
			    // tooltip renders as markup; an entry with no colon makes substring throw.
			    return new StringBuffer("<html><body>").append(colToolTip[realIndex].substring(0,colToolTip[realIndex].lastIndexOf(":"))).append("</body></html>").toString();
			  }
		  };
		}	

};

/*
 * Handles a left double-click on a report row with no other modifier held. It reads the tour key
 * from model column 10 and the date from view column 9, keeps the text after the date's last dot,
 * and asks the parent to show that tour under the report's selected activity.
 */
package dalvatec;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ReportRowClickListener extends MouseAdapter {
  /** parent Report instance */
  final Report report;

  ReportRowClickListener(Report report) {
    this.report = report;
  }

  public void mouseClicked(MouseEvent e) {
    //Doppelklick mit linker Maustaste
    if (e.getModifiers()==InputEvent.BUTTON1_MASK && e.getClickCount()>1){
      //welche Zeile ?
        int idx=report.reportTable.getSelectedRow();
        if (idx<0 || idx>=report.reportTable.getRowCount()) return;
//      zugehöriger index in data
        
        Integer key=(Integer)report.reportModel.getValueAt(idx,10);
      	String date=(String)report.reportTable.getValueAt(idx,9);
      	int pos=date.lastIndexOf(".");
      	if (pos<0) return;
      	date=date.substring(pos+1,date.length());
       report.parent.changeViewByKey(date,report.selActivity,key);
    }
  }
}

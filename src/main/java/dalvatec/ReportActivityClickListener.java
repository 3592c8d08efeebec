/*
 * Turns a plain left double-click on a report row into a jump to that tour under the row's own
 * activity. The key comes from model column 6, the activity from view column 7 and the date from
 * view column 2. Only the text after the date's last dot is passed on.
 */
package dalvatec;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse listener for activity field, performing switching to the specified tour
 */
final class ReportActivityClickListener extends MouseAdapter {
  /** parent Report instance */
  final Report report;

  ReportActivityClickListener(Report report) {
    this.report = report;
  }

  public void mouseClicked(MouseEvent e) {
    //Doppelklick mit linker Maustaste
    if (e.getModifiers()==InputEvent.BUTTON1_MASK && e.getClickCount()>1){
      //welche Zeile ?
        int idx=report.reportTable.getSelectedRow();
        if (idx<0 || idx>=report.reportTable.getRowCount()) return;
//      zugehöriger index in data
      
        Integer key=(Integer)report.reportModel.getValueAt(idx,6);
      	String actAct=(String)report.reportTable.getValueAt(idx,7);
      	String date=(String)report.reportTable.getValueAt(idx,2);
      	int pos=date.lastIndexOf(".");
      	// Rows without a dot in the date, or without an activity, are ignored.
      	if (pos<0 || actAct==null ) return;
      	date=date.substring(pos+1,date.length());
       report.parent.changeViewByKey(date,actAct,key);
    }
  }
}

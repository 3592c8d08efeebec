/*
 * Turns a plain left double-click on a report row into a jump to that tour. The key is read from
 * model column 7 and the date from view column 1. The text after the date's last dot is passed to
 * changeViewByKey together with the report's selected activity.
 */
package dalvatec;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse listener for date field, performing switching to the specified tour
 */
final class ReportDateClickListener extends MouseAdapter {
  /** parent Report instance */
  final Report report;

  ReportDateClickListener(Report report) {
    this.report = report;
  }

  public void mouseClicked(MouseEvent e) {
    //Doppelklick mit linker Maustaste
    if (e.getModifiers()==InputEvent.BUTTON1_MASK && e.getClickCount()>1){
      //welche Zeile ?
        int idx=report.reportTable.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected, so the click is ignored.
        if (idx<0 || idx>=report.reportTable.getRowCount()) return;
//      zugehöriger index in data
        Integer key=(Integer)report.reportModel.getValueAt(idx,7);
      	String date=(String)report.reportTable.getValueAt(idx,1);
      	int pos=date.lastIndexOf(".");
      	if (pos<0) return;
      	date=date.substring(pos+1,date.length());
        report.parent.changeViewByKey(date,report.selActivity,key);
    }
  }
}

/*
 * Sorting view of another TableModel. A click on a column header of the installed JTableHeader
 * sorts the rows by that column, ascending, then descending, then back to model order.
 * modelIndex turns a view row into the row of the wrapped model; values, edits and column types
 * go to that model row. Changes of the wrapped model are passed on: unsorted, the event is passed
 * on unchanged; sorted, a single-cell update keeps its place in the view, deleted rows are taken
 * out of the view, and anything else sorts the view again.
 */
package dalvatec.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

public class TableSorter extends AbstractTableModel {

    private TableModel tableModel;
    private JTableHeader tableHeader;
    private int sortColumn = -1;
    /** 1 ascending, -1 descending, 0 unsorted */
    private int direction = 0;
    /** model row of each view row; null while unsorted */
    private Vector viewToModel;

    private MouseAdapter mouseListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            int column = tableHeader.getTable().convertColumnIndexToModel(tableHeader.columnAtPoint(e.getPoint()));
            if (column < 0)
                return;
            if (column != sortColumn || direction == 0) {
                sortColumn = column;
                direction = 1;
            } else if (direction == 1) {
                direction = -1;
            } else {
                direction = 0;
            }
            sort();
            fireTableDataChanged();
        }
    };

    private TableModelListener tableModelListener = new TableModelListener() {
        public void tableChanged(TableModelEvent e) {
            if (viewToModel == null) {
                fireTableChanged(e);
                return;
            }
            int first = e.getFirstRow();
            int last = e.getLastRow();
            if (e.getType() == TableModelEvent.UPDATE && first == last && first >= 0
                && e.getColumn() != TableModelEvent.ALL_COLUMNS) {
                // The source stays the wrapped model, only the row becomes a view row.
                int viewRow = viewToModel.indexOf(Integer.valueOf(first));
                fireTableChanged(new TableModelEvent(tableModel, viewRow, viewRow, e.getColumn()));
            } else if (e.getType() == TableModelEvent.DELETE && first >= 0
                && viewToModel.size() - (last - first + 1) == tableModel.getRowCount()) {
                for (int m = last; m >= first; m--) {
                    int viewRow = viewToModel.indexOf(Integer.valueOf(m));
                    viewToModel.removeElementAt(viewRow);
                    for (int v = 0; v < viewToModel.size(); v++) {
                        int mv = ((Integer)viewToModel.elementAt(v)).intValue();
                        if (mv > m)
                            viewToModel.setElementAt(Integer.valueOf(mv - 1), v);
                    }
                    fireTableRowsDeleted(viewRow, viewRow);
                }
            } else {
                sort();
                fireTableDataChanged();
            }
        }
    };

    public TableSorter(TableModel tableModel) {
        setTableModel(tableModel);
    }

    /**
     * Also called again with the same model after rows were added; the columns stay, so only a
     * data change is fired and the table keeps its column setup.
     */
    public void setTableModel(TableModel tableModel) {
        if (this.tableModel != null)
            this.tableModel.removeTableModelListener(tableModelListener);
        this.tableModel = tableModel;
        tableModel.addTableModelListener(tableModelListener);
        sort();
        fireTableDataChanged();
    }

    public void setTableHeader(JTableHeader tableHeader) {
        if (this.tableHeader != null)
            this.tableHeader.removeMouseListener(mouseListener);
        this.tableHeader = tableHeader;
        tableHeader.addMouseListener(mouseListener);
    }

    public int modelIndex(int viewRow) {
        if (viewToModel == null)
            return viewRow;
        return ((Integer)viewToModel.elementAt(viewRow)).intValue();
    }

    /**
     * Orders the model rows by sortColumn. Values of one Comparable class are compared directly,
     * others by their text; empty cells come first. Equal rows keep their model order.
     */
    private void sort() {
        if (direction == 0) {
            viewToModel = null;
            return;
        }
        viewToModel = new Vector();
        for (int i = 0; i < tableModel.getRowCount(); i++)
            viewToModel.add(Integer.valueOf(i));
        Collections.sort(viewToModel, new Comparator() {
            public int compare(Object o1, Object o2) {
                Object v1 = tableModel.getValueAt(((Integer)o1).intValue(), sortColumn);
                Object v2 = tableModel.getValueAt(((Integer)o2).intValue(), sortColumn);
                int result;
                if (v1 == null || v2 == null)
                    result = (v1 == null ? 0 : 1) - (v2 == null ? 0 : 1);
                else if (v1 instanceof Comparable && v1.getClass() == v2.getClass())
                    result = ((Comparable)v1).compareTo(v2);
                else
                    result = v1.toString().compareTo(v2.toString());
                return direction * result;
            }
        });
    }

    public int getRowCount() {
        return tableModel.getRowCount();
    }

    public int getColumnCount() {
        return tableModel.getColumnCount();
    }

    public String getColumnName(int column) {
        return tableModel.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return tableModel.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return tableModel.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column) {
        return tableModel.getValueAt(modelIndex(row), column);
    }

    public void setValueAt(Object value, int row, int column) {
        tableModel.setValueAt(value, modelIndex(row), column);
    }
}

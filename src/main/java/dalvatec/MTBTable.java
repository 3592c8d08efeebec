/*
 * Builds the Swing panel that lists tour entries from MTBTouren.data in a filtered table, with a
 * toolbar, a context menu, summary fields for maxima and averages, and single-page printing.
 * update() is the hub. Every change from the toolbar, the filters, the dialogs or the in-cell
 * combo editors ends by rebuilding all rows from MTBTouren.data.tours and recomputing the summary
 * fields. Each row carries its entry's persid in hidden model column 14, which the action methods
 * use to look the entry up again through getEntryById. The static userinput flag is cleared while
 * update() rewrites the model, so the model listener turns only real cell edits into updateEntry()
 * calls.
 */
package dalvatec;

import dalvatec.resource.Localizer;
import dalvatec.util.EquipData;
import dalvatec.util.SimpleHTMLViewer;
import dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.net.URL;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Also serves as the Printable handed to the printer job in printTable(), so print() draws from
 * this panel's current table contents.
 */
public class MTBTable extends JPanel implements Printable {
    private static final long serialVersionUID = 1277441503685025322L;
    JTable                tableView;
    /**
     * Model behind tableView with 15 columns. The last one (persid) is removed from the view and
     * reordering is disabled, so view columns 0 to 13 map directly onto model columns 0 to 13.
     */
    SpecialEditModel      dataModel;
    JScrollPane           scrollpane;
    JPanel                controlPanel;
    JPanel                buttonPanel;
    /**
     * areaFilter and equipFilter hold a placeholder at index 0, which update() treats as no
     * filter.
     */
    JComboBox             areaFilter;
    JComboBox             equipFilter;
    /**
     * Indices 0, 1 and 2 select which running total column 13 shows: the DST sum in km, the HM sum
     * in m, or the time sum.
     */
    JComboBox             sumMode;

    /**
     * Icons for column 2, one per combination of present attachments in the order profile, GPS
     * track, text. For example, update() picks att13 when a profile and a text exist but no track.
     */
    ImageIcon             att1;
    ImageIcon             att2;
    ImageIcon             att3;
    ImageIcon             att12;
    ImageIcon             att13;
    ImageIcon             att23;
    ImageIcon             att123;
    ImageIcon             noAttachment;

    MTBTouren             parent;
    private static Localizer local;

    /**
     * Editors for columns 9 and 10. areaCell offers the seven area values without the filter
     * placeholder; equipCell offers the equipment entries that fit the active activity.
     */
    JComboBox             areaCell;
    JComboBox             equipCell;
    /**
     * Shared by all instances. update() sets it to false while it removes and re-adds rows, so the
     * model listener does not treat those events as user edits; it is true at all other times.
     */
    static boolean   userinput = false;

    /**
     * Summary fields filled by update(). The max fields turn red when they reach the overall best
     * values held in MTBTouren.bestperf.
     */
    JTextField            maxHM;
    JTextField            maxDST;
    JTextField            maxAVS;
    JTextField            maxTM;
    JTextField            maxSPD;
    JTextField            maxMTN;
    JTextField            avHM;
    JTextField            avDST;
    JTextField            avTM;
    JTextField            avHF;

    /**
     * Column titles kept for print(). The constructor declares a local array with the same name
     * and copies it into this one.
     */
    final String[] names = new String[15];

    /**
     * An empty string means no filter; otherwise an entry must match the selected combo text
     * exactly to be shown.
     */
    private String areaFilterStr = "";
    private String equipFilterStr = "";

    final int FONTSIZE = 16;
    /**
     * Builds the controls, model, table, mouse handling and status panel in that order, then fills
     * the table once with update(). update() reads the filter combos, sumMode and all status text
     * fields, so every one of them must exist before that call.
     */
    public MTBTable(MTBTouren argParent) {
        parent = argParent;
        local = MTBTouren.local;
        String[] names = {"#",
                          local.getBundleStr("Tour"),
                          "@",
                          local.getBundleStr("Date"),
                          local.getBundleStr("TM"),
                          local.getBundleStr("DST"),
                          local.getBundleStr("HM"),
                          local.getBundleStr("tablemaxHM"),
                          local.getBundleStr("HF"),
                          local.getBundleStr("Area"),
                          local.getBundleStr("Equip"),
                          local.getBundleStr("MAX"),
                          local.getBundleStr("AVS"),
                          local.getBundleStr("SUM"),
                          "key"};
        // keep the column titles for printing
        System.arraycopy(names, 0, this.names, 0, names.length);


        setLayout(new BorderLayout());
        buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        areaFilter = new JComboBox();
        areaCell = new JComboBox();

        areaFilter.addItem(local.getBundleStr("tableFilterArea"));
        // Index i of the filter corresponds to index i-1 of the cell editor, because only the
        // filter has the placeholder first.
        for(int i=0; i<7; i++) {
            areaFilter.addItem(MTBTouren.data.areaVal[i]);
            areaCell.addItem(MTBTouren.data.areaVal[i]);
        }
        areaFilter.setSelectedIndex(0);
        areaCell.setSelectedIndex(0);

        equipFilter = new JComboBox();
        equipCell = new JComboBox();
        createEquipValues();
        // Attached only after createEquipValues() has filled the combo, so filling it does not
        // trigger an update.
        equipFilter.addActionListener(new ComboAction(this));
        
        sumMode = new JComboBox();
        sumMode.addItem("DST");
        sumMode.addItem("HM");        
        sumMode.addItem("TM");
        sumMode.setSelectedIndex(0);
        areaFilter.setPreferredSize(new Dimension(120, 22));
        equipFilter.setPreferredSize(new Dimension(140, 22));
        sumMode.setPreferredSize(new Dimension(80, 22));
        
        // The eight attachment icons are loaded once here and shared by all rows that update()
        // builds.
        att1 = new ImageIcon(local.getURL("resources/ext1.gif"));
        att2 = new ImageIcon(local.getURL("resources/ext2.gif"));
        att3 = new ImageIcon(local.getURL("resources/ext3.gif"));
        att12 = new ImageIcon(local.getURL("resources/ext12.gif"));
        att13 = new ImageIcon(local.getURL("resources/ext13.gif"));
        att23 = new ImageIcon(local.getURL("resources/ext23.gif"));
        att123 = new ImageIcon(local.getURL("resources/ext123.gif"));
        noAttachment = new ImageIcon(local.getURL("resources/Empty16.gif"));

        buttonPanel.add(areaFilter);
        buttonPanel.add(equipFilter);
        buttonPanel.add(new JLabel(" " + local.getBundleStr("SUM") + ":"));
        buttonPanel.add(sumMode);
        buttonPanel.add(Box.createHorizontalStrut(20));
        // The last argument is the NewAction code that selects which method runs on click. The
        // context menu in submenu() reuses the same codes.
        buttonPanel.add(createButton("resources/New16.gif",    local.getBundleStr("tableNew"),    1));
        buttonPanel.add(createButton("resources/Edit16.gif",   local.getBundleStr("tableChange"), 2));
        buttonPanel.add(createButton("resources/Copy16.gif",   local.getBundleStr("tableCopy"),   5));
        buttonPanel.add(createButton("resources/Zoom16.gif",   local.getBundleStr("tableWrk"),    6));
        buttonPanel.add(createButton("resources/Delete16.gif", local.getBundleStr("tableDel"),    3));
        buttonPanel.add(createButton("resources/Print16.gif",  local.getBundleStr("tablePrint"),  4));

        buttonPanel.add(Box.createHorizontalStrut(20));
        buttonPanel.add(createButton("resources/profil16.gif", local.getBundleStr("tableAttach1"), 7));
        buttonPanel.add(createButton("resources/profil16edit.gif", local.getBundleStr("tableAttach1edit"), 10));
        buttonPanel.add(createButton("resources/gps16.gif", local.getBundleStr("tableAttach2"), 8));
        buttonPanel.add(createButton("resources/text16.gif",    local.getBundleStr("tableAttach3"), 9));
        buttonPanel.add(Box.createHorizontalStrut(20));
        buttonPanel.add(createButton("resources/Find16.gif",   local.getBundleStr("tableFind"),   11));
        controlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        add(buttonPanel, BorderLayout.NORTH);
        dataModel = new SpecialEditModel(this);
        // Registered before any columns or rows exist. It acts only while userinput is true.
        dataModel.addTableModelListener(new MTBTableModelListener());

        // Adds all 15 titles, including the key column that is hidden from the view below.
        for(int i=0; i<names.length; i++)
            dataModel.addColumn(names[i]);

        tableView = new JTable(dataModel);
        // Reordering is disabled because the renderer, the editors and all action methods address
        // columns by fixed index.
        tableView.getTableHeader().setReorderingAllowed(false);

        TableColumn      column;
        DefaultTableCellRenderer colRenArea = new DefaultTableCellRenderer();
        DefaultTableCellRenderer colRenEquip = new DefaultTableCellRenderer();
        // Read before the loop, so it is 15 and still includes the key column. That column is
        // removed only in the last iteration, which leaves the earlier indices unchanged.
        int columnCount = tableView.getColumnCount();

        for(int i=0;i<columnCount;i++) {
            column = tableView.getColumn(tableView.getColumnName(i));

            // Columns 2, 9 and 10 keep other renderers. Column 2 uses the JTable default for its
            // column class (ImageIcon, see SpecialEditModel.getColumnClass); 9 and 10 get plain
            // renderers below.
            if(i != 2 && i != 9 && i != 10)
                column.setCellRenderer(new RowRenderer(this));

            switch(i) {
            case 0: //#
                column.setMaxWidth(40);
                break;
            case 1: //name
                column.setMinWidth(110);
                break;
            case 2: //attachment
                column.setMinWidth(50);
                column.setMaxWidth(50);
                break;
            case 3: //date
                column.setMinWidth(70);
                break;
            case 4: //time
                column.setMinWidth(60);
                break;
            case 5: //km
                column.setMaxWidth(60);
                column.setMinWidth(50);
                break;
            case 6: //up
                break;
            case 7: //maxHM
                column.setMaxWidth(60);
                column.setMinWidth(60);
                break;
            case 8: //pulse
                column.setMaxWidth(50);
                column.setMinWidth(50);
                break;
            case 9: //trainevent
                column.setCellEditor(new DefaultCellEditor(areaCell));
                column.setCellRenderer(colRenArea);
                break;
            case 10: //equip
                column.setCellEditor(new DefaultCellEditor(equipCell));
                column.setCellRenderer(colRenEquip);
                column.setMinWidth(70);
                break;
            case 11: //maxSpeed
                break;
            case 12: //AVS
                column.setMinWidth(50);
                break;
            case 13: //sum
                column.setMinWidth(60);
                break;
            case 14:
                // Hides persid from the view while keeping it in the model as the lookup key.
                tableView.removeColumn(column);
                break;
            }
        }

        // Single row selection is needed because every action works on getSelectedRow().
        tableView.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableView.setCellSelectionEnabled(false);
        tableView.setColumnSelectionAllowed(false);
        tableView.setRowSelectionAllowed(true);

        tableView.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Modifier value 16 is InputEvent.BUTTON1_MASK and 4 is BUTTON3_MASK. A left
                // double click calls changeEntry(1, x) with x in table coordinates; a right click
                // opens the context menu at the click point.
                if(e.getModifiers() == 16 && e.getClickCount() > 1) {
                    changeEntry(1, e.getX());
                } else if (e.getModifiers() == 4) {
                    submenu(e.getComponent(), e.getX(), e.getY());
                }
            }
        });

        // Set before the first update(), which clears and restores the flag itself.
        userinput = true;

        int c1 = 6;
        Color cl = Color.black;

        maxHM = parent.createText("", c1, cl);
        maxDST = parent.createText("", c1, cl);
        maxAVS = parent.createText("", c1, cl);
        maxTM = parent.createText("", c1, cl);
        maxSPD = parent.createText("", c1, cl);
        maxMTN = parent.createText("", c1, cl);

        avDST = parent.createText("", c1, cl);
        avHM = parent.createText("", c1, cl);
        avHF = parent.createText("", c1, cl);
        avTM = parent.createText("", c1, cl);
        
        JPanel status = new JPanel();
        status.setBorder(Utils.createTitledEtchedBorder(local.getBundleStr("tableRecord")));
        // Two rows of ten cells: five label/field pairs for maxima, then five for averages and the
        // highest altitude field maxMTN.
        status.setLayout(new GridLayout(2,10));
        status.add(Utils.createLabel(" " + local.getBundleStr("maxDST"), Color.black));
        status.add(maxDST);
        status.add(Utils.createLabel(" " + local.getBundleStr("maxHM"), Color.black));
        status.add(maxHM);
        status.add(Utils.createLabel(" " + local.getBundleStr("maxTM"), Color.black));
        status.add(maxTM);
        status.add(Utils.createLabel(" " + local.getBundleStr("maxSPD"), Color.black));
        status.add(maxSPD);
        status.add(Utils.createLabel(" " + local.getBundleStr("tablebestAVS"), Color.black));
        status.add(maxAVS);
        status.add(Utils.createLabel(" " + local.getBundleStr("avDST"), Color.black));
        status.add(avDST);
        status.add(Utils.createLabel("  " + local.getBundleStr("avHM"), Color.black));
        status.add(avHM);
        status.add(Utils.createLabel("  " + local.getBundleStr("avTM"), Color.black));
        status.add(avTM);
        status.add(Utils.createLabel("  " + local.getBundleStr("avHF"), Color.black));
        status.add(avHF);
        status.add(Utils.createLabel("  " + local.getBundleStr("tableMnt"), Color.black));
        status.add(maxMTN);

        // First fill of the table. It needs the status fields created above.
        update();
        scrollpane = new JScrollPane(tableView);

        add(scrollpane, BorderLayout.CENTER);
        // These listeners are attached only after the first update(). Each later selection change
        // in either combo rebuilds the table.
        areaFilter.addActionListener(new ComboAction(this));
        sumMode.addActionListener(new ComboAction(this));
        add(status, BorderLayout.SOUTH);
    }

    /**
     * Uses a JRadioButton with the same icon for every state, so the button shows only the icon
     * and looks the same whether selected or not. Clicks run NewAction with actionNo. The buttons
     * are not grouped, so each one toggles on its own.
     */
    public JRadioButton createButton(String img, String text, int actionNo) {
        ImageIcon ic = new ImageIcon(local.getURL(img));
        JRadioButton button = new JRadioButton(ic);
        button.setToolTipText(text);
        button.addActionListener(new NewAction(this, actionNo));
        button.setSelectedIcon(ic);
        button.setPressedIcon(ic);
        button.setRolloverIcon(ic);
        button.setRequestFocusEnabled(false);

        return button;
    }

    /**
     * Any selection change on a filter or on sumMode rebuilds the rows, because filtering and
     * running totals are computed only inside update().
     */
    static class ComboAction extends AbstractAction {
        private static final long serialVersionUID = 3093974924571445077L;
        final MTBTable table;

        ComboAction(MTBTable table) {
            super("Combo");
            this.table = table;
        }

        public void actionPerformed(ActionEvent e) {
            table.update();
        }
    }
    
    static class NewAction extends AbstractAction {
        private static final long serialVersionUID = 6097351956331941854L;
        private int no;
        final MTBTable table;

        NewAction(MTBTable table, int argNo) {
            super("Button");
            this.table = table;
            no = argNo;
        }

        /**
         * Codes: 1 new, 2 edit, 3 delete, 4 print, 5 copy, 6 power calculation, 7 to 9 open the
         * profile, GPS or text attachment, 10 edit profile, 11 report. For 7 to 9 the second
         * argument is an x offset. The values 0, 20 and 40 fall into the bands changeEntry uses
         * for the three icons: below 17, below 34, and 34 or more.
         */
        public void actionPerformed(ActionEvent e) {
            switch(no) {
            case 1:
                table.newEntry();
                break;
            case 2:
                table.changeEntry(0, 0);
                break;
            case 3:
                table.deleteEntry();
                break;
            case 4:
                table.printTable();
                break;
            case 5:
                table.copyEntry();
                break;
            case 6:
                table.calcEntry();
                break;
            case 7:
                table.changeEntry(2, 0);
                break;
            case 8:
                table.changeEntry(2, 20);
                break;
            case 9:
                table.changeEntry(2, 40);
                break;
            case 10:
                table.changeEntry(3, 0); //edit profile
                break;
            case 11:
                Report rep = new Report(table.parent);
                rep.createReport(13);
                break;
            }
        }
    }


    /**
     * Colors cells by column. Column 0 is blue, column 13 is blue, and the other columns are
     * black. Record candidates in columns 4, 5, 6, 7, 11 and 12 are parsed into numbers, compared
     * with MTBTouren.bestperf and shown red when they reach it.
     */
    static class RowRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 8058029095657219261L;
        final MTBTable table;

        RowRenderer(MTBTable table) {
            this.table = table;
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            if(column == 0) {
                setForeground(Color.blue);
            } else if(column == 4 || column == 5 || column == 6 || column == 7 || column == 11 || column == 12) {
                boolean isRecord = false;
                double fval = 0;
                if(column == 4) {
                    // The time string is converted to seconds through a temporary TourEntry, so it
                    // can be compared with bestperf.maxTm.
                    TourEntry tmpT = new TourEntry();
                    tmpT.tm = (String)value;
                    fval = tmpT.getTmSecValue();
                } else if(column == 12) {
                    String sval = (String)value;
                    // Only the part before the first space is parsed, so the appended unit is
                    // dropped. A value with a colon is read as minutes and seconds; for example,
                    // 4:30 gives 4 + 30/60 = 4.5.
                    String tmpval = sval.substring(0, sval.indexOf(" "));

                    if(tmpval.indexOf(":") > 0) {
                        String mmval = tmpval.substring(0, tmpval.indexOf(":"));
                        String ssval = tmpval.substring(tmpval.indexOf(":")+1, tmpval.length());
                        fval = Double.parseDouble(mmval) + Double.parseDouble(ssval)/60;
                    } else {
                        fval = Double.parseDouble(tmpval);
                    }
                } else {
                    fval = Double.parseDouble((String)value);
                }

                // A cell counts as a record when it reaches the stored best. Column 7 compares the
                // value truncated to int.
                if(column == 4 && fval >= MTBTouren.bestperf.maxTm)
                    isRecord = true;
                else if(column == 5 && fval >= MTBTouren.bestperf.kmMax)
                    isRecord = true;
                else if(column == 6 && fval >= MTBTouren.bestperf.hmMax)
                    isRecord = true;
                else if(column == 7 && (int)fval >= MTBTouren.bestperf.maxMnt)
                    isRecord = true;
                else if(column == 11 && fval >= MTBTouren.bestperf.maxSpeed)
                    isRecord = true;
                else if(column == 12) {
                    // avsType 0 ranks higher values as better; otherwise lower values are better,
                    // so the comparison is reversed. Both modes use a 0.09 tolerance. With maxAvs
                    // 25.0, a value of 24.95 also turns red in mode 0.
                    if(MTBTouren.settings.avsType == 0) {
                        if(fval >= MTBTouren.bestperf.maxAvs-0.09)
                            isRecord = true;
                    } else {
                        if(fval < MTBTouren.bestperf.maxAvs+0.09)
                            isRecord = true;
                    }
                }

                // A column 12 cell that is not a record stays blue, while the other checked
                // columns go black.
                if(isRecord)
                    setForeground(Color.red);
                else if(column == 12)
                    setForeground(Color.blue);
                else
                    setForeground(Color.black);

            } else if(column == 13) {
                setForeground(Color.blue);
            } else {
                setForeground(Color.black);
            }

            // The foreground is set on every call because the default renderer reuses one
            // component for all cells. Otherwise the color from the previous cell would carry
            // over.
            return super.getTableCellRendererComponent(table, value,
                                                       isSelected, hasFocus,
                                                       row, column);
        }
    }

    /**
     * Fires for every model change. Only while userinput is true does it run updateEntry(), which
     * is how in-cell combo edits in columns 9 and 10 reach the stored data.
     */
    public class MTBTableModelListener implements TableModelListener {
        MTBTableModelListener() {}

        public void tableChanged(TableModelEvent e) {
            if(userinput)
                updateEntry();
        }
    }


    /**
     * Rebuilds both equipment combos from MTBTouren.options.equipment for the active activity.
     * equipCell receives the raw equipment entries; equipFilter receives the distinct names from
     * options.getName() after its placeholder. Equipment without an activity key counts as
     * belonging to the active activity, so it is always listed. Choosing the all-activities
     * setting lists every entry.
     */
    public void createEquipValues() {
        boolean noFound = true;
        // Both combos are emptied before refilling, so repeated calls do not pile up items.
        equipFilter.addItem(local.getBundleStr("tableFilterEquip"));
        equipFilter.removeAllItems();
        equipFilter.addItem(local.getBundleStr("tableFilterEquip"));
        equipCell.addItem(local.getBundleStr("tableFilterEquip"));
        equipCell.removeAllItems();

        Vector equips = new Vector();
        for(int e=0; e<MTBTouren.options.equipment.size(); e++) {
            String actEquip = MTBTouren.options.getName((String)MTBTouren.options.equipment.elementAt(e));
            EquipData eqd = MTBTouren.options.loadEquipment((String)MTBTouren.options.equipment.elementAt(e));
            String tmpAct = MTBTouren.settings.actActivity;
            if(eqd != null && eqd.getData().containsKey("activity")) {
                tmpAct = eqd.getData().get("activity").toString();
            }
            if(MTBTouren.settings.actActivity.equals(tmpAct) ||
               MTBTouren.settings.actActivity.equals(local.getBundleStr("reportAllActivities"))) {
                equipCell.addItem(MTBTouren.options.equipment.elementAt(e));
                noFound = false;

                // Several equipment entries can share one name. The Vector keeps each name only
                // once for the filter.
                if(!equips.contains(actEquip))
                    equips.add(actEquip);
            }
        }

        for(int i=0; i<equips.size(); i++) {
            equipFilter.addItem((String)equips.elementAt(i));
        }

        // With no matching equipment, the cell editor still gets a single "-" item, so
        // setSelectedIndex(0) below has something to select.
        if(noFound)
            equipCell.addItem(new String("-"));

        // Resets the filter to its placeholder, which means no equipment filtering in the next
        // update().
        equipFilter.setSelectedIndex(0);
        equipFilter.updateUI();
        equipCell.setSelectedIndex(0);
        equipCell.updateUI();
    }

    /**
     * Opens a dialog for an empty entry with today's date and offers the names of recent tours for
     * reuse. A returned entry with an empty name is treated as cancelled, and nothing is stored.
     */
    void newEntry() {
        int num = 20;//number of items in the pulldown menu for last tours
        TourEntryDialog dialog = new TourEntryDialog(new TourEntry(), this);
        dialog.setDate(MTBTouren.data.todayDate);

        // Walks the tour list from its end, so the newest names come first. num stops the loop
        // after 20 names; with 50 tours, only indices 49 down to 30 are offered.
        for(int j=MTBTouren.data.tours.size()-1; j>=0 ; j--) {
            TourEntry entry = (TourEntry)MTBTouren.data.tours.elementAt(j);
            dialog.addName(entry.getName());
            if(--num <= 0)
                break;
        }

        TourEntry ret = dialog.getUserInput(this);

        // After storing, parent.update() refreshes the rest of the window and update() rebuilds
        // this table.
        if(ret.name.length() > 0) {
            MTBTouren.data.newEntry(ret);
            parent.update();
            update();
        }
    }

    /**
     * Runs from the model listener after an in-cell combo edit. It reads the selected row and
     * column and fetches the stored entry through the persid in column 14. It writes a changed
     * copy back through MTBTouren.data.changeEntry only when the new cell value differs from the
     * stored one.
     */
    void updateEntry() {
        int idx = tableView.getSelectedRow();
        int col = tableView.getSelectedColumn();

        if((idx >= 0) && (idx < tableView.getRowCount())) {
            TourEntry lastEntry = MTBTouren.data.getEntryById(((Integer)dataModel.getValueAt(idx, 14)).intValue());
            TourEntry actEntry = new TourEntry(lastEntry);

            String compareStr = "";
            String valueStr = (String)dataModel.getValueAt(idx, col);

            // Only columns 9 and 10 are editable, so any other column is handled as the equipment
            // column.
            if(col == 9) {
                compareStr = actEntry.trainevent;
                actEntry.trainevent = valueStr;
            } else {
                compareStr = actEntry.equipment;
                actEntry.equipment = valueStr;
                //check activity
                if(!compareStr.equals(valueStr)) {
                    EquipData eqd = MTBTouren.options.loadEquipment(valueStr);
                    //no changes if the activity doesn't fit
                    if(eqd != null && eqd.getData().containsKey("activity") &&
                       !eqd.getData().get("activity").toString().equals(lastEntry.activity)) {
                        dataModel.setValueAt(compareStr, idx, col);
                        return;
                    }
                }
            }

            // Unchanged values are ignored, so reselecting the same item does not rewrite the data
            // or rebuild the table.
            if(!compareStr.equals(valueStr)) {
                MTBTouren.data.changeEntry(lastEntry, actEntry);
                parent.update();
                update();
            }
        }
    }

    /**
     * argProfile selects the mode. 0 edits the selected entry in a dialog; 1 comes from a double
     * click at table x position mouseX; 2 opens one attachment chosen by mouseX; 3 edits the
     * profile attachment. Without a selected row, it shows notice 1.
     */
    void changeEntry(int argProfile, int mouseX) {
        int idx = tableView.getSelectedRow();
        int col = tableView.getSelectedColumn();

        // Columns 9 and 10 are edited in place by their combo editors. Clicks there, and any
        // button action while one of them is the selected column, return at once.
        if(col == 9 || col == 10)
            return;

        if((idx >= 0) && (idx < tableView.getRowCount())) {
            TourEntry lastEntry = MTBTouren.data.getEntryById(((Integer)dataModel.getValueAt(idx, 14)).intValue());

            // t1, t2 and t3 tell whether a profile, a GPS track and a text attachment are set.
            // Both null and empty count as absent.
            boolean t1 = (lastEntry.profile != null && lastEntry.profile.length() > 0) ? true : false;
            boolean t2 = (lastEntry.gpstrack != null && lastEntry.gpstrack.length() > 0) ? true : false;
            boolean t3 = (lastEntry.text != null && lastEntry.text.length() > 0) ? true : false;

            // The profile editor opens only when checkCollateral accepts the profile. A non-null
            // key returned by the editor is passed on to parent.editTour.
            if(argProfile == 3) { //special force editing profile
                if(!t1) {
                    errorMessage(3);
                } else if(MTBTouren.data.checkCollateral(lastEntry.profile, lastEntry, 1)) {
                    String key = BxpUtils.editProfile(parent, lastEntry.profile, local, MTBTouren.options, MTBTouren.settings);
                    if(key != null)
                        parent.editTour(lastEntry, key);
                }

                return;
            } else if((col == 2 && argProfile == 1) || argProfile == 2) {
                int x = mouseX;

                // For clicks, the table position is converted to an offset inside the cell. A
                // click at table x 230 in a cell that starts at 210 gives 20, which selects the
                // GPS icon.
                if(argProfile == 1) {
                    Rectangle cellRect = tableView.getCellRect(idx, col, true);
                    x -= (int)cellRect.getX();
                }

                // Shows notice 2 when nothing is attached. Notices 3, 4 and 5 report that the
                // chosen attachment is missing.
                if((t1 || t2 || t3) == false)
                    errorMessage(2);
                else if(x < 17) { //1st icon: profile
                    if(!t1)
                        errorMessage(3);
                    else if(MTBTouren.data.checkCollateral(lastEntry.profile, lastEntry, 1)) {
                        BxpUtils.showProfile(parent, lastEntry.profile, local);
                    }
                } else if(x < 34) { //2nd icon: gps
                    if(!t2)
                        errorMessage(4);
                    else if(MTBTouren.data.checkCollateral(lastEntry.gpstrack, lastEntry, 2)) {
                        BxpUtils.showGPSTracks(parent, lastEntry.gpstrack, local);
                    }
                } else { // 3rd icon: text
                    if(!t3) {
                        errorMessage(5);
                    } else {
                        String filename = ""; URL url;
                        try {
                            // A text without "http:" is treated as a local path and opened as a
                            // file: URL. Otherwise the text is used as the URL itself or, when a
                            // proxy is configured, as the file part of an http URL on the proxy
                            // host with the port given here.
                            if(lastEntry.text.toLowerCase().lastIndexOf("http:") < 0) {
                                filename = "file:";
                                filename += lastEntry.text;
                                url = new URL(filename);
                            } else {
                                filename += lastEntry.text;
                                if(MTBTouren.settings.proxy != null && MTBTouren.settings.proxy.length() > 0)
                                    url = new URL("http", MTBTouren.settings.proxy, 81, filename);
                                else
                                    url = new URL(filename);
                            }
                            SimpleHTMLViewer viewer = new SimpleHTMLViewer("Text", url, local, true);
                            viewer.setSize(800, 600);
                            viewer.show();
                        } catch(Exception ex) {
                            System.err.println("Error: cannot open text attachment: "+lastEntry.text);
                            JOptionPane.showMessageDialog(parent, lastEntry.text + "\n" + ex.toString(),
                                                          "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }

                }

                return;
            }

            // The fields are prefilled from the visible row's strings rather than from lastEntry.
            // The dialog result replaces lastEntry only if its name is not empty.
            TourEntryDialog dialog = new TourEntryDialog(lastEntry, this);
            dialog.setName((String)dataModel.getValueAt(idx, 1));
            dialog.setDate((String)dataModel.getValueAt(idx, 3));
            dialog.setTm((String)dataModel.getValueAt(idx, 4));
            dialog.setDst((String)dataModel.getValueAt(idx, 5));
            dialog.setHm((String)dataModel.getValueAt(idx, 6));
            dialog.setMaxhm((String)dataModel.getValueAt(idx, 7));
            dialog.setHeartrate((String)dataModel.getValueAt(idx, 8));
            dialog.setTrainevent((String)dataModel.getValueAt(idx, 9));
            dialog.setEquipment((String)dataModel.getValueAt(idx, 10));
            dialog.setMaxSpeed((String)dataModel.getValueAt(idx, 11));

            TourEntry ret = dialog.getUserInput(this);
            if(ret.name.length() > 0) {
                MTBTouren.data.changeEntry(lastEntry, ret);

                parent.update();
                update();
            }
        } else {
            errorMessage(1);
        }
    }

    /**
     * Asks for confirmation, naming the row's date; a result of 0 is JOptionPane.OK_OPTION. The
     * entry passed to MTBTouren.data.deleteEntry is rebuilt from the row's name, date, time, HM
     * value and persid.
     */
    void deleteEntry() {
        int idx = tableView.getSelectedRow();

        if((idx >= 0) && (idx < tableView.getRowCount())) {
            Object[] options = { new JLabel(local.getBundleStr("tableQuestion1") +
                                            dataModel.getValueAt(idx, 3) + " " +
                                            local.getBundleStr("tableQuestion2")) };
            int ret = JOptionPane.showConfirmDialog(this, options, "Question", JOptionPane.OK_CANCEL_OPTION);
            if(ret == 0) {
                TourEntry entry = new TourEntry();
                entry.name = (String)dataModel.getValueAt(idx, 1);
                entry.date = (String)dataModel.getValueAt(idx, 3);
                entry.tm = (String)dataModel.getValueAt(idx, 4);
                // Column 6 must hold a plain integer string here, or parseInt throws
                // NumberFormatException.
                entry.hm = Integer.parseInt((String)dataModel.getValueAt(idx, 6));
                Integer persId = (Integer)dataModel.getValueAt(idx, 14);
                entry.persid = persId.intValue();

                // The row is removed from the model before the stored entry is deleted. update()
                // then rebuilds all rows and renumbers column 0.
                dataModel.removeRow(idx);
                MTBTouren.data.deleteEntry(entry);

                parent.update();
                update();
            }
        } else errorMessage(1);
    }

    /**
     * Prefills a dialog from the selected row but sets the time to 00:00:00 and the date to today;
     * heart rate and max speed are not copied. The result is added as a new entry, so the original
     * stays unchanged.
     */
    void copyEntry() {
        int idx = tableView.getSelectedRow();

        if((idx >= 0) && (idx < tableView.getRowCount())) {
            TourEntry lastEntry = MTBTouren.data.getEntryById(((Integer)dataModel.getValueAt(idx, 14)).intValue());
            TourEntryDialog dialog = new TourEntryDialog(lastEntry, this);
            dialog.setName((String)dataModel.getValueAt(idx, 1));
            dialog.setTm("00:00:00");
            dialog.setDate(MTBTouren.data.todayDate);
            dialog.setDst((String)dataModel.getValueAt(idx, 5));
            dialog.setHm((String)dataModel.getValueAt(idx, 6));
            dialog.setMaxhm((String)dataModel.getValueAt(idx, 7));
            dialog.setTrainevent((String)dataModel.getValueAt(idx, 9));
            dialog.setEquipment((String)dataModel.getValueAt(idx, 10));

            TourEntry ret = dialog.getUserInput(this);
            if(ret.name.length() > 0) {
                MTBTouren.data.newEntry(ret);
                parent.update();
                update();
            }
        } else errorMessage(1);
    }

    /**
     * Maps 1 to 4 to notice keys 1, 7, 8 and 9. Every other number, including 5, shows notice 10.
     */
    void errorMessage(int num) {
        String text;
        if(num == 1)
            text = local.getBundleStr("tableNotice1");
        else if(num == 2)
            text = local.getBundleStr("tableNotice7");
        else if(num == 3)
            text = local.getBundleStr("tableNotice8");
        else if(num == 4)
            text = local.getBundleStr("tableNotice9");
        else
            text = local.getBundleStr("tableNotice10");

        JOptionPane.showMessageDialog(parent, text, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Runs PowerCalc on the selected entry, using the equipment data loaded by the entry's
     * equipment name. Shows the inputs and results in one message dialog built from three panels.
     */
    void calcEntry() {
        int idx = tableView.getSelectedRow();

        if((idx >= 0) && (idx < tableView.getRowCount())) {
            TourEntry actEntry = MTBTouren.data.getEntryById(((Integer)dataModel.getValueAt(idx, 14)).intValue());

            // Leading spaces pad the value labels so they sit apart from the label column.
            final String SEP = "           ";
            EquipData e = MTBTouren.options.loadEquipment(actEntry.equipment);
            PowerCalc power = new PowerCalc(actEntry, e);
            power.calc();

            JPanel namePanel = new JPanel();
            namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
            namePanel.setBorder(new EtchedBorder());
            namePanel.add(Utils.createLabel(local.getBundleStr("tableNotice2")+actEntry.name, Color.black));

            JPanel valuePanel = new JPanel();
            valuePanel.setLayout(new GridLayout(3,3));
            valuePanel.setBorder(new EtchedBorder());
            valuePanel.add(new JLabel(local.getBundleStr("TM")+":"));
            valuePanel.add(Utils.createLabel(SEP+actEntry.tm, Color.black));
            valuePanel.add(new JLabel("h"));
            valuePanel.add(new JLabel(local.getBundleStr("DST")+":"));
            valuePanel.add(Utils.createLabel(SEP+String.valueOf(actEntry.dst), Color.black));
            valuePanel.add(new JLabel("km"));
            valuePanel.add(new JLabel(local.getBundleStr("HM")+":"));
            valuePanel.add(Utils.createLabel(SEP+String.valueOf(actEntry.hm), Color.black));
            valuePanel.add(new JLabel("m"));

            JPanel resultPanel = new JPanel();
            resultPanel.setLayout(new GridLayout(10,3));
            resultPanel.setBorder(new EtchedBorder());
            resultPanel.add(new JLabel(local.getBundleStr("AVS")+":"));
            // The average follows avsType: 0 shows km/h, and any other value shows min/km,
            // matching column 12.
            if(MTBTouren.settings.avsType == 0) {
                resultPanel.add(Utils.createLabel(SEP+actEntry.getAVSStr(), Color.black));
                resultPanel.add(new JLabel("km/h"));
            } else {
                resultPanel.add(Utils.createLabel(SEP+actEntry.getAVS2Str(), Color.black));
                resultPanel.add(new JLabel("min/km"));
            }

            resultPanel.add(new JLabel(local.getBundleStr("tableLabel0")));
            // Each result row is a label, the value cut to one decimal by formatFloat, and a unit.
            resultPanel.add(Utils.createLabel(SEP+formatFloat((float)power.avsStg), Color.black));
            resultPanel.add(new JLabel("%"));

            resultPanel.add(new JLabel(local.getBundleStr("tableLabel1")));
            resultPanel.add(Utils.createLabel(SEP+formatFloat((float)power.powerStg), Color.black));
            resultPanel.add(new JLabel(local.getBundleStr("Watt")));

            resultPanel.add(new JLabel(local.getBundleStr("tableLabel2")));
            resultPanel.add(Utils.createLabel(SEP+formatFloat((float)power.powerAir), Color.black));
            resultPanel.add(new JLabel(local.getBundleStr("Watt")));

            resultPanel.add(new JLabel(local.getBundleStr("tableLabel3")));
            resultPanel.add(Utils.createLabel(SEP+formatFloat((float)power.powerRoll), Color.black));
            resultPanel.add(new JLabel(local.getBundleStr("Watt")));

            resultPanel.add(new JLabel(local.getBundleStr("tableLabel4")));
            resultPanel.add(Utils.createLabel(SEP+formatFloat((float)power.powerGes), Color.black));
            resultPanel.add(new JLabel(local.getBundleStr("Watt")));

            resultPanel.add(new JLabel(local.getBundleStr("tableLabel5")));
            resultPanel.add(Utils.createLabel(SEP+formatFloat((float)power.powerKg), Color.black));
            resultPanel.add(new JLabel(local.getBundleStr("Watt")));

            resultPanel.add(new JLabel(local.getBundleStr("tableLabel7A")));
            resultPanel.add(new JLabel(local.getBundleStr("tableLabel7B")));
            resultPanel.add(new JLabel(local.getBundleStr("tableLabel7C")));

            resultPanel.add(new JLabel(local.getBundleStr("tableLabel6")));
            resultPanel.add(Utils.createLabel(SEP+formatFloat((float)power.Kcal), Color.black));
            resultPanel.add(new JLabel(local.getBundleStr("Kcal")));

            resultPanel.add(new JLabel(" "));
            resultPanel.add(Utils.createLabel(SEP+formatFloat((float)power.KJ), Color.black));
            resultPanel.add(new JLabel(local.getBundleStr("KJ")));

            Object[] message = new Object[3];
            message[0] = namePanel;
            message[1] = valuePanel;
            message[2] = resultPanel;

            JOptionPane.showMessageDialog(parent, message,
                                          local.getBundleStr("tableNotice3"), JOptionPane.INFORMATION_MESSAGE);
        } else
            errorMessage(1);
    }

    /**
     * Shows the context menu only when a row is selected. Each item reuses the NewAction code of
     * the matching toolbar button, so the menu and the toolbar run the same methods.
     */
    void submenu(Component comp, int x, int y) {
        int idx = tableView.getSelectedRow();

        if((idx >= 0) && (idx < tableView.getRowCount())) {
            JPopupMenu tablesub = new JPopupMenu();
            JMenuItem sub1 = new JMenuItem(local.getBundleStr("tableChange"), new ImageIcon(local.getURL("resources/Edit16.gif")));
            JMenuItem sub2 = new JMenuItem(local.getBundleStr("tableAttach1"),
                                           new ImageIcon(local.getURL("resources/profil16.gif")));
            JMenuItem sub4 = new JMenuItem(local.getBundleStr("tableAttach2"), new ImageIcon(local.getURL("resources/gps16.gif")));
            JMenuItem sub5 = new JMenuItem(local.getBundleStr("tableAttach3"), new ImageIcon(local.getURL("resources/text16.gif")));
            JMenuItem sub3 = new JMenuItem(local.getBundleStr("tableWrk"), new ImageIcon(local.getURL("resources/Zoom16.gif")));
            JMenuItem sub6 = new JMenuItem(local.getBundleStr("tableAttach1edit"),
                                           new ImageIcon(local.getURL("resources/profil16edit.gif")));
            JMenuItem sub7 = new JMenuItem(local.getBundleStr("tableDel"), new ImageIcon(local.getURL("resources/Delete16.gif")));
            JMenuItem sub8 = new JMenuItem(local.getBundleStr("tableFind"), new ImageIcon(local.getURL("resources/Find16.gif")));

            sub1.addActionListener(new NewAction(this, 2));
            sub2.addActionListener(new NewAction(this, 7));
            sub3.addActionListener(new NewAction(this, 6));
            sub4.addActionListener(new NewAction(this, 8));
            sub5.addActionListener(new NewAction(this, 9));
            sub6.addActionListener(new NewAction(this, 10));
            sub7.addActionListener(new NewAction(this, 3));
            sub8.addActionListener(new NewAction(this, 11));
            tablesub.add(sub1);
            tablesub.add(sub3);
            tablesub.add(sub7);
            tablesub.addSeparator();
            tablesub.add(sub2);
            tablesub.add(sub6);
            tablesub.add(sub4);
            tablesub.add(sub5);
            tablesub.addSeparator();
            tablesub.add(sub8);
            tablesub.show(comp, x, y);
        }
    }

    /**
     * The job calls print() only after the user confirms the print dialog. Print errors are
     * written only as a stack trace.
     */
    void printTable() {
        PrinterJob printJob = PrinterJob.getPrinterJob();
        printJob.setPrintable(this);
        boolean pDialogState = printJob.printDialog();
        if(pDialogState) {
            try {
                printJob.print();
            } catch (Exception ex) { ex.printStackTrace(); }
        }
    }

    /**
     * Produces exactly one page: index 0 is drawn and any higher index returns NO_SUCH_PAGE. Rows
     * are drawn one text line apart from the top of the table downward.
     */
    public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {
        if(pi >= 1) return Printable.NO_SUCH_PAGE;
        Graphics2D g2d = (Graphics2D)g;

        int fsize = 6;
        float sumkm = 0, sumhm = 0;

        Font oldFont = g2d.getFont();
        g2d.setFont(new Font(oldFont.getName(), Font.BOLD, 18));
        // Draws a title line with the selected year and a rule under it, then a page footer with
        // its own rule 15 points above the bottom of the imageable area.
        g2d.drawString(MTBTouren.PROGNAME + " " + local.getBundleStr("tableNotice4") + " " + parent.getSelectedYear(),
                     (int)pf.getImageableX()+1, (int)pf.getImageableY()+20);
        g2d.drawLine((int)pf.getImageableX()+1, (int)pf.getImageableY()+30, (int)(pf.getImageableX()+pf.getImageableWidth()), (int)pf.getImageableY()+30);
        g2d.setFont(new Font(oldFont.getName(), Font.PLAIN, 10));
        g2d.drawString(local.getBundleStr("tablePage") + " 1/1", (int)(pf.getImageableX()+pf.getImageableWidth()-50),
                     (int)(pf.getImageableY()+(pf.getImageableHeight())));
        g2d.drawLine((int)pf.getImageableX()+1, (int)(pf.getImageableY()+(pf.getImageableHeight())-15), (int)(pf.getImageableX()+pf.getImageableWidth()), (int)(pf.getImageableY()+(pf.getImageableHeight())-15));
        
        int x0 = (int)(pf.getImageableX()+1);
        int x = x0;
        int y = (int)(pf.getImageableY()+70);
        // Divides the imageable width into 14 units, one per printed column with the key column
        // left out. The steps below widen or narrow columns in those units; a 468 pt wide area
        // gives offs 33.
        int offs = (int)pf.getImageableWidth()/(names.length-1);

        g2d.setFont(new Font(oldFont.getName(), Font.PLAIN, fsize));
        // Column 2 holds icons, so its title and values are skipped but its width is still
        // advanced.
        for(int j=0; j<names.length-1; j++) {
            if(j != 2)
                g2d.drawString(names[j], x, y);
            switch(j) {
            case 0:
                x += offs/2;
                break;
            case 1:
                x += 2*offs+offs/2;
                break;
            case 6:
            case 8:
            case 11:
                x += offs/2;
                break;
            case 10:
                x += offs+offs/2;
                break;
            default:
                x += offs;
            }
        }

        // Draws a rule under the header, then moves down one text line for the first row.
        y += 5;
        g2d.drawLine(x0, y, (int)pf.getImageableWidth()+x0-20, y);
        y += fsize;

        // Rows come from tableView, so only the rows left by the current filters are printed and
        // totalled.
        for(int i=0; i<tableView.getRowCount(); i++) {
            x = x0;
            for(int j=0; j<names.length-1; j++) {
                if(j != 2)
                    g2d.drawString((String)tableView.getValueAt(i, j), x, y);

                // The switch relies on fall-through. Case 5 adds the row's value to sumkm and then
                // takes the default full step; case 6 adds to sumhm and then takes the half step
                // of cases 8 and 11.
                switch(j) {
                case 0:
                    x += offs/2;
                    break;
                case 1:
                    x += 2*offs+offs/2;
                    break;
                case 5:
                    sumkm += Float.parseFloat((String)tableView.getValueAt(i, j));
                default:
                    x += offs;
                    break;
                case 6:
                    sumhm += Float.parseFloat((String)tableView.getValueAt(i, j));
                case 8:
                case 11:
                    x += offs/2;
                    break;
                case 10:
                    x += offs+offs/2;
                    break;
                }
            }

            y += fsize;
        }

        g2d.drawLine(x0, y, (int)pf.getImageableWidth()+x0-20, y);
        y += fsize;
        x = x0;
        // Footer line with the row count and both totals, each truncated to int.
        g2d.drawString(local.getBundleStr("tableNotice5")+
                       String.valueOf(tableView.getRowCount())+
                       local.getBundleStr("tableNotice6")+
                       String.valueOf((int)sumkm) + " km, "+
                       String.valueOf((int)sumhm) + " hm.",
                       x, y);

        // Restores the caller's font before reporting the page as drawn.
        g2d.setFont(oldFont);
        return Printable.PAGE_EXISTS;
    }

    /**
     * Rebuilds every row from MTBTouren.data.tours and recomputes the summary fields in one pass.
     * A tour is shown when it matches the selected year or all years, the equipment filter by
     * display name, the area filter exactly, and the active activity or all activities. Column 0
     * numbers the shown rows from 1. Column 13 holds the running total up to that row, not the
     * tour's own value.
     */
    void update() {
        float maxDSTval = 0, maxSPDval = 0;
        double maxAVSval = 0;
        int maxHMval = 0, maxTMval = 0, maxMTNval = 0;
        String maxTMstr = "00:00:00";
        int sumHMval=0;
        int sumHFval=0;
        int sumTMval=0;

        // In mode 1 a lower pace is better, so the best value is searched as a minimum starting
        // from 999. If no tour lowers it, it is reset to 0 after the loop.
        if(MTBTouren.settings.avsType == 1)
            maxAVSval = 999;

        // Keeps the model listener from reacting to the removeRow and addRow calls below.
        userinput = false;

        // Rows are removed from the end, so the remaining indices stay valid during the loop.
        for(int i=dataModel.getRowCount()-1; i>=0; i--) {
            dataModel.removeRow(i);
        }

        int rows = MTBTouren.data.tours.size();
        TourEntry entry;
        // One array is reused for all rows. DefaultTableModel.addRow builds a new row Vector from
        // it, so overwriting the array for the next tour leaves added rows unchanged.
        Object[] data = new Object[names.length];
        String actYear = parent.getSelectedYear();

        // A negative index means no selection and keeps the previous filter string.
        if(areaFilter.getSelectedIndex() >= 0) {
            if(areaFilter.getSelectedIndex() == 0)
                areaFilterStr = "";
            else
                areaFilterStr = (String)areaFilter.getSelectedItem();
        }

        if(equipFilter.getSelectedIndex() >= 0) {
            if(equipFilter.getSelectedIndex() == 0)
                equipFilterStr = "";
            else
                equipFilterStr = (String)equipFilter.getSelectedItem();
        }

        float gesKm  = 0;
        float gesHm  = 0;
        double gesTm  = 0;
        int anz = 0;
        int sumHManz = 0;
        int sumHFanz = 0;
        for(int j=0; j<rows; j++) {
            entry = (TourEntry)MTBTouren.data.tours.elementAt(j);
            if((actYear.equals(local.getBundleStr("reportAllYears")) ||
                actYear.equals(String.valueOf(entry.getYear()))) &&
               (equipFilterStr.length() <= 0 ||
                equipFilterStr.equals(MTBTouren.options.getName(entry.equipment))) &&
               (areaFilterStr.length() <= 0 ||
                areaFilterStr.equals(entry.trainevent)) &&
               (MTBTouren.settings.showActivity(entry.activity) ||
                MTBTouren.settings.actActivity.equals(local.getBundleStr("reportAllActivities")))) {
                gesKm += entry.dst;
                gesHm += entry.hm;
                gesTm += entry.getTmSecValue();

                // Only tours with an HM value above 0 count toward the HM average, and only tours
                // with a heart rate above 0 count toward the pulse average. For example, HM values
                // 500, 0 and 300 average to 400.
                if(entry.hm > 0) {
                    sumHMval += entry.hm;
                    sumHManz++;
                }
                if(entry.heartrate > 0) {
                    sumHFval += entry.heartrate;
                    sumHFanz++;
                }
                sumTMval += (int)entry.getTmSecValue();

                if(maxDSTval < entry.dst) maxDSTval = entry.dst;
                if(maxSPDval < entry.maxSpeed) maxSPDval = entry.maxSpeed;
                if(maxHMval < entry.hm) maxHMval = entry.hm;
                if(maxMTNval < entry.maxhm) maxMTNval = entry.maxhm;
                if(MTBTouren.settings.avsType == 0) {
                    if(maxAVSval < entry.getAVS()) maxAVSval = entry.getAVS();
                } else {
                    if(maxAVSval > entry.getAVS2()) maxAVSval = entry.getAVS2();
                }
                // The longest time is also kept as its display string, so maxTM shows that tour's
                // own time text.
                if(maxTMval < (int)entry.getTmSecValue()) {
                    maxTMval = (int)entry.getTmSecValue();
                    maxTMstr = entry.getTm();
                }

                anz++;
                data[0] = String.valueOf(anz);
                data[1] = entry.getName();

                boolean t1 = (entry.profile != null && entry.profile.length() > 0) ? true : false;
                boolean t2 = (entry.gpstrack != null && entry.gpstrack.length() > 0) ? true : false;
                boolean t3 = (entry.text != null && entry.text.length() > 0) ? true : false;

                // Chooses the icon for the present attachments. The most complete combination is
                // tested first, so att123 wins over the pairs and singles.
                if(t1 && t2 && t3)
                    data[2] = att123;
                else if(t1 && t2)
                    data[2] = att12;
                else if(t1 && t3)
                    data[2] = att13;
                else if(t2 && t3)
                    data[2] = att23;
                else if(t1)
                    data[2] = att1;
                else if(t2)
                    data[2] = att2;
                else if(t3)
                    data[2] = att3;
                else
                    data[2] = noAttachment;

                data[3] = entry.getDate();
                data[4] = entry.getTm();
                data[5] = entry.getDst();
                data[6] = entry.getHm();
                data[7] = entry.getMaxhm();
                data[8] = entry.getHeartrate();
                data[9] = entry.getTrainevent();
                data[10] = entry.getEquipment();
                data[11] = entry.getMaxSpeed();
                if(MTBTouren.settings.avsType == 0)
                    data[12] = entry.getAVSStr() + " km/h";
                else
                    data[12] = entry.getAVS2Str() + " min/km";

                // Column 13 uses the totals accumulated so far. With DST selected and shown tours
                // of 30 and 45, the rows read "30 km" and "75 km".
                switch(sumMode.getSelectedIndex()) {
                case 0:
                    data[13] = String.valueOf((int)gesKm) + " km";
                    break;
                case 1:
                    data[13] = String.valueOf((int)gesHm) + " m";
                    break;
                default:
                    data[13] = Utils.formatTmSec((int)gesTm) + " h";
                    break;
                }

                // Stores persid as an Integer in the hidden column. All entry lookups and
                // getSelRowByKey depend on it.
                data[14] = new Integer(entry.persid);

                dataModel.addRow(data);
            }
        }

        // The summary fields are set only after the loop, from the maxima of the shown tours
        // alone.
        maxHM.setText(String.valueOf(maxHMval) + " m");
        maxDST.setText(formatFloat(maxDSTval) + " km");
        if(maxAVSval == 999)
            maxAVSval = 0;

        if(MTBTouren.settings.avsType == 0)
            maxAVS.setText(formatDouble(maxAVSval) + " km/h");
        else
            maxAVS.setText(formatAVS(maxAVSval) + " min/km");

        maxTM.setText(maxTMstr + " h");
        maxSPD.setText(formatFloat(maxSPDval) + " km/h");
        maxMTN.setText(String.valueOf(maxMTNval) + " m");

        float tmpAvDST = 0, tmpAvHM = 0, tmpAvTM = 0;
        // Averages are divided only when at least one tour was shown; otherwise they stay 0. The
        // time, HM and pulse averages use integer division, so they are truncated to whole units.
        if(anz > 0) {
            tmpAvDST = gesKm/(float)anz;
            tmpAvTM = sumTMval/anz;
        }
        avDST.setText(formatFloat(tmpAvDST) + " km");
        avTM.setText(Utils.formatTmSec((int) tmpAvTM) + " h");

        if(sumHFanz > 0)
            avHF.setText(String.valueOf(sumHFval/sumHFanz) + " bpm");
        else
            avHF.setText(String.valueOf(0) + " bpm");

        if(sumHManz > 0)
            tmpAvHM = sumHMval/sumHManz;
            
        avHM.setText(String.valueOf(tmpAvHM)+ " m");

        // Summary fields turn red when they reach the overall best within 0.01. In pace mode,
        // highlightInv reverses the test.
        if(parent != null && MTBTouren.bestperf != null) {
            maxTM.setForeground(highlight(maxTMval, MTBTouren.bestperf.maxTm));
            maxHM.setForeground(highlight(maxHMval, MTBTouren.bestperf.hmMax));
            maxDST.setForeground(highlight(maxDSTval, MTBTouren.bestperf.kmMax));
            maxSPD.setForeground(highlight(maxSPDval, MTBTouren.bestperf.maxSpeed));
            maxMTN.setForeground(highlight(maxMTNval, MTBTouren.bestperf.maxMnt));

            maxMTN.setForeground(highlight(maxMTNval, MTBTouren.bestperf.maxMnt));
            if(MTBTouren.settings.avsType == 0)
                maxAVS.setForeground(highlight((float)maxAVSval, MTBTouren.bestperf.maxAvs));
            else
                maxAVS.setForeground(highlightInv((float)maxAVSval, MTBTouren.bestperf.maxAvs));

            avDST.setForeground(highlight(tmpAvDST, MTBTouren.bestperf.avKm));
            avHM.setForeground(highlight(tmpAvHM, MTBTouren.bestperf.avHm));
        }
        
        // Re-enables edit handling and refreshes the table's look after the rebuild.
        userinput = true;
        tableView.updateUI();
    }

    /**
     * Selects the last row, which holds the last tour in list order that passed the filters.
     */
    public void moveSelectionToBottom() {
        tableView.changeSelection(tableView.getRowCount()-1, 0, false, false);
    }

    /**
     * Scans from the top and returns the first row whose value in col reaches value within 0.01
     * (see toBeSelect). It returns 0 when nothing matches, and also returns 0 when a cell before a
     * match does not parse as a number.
     */
    private int getSelRowByValue(int col, float value) {
        int row = 0;

        for(int i=0; i<tableView.getRowCount(); i++) {
            try {
                float f1 = Float.parseFloat((String)dataModel.getValueAt(i, col));
                if(toBeSelect(f1, value)) {
                    row = i; break;
                }
            } catch(NumberFormatException e) {return row;}
        }

        return row;
    }

    /**
     * Compares text. value is reduced to the part between its first and last space, and each cell
     * to the part before its first space. Returns the first equal row, or 0 if none matches. For
     * example, "A 4:30 min/km" becomes "4:30", which matches a cell "4:30 min/km".
     */
    private int getSelRowByValue(int col, String value) {
        int row = 0;
        String tmpVal1;
        String tmpVal2;
        int pos1 = value.indexOf(" "); int pos2 = value.lastIndexOf(" "); int pos3;
        tmpVal1 = value;
        if(pos1 > 0 && pos2 > 0)
            tmpVal1 = value.substring(pos1+1, pos2);

        for(int i=0; i<tableView.getRowCount(); i++) {
            tmpVal2 = (String)dataModel.getValueAt(i, col);
            pos3 = tmpVal2.indexOf(" ");

            if(pos3 > 0)
                tmpVal2 = tmpVal2.substring(0,pos3);

            if(tmpVal2.equals(tmpVal1)) {
                row = i; break;
            }
        }

        return row;
    }

    /**
     * Finds the row whose hidden persid equals key. Returns 0 when the key is absent, so the first
     * row gets selected in that case.
     */
    private int getSelRowByKey(int key) {
        int row = 0;
        Integer tmpVal2;

        for(int i=0; i<tableView.getRowCount(); i++) {
            tmpVal2 = (Integer)dataModel.getValueAt(i, 14);
            if(tmpVal2.intValue() == key) {
                row = i; break;
            }
        }

        return row;
    }

    /**
     * getSelRowByKey never returns a negative number, so the range check only keeps an empty table
     * from getting a selection.
     */
    public void moveToSelection(int key) {
        int no = getSelRowByKey(key);

        if(no >= 0 && no < tableView.getRowCount()) {
            tableView.changeSelection(no, 0, false, false);
        }
    }

    /**
     * Maps a record name to its column and its best value in MTBTouren.bestperf, then finds that
     * row and selects it. A cmd matching none of the names leaves no at 0, which selects the first
     * row.
     */
    public void moveToSelection(String cmd) {
        int no = 0;
        if(cmd == "TM") no = getSelRowByValue(4, MTBTouren.bestperf.maxTmStr);
        else if(cmd == "AVS") no = getSelRowByValue(12, MTBTouren.bestperf.maxAvsStr);
        else if(cmd == "PULSE") no = getSelRowByValue(8, MTBTouren.bestperf.maxHF);
        else if(cmd == "DST") no = getSelRowByValue(5, MTBTouren.bestperf.kmMax);
        else if(cmd == "HM") no = getSelRowByValue(6, MTBTouren.bestperf.hmMax);
        else if(cmd == "SPD") no = getSelRowByValue(11, MTBTouren.bestperf.maxSpeed);
        else if(cmd == "MAXHM") no = getSelRowByValue(7, MTBTouren.bestperf.maxMnt);

        if(no >= 0 && no < tableView.getRowCount()) {
            tableView.changeSelection(no, 0, false, false);
        }
    }

    /**
     * True when val1 reaches val2 within 0.01; for example, 49.995 against 50.0 counts as reached.
     */
    private boolean toBeSelect(float val1, float val2) {
        if(val1+0.01f >= val2)
            return true;
        return false;
    }

    /**
     * Same 0.01 tolerance as toBeSelect: red when the value reaches the best, black otherwise.
     */
    private Color highlight(float val1, float val2) {
        if(val1+0.01f >= val2)
            return Color.red;
        return Color.black;
    }

    /**
     * Reversed test for values where smaller is better: red when val1 is below val2 + 0.01.
     */
    private Color highlightInv(float val1, float val2) {
        if(val1 < val2+0.01f)
            return Color.red;
        return Color.black;
    }

    /**
     * Cuts the decimal string after one digit without rounding: 12.98f gives "12.9", and 12.0f
     * stays "12.0".
     */
    private String formatFloat(float val) {
        String tmpStr = String.valueOf(val);

        int pos = tmpStr.indexOf(".");

        if(pos != -1) {
            if(pos+2 < tmpStr.length()) {
                tmpStr = tmpStr.substring(0, pos+2);
            }
        }

        return tmpStr;
    }

    /**
     * Formats a pace whose fractional part is a fraction of a minute as m:ss. For 4.5, the
     * remainder 0.5 becomes 50, then 50.001 * 60 / 100 = 30.0006, truncated to 30, giving "4:30".
     * Single-digit seconds get a leading zero, so 4.05 gives "4:03". The reset value 0 gives
     * "0:00".
     */
    public String formatAVS(double val) {
        double avs2mm = val;
        double avs2ss = (avs2mm%(int)avs2mm)*100;
        // Without this offset, 4.05 leaves a remainder of 4.9999... hundredths, which becomes
        // 2.9999 seconds and truncates to 2 instead of 3.
        avs2ss += 0.001; //prevent from rounding errors ...
        avs2ss = avs2ss*60/100; //in seconds
        String ssStr = String.valueOf((int)avs2ss);

        String tmpStr = String.valueOf((int)avs2mm)+":";
        if(ssStr.length() == 1)
            tmpStr = tmpStr + "0";
        tmpStr = tmpStr + ssStr;

        return tmpStr;
    }

    /**
     * Same one-decimal truncation as formatFloat, for double values such as the best average.
     */
    private String formatDouble(double val) {
        String tmpStr = String.valueOf(val);

        int pos = tmpStr.indexOf(".");

        if(pos != -1) {
            if(pos+2 < tmpStr.length()) {
                tmpStr = tmpStr.substring(0, pos+2);
            }
        }

        return tmpStr;
    }

    /**
     * Only columns 9 and 10 are editable, matching the combo editors installed in the constructor.
     * Every other cell changes only through update().
     */
    static class SpecialEditModel extends DefaultTableModel {
        private static final long serialVersionUID = 92519060456926197L;
        final MTBTable table;

        public SpecialEditModel(MTBTable table) {
            this.table = table;
        }

        public boolean isCellEditable(int row, int col) {
            if (col == 9 || col == 10)
                return true;
            else
                return false;
        }

        /**
         * A column's class is the class of its value in row 0. Column 2 therefore reports
         * ImageIcon and gets the JTable icon renderer, and column 14 reports Integer.
         */
        public Class getColumnClass(int c) {
            return getValueAt(0, c).getClass();
        }
    }
}

/*
 * Month-calendar panel for picking a day. actDate holds the month being shown and selDate the
 * chosen day. setDateFields fills the title and a grid of 42 day buttons below a row of weekday
 * labels from actDate, and marks the button that matches selDate. A shared listener, ButtonAction,
 * tells navigation buttons from day buttons by component name: navigation shifts actDate and
 * redraws, while a day click sets actDate's day and copies it into selDate. showDialog wraps a
 * chooser in a modal message box, and the result is read afterwards with getSelection.
 */
package dalvatec.util;

import dalvatec.resource.Localizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class JDateChooser extends JPanel {

	private static final long serialVersionUID = 8901341649415454029L;

	private Calendar actDate;
    private Calendar selDate;
    private String[] daynames;
    private String[] monthnames;


    private final String
    NEXT_MONTH = ">",
    NEXT_YEAR = ">>",
    PREV_MONTH = "<",
    PREV_YEAR = "<<";

    private JLabel title = new JLabel();
    private JButton[] buttons = new JButton[42];
    private JLabel[] daylabels = new JLabel[7];
    private JButton highlight = null;
    private JButton nextMonthButton;
    private JButton nextYearButton;
    private JButton prevMonthButton;
    private JButton prevYearButton;

    private Color titleFontColor = Color.red;
    private Color titleBackColor = Color.lightGray;
    private Color dateFontColor = Color.black;
    private Color dateBackColor = Color.white;
    private Color buttonBackColor = Color.lightGray;
    private Color highlightColor = Color.red;
    /**
     * Static, so every showDialog call uses the title from the last constructed chooser or
     * setWindowTitle call.
     */
    private static String windowTitle;

    public JDateChooser (Calendar date, Localizer local){
        super(true);
        daynames = local.getBundleStr("dateChooserDays").split(";");
        monthnames = local.getBundleStr("dateChooserMonths").split(";");
        windowTitle = local.getBundleStr("dateChooserTitle");
        // Cloned so navigation never moves the caller's Calendar. The first-day-of-week and
        // minimal-days settings affect only week-based Calendar fields; the grid layout in
        // setDateFields does not read them.
        actDate = (Calendar)date.clone();
        actDate.setFirstDayOfWeek(Integer.parseInt(local.getBundleStr("dateChooserFirstDayOfWeek")));
        actDate.setMinimalDaysInFirstWeek(4);
        setSelection();
        setBorder(BorderFactory.createEtchedBorder());
        setLayout(new BorderLayout());
//top panel
        title.setHorizontalAlignment(SwingConstants.CENTER);
        title.setForeground(titleFontColor);
        JPanel titlepanel = new JPanel();
        titlepanel.add(title);
        titlepanel.setBackground(titleBackColor);
//middle panel
        JPanel daypanel = new JPanel();
        // Seven rows: one of weekday labels and six of day buttons. The widest month, 31 days
        // starting in the last column, needs 6 + 31 = 37 cells.
        daypanel.setLayout(new GridLayout(7,7));
        daypanel.setBackground(dateBackColor);
        //day names
        for (int j=0; j<daynames.length; j++)	{
                String label = daynames[j];
                // Names longer than two characters are cut to two; more than seven names would
                // overflow daylabels.
                if (label.length() > 2)	{
                        label = daynames[j].substring(0,2);
                }
                daylabels[j] = new JLabel(label);
                daypanel.add(daylabels[j]);
        }
        //day buttons
        for (int i=0; i<buttons.length; i++)	{
                // Day buttons get no component name, which is how ButtonAction tells them from
                // navigation buttons; their text is either a day number or empty.
                buttons[i] = new JButton(" ");
                buttons[i].addActionListener(new ButtonAction(this));
                buttons[i].setBorder(new EmptyBorder(1,2,1,2));
                buttons[i].setFocusPainted(false);
                buttons[i].setActionCommand("D");
                buttons[i].setOpaque(false);
                buttons[i].setForeground(dateFontColor);
                daypanel.add(buttons[i]);
        }
        
//bottom panel
        nextMonthButton = new JButton(new ImageIcon(local.getURL("resources/NextMonth.gif")));
        nextMonthButton.setName(NEXT_MONTH);
        nextMonthButton.setActionCommand("n");
        nextMonthButton.addActionListener(new ButtonAction(this));
        prevMonthButton = new JButton(new ImageIcon(local.getURL("resources/PrevMonth.gif")));
        prevMonthButton.setName(PREV_MONTH);
        prevMonthButton.setActionCommand("p");
        prevMonthButton.addActionListener(new ButtonAction(this));
        nextYearButton = new JButton(new ImageIcon(local.getURL("resources/NextYear.gif")));
        nextYearButton.setName(NEXT_YEAR);
        nextYearButton.addActionListener(new ButtonAction(this));
        prevYearButton = new JButton(new ImageIcon(local.getURL("resources/PrevYear.gif")));
        prevYearButton.setName(PREV_YEAR);
        prevYearButton.addActionListener(new ButtonAction(this));
        JPanel navpanel = new JPanel();
        navpanel.setLayout(new GridLayout(1,4));
        navpanel.add(prevYearButton);
        navpanel.add(prevMonthButton);
        navpanel.add(nextMonthButton);
        navpanel.add(nextYearButton);
        navpanel.setBackground(buttonBackColor);

//overall
        setDateFields();
        add(titlepanel, BorderLayout.NORTH);
        add(daypanel,BorderLayout.CENTER);
        add(navpanel, BorderLayout.SOUTH);
    }

//redraw date panel
    private void setDateFields() {
        int month = actDate.get(Calendar.MONTH);
        int year = actDate.get(Calendar.YEAR);
        // Month names are read at every redraw, so setMonthNames takes effect on the next
        // navigation.
        title.setText(monthnames[month] + " " + String.valueOf(year));

        setVisible(false);
        highlightOff();

        //get calendar copy
        Calendar tmpDate = (Calendar)actDate.clone();
        tmpDate.set(year, month, 1);

        //determine first day of month
        int dayOfweek = tmpDate.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Decrementing and mapping 0 to 7 puts
        // Monday in column 1 and Sunday in column 7, so the grid is always Monday-first. A month
        // starting on Wednesday (4) gives 3, so buttons 0 and 1 stay blank and day 1 lands in
        // button 2.
        if (--dayOfweek == 0)
                dayOfweek = 7;

        //clear preceding blanks
        int i = 0;
        while (i<dayOfweek-1)
                buttons[i++].setText("");

        //print dates
        int dayOfMonth = 1;
        // Walks the month one day at a time. When adding a day wraps DAY_OF_MONTH back to 1, the
        // loop ends with i on the last filled button.
        while (i<buttons.length) {
                if (tmpDate.get(Calendar.YEAR)==selDate.get(Calendar.YEAR)
                    && tmpDate.get(Calendar.MONTH)==selDate.get(Calendar.MONTH)
                    && tmpDate.get(Calendar.DAY_OF_MONTH)==selDate.get(Calendar.DAY_OF_MONTH)) {
                        highlightOn(buttons[i]);
                }
                buttons[i].setText(String.valueOf(dayOfMonth));
                tmpDate.add(Calendar.DATE, 1);
                dayOfMonth = tmpDate.get(Calendar.DAY_OF_MONTH);
                if (dayOfMonth==1)
                        break;
                i++;
        }

        //clear tail button text
        i++;
        // The preceding i++ steps past the last day's button, and every remaining button is
        // blanked.
        while (i<buttons.length)
                buttons[i++].setText("");	
        setVisible(true);
    }


    /**
     * Remembers the button so highlightOff can restore it. The colors are read at call time, so
     * later setHighlightColor and setDateFontColor calls apply here.
     */
    private void highlightOn(JButton but) {
        highlight = but;
        highlight.setForeground(highlightColor);
    }    

    private void highlightOff() {
        if (highlight!=null)
            highlight.setForeground(dateFontColor);
    }

    private void setSelection() {
        // The time of day is cleared to midnight, milliseconds included.
        selDate = (Calendar)actDate.clone();
        selDate.set(Calendar.HOUR_OF_DAY,0);
        selDate.set(Calendar.MINUTE,0);
        selDate.set(Calendar.SECOND,0);
        selDate.set(Calendar.MILLISECOND,0);
    }

//return selected date
    public Calendar getSelection()	{
            return selDate;
    }

    /**
     * The color setters only store values. Title and panel colors were already applied in the
     * constructor, so only the highlight and date font colors read by highlightOn and highlightOff
     * change later behavior.
     */
    public void setTitleFontColor (Color value)	{
            titleFontColor = value;
    }

    public void setTitleBackColor(Color value)	{
            titleBackColor = value;
    }

    public void setDateFontColor(Color value)
    {
      dateFontColor = value;
    }

    public void setDateBackColor(Color value)	{
            dateBackColor = value;
    }

    public void setButtonBackColor(Color value)	{
            buttonBackColor = value;  
    }

    public void setHighlightColor(Color value)	{
            highlightColor = value;
    }

    public void setWindowTitle(String value)	{
    	windowTitle = value;
    }

    /**
     * Overwrites at most the existing entries, in place. The weekday labels were built in the
     * constructor and keep their old text.
     */
    public void setDayNames(String[] value) {
            for (int j=0; j<daynames.length; j++) {
                    if (j<value.length)
                            daynames[j] = value[j];
            }
    }

    public void setMonthNames(String[] value) {
            for (int j=0; j<monthnames.length; j++) {
                    if (j<value.length)
                            monthnames[j] = value[j];
            }
    }

    public static int showDialog(JDateChooser cc) {
            Object[] message = new Object[1];
            message[0] = cc;

            // Blocks until the box closes and always returns 0, so the caller reads the chosen
            // date through getSelection.
            JOptionPane.showMessageDialog(null, message, windowTitle, JOptionPane.PLAIN_MESSAGE);
            return 0;
    }

//date buttons
    public static class ButtonAction extends AbstractAction {
        final JDateChooser dateChooser;

        ButtonAction (JDateChooser chooser)	{
                super("Button");
                dateChooser = chooser;
        }

        /**
         * A non-empty name means navigation; otherwise non-blank text means a day button, and
         * blank cells are ignored. Calendar.add clamps the day, so one month on from January 31
         * lands on February's last day. Navigation changes only actDate, so the selected day is
         * highlighted only while its month is shown.
         */
        public void actionPerformed (ActionEvent e) {
                int selday;
                JButton clickedButton = (JButton)e.getSource();
                if (clickedButton != null) {
                    //if nav button pressed
                    if (clickedButton.getName() != null && clickedButton.getName().trim().length() > 0)	{
                        if (clickedButton.getName().equals(dateChooser.NEXT_MONTH))  {
                                dateChooser.actDate.add(Calendar.MONTH,1);
                        }
                        else if (clickedButton.getName().equals(dateChooser.PREV_MONTH))
                                dateChooser.actDate.add(Calendar.MONTH,-1);
                        else if (clickedButton.getName().equals(dateChooser.NEXT_YEAR))
                                dateChooser.actDate.add(Calendar.YEAR,1);
                        else if (clickedButton.getName().equals(dateChooser.PREV_YEAR))
                                dateChooser.actDate.add(Calendar.YEAR,-1);
                        dateChooser.setDateFields();
                    //if day button pressed
                    } else if (clickedButton.getText() != null && clickedButton.getText().trim().length() > 0) {
                        // Day clicks do not redraw; the highlight is moved by hand from the old
                        // button to the clicked one.
                        selday = Integer.parseInt(clickedButton.getText());
                        if (selday > 0 && selday <= 31) {
                            dateChooser.highlightOff();
                            dateChooser.actDate.set(Calendar.DAY_OF_MONTH, selday);
                            dateChooser.setSelection();
                            dateChooser.highlightOn(clickedButton);
                        }
                    }
                }
        }
    }
}

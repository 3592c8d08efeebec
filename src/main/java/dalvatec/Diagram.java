/*
 * Shows a chart panel with a selectable list of fifteen chart types, two year combo boxes bounding
 * the range of years drawn, and a drawing area filling the rest. Every list selection, combo
 * action or click on the drawing area ends in update(), which rebuilds per-week totals for the
 * selected year, picks the axis maxima and repaints. DiagramGraphic draws from the Diagram fields
 * that update() fills (actKWData, yearsFrom, yearsTo) and from the static data held by MTBTouren.
 * Because DiagramGraphic reads the static localizer, the Diagram constructor must set it before
 * creating the drawing area.
 */
package dalvatec;

import dalvatec.resource.Localizer;
import dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Class <code>Diagram</code> is the panel of the diagram. It consists of a menu for the data which
 * shall be painted, combo boxes in which the start & end year for the painting shall be selected and
 * of the panel in which DiagramGraphic paints.
 * */

public class Diagram extends JPanel {

	private static final long serialVersionUID = -2913040078570622335L;

	/**
	 * Chart-type list; its selected index is copied into graphic.mode by update(), so entry order
	 * must match the KW_DST to YEAR_TM_SUM constants.
	 */
	JList menu;

	/**
	 * Drawing area; update() writes its mode and axis maxima before asking it to repaint.
	 */
	public Diagram.DiagramGraphic graphic;

	/**
	 * Year bounds for the per-year charts, both kept sorted in descending order by updateFrom and
	 * updateTo.
	 */
	JComboBox yearsFrom, yearsTo;

	/**
	 * Per-week totals for the selected year, rebuilt on every update(); slots 0 to 53 are used,
	 * with slot 0 taking early January days counted in the previous year's last week.
	 */
	TrainData[] actKWData = new TrainData[55];

	/**
	 * Weekly axis maxima (distance, climb, minutes), reset to these floors at the start of every
	 * update() and then raised in steps until the largest week fits.
	 */
	public int maxDst = 100, maxHm = 1000, maxTm = 600;

	public MTBTouren parent;

	/**
	 * Static so the static nested DiagramGraphic can read it; the last Diagram constructed sets it
	 * for all instances.
	 */
	private static Localizer local;

	/**
	 * Chart modes, equal to the menu indices: 0 to 2 are weekly bars, 3 to 8 single-year monthly
	 * charts, 9 to 14 monthly charts across the chosen range of years.
	 */
	final int KW_DST = 0, KW_HM = 1, KW_TM = 2, MONTH_KM = 3, MONTH_KM_SUM = 4,
			MONTH_HM = 5, MONTH_HM_SUM = 6, MONTH_TM = 7, MONTH_TM_SUM = 8,
			YEAR_KM = 9, YEAR_KM_SUM = 10, YEAR_HM = 11, YEAR_HM_SUM = 12,
			YEAR_TM = 13, YEAR_TM_SUM = 14;

	/**
	 * Read only for its length (15) when a click steps through the menu; the constructor fills a
	 * local array of the same name instead.
	 */
	public String data[] = new String[15];

	/**
	 * Builds the panel and draws the first chart; update() is called last because it needs menu,
	 * graphic and both combo boxes in place.
	 */
	public Diagram(MTBTouren touren) {
		parent = touren;
		// Must come before new DiagramGraphic, whose constructor reads the static localizer for
		// the month names.
		local = parent.local;
		String data[] = { local.getBundleStr("diagramLabel1"),
				local.getBundleStr("diagramLabel2"),
				local.getBundleStr("diagramLabel13"),
				local.getBundleStr("diagramLabel3"),
				local.getBundleStr("diagramLabel4"),
				local.getBundleStr("diagramLabel5"),
				local.getBundleStr("diagramLabel6"),
				local.getBundleStr("diagramLabel14"),
				local.getBundleStr("diagramLabel15"),
				local.getBundleStr("diagramLabel7"),
				local.getBundleStr("diagramLabel8"),
				local.getBundleStr("diagramLabel9"),
				local.getBundleStr("diagramLabel10"),
				local.getBundleStr("diagramLabel16"),
				local.getBundleStr("diagramLabel17") };

		setLayout(new BorderLayout());

		graphic = new DiagramGraphic(this);
		graphic.mode = 0;

		menu = new JList(data);

		menu.setBorder(BorderFactory.createEtchedBorder());
		// Selecting entry 0 before the listener is attached means no update() runs before the
		// panel is complete.
		menu.setSelectedIndex(0);
		menu.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		menu.addListSelectionListener(new ListAction());

		final int xa = 80, ya = 22;

		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		yearsFrom = new JComboBox();
		yearsTo = new JComboBox();

		// On the first fill the combos start empty, so the earliest year goes to From and the
		// latest to To, covering every year; listeners are attached only afterwards, so these
		// selections trigger no update.
		selectFrom(updateFrom());
		selectTo(updateTo());

		yearsFrom.addActionListener(new ComboAction(this));
		yearsTo.addActionListener(new ComboAction(this));
		yearsFrom.setPreferredSize(new Dimension(xa, ya));
		yearsTo.setPreferredSize(new Dimension(xa, ya));
		panel.add(Utils.createLabel(local.getBundleStr("diagramLabel11"),
				Color.black));
		panel.add(yearsFrom);
		panel.add(Utils.createLabel(local.getBundleStr("diagramLabel12"),
				Color.black));
		panel.add(yearsTo);

		add(panel, BorderLayout.NORTH);
		add(menu, BorderLayout.WEST);
		add(graphic, BorderLayout.CENTER);
		// Draws the initial chart; before this the week table holds no TrainData objects.
		update();

	}

	/**
	 * Sets the selection and refreshes the combo's look; it is used only in the constructor,
	 * before the combo has a listener.
	 */
	private void selectFrom(String year) {
		yearsFrom.setSelectedItem(year);
		yearsFrom.updateUI();
	}

	private void selectTo(String year) {
		yearsTo.setSelectedItem(year);
		yearsTo.updateUI();
	}

	/**
	 * Adds every year from parent.data.years that is not yet in yearsFrom, keeping descending
	 * order, and returns the smallest year seen as a string. The work runs only when the item
	 * count differs from the number of years; otherwise "9999" is returned. Example: years 2019,
	 * 2021, 2020 into an empty combo give 2019, then 2021 before it, then 2020 inserted at index
	 * 1, ending as 2021, 2020, 2019 and returning "2019".
	 */
	public String updateFrom() {
		int l = 9999;
		if (parent.data.years.size() != yearsFrom.getItemCount()) {
			for (int i = 0; i < parent.data.years.size(); i++) {
				boolean avail = false;
				if (l > Integer.parseInt((String) parent.data.years
						.elementAt(i))) {
					l = Integer.parseInt((String) parent.data.years
							.elementAt(i));
				}
				// Stops at the first item equal to the year (already present) or lexically smaller
				// than it (insert before it); for four-digit years the string order equals the
				// numeric order.
				for (int j = 0; j < yearsFrom.getItemCount(); j++) {
					if (yearsFrom.getItemAt(j).equals(
							(String) parent.data.years.elementAt(i))) {
						avail = true;
						break;
					}
					if (((String) yearsFrom.getItemAt(j)).compareTo((String) parent.data.years
							.elementAt(i)) < 0) {
						yearsFrom.insertItemAt(
								(String) parent.data.years.elementAt(i), j);
						avail = true;
						break;
					}
				}
				// No smaller item was found, so the year belongs at the end of the list.
				if (!avail) {
					yearsFrom.addItem((String) parent.data.years.elementAt(i));
				}
			}
		}

		return String.valueOf(l);
	}

	/**
	 * Mirror of updateFrom for yearsTo with the same descending insertion, but returns the largest
	 * year seen, or "0" when nothing is added.
	 */
	public String updateTo() {
		int l = 0;
		if (parent.data.years.size() != yearsTo.getItemCount()) {
			for (int i = 0; i < parent.data.years.size(); i++) {
				boolean avail = false;
				if (l < Integer.parseInt((String) parent.data.years
						.elementAt(i))) {
					l = Integer.parseInt((String) parent.data.years
							.elementAt(i));
				}
				for (int j = 0; j < yearsTo.getItemCount(); j++) {
					if (yearsTo.getItemAt(j).equals(
							(String) parent.data.years.elementAt(i))) {
						avail = true;
						break;
					}
					if (((String) yearsTo.getItemAt(j)).compareTo((String) parent.data.years
							.elementAt(i)) < 0) {
						yearsTo.insertItemAt(
								(String) parent.data.years.elementAt(i), j);
						avail = true;
						break;
					}
				}
				if (!avail) {
					yearsTo.addItem((String) parent.data.years.elementAt(i));
				}
			}
		}

		return String.valueOf(l);
	}

	/**
	 * Recomputes everything the drawing area reads and repaints it; it runs on every menu change,
	 * combo action and click on the chart.
	 */
	public void update() {
		/** Updates the Diagram */
		updateFrom();
		updateTo();
		// Reset here so that the maxima can shrink again when the selected year or activity filter
		// changes.
		maxDst = 100;
		maxHm = 1000;
		maxTm = 600;

		graphic.mode = menu.getSelectedIndex();
		// Monthly charts use x values 0 to 12 (a blank slot followed by twelve months); the weekly
		// modes below widen this to 53.
		graphic.XmaxUser = 12;
		// Fresh objects on each call so that totals from the previous run do not carry over.
		for (int i = 0; i < 55; i++) {
			actKWData[i] = new TrainData();
		}
		int kwDst = 0;
		int kwHm = 0;
		int kwTm = 0;

		for (int i = 0; i < parent.data.tours.size(); i++) {
			TourEntry tmpEntry = (TourEntry) parent.data.tours.elementAt(i);
			// A tour counts if its activity is shown, or the "all activities" entry is active, and
			// it belongs to the year chosen in the parent.
			if ((parent.settings.showActivity(tmpEntry.activity)
					|| parent.settings.actActivity
							.equals(local.getBundleStr("reportAllActivities")))
					&& (tmpEntry.getYear().equals(parent.getSelectedYear()))) {
				// Monday as first day and at least four days in the first week give ISO-8601 week
				// numbers, so days in early January can fall in week 52 or 53 of the previous
				// year.
				Calendar actCal = Calendar.getInstance(Locale.GERMAN);
				actCal.setFirstDayOfWeek(Calendar.MONDAY);
				actCal.setMinimalDaysInFirstWeek(4);
				actCal.set(tmpEntry.getYearInt(), tmpEntry.getMonthInt() - 1,
						tmpEntry.getDayInt());
				int actKW = actCal.get(Calendar.WEEK_OF_YEAR);
				// early January days belonging to the last week of the previous year
				if (tmpEntry.getMonthInt() == 1 && actKW > 5) {
					actKW = 0;
				}
				// late December days belonging to week 1 of the next year; such a year has only
				// 52 weeks, so slot 53 is free for them
				if (tmpEntry.getMonthInt() == 12 && actKW < 5) {
					actKW = 53;
				}

				// Durations are added in seconds; they are turned into minutes only when compared
				// and drawn.
				actKWData[actKW].addDst(tmpEntry.dst);
				actKWData[actKW].addHm(tmpEntry.hm);
				actKWData[actKW].addTm(tmpEntry.getTmSecValue());

				if (actKWData[actKW].dst > kwDst) {
					kwDst = (int) actKWData[actKW].dst;
				}
				if (actKWData[actKW].hm > kwHm) {
					kwHm = (int) actKWData[actKW].hm;
				}
				// Tracks the largest weekly time in whole minutes, matching maxTm and the minute
				// values the weekly time chart draws.
				if (actKWData[actKW].tm / 60.0F > kwTm) {
					kwTm = (int) actKWData[actKW].tm / 60;
				}
			}
		}

		// Raises each maximum in fixed steps until the peak stays clear of the top margin.
		// Example: peak distance 130 raises 100 to 200, because 130 > 50 but not > 150; peak climb
		// 1700 raises 1000 to 2000 and then to 3000.
		while (kwDst > maxDst - 50) {
			maxDst += 100;
		}
		while (kwHm > maxHm - 500) {
			maxHm += 1000;
		}
		while (kwTm > maxTm - 50) {
			maxTm += 600;
		}

		// Weekly modes use the maxima computed above over 53 weeks; every monthly mode takes its
		// maximum from the static MTBTouren.bestperf figures.
		switch (graphic.mode) {
		case KW_DST:
			graphic.YmaxUser = maxDst;
			graphic.XmaxUser = 53;
			break;
		case KW_HM:
			graphic.YmaxUser = maxHm;
			graphic.XmaxUser = 53;
			break;
		case KW_TM:
			graphic.YmaxUser = maxTm;
			graphic.XmaxUser = 53;
			break;
		case MONTH_KM:
			graphic.YmaxUser = (int) MTBTouren.bestperf.maxYkm;
			break;
		case MONTH_KM_SUM:
			graphic.YmaxUser = (int) MTBTouren.bestperf.maxYkmYear;
			break;
		case MONTH_HM:
			graphic.YmaxUser = MTBTouren.bestperf.maxYhm;
			break;
		case MONTH_HM_SUM:
			graphic.YmaxUser = MTBTouren.bestperf.maxYhmYear;
			break;
		case MONTH_TM:
			graphic.YmaxUser = MTBTouren.bestperf.maxYtm;
			break;
		case MONTH_TM_SUM:
			graphic.YmaxUser = MTBTouren.bestperf.maxYtmYear;
			break;
		// The range charts share the maxima of the single-year charts of the same quantity.
		case YEAR_KM:
			graphic.YmaxUser = (int) MTBTouren.bestperf.maxYkm;
			break;
		case YEAR_KM_SUM:
			graphic.YmaxUser = (int) MTBTouren.bestperf.maxYkmYear;
			break;
		case YEAR_HM:
			graphic.YmaxUser = MTBTouren.bestperf.maxYhm;
			break;
		case YEAR_HM_SUM:
			graphic.YmaxUser = MTBTouren.bestperf.maxYhmYear;
			break;
		case YEAR_TM:
			graphic.YmaxUser = MTBTouren.bestperf.maxYtm;
			break;
		case YEAR_TM_SUM:
			graphic.YmaxUser = MTBTouren.bestperf.maxYtmYear;
			break;

		}
		graphic.repaint();
	}

	/**
	 * Draws the chart chosen by mode from Diagram's week table and the static per-year vectors in
	 * MTBTouren.data; a click steps the menu to the next or previous chart type.
	 */
	private static class DiagramGraphic extends GraphicBase implements
			MouseListener, MouseMotionListener {

		private static final long serialVersionUID = -711642246734937039L;

		/**
		 * Set by Diagram.update() from the menu index; it picks one of the three drawing branches
		 * in paint.
		 */
		private int mode;

		/**
		 * Index 0 is empty so that month names line up with x values 1 to 12 and x value 0 stays
		 * blank.
		 */
		String[] month;

		final Diagram diagram;

		public DiagramGraphic(Diagram diagram) {
			super();
			this.diagram = diagram;
			this.month = new String[] { "", local.getBundleStr("month1"),
					local.getBundleStr("month2"),
					local.getBundleStr("month3"),
					local.getBundleStr("month4"),
					local.getBundleStr("month5"),
					local.getBundleStr("month6"),
					local.getBundleStr("month7"),
					local.getBundleStr("month8"),
					local.getBundleStr("month9"),
					local.getBundleStr("month10"),
					local.getBundleStr("month11"),
					local.getBundleStr("month12"), };

			mode = 0;
			addMouseListener(this);
			addMouseMotionListener(this);
		}

		/**
		 * Labels the axes and grid, then draws one of three kinds of chart: a filled monthly area
		 * for the selected year, weekly bars, or per-year bars or running-total lines over the
		 * chosen range. For the weekly and single-month modes it finishes with MAX and AV labels.
		 */
		public void paint(Graphics g) {
			String x0, x1, x2, x3, x4;

			// A set flag suppresses exactly one paint and is then cleared, so the next paint draws
			// normally.
			if (MTBTouren.data.graphBarrier) {
				MTBTouren.data.graphBarrier = false;
				return;
			}

			g.setFont(new Font(getFont().getName(), Font.PLAIN, 10));
			initialize(g);
			int xxoffs = 0;
			int yyoffs = 0;

			// The three per-year bar modes (9, 11, 13) pass extra offsets to drawXY.
			if (mode == 9 || mode == 11 || mode == 13) {
				xxoffs = 30;
				yyoffs = 10;
			}
			drawXY(g, xxoffs, yyoffs); // Koordinatenachse zeichnen

			int y = rec.height - 10;
			int lastX = 0, lastY = 0;
			int offs = 0, legxoffs = 0, legyoffs = 0;
			int colorIdx = 0, columnIdx = 0;
			int i;
			float max = 0, av = 0, avNum = 0;

			Font oldFont = g.getFont();

			if (mode == diagram.KW_DST || mode == diagram.KW_HM || mode == diagram.KW_TM) {
				g.setFont(new Font(oldFont.getFontName(), Font.PLAIN, 8));
			}

			// Runs to XmaxUser inclusive: weekly modes label 1 to 53 and leave 0 blank, while
			// other modes print month[0] to month[12].
			for (i = 0; i <= XmaxUser; i++) { // x-achse beschriften

				if (mode == diagram.KW_DST || mode == diagram.KW_HM || mode == diagram.KW_TM) {
					if (i != 0) {
						g.drawString(String.valueOf(i), gx(i) - 3, y);
					}
				} else {
					g.drawString(month[i], gx(i) - 10, y);
				}

				// Vertical grid lines are skipped in the per-year bar modes, where several bars
				// share each month slot.
				if (mode != diagram.YEAR_KM && mode != diagram.YEAR_HM && mode != diagram.YEAR_TM) {
					if (i != XmaxUser) {
						g.drawLine(gx(i + 1), gy(0), gx(i + 1), gy(YmaxUser));
					}
				}
			}
			g.setFont(oldFont);

			// Quarter labels use integer division, e.g. a maximum of 1000 gives 0, 250, 500, 750,
			// 1000; 1001 gives 750 for the third mark, since 1001/4 is 250.
			x0 = "0";
			x1 = String.valueOf(YmaxUser / 4);
			x2 = String.valueOf(YmaxUser / 2);
			x3 = String.valueOf(YmaxUser / 4 * 3);
			x4 = String.valueOf(YmaxUser);

			// Only time modes convert their labels through BxpUtils.transformHHMM.
			if (mode == diagram.YEAR_TM || mode == diagram.MONTH_TM || mode == diagram.KW_TM
					|| mode == diagram.MONTH_TM_SUM || mode == diagram.YEAR_TM_SUM) {
				x0 = BxpUtils.transformHHMM(x0);
				x1 = BxpUtils.transformHHMM(x1);
				x2 = BxpUtils.transformHHMM(x2);
				x3 = BxpUtils.transformHHMM(x3);
				x4 = BxpUtils.transformHHMM(x4);
			}
			g.drawString(x0, 5, gy(0));
			g.drawString(x1, 5, gy(YmaxUser / 4));
			g.drawString(x2, 5, gy(YmaxUser / 2));
			g.drawString(x3, 5, gy(YmaxUser / 4 * 3));
			g.drawString(x4, 5, gy(YmaxUser));

			if (mode != diagram.YEAR_KM && mode != diagram.YEAR_HM && mode != diagram.YEAR_TM) {
				g.drawLine(gx(0), gy(YmaxUser / 4), gx(XmaxUser),
						gy(YmaxUser / 4));
				g.drawLine(gx(0), gy(YmaxUser / 2), gx(XmaxUser),
						gy(YmaxUser / 2));
				g.drawLine(gx(0), gy(YmaxUser / 4 * 3), gx(XmaxUser),
						gy(YmaxUser / 4 * 3));
				g.drawLine(gx(0), gy(YmaxUser), gx(XmaxUser), gy(YmaxUser));
			}

			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setBackground(getBackground());

			// Single-year monthly modes: one filled polygon for the year chosen in the parent,
			// with a gradient fading to white.
			if (mode == diagram.MONTH_KM || mode == diagram.MONTH_KM_SUM || mode == diagram.MONTH_HM
					|| mode == diagram.MONTH_HM_SUM || mode == diagram.MONTH_TM
					|| mode == diagram.MONTH_TM_SUM) {

				GradientPaint grad1 = null;
				// Fifteen points: slot 0 at the origin, slots 1 to 12 for month entries, slot 13
				// at the right end of the x axis and slot 14 back at the origin.
				int xarr[] = new int[15];
				int yarr[] = new int[15];
				float sum = 0;
				int num = 15;

				// polygon closed along the x axis
				xarr[0] = gx(0);
				yarr[0] = gy(0);
				xarr[num - 2] = gx(XmaxUser);
				yarr[num - 2] = gy(0);
				xarr[num - 1] = gx(0);
				yarr[num - 1] = gy(0);

				int numObj = 0;

				// The kms, hms and tms arrays are indexed in parallel with MTBTouren.data.years,
				// so the position of the matching year picks its vectors.
				for (int year = 0; year < MTBTouren.data.years.size(); year++) {

					String actYear = (String) MTBTouren.data.years.elementAt(year);
					if (actYear.equals(diagram.parent.getSelectedYear())) {
						if (mode == diagram.MONTH_KM || mode == diagram.MONTH_KM_SUM) {
							numObj = MTBTouren.data.kms[year].size();
							grad1 = new GradientPaint(0, Y0, Color.red, 0, 30,
									Color.white);
						} else if (mode == diagram.MONTH_HM || mode == diagram.MONTH_HM_SUM) {
							numObj = MTBTouren.data.hms[year].size();
							grad1 = new GradientPaint(0, Y0, Color.blue, 0, 30,
									Color.white);
						} else {
							numObj = MTBTouren.data.tms[year].size();
							grad1 = new GradientPaint(0, Y0, Color.yellow, 0,
									30, Color.white);
						}

						for (int v = 0; v < numObj; v++) {

							float value = 0;

							if (mode == diagram.MONTH_KM || mode == diagram.MONTH_KM_SUM) {
								Float valueF = (Float) MTBTouren.data.kms[year]
										.elementAt(v);
								value = valueF.floatValue();
							} else if (mode == diagram.MONTH_HM || mode == diagram.MONTH_HM_SUM) {
								Integer valueI = (Integer) MTBTouren.data.hms[year]
										.elementAt(v);
								value = valueI.intValue();
							} else {
								Integer valueI = (Integer) MTBTouren.data.tms[year]
										.elementAt(v);
								// Stored time values are divided by 60 with integer division
								// before drawing.
								value = valueI.intValue() / 60;
							}

							// Plain modes plot each month as it is and feed MAX and AV, where AV
							// counts only months above zero; sum modes plot a running total.
							// Example: 100, 0, 50 gives points 100, 0, 50 with max 100 and average
							// 75, or 100, 100, 150 as a running total.
							if (mode == diagram.MONTH_KM || mode == diagram.MONTH_HM
									|| mode == diagram.MONTH_TM) {
								sum = value;
								if (value > 0) {
									av += value;
									avNum++;
								}
								if (value > max)
									max = value;

							} else {
								sum += value;
							}
							xarr[v + 1] = gx(v + 1);
							yarr[v + 1] = gy((int) sum);
						}
						g2.setPaint(grad1);
						g2.fillPolygon(xarr, yarr, num);
					}
				}

			} else {

				// Weekly bars for slots 0 to 53, including slot 0 for early January days that
				// belong to the previous year's last week.
				if (mode == diagram.KW_DST || mode == diagram.KW_HM || mode == diagram.KW_TM) {

					if (mode == diagram.KW_DST) {
						g.setColor(Color.red);
					} else if (mode == diagram.KW_HM) {
						g.setColor(Color.blue);
					} else {
						g.setColor(Color.yellow);
					}
					for (int KW = 0; KW <= XmaxUser; KW++) {
						float value = 0;
						if (mode == diagram.KW_DST)
							value = diagram.actKWData[KW].dst;
						else if (mode == diagram.KW_HM)
							value = diagram.actKWData[KW].hm;
						else
							value = diagram.actKWData[KW].tm / 60.0F;

						// Empty weeks are left out of the average but still drawn as zero-height
						// bars.
						if (value > 0) {
							av += (float) value;
							avNum++;
						}
						if (value > max)
							max = (float) value;

						// A bar 7 pixels wide, starting 3 pixels left of the week's x position so
						// that it is centred on it.
						g.fill3DRect(gx(KW) - 3, gy((int) value),
								7, // width of cube
								gy(0) - gy((int) value), // height of cube
								true);
					}

				} else {

					// Per-year modes walk every known year but draw only those between the From
					// and To selections.
					for (int year = 0; year < MTBTouren.data.years.size(); year++) {
						String actYear = (String) MTBTouren.data.years
								.elementAt(year);
						int sum = 0;
						int numObj = 0;

						// The colour index advances for every year, drawn or not, so each year
						// keeps the same colour whatever range is chosen; the index wraps at the
						// end of the colour list.
						g.setColor((Color) MTBTouren.settings.colors
								.elementAt(colorIdx++));

						if (colorIdx >= MTBTouren.settings.colors.size()) {
							colorIdx = 0;
						}
						// Both combo items are parsed as integers, so they must hold numeric year
						// strings.
						if ((Integer.parseInt(actYear) >= Integer
								.parseInt((String) diagram.yearsFrom
										.getSelectedItem()))
								&& (Integer.parseInt(actYear) <= Integer
										.parseInt((String) diagram.yearsTo
												.getSelectedItem()))) {

							// Each running-total line starts again at the origin.
							lastY = 0;
							lastX = 0;

							if (mode == diagram.YEAR_KM || mode == diagram.YEAR_KM_SUM) {
								numObj = MTBTouren.data.kms[year].size();
							} else if (mode == diagram.YEAR_HM || mode == diagram.YEAR_HM_SUM) {
								numObj = MTBTouren.data.hms[year].size();
							} else {
								numObj = MTBTouren.data.tms[year].size();
							}

							for (int v = 0; v < numObj; v++) {

								float value = 0;

								if (mode == diagram.YEAR_KM || mode == diagram.YEAR_KM_SUM) {
									Float valueF = (Float) MTBTouren.data.kms[year]
											.elementAt(v);
									value = valueF.floatValue();
								} else if (mode == diagram.YEAR_HM
										|| mode == diagram.YEAR_HM_SUM) {
									Integer valueI = (Integer) MTBTouren.data.hms[year]
											.elementAt(v);
									value = valueI.intValue();
								} else {
									Integer valueI = (Integer) MTBTouren.data.tms[year]
											.elementAt(v);
									value = valueI.intValue() / 60;
								}

								if (mode == diagram.YEAR_KM || mode == diagram.YEAR_HM
										|| mode == diagram.YEAR_TM) {

									// Bars are 5 pixels wide, and every year drawn shifts them 6
									// pixels right, so the years in range stand side by side
									// within each month slot.
									g.fill3DRect(gx(v + 1) + offs,
											gy((int) value), 5, // width of cube
											gy(0) - gy((int) value), // height of cube
											true);

								} else {
									sum += value;
									g.drawLine(gx(lastX), gy(lastY),
											gx(v + 1), gy(sum));

									// The same segment is drawn again one pixel lower and to the
									// right, to make the line thicker.
									g.drawLine(gx(lastX) + 1, gy(lastY) + 1,
											gx(v + 1) + 1, gy(sum) + 1);
									lastX = v + 1;
									lastY = sum;
								}
							}
							offs += 6;
							if (mode != diagram.YEAR_KM && mode != diagram.YEAR_HM
									&& mode != diagram.YEAR_TM) {
								// Sum modes add a legend entry and a second year label placed by
								// the line's final value; bar modes get only the legend entry,
								// shifted 10 pixels right.
								printTitle(g, actYear, true, true,
										g.getColor(), legxoffs, legyoffs - 5);
								printTitle(g, actYear, false, false,
										g.getColor(), 0, gy(lastY)
												- gy(YmaxUser) + 10);
							} else {
								printTitle(g, actYear, true, true,
										g.getColor(), legxoffs + 10, legyoffs
												- 5);
							}
							// Legend entries advance 50 pixels each; from the fourteenth year
							// drawn onward the post-increment test is true, so each further entry
							// restarts at x offset 0 one row (10 pixels) lower.
							legxoffs += 50;
							if (columnIdx++ > 12) {
								legxoffs = 0;
								legyoffs += 10;
							}
						}
					}
				}
			}
			// MAX and AV are shown only for the weekly and single-month modes, the only ones that
			// gather max and av.
			if (mode == diagram.KW_DST || mode == diagram.KW_HM || mode == diagram.KW_TM
					|| mode == diagram.MONTH_KM || mode == diagram.MONTH_HM || mode == diagram.MONTH_TM) {
				String maxstr, avstr, ext = " hm";
				Color col = Color.blue;
				// Guards against dividing by zero when every value was zero or none existed.
				if (avNum > 0) {
					av = av / avNum;
				}
				if (mode == diagram.KW_DST || mode == diagram.MONTH_KM) {
					col = Color.red;
					ext = " km";
				} else if (mode == diagram.MONTH_TM || mode == diagram.KW_TM) {
					col = Color.yellow;
					ext = " hh:mm";
				}
				// Both figures are cut to whole numbers before being formatted.
				maxstr = String.valueOf((int) max);
				avstr = String.valueOf((int) av);

				if (mode == diagram.YEAR_TM || mode == diagram.MONTH_TM || mode == diagram.KW_TM
						|| mode == diagram.MONTH_TM_SUM || mode == diagram.YEAR_TM_SUM) {
					maxstr = BxpUtils.transformHHMM(maxstr);
					avstr = BxpUtils.transformHHMM(avstr);
				}
				printTitle(g, new StringBuffer().append("MAX: ").append(maxstr)
						.append(ext).toString(), true, false, col);
				printTitle(g, new StringBuffer().append("AV: ").append(avstr)
						.append(ext).toString(), true, false, col, 120, 0);
			}
		}

		/**
		 * Steps the menu forward or backward with wrap-around (14 to 0 forward, 0 to 14 backward),
		 * then updates. Changing the selection also fires ListAction, so update() runs twice per
		 * click.
		 */
		public void mouseClicked(MouseEvent e) {
			int index = diagram.menu.getSelectedIndex();

			// left button steps forward, any other steps backward
			if (e.getModifiers() == 16) {
				if (index + 1 <= diagram.data.length - 1) {
					diagram.menu.setSelectedIndex(index + 1);
				} else {
					diagram.menu.setSelectedIndex(0);
				}
			} else {
				if (index - 1 >= 0) {
					diagram.menu.setSelectedIndex(index - 1);
				} else {
					diagram.menu.setSelectedIndex(diagram.data.length - 1);
				}
			}
			diagram.update();
		}

		public void mouseReleased(MouseEvent e) {
		}

		public void mouseMoved(MouseEvent e) {
		}

		public void mouseDragged(MouseEvent e) {
		}

		public void mousePressed(MouseEvent e) {
		}

		/**
		 * The hand cursor marks the chart as clickable.
		 */
		public void mouseEntered(MouseEvent e) {
			setCursor(new Cursor(Cursor.HAND_CURSOR));
		}

		public void mouseExited(MouseEvent e) {
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Inner class so that valueChanged can call the enclosing Diagram's update() directly.
	 */
	public class ListAction implements ListSelectionListener {

		ListAction() {

		}

		public void valueChanged(ListSelectionEvent e) {
			update();
		}
	}

	/**
	 * Static, so it holds the Diagram explicitly; one instance is attached to each year combo box.
	 */
	static class ComboAction extends AbstractAction {

		private static final long serialVersionUID = 3582363056228065298L;

		final Diagram diagram;

		ComboAction(Diagram diagram) {
			super("Combo");
			this.diagram = diagram;
		}

		/**
		 * Any change to either year bound recomputes the chart and repaints it.
		 */
		public void actionPerformed(ActionEvent a) {
			diagram.update();
		}
	}

}

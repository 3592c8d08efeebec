/*
 * Serves a training plan as a tree table: the root holds milestone rows and week rows, and each
 * week holds day entries. The constructor loads localized column and weekday names into static
 * arrays shared by every instance, then reads each section of the ini file. Milestone sections
 * become root children; other sections become day entries under a week node that is found or
 * created by name. Every edit, insert, move or delete is written through saveTrainSection or
 * deleteTrainSection, keyed by the entry's section name, so a change that alters that name must
 * delete the old section before the entry changes. New dates are pushed forward one second at a
 * time until no sibling has the same date and time.
 */
package dalvatec;

import dalvatec.resource.Localizer;
import dalvatec.util.IniFileHandler;
import dalvatec.util.JDateChooser;

import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JComboBox;

public class TrainPlanModel extends AbstractTreeTableModel
implements TreeTableModel {

	/**
	 * Root of the tree, taken from the superclass during construction; it has no parent, so
	 * removeRow never deletes a section for it.
	 */
	TrainNode rootNode;
	private IniFileHandler iniFile;
	private String filename;
	
	/**
	 * Filled from the resource bundle in the constructor, and every new model overwrites these
	 * shared arrays. The column count comes from colnames, so its length must match coltypes.
	 */
	protected static String[] colnames;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one; DAY_OF_WEEK counts Sunday as 1, so the bundle
     * list must begin with Sunday's name.
     */
    static String[] weekday;

	/**
	 * One type per column: tree, date, activity chooser, comment and intensity, then seven Integer
	 * minute columns that getValueAt and setValueAt map to areaVal[0] through areaVal[6].
	 */
	protected static Class[]  coltypes = {
	    TreeTableModel.class,
        java.util.Date.class,
        JComboBox.class,
        String.class,
        Integer.class,
        Integer.class,
        Integer.class,
        Integer.class,
        Integer.class,
        Integer.class,
        Integer.class,
        Integer.class
	};
	
	private static Localizer local;
	
	public TrainPlanModel(String filename) {
		super(new TrainNode(new TrainEntry()));
		local=MTBTouren.local;
		
		colnames = local.getBundleStr("trainColnames").split(",");
		weekday = local.getBundleStr("trainWeekdays").split(",");
		
		this.filename=filename;
		rootNode=(TrainNode)super.getRoot();
		createTrainModel(filename);
		}
	public int getTrainCols() {
		return colnames.length;
	}
	public String getTrainCol(int i) {
		return colnames[i];
	}

	/**
	 * A missing file only logs a message and leaves the tree holding just the root; any other
	 * error is printed and whatever was loaded so far stays. A section containing MS_TOK followed
	 * by a space is treated as a milestone, and every other section is parsed as a date and an
	 * activity.
	 */
	private void createTrainModel(String filename) {
		try {
			iniFile=new IniFileHandler(filename);
			Vector sections=iniFile.getSections();
            Hashtable sectionData;
	       	Iterator sectionIt= sections.iterator();
	       	while(sectionIt.hasNext()) {
	       		String section=((Object)sectionIt.next()).toString();
	      		sectionData = iniFile.loadSection(section);
	      		if(sectionData ==null) {
	       			System.err.println("sectionData null");
	       		}
	       		if(section.indexOf(TrainEntry.MS_TOK+" ")>=0) {
	       			createMilestone(section, sectionData);
	       		}
	       		else {
	       			createTrainEntry(section, sectionData);
	       		}	       		 
	      	}
		} catch (FileNotFoundException ex) {
			System.err.println(filename+" not available yet...");
		} catch(Exception e) {
			e.printStackTrace();
			System.err.println("Error while reading: "+filename+" "+e);
		}
	}

    /**
     * The tree column is always editable. Milestones allow only the comment (3); day entries allow
     * activity (2), comment (3) and the area columns from 5 up. Week rows and the root allow
     * nothing else, and intensity (4) is never editable.
     */
    public boolean isCellEditable(Object node, int column) {

        if(getColumnClass(column) == TreeTableModel.class)
                return true;

        TrainNode trainNode=(TrainNode)node;
        if(trainNode==null)
            return false;

        if(trainNode.getEntry().isMilestone()) {
            if(column==3)
                return true;
        }
        else if (!trainNode.getEntry().isWeek()&&trainNode!=rootNode){
            if(column==2 || column==3 || column>=5)
                return true;
        }
        return false;
    }

    /**
     * Any exception is caught and logged, so the caller gets no signal and the change in the tree
     * stands.
     */
    private void saveTrainSection(TrainEntry e) {
        try {
            iniFile.saveSection(e.getSectionName(),e.getTrainData());
        }
        catch(Exception ex) {
            System.err.println("Error while writing train plan section to: "+filename);
        }
    }

    private void deleteTrainSection(TrainEntry e) {
        try {
            iniFile.deleteSection(e.getSectionName());
        }
        catch (Exception ex) {
            System.err.println("delete section failed for: "+e.getSectionName());
        }
    }

	/**
	 * Works on a clone so the caller's calendar is untouched. The clone uses Monday-first weeks
	 * with at least four days in the first week, and WEEK_OF_YEAR follows that rule.
	 */
	public void createTrainEntry(Calendar from, Hashtable sectionData, String activity) {
        Calendar date=(Calendar)from.clone();
        
		date.setMinimalDaysInFirstWeek(4);
		date.setFirstDayOfWeek(GregorianCalendar.MONDAY);
		setUniqTrainNodeDate(date);
		TrainEntry te=new TrainEntry(weekday[date.get(Calendar.DAY_OF_WEEK)-1],date,activity, sectionData);
        TrainNode actNode=createTrainNode(weekNodeName(date), date);
		saveTrainSection(te);
		// addChild also adds the new entry's area minutes into the week's totals.
		actNode.addChild(new TrainNode(te));
	}

	/*
	 * section: <date><SEC_SEP><activity>
	 */
	private void createTrainEntry(String section, Hashtable sectionData) {
        // Splits only at the first SEC_SEP, so an activity name that contains the separator stays
        // whole. Entries built here are not saved again because they came from the file;
        // changeDate also uses this path and saves afterwards.
        String[] sectionArray=section.split(TrainEntry.SEC_SEP, 2);
        Calendar actDate=TrainEntry.getCalendarFromString(sectionArray[0]);
		TrainEntry te=new TrainEntry(weekday[actDate.get(Calendar.DAY_OF_WEEK)-1], actDate, sectionArray[1], sectionData); 
        TrainNode actNode=createTrainNode(weekNodeName(actDate), actDate);
		actNode.addChild(new TrainNode(te));
	}

	/**
	 * The name of a date's week row: year, trainKW and week number. A January or February day
	 * whose week number is above 50 lies in the last week of the previous year, so its week node
	 * is named with that year; a day early in January in week 53 goes under the prior year's week
	 * 53. A late December day in week 1 goes under the next year's week 1.
	 */
	private String weekNodeName(Calendar date) {
        int year=date.get(Calendar.YEAR);
        if(date.get(Calendar.MONTH)<=1 && date.get(Calendar.WEEK_OF_YEAR)>50)
            year--;
        if(date.get(Calendar.MONTH)==11 && date.get(Calendar.WEEK_OF_YEAR)==1)
            year++;
        return year+" "+local.getBundleStr("trainKW")+date.get(Calendar.WEEK_OF_YEAR);
	}


	
	/**
	 * Adjusts the caller's calendar in place to a unique time, adds the milestone under the root
	 * in date order and saves its section.
	 */
	public void createMilestone(Calendar date, String comment) {
		Hashtable sectionData=new Hashtable();
		sectionData.put("comment", comment);
        
        setUniqMilestoneDate(date);
		
		TrainNode ms=new TrainNode(new TrainEntry(date,sectionData));
		rootNode.addChild(ms);
		saveTrainSection(ms.getEntry());
	}
	
	/*
	 * section: <MS_TOK> <date>
	 */
	private TrainNode createMilestone(String section, Hashtable sectionData) {		
		// Takes everything after the first space as the date text; the milestone is not saved
		// because it was read from the file.
		String[] sectionArray=section.split(" ", 2);
		Calendar actDate=TrainEntry.getCalendarFromString(sectionArray[1]);
		TrainNode ms=new TrainNode(new TrainEntry(actDate,sectionData));
		rootNode.addChild(ms);
		return ms;
	}
	
	/**
	 * Looks up a week row by exact name among the root's children. If none exists, it creates one
	 * dated with the given day, so a week node's date is that of the entry that created it, and
	 * addChild puts the new week in date order.
	 */
	private TrainNode createTrainNode(String nodename, Calendar actDate) {
        
        for(int i=0; i <rootNode.getChildCount(); i++) {
            TrainNode kwnode = rootNode.getChild(i);
            if(kwnode.getEntry().getName().equals(nodename))
                return kwnode;
        }
            
        TrainNode kwnode=new TrainNode(new TrainEntry(nodename, actDate, new Hashtable()));
		rootNode.addChild(kwnode);
		return kwnode;
	}

    /**
     * Only day entries under week rows are visited. The old section is deleted before the activity
     * changes because the section name ends with the activity, and saving afterwards writes the
     * data under the new name.
     */
    public void updateActivity(String oldName, String newName) {
        for(int i=0; i<rootNode.getChildCount(); i++) {
            TrainNode kwnode=rootNode.getChild(i);
            if(kwnode.getEntry().isWeek()) {
                for(int j=0; j<kwnode.getChildCount(); j++) {
                    TrainNode daynode=kwnode.getChild(j);
                    if(daynode.getEntry().getActivity().equals(oldName)) {
                        deleteTrainSection(daynode.getEntry());
                        daynode.getEntry().setActivity(newName);

                        saveTrainSection(daynode.getEntry());
                    }
                }
            }
        }
    }

    /**
     * Moves an entry to a new day by building a new node and removing the old one. The chosen date
     * is compared by day only, so picking the same day with a different time does nothing.
     */
    public void changeDate(Object row) {
        TrainNode node=(TrainNode)row;
        if(node==null)
            return;       
        
        if(node == rootNode || node.getEntry().isWeek())
            return;

        Calendar oldDate = node.getEntry().getCalendar();
        JDateChooser cc=new JDateChooser(oldDate, local);
        cc.setWindowTitle(local.getBundleStr("trainNewDate"));
        JDateChooser.showDialog(cc);

        Calendar newDate=cc.getSelection();
        if (isEqualDate(newDate,oldDate))
            return;

        TrainEntry te=getEntry(node);
        if(te.isMilestone())
            setUniqMilestoneDate(newDate);
        else
            setUniqTrainNodeDate(newDate);

        // The entry takes the new date for a moment so that its new section name and a shallow
        // clone of its data can be read; the clone keeps the new node from sharing the old entry's
        // Hashtable.
        te.setCalendar(newDate);
        String newSection = te.getSectionName();
        Hashtable newSectionData=(Hashtable) te.getTrainData().clone();
        if(te.isMilestone()) {
            createMilestone(newSection, newSectionData);
        }
        else
            createTrainEntry(newSection, newSectionData);
        // Saves under the new section name while te still carries the new date.
        saveTrainSection(te);

        // The old date must be restored before removeRow, because removeRow deletes the section by
        // the entry's current name; with the new date still set, it would delete the section that
        // was just saved.
        te.setCalendar(oldDate);
        removeRow(node);
    }

    /**
     * Chooses a milestone date from the selection. With the root, it is the day before its first
     * child. With a week, it is six days after the week's date, and with a day entry or milestone,
     * six days after its parent's date. With nothing selected, it is the day before the root's
     * first child, or tomorrow when the tree is empty.
     */
    public void insertMilestone(Object row) {
        TrainNode node=(TrainNode)row;
        Calendar date;

        if(node!=null) {
            if (node == rootNode) {
                if(node.getChildCount() > 0) {
                    TrainNode kwNode = (TrainNode)node.getChild(0);
                    date=(Calendar)kwNode.getEntry().getCalendar().clone();
                    date.add(Calendar.DAY_OF_MONTH, -1);
                }
                else {
                    date=(Calendar)node.getEntry().getCalendar().clone();
                }
            }
            else {
                if(node.getEntry().isWeek() && node!=rootNode)
                    date=(Calendar)node.getEntry().getCalendar().clone();
                else {
                    date=(Calendar)node.getParent().getEntry().getCalendar().clone();
                }
                date.add(Calendar.DAY_OF_MONTH, 6);
            }
        }
        else {
            if(rootNode.getChildCount() > 0) {
                TrainNode lastKWNode = (TrainNode)rootNode.getChild(0);
                date=(Calendar)lastKWNode.getEntry().getCalendar().clone();
                date.add(Calendar.DAY_OF_MONTH, -1);                
            }
            else {
                date=Calendar.getInstance(Locale.GERMANY);
                date.setFirstDayOfWeek(GregorianCalendar.MONDAY);
                date.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        setUniqMilestoneDate(date);
        TrainNode ms=new TrainNode(new TrainEntry(date,new Hashtable()));
        rootNode.addChild(ms);
        saveTrainSection(ms.getEntry());
    }

    public void removeRow(Object row) {
        TrainNode node=(TrainNode)row;
        if(node==null)
            return;
        
        if(node.getEntry().isWeek() || node==rootNode) {
            // Walks from the last index down so that removeElementAt never shifts an index still
            // to be visited. Each child's section is deleted, and when the child is a week its own
            // children's sections are deleted too. Removal by index leaves this node's area totals
            // unchanged.
            for(int i = node.getChildCount(); i > 0; i--) {
                if(node.getChild(i-1) != null) {
                    if(node.getChild(i-1).getEntry().isWeek()) {
                        for(int j = node.getChild(i-1).getChildCount(); j > 0; j--) {
                            if(node.getChild(i-1).getChild(j-1) != null) {
                                deleteTrainSection(node.getChild(i-1).getChild(j-1).getEntry());
                            }
                        }
                    }
                    deleteTrainSection(node.getChild(i-1).getEntry());
                }
                node.removeChild(i-1);
            }
        }

        // A node with a parent deletes its own section and is detached through
        // removeChild(TrainNode), which subtracts its minutes from the parent's totals; the root
        // has no parent and stays.
        if(node.getParent() != null) {
            deleteTrainSection(node.getEntry());
            node.getParent().removeChild(node);
        }
    }

    /**
     * Picks the new day's date from the selection. With the root, it is the day before the first
     * child's first entry, or that child's own date if it is empty. With a week, it is the week's
     * date, and with a day entry or milestone, the next day. With nothing selected, it is the day
     * after the last entry of the root's last child, or tomorrow when the tree is empty.
     */
    public void insertRow(Object row) {
        TrainNode node=(TrainNode)row;
        Calendar date;
        if (node != null) {
            if(node== rootNode) {
                if(node.getChildCount() > 0) {
                    TrainNode kwNode = (TrainNode)node.getChild(0);
                    if(kwNode.getChildCount() > 0) {
                        date = (Calendar)kwNode.getChild(0).getEntry().getCalendar().clone();
                        date.add(Calendar.DAY_OF_MONTH, -1);
                    }
                    else {
                        date = (Calendar)kwNode.getEntry().getCalendar().clone();
                    }
                }
                else
                    date=(Calendar)node.getEntry().getCalendar().clone();
            }
            else {
                date=(Calendar)node.getEntry().getCalendar().clone();
                if(!node.getEntry().isWeek() && node!=rootNode)
                    date.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        else {
            if(rootNode.getChildCount() > 0) {
                TrainNode lastKWNode = (TrainNode)rootNode.getChild(rootNode.getChildCount()-1);
                if(lastKWNode.getChildCount() > 0) {
                    date=(Calendar)lastKWNode.getChild(lastKWNode.getChildCount()-1).getEntry().getCalendar().clone();
                }
                else
                    date=(Calendar)lastKWNode.getEntry().getCalendar().clone();
                date.add(Calendar.DAY_OF_MONTH, 1);
            }
            else {
                date=Calendar.getInstance(Locale.GERMANY);
                date.setFirstDayOfWeek(GregorianCalendar.MONDAY);
                date.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        
        setUniqTrainNodeDate(date);
        String actValue=MTBTouren.settings.actActivity;
		// When the current activity equals the localized reportAllActivities text, the default
		// activity is used instead.
		if(MTBTouren.settings.actActivity.equals(local.getBundleStr("reportAllActivities")))
			actValue=MTBTouren.settings.getDefaultActivity();
        TrainEntry te=new TrainEntry(weekday[date.get(Calendar.DAY_OF_WEEK)-1],date,actValue, new Hashtable());
        // From here the steps match createTrainEntry(Calendar, ...): the week row is named by
        // weekNodeName, then the section is saved and the node attached.
        TrainNode actNode=createTrainNode(weekNodeName(date), date);
		saveTrainSection(te);
		actNode.addChild(new TrainNode(te));
    }

    protected TrainEntry getEntry(Object e) {
		TrainNode event = (TrainNode)e;
		return (TrainEntry)event.getEntry();
	}

	protected Vector getChildren(Object e) {
		TrainNode event = (TrainNode)e;
		return event.getChildren();
	}
	
	/**
	 * A node whose children Vector is null counts as having no children.
	 */
	public int getChildCount(Object e) {
		Vector children = getChildren(e);
		return (children == null) ? 0 : children.size();
	}
	
	public Object getChild(Object e, int i) {
		return getChildren(e).elementAt(i);
	}
	
	/**
	 * Only week rows and the root can be expanded; day entries and milestones are always leaves.
	 */
	public boolean isLeaf(Object e) {
        if(getEntry(e).isWeek() || (TrainNode)e==rootNode)
            return false;

        return true;
    }

    public int getColumnCount() {
		return colnames.length;
	}
	
	public String getColumnName(int column) {
		return colnames[column];
	}
	
	public Class getColumnClass(int column) {
		return coltypes[column];
	}
	
	public Object getValueAt(Object e, int column) {
		TrainEntry entry = getEntry(e);
		// Root and milestone rows show nothing from column 4 on, and the root shows no date.
		// Columns 5 to 11 map to areaVal[column - 5].
		if(column >= 4 && ((TrainNode)e==rootNode || entry.isMilestone()) )
            return null;

        switch(column) {
			case 0:
				return entry.getName();
			case 1:
                if(rootNode != (TrainNode)e)
				    return entry.getDate();
                break;
			case 2:
				return entry.getActivity();
			case 3:
				return entry.getComment();
			case 4:
				return new Integer(entry.getIntensity());
			case 5:
				return new Integer(entry.getTrainArea(MTBTouren.data.areaVal[0]));
            case 6:
                return new Integer(entry.getTrainArea(MTBTouren.data.areaVal[1]));
            case 7:
                return new Integer(entry.getTrainArea(MTBTouren.data.areaVal[2]));
            case 8:
                return new Integer(entry.getTrainArea(MTBTouren.data.areaVal[3]));
            case 9:
                return new Integer(entry.getTrainArea(MTBTouren.data.areaVal[4]));
            case 10:
                return new Integer(entry.getTrainArea(MTBTouren.data.areaVal[5]));
            case 11:
                return new Integer(entry.getTrainArea(MTBTouren.data.areaVal[6]));
            default:
                return null;
		}
		return null;
	}
	
	/**
	 * Only the activity, comment and area columns change the entry. The section is saved at the
	 * end for every column, except on the early returns for an unchanged comment or a null or
	 * unchanged activity.
	 */
	public void setValueAt(Object aValue, Object node,
			int column) {
		Integer areaMinutes=new Integer(0);
        if(column >= 5)
            areaMinutes=(Integer)aValue;

        switch(column) {
			case 2:
                String changedActivity = (String) aValue;
                if(changedActivity == null || getEntry(node).getActivity().equals(changedActivity))
                    return;
                else {
                    // The old section is deleted before setActivity because the activity is part
                    // of the section name.
                    deleteTrainSection(getEntry(node));
    				getEntry(node).setActivity((String)changedActivity);
                }
				break;
			case 3:
                if(getEntry(node).getComment().equals((String)aValue))
                    return;
				getEntry(node).setComment((String)aValue);
				break;
		}
		int offs=5;
        if(column >= offs) {
            // Minutes outside 0 to 1440, one full day, are stored as 0.
            if(areaMinutes.intValue() <0 || areaMinutes.intValue() > 24*60)
                areaMinutes=new Integer(0);
			
            // The parent's total moves by the difference: with a parent total of 100, an old value
            // of 30 and a new value of 45, it goes to 70 and then to 115. The node's own value is
            // set last so the old value can still be read for the subtraction.
            TrainNode parent=((TrainNode)node).getParent();
            String key=MTBTouren.data.areaVal[column-offs];
            if(parent != null) {
            	getEntry(parent).subTrainArea(key, getEntry(node).getTrainArea(key));
			    getEntry(parent).addTrainArea(key, areaMinutes);
            }
			getEntry(node).setTrainArea(key, areaMinutes);			
		}
		
		saveTrainSection(getEntry(node));		
	}

	/**
	 * Matches a week row whose stored date is the same day as the given date. A week's date is
	 * that of the entry that created it, so other days in that week do not match.
	 */
	public TrainNode getWeekByDate(Calendar date) {

		for(int i=0; i<rootNode.getChildCount(); i++) {
			
			TrainNode tmpNode=(TrainNode)rootNode.getChild(i);
			if(tmpNode.getEntry().isMilestone())
				continue;
			if(isEqualDate(tmpNode.getEntry().getCalendar(), date))
				return tmpNode;			
		}
		return null;
	}

    /**
     * Compares year, month and day of month; the time of day is ignored.
     */
    private boolean isEqualDate(Calendar oldDate, Calendar newDate) {
        if(newDate.get(Calendar.YEAR)==oldDate.get(Calendar.YEAR) &&
            newDate.get(Calendar.MONTH)==oldDate.get(Calendar.MONTH) &&
            newDate.get(Calendar.DATE)==oldDate.get(Calendar.DATE)
        )
            return true;
        else
            return false;

    }

    /**
     * Adds hour, minute and second to the day comparison; milliseconds are ignored.
     */
    private boolean isEqualDateAndTime(Calendar oldDate, Calendar newDate) {
        if(isEqualDate(oldDate, newDate))
        {
            if(
                newDate.get(Calendar.HOUR_OF_DAY)==oldDate.get(Calendar.HOUR_OF_DAY) &&
                newDate.get(Calendar.MINUTE)==oldDate.get(Calendar.MINUTE) &&
                newDate.get(Calendar.SECOND)==oldDate.get(Calendar.SECOND)
            )
                return true;
        }
        return false;
    }

    /**
     * Checks milestones only and restarts the scan after each bump, so the result differs from
     * every milestone to the whole second. With milestones at 12:00:00 and 12:00:01 on that day, a
     * date of 12:00:00 becomes 12:00:02. The calendar is changed in place.
     */
    private void setUniqMilestoneDate(Calendar date) {

        boolean isUniq;

        do {
            isUniq=true;
            for(int i=0; i<rootNode.getChildCount(); i++) {
                if(!rootNode.getChild(i).getEntry().isMilestone())
                    continue;
                if(isEqualDateAndTime(rootNode.getChild(i).getEntry().getCalendar(), date)) {
                    isUniq=false;
                    date.add(Calendar.SECOND, 1);
                    break;
                }

            }
        }
        while(!isUniq);
    }

    /**
     * Finds the week row named for the date by weekNodeName, and leaves the date as it is if no
     * such week exists. Otherwise it adds one second at a time until the date and time differ from
     * every entry in that week.
     */
    private void setUniqTrainNodeDate(Calendar date) {

        TrainNode kwnode=null;
        String kwName=weekNodeName(date);

        for(int n = 0 ; n < rootNode.getChildCount() ; n++) {
           if(rootNode.getChild(n).getEntry().isMilestone())
                continue;

           if(rootNode.getChild(n).getEntry().getName().equals(kwName)) {
               kwnode=(TrainNode)rootNode.getChild(n);
               break;
           }
        }

        if(kwnode==null) {
            return;
        }

        boolean isUniq;

        do {
            isUniq=true;
            for(int i = 0 ; i < kwnode.getChildCount() ; i++) {
                if(isEqualDateAndTime(kwnode.getChild(i).getEntry().getCalendar(), date)) {
                    isUniq=false;
                    date.add(Calendar.SECOND, 1);
                    break;
                }
            }
        }
        while(!isUniq);
    }
}

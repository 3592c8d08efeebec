/*
 * Holds one row of the training plan tree: a TrainEntry, an ordered Vector of child nodes and a
 * link back to the parent. addChild keeps the children sorted by entry date and adds the child's
 * minutes for each area into this node's entry. removeChild(TrainNode) subtracts those minutes
 * again, so a parent's area totals follow its children.
 */
package dalvatec;

import java.util.Vector;

class TrainNode {

	
	TrainEntry entry;
	Vector children;
	TrainNode parent = null;
	
	public TrainNode(TrainEntry entry) {
		this.entry = entry;
		this.children = new Vector();
	}
	
	public String toString() {
		return entry.getName();
	}
	
	public TrainEntry getEntry() {
		return entry;
	}	
	
	protected Vector getChildren() {
		return children;
	}
	
	public int getChildCount() {
		return children.size();
	}
	
	private void setParent(TrainNode parent) {
		this.parent = parent;
	}
	
	public TrainNode getParent() {
		return parent;
	}
	
	/**
	 * Removes by position and leaves this entry's area totals unchanged, unlike
	 * removeChild(TrainNode).
	 */
	public void removeChild(int idx) {
		children.removeElementAt(idx);
	}

    public void removeChild(TrainNode node) {
       for(int i=0; i<MTBTouren.data.areaVal.length; i++) {
            entry.subTrainArea(MTBTouren.data.areaVal[i],node.getEntry().getTrainArea(MTBTouren.data.areaVal[i]));
        }
        children.remove(node);
    }

    /**
     * The insertion index is the first child dated strictly after the new one, so children stay in
     * date order and a child with an equal date goes after the existing ones.
     */
    public void addChild(TrainNode node) {
        int idx=0;
        node.setParent(this);

        for(int i=0; i<children.size(); i++) {

            TrainNode tmpNode=(TrainNode)children.elementAt(i);
            if(tmpNode.getEntry().getCalendar().after(node.getEntry().getCalendar()))
                break;
            idx++;
        }

        for(int i=0; i<MTBTouren.data.areaVal.length; i++) {
            entry.addTrainArea(MTBTouren.data.areaVal[i],node.getEntry().getTrainArea(MTBTouren.data.areaVal[i]));
        }

        children.insertElementAt(node, idx);
    }

    public TrainNode getChild(int i) {
		return (TrainNode)children.elementAt(i);
	}
	
	
	/**
	 * Builds one label per milestone child from the part of its section name between the first
	 * space and the first hyphen, and appends a hyphen and the comment when the comment is
	 * non-empty.
	 */
	public Vector getMilestones() {
		
		Vector msVec=new Vector();
		
		for(int i=0; i<children.size(); i++) {
			
			TrainNode tmpNode=(TrainNode)children.elementAt(i);
			if(tmpNode.getEntry().isMilestone()) {
				String msName=((TrainEntry)(tmpNode.getEntry())).getSectionName();
				int pos1=msName.indexOf(" ");
				int pos2=msName.indexOf("-");
				msName=msName.substring(pos1+1, pos2);
				
				if(tmpNode.getEntry().getComment()!=null && tmpNode.getEntry().getComment().length()>0) {
					msName=msName+"-"+tmpNode.getEntry().getComment();
				}
				msVec.addElement(msName);
			}			
		}		
		return msVec;
	}
}

/*
 * Tree cell renderer for the training plan: milestone rows get the milestone icon and day entries
 * (the other leaves) get the day icon; the root and week rows keep the default folder icons.
 */
package dalvatec;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class MyTreeCellRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 1L;
	private ImageIcon milestoneIcon;
	private ImageIcon dayIcon;

	public MyTreeCellRenderer(ImageIcon milestoneIcon, ImageIcon dayIcon) {
		this.milestoneIcon = milestoneIcon;
		this.dayIcon = dayIcon;
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		// TrainPlanModel.isLeaf is false only for the root and week rows.
		if (leaf) {
			if (((TrainNode)value).getEntry().isMilestone())
				setIcon(milestoneIcon);
			else
				setIcon(dayIcon);
		}
		return this;
	}
}

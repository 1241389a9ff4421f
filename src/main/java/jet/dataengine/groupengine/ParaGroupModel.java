package jet.dataengine.groupengine;

import java.util.Vector;

import jet.connect.DbColDesc;

/**
 * A level of a parallel (hierarchical) group tree. The level has one model per branch: the first
 * one made is the child of the level above and holds the others as its siblings, by branch name.
 * A branch model made for a detail panel keeps the model it stands beside as its brother.
 */
public class ParaGroupModel extends GroupModel {
	/** The index of the data branch of the model, -1 until it is known. */
	public int branchIndex = -1;
	/** The next model of the level, null for the last. */
	public ParaGroupModel siblingModel;

	private String branchName;
	private ParaGroupModel brother;

	public ParaGroupModel(DbColDesc groupByColDesc, DbColDesc sortColDesc, ParaGroupModel preModel, int index,
			int topN, int orderBeforeGrouping, int reOrder, String otherName, int bottomN) {
		super(groupByColDesc, sortColDesc, preModel, index, topN, orderBeforeGrouping, reOrder, otherName, bottomN);
	}

	/** A level with no bottom N. */
	public ParaGroupModel(DbColDesc groupByColDesc, DbColDesc sortColDesc, ParaGroupModel preModel, int index, int topN,
			int orderBeforeGrouping, int reOrder, String otherName) {
		this(groupByColDesc, sortColDesc, preModel, index, topN, orderBeforeGrouping, reOrder, otherName, -1);
	}

	public int getType() {
		return 5;
	}

	GroupModel nextSibling() {
		return siblingModel;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public int getBranchIdx() {
		return branchIndex;
	}

	public ParaGroupModel getBrother() {
		return brother;
	}

	public void setBrother(ParaGroupModel brother) {
		this.brother = brother;
	}

	/** Adds the model of another branch after the last model of this level. */
	public void addSibling(String branchName, ParaGroupModel sibling) {
		// Adding this model, or one already on the level, is ignored, so the chain cannot loop.
		if (sibling == null || sibling == this)
			return;
		// A branch name the sibling already has is kept.
		if (sibling.branchName == null)
			sibling.branchName = branchName;
		ParaGroupModel last = this;
		while (last.siblingModel != null) {
			if (last.siblingModel == sibling)
				return;
			last = last.siblingModel;
		}
		last.siblingModel = sibling;
	}

	/** The other models of this level, in the order they were added. */
	public Vector getSiblings() {
		Vector siblings = new Vector();
		for (ParaGroupModel m = siblingModel; m != null; m = m.siblingModel)
			siblings.addElement(m);
		return siblings;
	}

	/**
	 * The model of this level for the branch: the one with the branch's name, or the one whose
	 * branch the named branch lies under; this model when none fits.
	 */
	public ParaGroupModel get(String branchName) {
		if (branchName == null)
			return this;
		for (ParaGroupModel m = this; m != null; m = m.siblingModel) {
			String name = m.branchName;
			// A prefix must end at a dot: branch "a" fits "a.b" but not "ab". The first model that
			// fits wins.
			if (name != null && (name.equals(branchName) || branchName.startsWith(name + ".")))
				return m;
		}
		return this;
	}

	/** True when the data branch of the index is read on a level below this model. */
	public boolean isChildBranch(int branchIdx) {
		GroupModel child = childModel;
		if (child == null)
			return false;
		GroupModel stop = nextToMeSkippingChildren();
		// This walks the models below in visiting order and stops at the first model past this
		// model's subtree.
		for (GroupModel m = child; m != null && m != stop; m = m.nextToMe()) {
			if (m instanceof ParaGroupModel && ((ParaGroupModel) m).branchIndex == branchIdx)
				return true;
		}
		return false;
	}

	/** The model visited after all the models below this one. */
	private GroupModel nextToMeSkippingChildren() {
		// It climbs the levels until one has a next model. The result is null when this model and
		// every model above it is the last of its level.
		for (GroupModel m = this; m != null; m = m.prevGroupModel()) {
			GroupModel sibling = m.nextSibling();
			if (sibling != null)
				return sibling;
		}
		return null;
	}

	/** A copy of this model, of the models after it on its level and of the models below them. */
	public GroupModel dup() {
		ParaGroupModel copy = (ParaGroupModel) super.dup();
		if (siblingModel != null)
			copy.siblingModel = (ParaGroupModel) siblingModel.dup();
		return copy;
	}
}

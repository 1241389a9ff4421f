package jet.dataengine.groupengine;

import jet.dataengine.api.DSException;
import jet.connect.DbColDesc;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;

/**
 * The leaf level of a branch of a parallel group tree: as LeafGroupModel, reading the buffer of
 * its branch.
 */
public class ParaLeafGroupModel extends ParaGroupModel {
	private LeafGroupList list;
	private ParaGroupModel sortGroupInLeaf;
	private JRecord outerRecord;
	private JRecord innerRecord;

	public ParaLeafGroupModel(DbColDesc groupByColDesc, DbColDesc sortColDesc, ParaGroupModel preModel, int index,
			int topN, int orderBeforeGrouping, int reOrder, String otherName, int bottomN) {
		super(groupByColDesc, sortColDesc, preModel, index, topN, orderBeforeGrouping, reOrder, otherName, bottomN);
	}

	/** A level with no bottom N. */
	public ParaLeafGroupModel(DbColDesc groupByColDesc, DbColDesc sortColDesc, ParaGroupModel preModel, int index, int topN,
			int orderBeforeGrouping, int reOrder, String otherName) {
		this(groupByColDesc, sortColDesc, preModel, index, topN, orderBeforeGrouping, reOrder, otherName, -1);
	}

	public LeafGroupList getList() {
		if (list == null)
			new LeafGroupList(this);
		return list;
	}

	void setList(LeafGroupList list) {
		this.list = list;
	}

	public JRecord getTempRecordForOuter() {
		if (outerRecord == null)
			outerRecord = newRecord();
		return outerRecord;
	}

	public JRecord getTempRecordForInner() {
		if (innerRecord == null)
			innerRecord = newRecord();
		return innerRecord;
	}

	private JRecord newRecord() {
		JDbBufferCursor cursor = getCursor();
		try {
			return cursor == null ? null : cursor.createRecord();
		} catch (DSException e) {
			return null;
		}
	}

	public void setSortGroupInLeaf(ParaGroupModel model) {
		this.sortGroupInLeaf = model;
	}

	public ParaGroupModel getSortGroupInLeaf() {
		return sortGroupInLeaf;
	}

	public void prepare(boolean isRoot) {
		super.prepare(isRoot);
		outerRecord = null;
		innerRecord = null;
		if (list != null)
			list.clear();
	}

	/**
	 * Takes this leaf out of the tree of the given root: out of its level's models, or its level
	 * out of the tree when it is the level's only model. Returns the new root when the root was
	 * this model, else null.
	 */
	public GroupModel removeSelf(ParaGroupModel root) {
		GroupModel prev = prevGroupModel();
		// The level's first model is the root when there is no level above, else the child of the
		// level above.
		ParaGroupModel first = prev == null ? root : (ParaGroupModel) prev.childModel;
		if (first == this) {
			if (prev != null)
				prev.childModel = siblingModel;
			if (siblingModel != null)
				siblingModel.setPrevGroupModel(prev);
			// Only removal at the root returns a root, which is null when the root had no sibling.
			return prev == null ? siblingModel : null;
		}
		for (ParaGroupModel m = first; m != null; m = m.siblingModel) {
			if (m.siblingModel == this) {
				// A later model is unlinked from the chain, and the level above keeps its first
				// model.
				m.siblingModel = siblingModel;
				break;
			}
		}
		return null;
	}

	GroupModel copyLevel() {
		ParaLeafGroupModel copy = (ParaLeafGroupModel) super.copyLevel();
		// The copy makes its own list and records when first asked.
		copy.list = null;
		copy.outerRecord = null;
		copy.innerRecord = null;
		return copy;
	}
}

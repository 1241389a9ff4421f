package jet.dataengine.groupengine;

import jet.dataengine.api.DSException;
import jet.connect.DbColDesc;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;

/**
 * The leaf level of a group tree: its groups hold records. It keeps the list of its leaf groups
 * and records to read the buffer with, one for callers outside the engine and one for the
 * engine's own readers.
 */
public class LeafGroupModel extends GroupModel {
	private LeafGroupList list;
	private GroupModel sortGroupInLeaf;
	private JRecord outerRecord;
	private JRecord innerRecord;

	public LeafGroupModel(DbColDesc groupByColDesc, DbColDesc sortColDesc, GroupModel preModel, int index, int topN,
			int orderBeforeGrouping, int reOrder, String otherName, int bottomN) {
		super(groupByColDesc, sortColDesc, preModel, index, topN, orderBeforeGrouping, reOrder, otherName, bottomN);
	}

	/** A level with no bottom N. */
	public LeafGroupModel(DbColDesc groupByColDesc, DbColDesc sortColDesc, GroupModel preModel, int index, int topN,
			int orderBeforeGrouping, int reOrder, String otherName) {
		this(groupByColDesc, sortColDesc, preModel, index, topN, orderBeforeGrouping, reOrder, otherName, -1);
	}

	/** The list of the level's leaf groups, made when first asked for. */
	public LeafGroupList getList() {
		if (list == null)
			new LeafGroupList(this);
		return list;
	}

	void setList(LeafGroupList list) {
		this.list = list;
	}

	/** A record of the buffer for callers outside the engine; null before the engine has one. */
	public JRecord getTempRecordForOuter() {
		if (outerRecord == null)
			outerRecord = newRecord();
		return outerRecord;
	}

	/** A record of the buffer for the engine's own readers. */
	public JRecord getTempRecordForInner() {
		if (innerRecord == null)
			innerRecord = newRecord();
		return innerRecord;
	}

	private JRecord newRecord() {
		JDbBufferCursor cursor = getCursor();
		try {
			// A missing cursor, or one that fails to make a record, gives null rather than an
			// exception.
			return cursor == null ? null : cursor.createRecord();
		} catch (DSException e) {
			return null;
		}
	}

	/** The model of the sort of the records inside the leaf groups, one level a sort column. */
	public void setSortGroupInLeaf(GroupModel model) {
		this.sortGroupInLeaf = model;
	}

	public GroupModel getSortGroupInLeaf() {
		return sortGroupInLeaf;
	}

	/** Also drops the records of the last buffer and the leaf groups of the last run. */
	public void prepare(boolean isRoot) {
		super.prepare(isRoot);
		outerRecord = null;
		innerRecord = null;
		if (list != null)
			list.clear();
	}

	GroupModel copyLevel() {
		LeafGroupModel copy = (LeafGroupModel) super.copyLevel();
		// The copy makes its own list and records when first asked. Sharing them would mix the
		// groups of both levels.
		copy.list = null;
		copy.outerRecord = null;
		copy.innerRecord = null;
		return copy;
	}
}

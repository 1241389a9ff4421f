package jet.dataengine.groupengine;

import java.util.ArrayList;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.formula.AggDesc;

/**
 * The settings of one level of a group tree: the column its groups break on (preprocess), the
 * column and order the groups are sorted by afterwards (reprocess, reOrder), top or bottom N,
 * the special function and the group filters. The levels form a chain from the report level
 * (no group-by column) down to the leaf level; a parallel level also has sibling levels, one per
 * branch.
 */
public class GroupModel implements Cloneable {
	/** The index of the level's model, counted over all models of the tree. */
	public int modelIndex;
	/** The key of the special function of the level, null when it has none. */
	public String specFuncName;
	/** The first model of the level below, null for a leaf level. */
	public GroupModel childModel;
	/**
	 * Set by prepare: the number of the level's columns (its own database fields, or else the
	 * columns of its record model) and how many of them the records of the buffer have. A level
	 * with none of either has no record to group.
	 */
	public int existCount;
	public int backCount;
	/**
	 * Set by prepare for a level with database fields of its own: a record standing for a group
	 * of the level that has no detail record, so the engine makes records for such groups.
	 */
	public JRecord emptyRecord;
	/** The engine that groups the records of the tree, set on every model of it. */
	DataBuffer dataBuffer;

	private GroupModel prevModel;
	private DbColDesc preprocess;
	private DbColDesc reprocess;
	private int orderBeforeGrouping;
	private int reOrder;
	private int topN;
	private int bottomN;
	private String otherName;
	private int skip;
	private DbColDesc specFunc;
	private DbColDesc specGroupName;
	private String qualifiedName;
	private RecordModelInfo recordModelInfo;
	private Vector groupFilter;
	private Vector gfLogic;
	private NormalGroupBreaker breaker;
	private boolean specifiedOrder;
	private boolean keepSpecOther;
	private int id;
	private String keyName;
	private Object modelCreater;
	private boolean dataChanged;
	private DbColDesc[] dbFields;

	/**
	 * @param groupByColDesc the column the groups break on, null for the report level
	 * @param sortColDesc the column the groups are sorted by after grouping, null for none
	 * @param preModel the model of the level above; the first model made under it becomes its
	 *            child
	 * @param index the model index
	 * @param topN the number of first groups kept, -1 for all
	 * @param orderBeforeGrouping the order of the groups by their values (GroupConstant)
	 * @param reOrder the order of the groups by the sort column
	 * @param otherName the name of the group that gathers the groups top or bottom N leaves out,
	 *            null to drop them
	 * @param bottomN the number of last groups kept, -1 for all
	 */
	public GroupModel(DbColDesc groupByColDesc, DbColDesc sortColDesc, GroupModel preModel, int index, int topN,
			int orderBeforeGrouping, int reOrder, String otherName, int bottomN) {
		this.preprocess = groupByColDesc;
		this.reprocess = sortColDesc;
		this.prevModel = preModel;
		this.modelIndex = index;
		this.topN = topN;
		this.orderBeforeGrouping = orderBeforeGrouping;
		this.reOrder = reOrder;
		this.otherName = otherName;
		this.bottomN = bottomN;
		// Only the first model made under a level becomes its child; models made under it later
		// keep their link up, but the level above does not point to them.
		if (preModel != null && preModel.childModel == null)
			preModel.childModel = this;
	}

	/** A level with no bottom N. */
	public GroupModel(DbColDesc groupByColDesc, DbColDesc sortColDesc, GroupModel preModel, int index, int topN,
			int orderBeforeGrouping, int reOrder, String otherName) {
		this(groupByColDesc, sortColDesc, preModel, index, topN, orderBeforeGrouping, reOrder, otherName, -1);
	}

	public static int getOrderForString(String order) {
		return GroupConstant.getOrderForString(order);
	}

	public static String getStringForOrder(int order) {
		return GroupConstant.getStringForOrder(order);
	}

	/** 4 for a level of a plain tree, 5 for a level of a parallel one. */
	public int getType() {
		return 4;
	}

	public int getGroupIndex() {
		return modelIndex;
	}

	public void setGroupIndex(int index) {
		this.modelIndex = index;
	}

	/** The depth of the level: 0 for the report level. */
	public int getGroupLevel() {
		int level = 0;
		for (GroupModel m = prevModel; m != null; m = m.prevModel)
			level++;
		return level;
	}

	public GroupModel prevGroupModel() {
		return prevModel;
	}

	/** Hangs this model under the given one; it becomes the child of a model that has none. */
	public void setPrevGroupModel(GroupModel model) {
		this.prevModel = model;
		if (model != null && model.childModel == null)
			model.childModel = this;
	}

	public GroupModel nextGroupModel() {
		return childModel;
	}

	/**
	 * The model after this one when every model of the tree is visited once, each level before
	 * the levels below it: the child, or else the next sibling of this model or of the nearest
	 * level above that has one.
	 */
	public GroupModel nextToMe() {
		if (childModel != null)
			return childModel;
		// A plain level has no sibling, so this climbs to the nearest level above whose branch has
		// a next model, and ends at null past the last one.
		for (GroupModel m = this; m != null; m = m.prevModel) {
			GroupModel sibling = m.nextSibling();
			if (sibling != null)
				return sibling;
		}
		return null;
	}

	/** The next model on the same level, for the branches of a parallel level. */
	GroupModel nextSibling() {
		// Null here: a level of a plain tree is the only model at its depth.
		return null;
	}

	/** The leaf level below this one (this one when it is a leaf). */
	public GroupModel getLeaf() {
		GroupModel m = this;
		while (m.childModel != null)
			m = m.childModel;
		return m;
	}

	/** The leaf reached last when every model is visited. */
	public GroupModel getLastLeaf() {
		GroupModel last = this;
		// nextToMe goes past this level's own subtree into the later branches of the levels above,
		// so the last leaf may lie outside it.
		for (GroupModel m = this; m != null; m = m.nextToMe()) {
			if (m.childModel == null)
				last = m;
		}
		return last;
	}

	/** Every leaf model from this one on, in the order the models are visited. */
	public ArrayList getAllLeafModel() {
		ArrayList leaves = new ArrayList();
		for (GroupModel m = this; m != null; m = m.nextToMe()) {
			if (m.childModel == null)
				leaves.add(m);
		}
		return leaves;
	}

	/** The name of the group-by column, null for the report level. */
	public String getGroupByName() {
		return preprocess == null ? null : preprocess.getColName();
	}

	/** The group-by names from the top level down to this one, joined by AggDesc.delim. */
	public String getFullGroupByName() {
		String own = getGroupByName();
		// The report level has no name and adds nothing. With levels Region and City, City gives
		// "Region" + AggDesc.delim + "City".
		String upper = prevModel == null ? "" : prevModel.getFullGroupByName();
		if (own == null)
			return upper;
		return upper.length() == 0 ? own : upper + AggDesc.delim + own;
	}

	/**
	 * The model of the tree whose group-by column has the name (ignoring case), searched from the
	 * top of the tree; this model when none has it.
	 */
	public GroupModel jumpGMByParam(String groupByName) {
		GroupModel top = this;
		while (top.prevModel != null)
			top = top.prevModel;
		// A null name never matches, and a miss returns this model rather than null.
		for (GroupModel m = top; m != null; m = m.nextToMe()) {
			String name = m.getGroupByName();
			if (name != null && name.equalsIgnoreCase(groupByName))
				return m;
		}
		return this;
	}

	public DbColDesc getPreprocess() {
		return preprocess;
	}

	public void setPreprocess(DbColDesc preprocess) {
		this.preprocess = preprocess;
	}

	public DbColDesc getReprocess() {
		return reprocess;
	}

	public void setReprocess(DbColDesc reprocess) {
		this.reprocess = reprocess;
	}

	public int getOrderBeforeGrouping() {
		return orderBeforeGrouping;
	}

	public int getReOrder() {
		return reOrder;
	}

	public void setReOrder(int reOrder) {
		this.reOrder = reOrder;
	}

	public int getTopN() {
		return topN;
	}

	public void setTopN(int topN) {
		this.topN = topN;
	}

	public int getBottomN() {
		return bottomN;
	}

	public void setBottomN(int bottomN) {
		this.bottomN = bottomN;
	}

	public String getOtherName() {
		return otherName;
	}

	public void setOtherName(String otherName) {
		this.otherName = otherName;
	}

	/** The number of first groups skipped. */
	public int getSkip() {
		return skip;
	}

	public void setSkip(int skip) {
		this.skip = skip;
	}

	public DbColDesc getSpecFunc() {
		return specFunc;
	}

	public void setSpecFunc(DbColDesc specFunc) {
		this.specFunc = specFunc;
	}

	public DbColDesc getSpecGroupName() {
		return specGroupName;
	}

	public void setSpecGroupName(DbColDesc specGroupName) {
		this.specGroupName = specGroupName;
	}

	/** The business view name of the group-by column. */
	public String getQualifiedName() {
		return qualifiedName;
	}

	public void setQualifiedName(String qualifiedName) {
		this.qualifiedName = qualifiedName;
	}

	public RecordModelInfo getRecordModelInfo() {
		return recordModelInfo;
	}

	public void setRecordModelInfo(RecordModelInfo recordModelInfo) {
		this.recordModelInfo = recordModelInfo;
	}

	/** The group filters of the level and the logic (and, or) that joins each to the next. */
	public void setGroupFilter(Vector filters, Vector logic) {
		this.groupFilter = filters;
		this.gfLogic = logic;
	}

	public Vector getGroupfilter() {
		return groupFilter;
	}

	public Vector getGFLogic() {
		return gfLogic;
	}

	/** Groups break on each new value of the group-by column. */
	public void setBreaker(NormalGroupBreaker breaker) {
		this.breaker = breaker;
		this.specifiedOrder = false;
	}

	/**
	 * Groups are the named ranges of the breaker, in the order they are named; values in no range
	 * go to an "others" group when keepOthers is set, else they are left out.
	 */
	public void setSpecifiedOrder(RangGroupBreaker breaker, boolean keepOthers) {
		this.breaker = breaker;
		this.specifiedOrder = true;
		this.keepSpecOther = keepOthers;
	}

	public NormalGroupBreaker getBreaker() {
		return breaker;
	}

	public boolean isSpecifiedOrder() {
		return specifiedOrder;
	}

	public boolean isKeepSpecOther() {
		return keepSpecOther;
	}

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	/** The instance name of the report object the level was made for. */
	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	/** The report object (group panel, table ...) the level was made for. */
	public Object getModelCreater() {
		return modelCreater;
	}

	public void setModelCreater(Object modelCreater) {
		this.modelCreater = modelCreater;
	}

	/** Set when the groups were sorted again after grouping, so they differ from the buffer's order. */
	public boolean isDataChanged() {
		return dataChanged;
	}

	public void setDataChanged(boolean dataChanged) {
		this.dataChanged = dataChanged;
	}

	/**
	 * A copy of this model and of the models below it, linked as these are; the copy hangs under
	 * no model and has no engine.
	 */
	public GroupModel dup() {
		GroupModel copy = copyLevel();
		// The copy drops its link up, so it is the top of its own tree.
		copy.prevModel = null;
		if (childModel != null) {
			copy.childModel = childModel.dup();
			// clone keeps prevModel pointing into the original tree, so each copied model under
			// the copy is pointed back at the copy.
			for (GroupModel m = copy.childModel; m != null; m = m.nextSibling())
				m.prevModel = copy;
		}
		return copy;
	}

	/** A copy of this model alone. */
	GroupModel copyLevel() {
		try {
			// Object.clone is shallow: dbFields, the filter vectors, the breaker and the column
			// descriptors stay shared with the original.
			GroupModel copy = (GroupModel) clone();
			// Cleared so the copy shares neither the original's children, its engine nor its empty
			// record.
			copy.childModel = null;
			copy.dataBuffer = null;
			copy.emptyRecord = null;
			return copy;
		} catch (CloneNotSupportedException e) {
			// Object.clone throws this only for a class that is not Cloneable, and GroupModel is.
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * The level's own database fields: count fields of the list from start on, as columns of the
	 * record model.
	 */
	public void setDBFieldValues(DbColDesc[] fields, int start, int count, RecordModelInfo info) {
		// For example, start 2 and count 3 take fields 2, 3 and 4. The range must lie inside the
		// list, or arraycopy throws.
		DbColDesc[] own = new DbColDesc[count];
		System.arraycopy(fields, start, own, 0, count);
		this.dbFields = own;
		// A record model info already set is kept; the one given only fills an unset one.
		if (info != null && recordModelInfo == null)
			this.recordModelInfo = info;
	}

	public DbColDesc[] getDBFields() {
		return dbFields;
	}

	/**
	 * The database fields of the levels from this one down that are marked group level: their
	 * values come from the groups, so reading them needs the whole tree. Null when there is none.
	 */
	public Vector getGroupLevelValues() {
		Vector fields = new Vector();
		for (GroupModel m = this; m != null; m = m.nextToMe()) {
			// Levels without database fields of their own add nothing.
			for (int i = 0; m.dbFields != null && i < m.dbFields.length; i++) {
				if (m.dbFields[i].isGroupLevel())
					fields.addElement(m.dbFields[i]);
			}
		}
		// Null rather than an empty vector when no field is marked.
		return fields.size() == 0 ? null : fields;
	}

	/** Gives the engine to this model and every model of the tree below it. */
	public void setDataBuffer(DataBuffer buffer) {
		// nextToMe also reaches the later branches of the levels above, and those models get the
		// buffer too.
		for (GroupModel m = this; m != null; m = m.nextToMe())
			m.dataBuffer = buffer;
	}

	public DataBuffer getDataBuffer() {
		return dataBuffer;
	}

	/**
	 * Readies the level for a run of the engine: counts its columns and those the buffer has, and
	 * for a level with database fields of its own makes the record standing for its empty groups.
	 * The root of the tree reads a parallel buffer when isRoot is set.
	 */
	public void prepare(boolean isRoot) {
		// The branch index is resolved first so that getCursor below picks the branch's buffer.
		if (this instanceof ParaGroupModel && ((ParaGroupModel) this).getBranchName() != null && dataBuffer != null
				&& dataBuffer.parallelBuffer != null)
			((ParaGroupModel) this).branchIndex = dataBuffer.parallelBuffer
					.getIndexByName(((ParaGroupModel) this).getBranchName());
		JDbBufferCursor cursor = getCursor();
		JRecordModel bufferModel = cursor == null ? null : cursor.getRecordModel();
		// The columns come from the level's own fields, else its record model info, else the
		// buffer's record model, else there are none and both counts are 0.
		DbColDesc[] columns = dbFields;
		if (columns == null)
			columns = recordModelInfo != null ? recordModelInfo.getColDescs()
					: (bufferModel != null ? bufferModel.getColDescs() : new DbColDesc[0]);
		existCount = columns.length;
		backCount = 0;
		for (int i = 0; i < columns.length; i++) {
			// Without a buffer record model, every column counts as present.
			if (bufferModel == null || bufferModel.indexOfCell(columns[i].getColName()) >= 0)
				backCount++;
		}
		// Reset so a level that no longer has fields or a cursor drops the record of an earlier
		// run.
		emptyRecord = null;
		if (dbFields != null && cursor != null) {
			try {
				emptyRecord = cursor.createRecord();
			} catch (DSException e) {
				// A failed createRecord leaves the level without an empty record rather than
				// failing prepare.
				emptyRecord = null;
			}
		}
	}

	/**
	 * The cursor over the records of the level in the engine's buffer: the branch's buffer of a
	 * parallel one. Null before the engine has a buffer.
	 */
	JDbBufferCursor getCursor() {
		if (dataBuffer == null)
			return null;
		if (dataBuffer.parallelBuffer != null) {
			JDbBufferCursor[] buffers;
			try {
				buffers = dataBuffer.parallelBuffer.getBuffers();
			} catch (DSException e) {
				// A failure reading the parallel buffers is treated like having no buffer yet.
				return null;
			}
			int index = this instanceof ParaGroupModel ? ((ParaGroupModel) this).branchIndex : 0;
			// An index outside the buffers, such as -1 before prepare resolved the branch, falls
			// back to the first buffer.
			return buffers[index < 0 || index >= buffers.length ? 0 : index];
		}
		return dataBuffer.bufferCursor;
	}

	/**
	 * Readies the level's state for a new run after prepare: the groups the run makes are in the
	 * order grouping gives them, not sorted again yet.
	 */
	public void updateState() {
		dataChanged = false;
	}

	/**
	 * True when the groups of the level come in the order the records do: the level groups on a
	 * column the source is sorted on and sorts, filters and cuts nothing afterwards.
	 */
	private boolean isInBufferOrder() {
		// The report level has a single group, so it is always in record order.
		if (preprocess == null)
			return true;
		// Any later sort, top or bottom N, skip, range breaker, special function, filter, or an
		// ORIGINAL order makes this false.
		return reprocess == null && topN < 0 && bottomN < 0 && skip <= 0 && !specifiedOrder && specFunc == null
				&& orderBeforeGrouping != GroupConstant.ORIGINAL && (groupFilter == null || groupFilter.size() == 0);
	}

	/** True when every level of the tree from this one down gets its groups in record order. */
	public boolean isAllSortByServer() {
		for (GroupModel m = this; m != null; m = m.nextToMe()) {
			if (!m.isInBufferOrder())
				return false;
		}
		return true;
	}

	/**
	 * True when the leaf groups of the tree hold their records in the order of the buffer: every
	 * level gets its groups in record order and none was sorted again.
	 */
	public boolean isSameToBuffer() {
		// Every level must also be unchanged since updateState; createSortGroupInLeaf sets the
		// leaf changed.
		if (!isAllSortByServer())
			return false;
		for (GroupModel m = this; m != null; m = m.nextToMe()) {
			if (m.dataChanged)
				return false;
		}
		return true;
	}

	/** A group of this level: a group of records for a leaf level, else a group of groups. */
	public GroupImpl createGroupImpl(GroupImpl parent, DbValue value, boolean root) {
		// Whether the group is a leaf follows whether the model has a child when the group is
		// made.
		GroupImpl group = childModel == null ? (GroupImpl) new LeafGroup(this, parent, value)
				: (GroupImpl) new MidGroup(this, parent, value);
		if (root)
			group.branchIndex = this instanceof ParaGroupModel ? ((ParaGroupModel) this).branchIndex : -1;
		return group;
	}

	public GroupImpl createGroup(GroupImpl parent, DbValue value) {
		// A group with no parent is the root.
		return createGroupImpl(parent, value, parent == null);
	}

	/** A group of this level over the records of a cursor of the given model. */
	public GroupImpl createCursorGroup(GroupImpl parent, DbValue value, boolean root, JRecordModel model) {
		return createGroupImpl(parent, value, root);
	}

	/**
	 * Makes the detail sort of the leaf level below: one level a sort column, each in its order
	 * (GroupConstant).
	 */
	public void createSortGroupInLeaf(DbColDesc[] columns, int[] orders) {
		GroupModel leaf = getLeaf();
		boolean para = leaf instanceof ParaLeafGroupModel;
		GroupModel sort = null;
		for (int i = 0; i < columns.length; i++) {
			// When orders is shorter than columns, the remaining columns sort ascending. The same
			// order is used both before and after grouping.
			int order = i < orders.length ? orders[i] : GroupConstant.ASCENDING;
			// Each model is made under the previous one. Columns A, B give A at the top with B as
			// its child.
			sort = para ? new ParaGroupModel(columns[i], null, (ParaGroupModel) sort, i, -1, order, order, null, -1)
					: new GroupModel(columns[i], null, sort, i, -1, order, order, null, -1);
		}
		if (sort != null)
			sort = sort.getTop();
		if (para)
			((ParaLeafGroupModel) leaf).setSortGroupInLeaf((ParaGroupModel) sort);
		else if (leaf instanceof LeafGroupModel)
			((LeafGroupModel) leaf).setSortGroupInLeaf(sort);
		// Set even when no column is given, so isSameToBuffer reports false afterwards.
		leaf.setDataChanged(true);
	}

	/** The first model of the tree. */
	GroupModel getTop() {
		GroupModel top = this;
		while (top.prevModel != null)
			top = top.prevModel;
		return top;
	}
}

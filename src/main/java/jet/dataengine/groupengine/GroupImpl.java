package jet.dataengine.groupengine;

import java.io.PrintWriter;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.connect.DbInteger;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JParallelDbBuffer;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.util.IntVector;
import jet.dataengine8.dbbuffer.DbBufferDataRefImpl;
import jet.formula.JetRptFormula;

/**
 * A group of the tree the engine builds (DataBuffer): a group of groups (MidGroup) or of records
 * (LeafGroup). The engine thread fills the tree through grouping and ends it with breaking; other
 * threads read it meanwhile and wait for groups and records not there yet. A group of a parallel
 * tree keeps the groups of the other branches at its place as its siblings.
 */
public abstract class GroupImpl implements Group {
	/** The data branch of the group, -1 for a tree that is not parallel. */
	public int branchIndex = -1;
	/** The group this one is a sibling of, for a group of another branch. */
	public GroupImpl mainGroup;

	protected GroupModel model;
	protected GroupImpl parent;
	protected DbValue value;
	protected DbValue name;
	/**
	 * Unavailable groups stay in the tree. allRecords, availOf and the avail lookups skip them;
	 * allOriRecords does not.
	 */
	protected boolean avail = true;
	/**
	 * Volatile so reading threads see the engine thread's writes without the lock; waitBroken
	 * still rechecks them while holding the monitor.
	 */
	protected volatile boolean broken;
	/**
	 * Set by stopGrouping. waitBroken returns on it even when the group is not complete.
	 */
	protected volatile boolean stopped;
	/** The place of the group's range for a level of named ranges, -1 for the "others" group. */
	protected int rank = -1;
	/** The values of the level's own database fields, taken from the group's first record. */
	protected DbValue[] dbValues;
	/** The groups of the other branches at this place, for a group made by the engine. */
	protected Vector siblings = new Vector();
	/** The reading position of fetchGroup and fetchRecord. */
	protected int cursor;

	/**
	 * Package-private, so only code in this package can create groups.
	 */
	GroupImpl(GroupModel model, GroupImpl parent, DbValue value) {
		this.model = model;
		this.parent = parent;
		this.value = value;
	}

	public GroupModel getGroupModel() {
		return model;
	}

	public String getGroupByName() {
		return model.getGroupByName();
	}

	/** The name the group shows: the name of its range or special group, else its value. */
	public DbValue getGroupName() {
		return name != null ? name : value;
	}

	public DbValue getGroupValue() {
		return value;
	}

	public DbValue getGroupLevelValue(String groupByName) {
		// Walks up from this group. The nearest level with the name wins, case ignored, and null
		// is returned when none matches.
		for (GroupImpl g = this; g != null; g = g.parent) {
			String n = g.getGroupByName();
			if (n != null && n.equalsIgnoreCase(groupByName))
				return g.value;
		}
		return null;
	}

	/** The group numbers from the first level below the root down to this group, joined by '_'. */
	public String getGroupPath(boolean withValues) {
		// The root adds nothing. Subgroup 3 of the root's subgroup 1 gives "1_3", or "1:A_3:B"
		// with withValues when the group names are A and B.
		if (parent == null)
			return "";
		String upper = parent.getGroupPath(withValues);
		String own = String.valueOf(groupNumber());
		if (withValues)
			own = own + ':' + getGroupName();
		return upper.length() == 0 ? own : upper + '_' + own;
	}

	public Group getParent() {
		return parent;
	}

	/**
	 * The groups of the other branches at this place: those the engine hung on this group, else
	 * the groups of the other branches under the same parent.
	 */
	public Vector getSiblings() {
		Vector result = new Vector();
		// The copy is taken under the lock, so the engine thread can add siblings while this
		// method reads them.
		synchronized (siblings) {
			result.addAll(siblings);
		}
		// Used only when no sibling was hung here. The parent's branch groups then stand in,
		// leaving this group out.
		if (result.size() == 0 && parent instanceof MidGroup) {
			Vector others = ((MidGroup) parent).getBranchGroups();
			for (int i = 0; i < others.size(); i++) {
				if (others.elementAt(i) != this)
					result.addElement(others.elementAt(i));
			}
		}
		return result;
	}

	public Vector getAvailSiblings() {
		return availOf(getSiblings());
	}

	/**
	 * Keeps the order of the groups, dropping those whose isAvail is false.
	 */
	static Vector availOf(Vector groups) {
		Vector result = new Vector();
		for (int i = 0; i < groups.size(); i++) {
			if (((Group) groups.elementAt(i)).isAvail())
				result.addElement(groups.elementAt(i));
		}
		return result;
	}

	/** This group, or its sibling of the branch; null when there is none. */
	public Group get(int branchIdx) {
		// Checked first, so a group answers for its own branch even when it has no siblings.
		if (branchIndex == branchIdx)
			return this;
		Vector all = getSiblings();
		for (int i = 0; i < all.size(); i++) {
			Group g = (Group) all.elementAt(i);
			if (g.getBranchIdx() == branchIdx)
				return g;
		}
		return null;
	}

	public int getBranchIdx() {
		return branchIndex;
	}

	/** The branch of this group and those of its siblings. */
	public Vector getBranchIdxes() {
		// This group's branch comes first. contains compares the Integers by equals, so a branch
		// shared by several siblings is listed once.
		Vector result = new Vector();
		result.addElement(new Integer(branchIndex));
		Vector all = getSiblings();
		for (int i = 0; i < all.size(); i++) {
			Integer b = new Integer(((Group) all.elementAt(i)).getBranchIdx());
			if (!result.contains(b))
				result.addElement(b);
		}
		return result;
	}

	/** The group's sibling of the branch, hung on it by the engine; null when there is none. */
	public GroupImpl getSibling(int branchIdx) {
		// Unlike get, this looks only at siblings hung by addSibling, never at the parent's branch
		// groups.
		synchronized (siblings) {
			for (int i = 0; i < siblings.size(); i++) {
				GroupImpl g = (GroupImpl) siblings.elementAt(i);
				if (g.branchIndex == branchIdx)
					return g;
			}
		}
		return null;
	}

	public void addSibling(int branchIdx, GroupImpl group) {
		// The added group's branch is overwritten with branchIdx before it is hung here.
		group.branchIndex = branchIdx;
		synchronized (siblings) {
			siblings.addElement(group);
		}
	}

	/**
	 * The group of the model this one's model stands beside (a detail panel's branch), at the same
	 * place; null when the model has none.
	 */
	public GroupImpl getBrother() {
		if (!(model instanceof ParaGroupModel) || ((ParaGroupModel) model).getBrother() == null)
			return null;
		GroupModel brother = ((ParaGroupModel) model).getBrother();
		// getSiblings returns a new Vector, so adding the parent's subgroups to it leaves this
		// group's siblings unchanged.
		Vector all = getSiblings();
		if (parent != null)
			all.addAll(parent.getSubgroups());
		for (int i = 0; i < all.size(); i++) {
			GroupImpl g = (GroupImpl) all.elementAt(i);
			// Matched by model identity and equal value. Two null values match; a null and a
			// non-null value never do.
			if (g.model == brother && (value == null ? g.value == null : g.value != null && value.compareTo(g.value) == 0))
				return g;
		}
		return null;
	}

	public int groupNumber() {
		// 0 for the root, and -1 when the parent does not list this group.
		return parent == null ? 0 : parent.getSubgroups().indexOf(this);
	}

	public int availGroupNumber() {
		// Counted among the available subgroups only, so it can differ from groupNumber.
		return parent == null ? 0 : parent.getAvailSubgroups().indexOf(this);
	}

	/** The number of groups at this place: the subgroups of the parent. */
	public int totalGroupNumber() {
		// A root counts as the only group at its place, hence 1.
		return parent == null ? 1 : parent.getSubgroups().size();
	}

	public int sizeOfRecords(int branchIdx) {
		// 0 when the branch has no group at this place.
		Group g = get(branchIdx);
		return g == null ? 0 : g.sizeOfRecords();
	}

	public int sizeOfRecords() {
		// Counts available records only; allOriRecords also holds the others.
		return allRecords().length;
	}

	public int[] allRecords(int branchIdx) {
		Group g = get(branchIdx);
		return g == null ? new int[0] : g.allRecords();
	}

	/** The records of the available leaf groups below, in reading order. */
	public int[] allRecords() {
		IntVector records = new IntVector();
		collectRecords(records, true);
		return records.toArray();
	}

	/** The records of every leaf group below, available or not. */
	public int[] allOriRecords() {
		IntVector records = new IntVector();
		collectRecords(records, false);
		return records.toArray();
	}

	abstract void collectRecords(IntVector records, boolean availOnly);

	/** Takes the subgroups or records of a group of the same level into this one. */
	abstract void gather(GroupImpl group);

	public boolean isAvail() {
		return avail;
	}

	public void setAvail(boolean avail) {
		this.avail = avail;
	}

	public boolean isNoRecord() {
		// Reads the engine's state rather than this group's, and is false when the model has no
		// engine.
		return model.dataBuffer != null && model.dataBuffer.isNoRecord();
	}

	/** True once the group is complete: no group or record is added to it any more. */
	public boolean isBreak() {
		return broken;
	}

	public boolean hasGlobalF() {
		return false;
	}

	public JDbBufferCursor getDbBuffer() {
		return model.getCursor();
	}

	public JParallelDbBuffer getParaDbBuffer() {
		return model.dataBuffer == null ? null : model.dataBuffer.parallelBuffer;
	}

	/** peek of the group of the branch here; the end mark when the branch has none. */
	public Object peek(int index, int branchIdx) {
		Group g = get(branchIdx);
		// The end mark stands in when the branch has no group here, so callers stop as they would
		// at the end of its subgroups.
		return g == null ? DataBuffer.groupEnd : g.peek(index);
	}

	public Object peekOut(int index, int branchIdx) {
		Group g = get(branchIdx);
		return g == null ? DataBuffer.groupEnd : g.peekOut(index);
	}

	/** path[0] holds the branch of each level, path[1] the subgroup index; null past the end. */
	public Group peek(int[][] path) {
		Group g = this;
		// A path with no rows means no levels, so this group is returned. For example,
		// {{0,1},{2,0}} takes subgroup 2 of branch 0, then subgroup 0 of that group's branch 1.
		int levels = path.length == 0 ? 0 : path[0].length;
		for (int i = 0; i < levels && g != null; i++) {
			Group b = g.get(path[0][i]);
			Object o = b == null ? null : b.peek(path[1][i]);
			// Anything but a group, including the end mark, ends the walk with null.
			g = o instanceof Group && ((Group) o).getGroupType() != 2 ? (Group) o : null;
		}
		return g;
	}

	public JRecord peekFirstRecord(int branchIdx) {
		Group g = get(branchIdx);
		// Without a buffer no record can be created, so there is no first record.
		if (g == null || g.getDbBuffer() == null)
			return null;
		JRecord record;
		try {
			record = g.getDbBuffer().createRecord();
		} catch (DSException e) {
			// A record that cannot be created reads as no first record.
			return null;
		}
		if (!g.peekFirstRecord(record))
			return null;
		record.refresh();
		return record;
	}

	public boolean peekFirstRecord(JRecord record) {
		// Uses every record, available or not, unlike peekFirstAvailRecord.
		int[] records = allOriRecords();
		if (records.length == 0)
			return false;
		record.setPosition(records[0]);
		return true;
	}

	public boolean peekFirstAvailRecord(JRecord record) {
		int[] records = allRecords();
		if (records.length == 0)
			return false;
		record.setPosition(records[0]);
		return true;
	}

	public JRecord peekLastRecord(int branchIdx) {
		Group g = get(branchIdx);
		if (g == null || g.getDbBuffer() == null)
			return null;
		JRecord record;
		try {
			record = g.getDbBuffer().createRecord();
		} catch (DSException e) {
			return null;
		}
		if (!g.peekLastRecord(record))
			return null;
		record.refresh();
		return record;
	}

	public boolean peekLastRecord(JRecord record) {
		// The last of all records, available or not.
		int[] records = allOriRecords();
		if (records.length == 0)
			return false;
		record.setPosition(records[records.length - 1]);
		return true;
	}

	/** The record standing for the group of the branch when it has none: its first record else. */
	public JRecord peekFakeRecord(int branchIdx) {
		Group g = get(branchIdx);
		if (g == null)
			return null;
		JRecord empty = g.getGroupModel().emptyRecord;
		// sizeOfRecords counts available records only. Without an empty record on the model, the
		// first record is used, which may be null.
		if (empty != null && g.sizeOfRecords() == 0)
			return empty;
		return peekFirstRecord(branchIdx);
	}

	/** The sibling of the branch, once complete. */
	public Group fetchSibling(int branchIdx) {
		Group g = get(branchIdx);
		// Waits on the whole tree, not just this sibling, until it is complete or stopped.
		if (g != null)
			g.waitWholeReady();
		return g;
	}

	public void setCursor(int position) {
		cursor = position;
	}

	public int getCursor() {
		return cursor;
	}

	public void resetCursor() {
		cursor = 0;
	}

	/** Waits until the whole tree is complete or grouping stopped. */
	public void waitWholeReady() {
		GroupImpl root = this;
		// Climbs to the root. A root of another branch waits on its mainGroup instead.
		while (root.parent != null)
			root = root.parent;
		if (root.mainGroup != null)
			root = root.mainGroup;
		root.waitBroken();
	}

	/** Waits until this group is complete or grouping stopped. */
	void waitBroken() {
		synchronized (this) {
			// The loop rechecks both flags after every wake-up. The 200 ms timeout also rechecks
			// them when no notifyAll comes.
			while (!broken && !stopped) {
				try {
					wait(200);
				} catch (InterruptedException e) {
					// An interrupt ends the wait, and the caller goes on with the tree as it
					// stands.
					return;
				}
			}
		}
	}

	/** Wakes the readers waiting on this group. */
	synchronized void changed() {
		// notifyAll needs this group's monitor, which the synchronized method holds.
		notifyAll();
	}

	/**
	 * True when the record is not a record of data but marks the end of a group: its key cell
	 * (cell 0) holds a negative number. The engine gives every record it groups the place of its
	 * leaf group, which is never negative.
	 */
	public boolean isGroupEnd(Record record) {
		// Only a JRecord with at least one cell can mark a group end.
		if (!(record instanceof JRecord) || ((JRecord) record).columnCount() == 0)
			return false;
		DbValue key = ((JRecord) record).getCell(0);
		// A key of -1 marks a group end; a key of 0 or a null key is data.
		return key instanceof DbInteger && !key.isNull() && ((DbInteger) key).get() < 0;
	}

	/** Adds the record to the engine's buffer, then groups it. */
	public void grouping(JRecord record, boolean append) throws DSException {
		// -1 asks for the leaf of the tree. A null leaf means a level left the record out, so it
		// is neither added nor grouped.
		LeafGroup leaf = locate(record, -1, branchIndex);
		if (leaf == null)
			return;
		if (append) {
			// The key is set before the record goes into the buffer, so the buffer keeps the
			// leaf's place with it.
			setKey(record, leaf);
			// a buffer over the source keeps the source row the engine is on, not the new row
			if (model.dataBuffer.bufferData instanceof DbBufferDataRefImpl)
				((DbBufferDataRefImpl) model.dataBuffer.bufferData).addRecord(record,
						model.dataBuffer.currentPosition);
			else
				model.dataBuffer.bufferData.addRecord(record);
		}
		// The leaf holds the record's buffer position, not the record.
		leaf.addRecord(record.getPosition());
	}

	/** Groups a record already in the buffer. */
	public void grouping(JRecord record) throws DSException {
		LeafGroup leaf = locate(record, -1, branchIndex);
		if (leaf != null)
			leaf.addRecord(record.getPosition());
	}

	/** Groups a record of a parallel buffer into the leaf level of the model index. */
	public void grouping(JRecord record, int leafIndex) throws DSException {
		LeafGroup leaf = locate(record, leafIndex, branchIndex);
		if (leaf != null)
			leaf.addRecord(record.getPosition());
	}

	/** Groups a record of the branch into the leaf level of the model index. */
	public void grouping(JRecord record, int leafIndex, int branchIdx, String branchName) throws DSException {
		LeafGroup leaf = locate(record, leafIndex, branchIdx);
		if (leaf != null)
			leaf.addRecord(record.getPosition());
	}

	/** Sets the key cell of a record to the place of its leaf group, for the buffer to keep. */
	static void setKey(JRecord record, LeafGroup leaf) {
		DbValue key = record.getCell(0);
		// Keys of other types are left alone, and isGroupEnd reads only DbInteger keys.
		if (key instanceof DbInteger)
			((DbInteger) key).set(leaf.key);
	}

	/**
	 * The leaf group the record goes to, made with the groups above it when they are new; null
	 * when a level leaves the record out. leafIndex is the model index of the leaf level, -1 for
	 * the leaf of the tree.
	 */
	abstract LeafGroup locate(JRecord record, int leafIndex, int branchIdx) throws DSException;

	/** Keeps the values of the level's own database fields from the record. */
	void takeValues(JRecord record) {
		DbColDesc[] fields = model.getDBFields();
		if (fields == null)
			return;
		// A fresh array on each call, one slot per field. A field missing from the record gets
		// null.
		dbValues = new DbValue[fields.length];
		for (int i = 0; i < fields.length; i++) {
			int index = record.indexOfCell(fields[i].getColName());
			// Cloned so the kept value does not follow later changes to the record's cell.
			dbValues[i] = index < 0 ? null : (DbValue) record.getCell(index).clone();
		}
	}

	/**
	 * Puts the values of the level's own database fields into the cells of the record, and the
	 * summaries the engine queues for the level, computed over the records of the group.
	 */
	void putValues(JRecord record) {
		DbColDesc[] fields = model.getDBFields();
		// Nothing is put until takeValues has run. Null kept values leave their cells as they are.
		for (int i = 0; fields != null && dbValues != null && i < fields.length; i++) {
			int index = record.indexOfCell(fields[i].getColName());
			if (index >= 0 && dbValues[i] != null)
				record.getCell(index).set(dbValues[i]);
		}
		DataBuffer engine = model.dataBuffer;
		// Summaries need the engine, its formula queue and its Java formula. Without any of them
		// only the field values are put.
		if (engine == null || engine.formulaQueue == null || engine.javaFormula == null)
			return;
		Vector sums = engine.formulaQueue.getSumFmlQueue(1, model.getGroupIndex());
		// The one JavaFormula is shared, so its record and aggregate are set and each formula run
		// under its lock. This keeps another thread from setting its own in between.
		synchronized (engine.javaFormula) {
			for (int i = 0; i < sums.size(); i++) {
				engine.javaFormula.setRecord(record);
				engine.javaFormula.setAggObject(this);
				((JetRptFormula) sums.elementAt(i)).exec(engine.javaFormula);
			}
		}
	}

	/**
	 * Ends grouping: orders and cuts the groups of every level as their models say, marks every
	 * group complete and wakes the readers.
	 */
	public void breaking() {
		// This group is completed first, then each sibling breaks its own.
		finish();
		synchronized (siblings) {
			for (int i = 0; i < siblings.size(); i++)
				((GroupImpl) siblings.elementAt(i)).breaking();
		}
	}

	/** Completes this group and those below it. */
	void finish() {
		// The flag is set before waking, so woken readers see the group complete.
		broken = true;
		changed();
	}

	/** Stops grouping: readers waiting on the tree go on with what is there. */
	public void stopGrouping() {
		// The flag is set before the wake-up, so waiting readers leave. The stop then goes down
		// the subgroups and across the siblings.
		stopped = true;
		changed();
		Vector all = getSubgroups();
		for (int i = 0; i < all.size(); i++)
			((GroupImpl) all.elementAt(i)).stopGrouping();
		synchronized (siblings) {
			for (int i = 0; i < siblings.size(); i++)
				((GroupImpl) siblings.elementAt(i)).stopGrouping();
		}
	}

	/** The list of the leaf groups of the tree, in the order they were made. */
	public LeafGroupList getCurLGList() {
		// Only the two leaf model kinds keep a list; any other leaf gives null.
		GroupModel leaf = model.getLeaf();
		if (leaf instanceof LeafGroupModel)
			return ((LeafGroupModel) leaf).getList();
		if (leaf instanceof ParaLeafGroupModel)
			return ((ParaLeafGroupModel) leaf).getList();
		return null;
	}

	/**
	 * Sorts the subgroups by their values, ascending for order 0 and descending else; by their
	 * names instead of their values when byValue is not set.
	 */
	public void sortGroup(boolean byValue, int order) {
	}

	/** Empties the group for the next run of the engine, keeping the group itself. */
	public void clear() {
		// Siblings are dropped and the flags reset, so the group can be grouped and broken again.
		// Its model, parent and value stay.
		synchronized (siblings) {
			siblings.clear();
		}
		broken = false;
		stopped = false;
		cursor = 0;
	}

	public void clearMem() {
		clear();
		// Also drops the kept field values, which clear leaves in place.
		dbValues = null;
	}

	public void dump(PrintWriter writer) {
		dump(writer, 0);
		writer.flush();
	}

	void dump(PrintWriter writer, int level) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < level; i++)
			sb.append("  ");
		// Type 1 is a leaf, and only leaves list their record places.
		sb.append(getGroupType() == 1 ? "leaf " : "group ").append(getGroupByName()).append('=').append(getGroupName());
		if (!avail)
			sb.append(" (not avail)");
		if (getGroupType() == 1)
			sb.append(' ').append(getRecordIndexs());
		writer.println(sb.toString());
		Vector all = getSubgroups();
		// A MidGroup's branch groups print one level deeper with its subgroups; siblings print at
		// this group's own level.
		if (this instanceof MidGroup)
			all.addAll(((MidGroup) this).getBranchGroups());
		for (int i = 0; i < all.size(); i++)
			((GroupImpl) all.elementAt(i)).dump(writer, level + 1);
		synchronized (siblings) {
			for (int i = 0; i < siblings.size(); i++)
				((GroupImpl) siblings.elementAt(i)).dump(writer, level);
		}
	}

	public String toString() {
		return getGroupByName() + "=" + getGroupName();
	}
}

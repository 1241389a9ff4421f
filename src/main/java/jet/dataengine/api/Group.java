package jet.dataengine.api;

import java.util.Vector;

import jet.connect.DbValue;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JParallelDbBuffer;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.groupengine.GroupModel;
import jet.util.IntVector;

/**
 * A node of the group tree a grouped query builds: the records of one value of a group-by column,
 * split further into subgroups. Groups are filled while the query runs; waitWholeReady blocks
 * until the whole tree is built. "Avail" members skip the groups and records that filters
 * (group conditions, top N) have left out. Groups of a parallel (hierarchical) query keep one
 * branch per data branch, selected by branch index.
 */
public interface Group {
	GroupModel getGroupModel();

	/** The name of the group-by column. */
	String getGroupByName();

	/** The name the group shows: the name of its range or special group, else its value. */
	DbValue getGroupName();

	/** The group-by value the records of this group share. */
	DbValue getGroupValue();

	/** The group value of the named level on the path from the root to this group. */
	DbValue getGroupLevelValue(String groupByName);

	/** The indexes of the groups from the root down to this one, as text; with values when set. */
	String getGroupPath(boolean withValues);

	/** The kind of group: 0 a group of subgroups, 1 a leaf group of records, 2 the end mark (GroupEnd). */
	int getGroupType();

	Group getParent();

	/**
	 * This includes groups that filters have left out; getAvailSubgroups gives only the available
	 * ones.
	 */
	Vector getSubgroups();

	Vector getAvailSubgroups();

	Vector getSiblings();

	Vector getAvailSiblings();

	/** The branch of this group for the given data branch. */
	Group get(int branchIdx);

	int getBranchIdx();

	Vector getBranchIdxes();

	/** The index of this group among its siblings. */
	int groupNumber();

	int availGroupNumber();

	int totalGroupNumber();

	/** The number of subgroups (or records, for a leaf). */
	int size();

	int sizeOfRecords();

	/**
	 * Counts only the records of the given data branch of a parallel group.
	 */
	int sizeOfRecords(int branchIdx);

	/** The record numbers of all records of the group. */
	int[] allRecords();

	int[] allRecords(int branchIdx);

	/**
	 * The record numbers of the group, as allRecords gives them.
	 */
	IntVector getRecordIndexs();

	boolean isAvail();

	boolean isNoRecord();

	boolean isBreak();

	/** True when the group has formulas computed over all of its records. */
	boolean hasGlobalF();

	JDbBufferCursor getDbBuffer();

	JParallelDbBuffer getParaDbBuffer();

	/**
	 * The subgroup (available or not) or record at the index, a Group or a JRecord; the end mark
	 * (GroupEnd) past the last one.
	 */
	Object peek(int index);

	Object peek(int index, int branchIdx);

	/**
	 * The group at the path below this one: path[0] holds the branch of each level (-1 where the
	 * level is not parallel), path[1] the index of the subgroup at that level.
	 */
	Group peek(int[][] path) throws DSException;

	/**
	 * The group at the path; when includeRoot is set the path's first level stands for this
	 * group itself and is passed over.
	 */
	default Group peek(int[][] path, boolean includeRoot) throws DSException {
		if (!includeRoot || path.length == 0)
			return peek(path);
		// Each level's first entry is dropped. For example, {{-1, -1}, {0, 2}} becomes {{-1},
		// {2}}. Every row must hold at least one entry, or copyOfRange throws.
		int[][] below = new int[path.length][];
		for (int i = 0; i < path.length; i++)
			below[i] = java.util.Arrays.copyOfRange(path[i], 1, path[i].length);
		return peek(below);
	}

	/**
	 * The counterpart of peek(int); it may differ from peek in whether unavailable entries count
	 * toward the index.
	 */
	Object peekOut(int index);

	Object peekOut(int index, int branchIdx);

	/**
	 * The first record of the branch, for a parallel group.
	 */
	JRecord peekFirstRecord(int branchIdx);

	/** Moves the record to the first record of the group; false when the group has none. */
	boolean peekFirstRecord(JRecord record);

	boolean peekFirstAvailRecord(JRecord record);

	JRecord peekLastRecord(int branchIdx);

	boolean peekLastRecord(JRecord record);

	JRecord peekFakeRecord(int branchIdx);

	/** The next available subgroup; the end mark (GroupEnd) after the last. */
	Group fetchGroup();

	/** The next record of the group; null at the end. */
	JRecord fetchRecord();

	/**
	 * Used to step across the sibling groups of one data branch.
	 */
	Group fetchSibling(int branchIdx);

	void setCursor(int position);

	/** The position of the next sub group or record to fetch; 0 before the first fetch. */
	int getCursor();

	void resetCursor();

	void waitWholeReady();

	void clearMem();
}

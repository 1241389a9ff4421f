package jet.dataengine.api.dbbuffer;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.connect.Groupable;
import jet.dataengine.api.query.HDSBranchDescription;

/**
 * The record model of a hierarchical (HDS) query: one record holding the fields of every table of
 * the tree side by side (a leading group column first when the query is grouped), then the
 * formulas, together with the branches the record splits into. Each branch is a dotted path of
 * tables from the root to a leaf; the model of a branch holds the fields of the tables on its
 * path and the formulas that belong to it.
 */
public class ParallelRecordModel extends RecordModelInfo {
	/**
	 * Indexes into the whole record. They are offset by one when the group column leads.
	 */
	private int[] beginIdx;
	private Hashtable colCounts;
	/**
	 * Must hold an entry for every path that colCounts has, or createBranchModel fails on the
	 * unboxing.
	 */
	private Hashtable startIdxs;
	private Vector leafBranches;
	private Hashtable nameToParallel;
	private String leftMostBranch;
	private Hashtable formulaToBranch;
	private Hashtable branchHasGroupFields;
	private HDSBranchDescription[] descriptions;
	private Vector branchNames;
	private RecordModelInfo[] subRecordModels;

	/**
	 * @param recordDescs the columns of the whole record
	 * @param groupables the grouped-value source of each branch, by branch name
	 * @param beginIdx the record column of each table field (field i at beginIdx[i]); the
	 *            formulas follow after the last field
	 * @param colCounts the number of fields of each table, by table path
	 * @param startIdxs the index of the first field of each table among all fields, by table path
	 * @param leafBranches the paths of the leaf tables
	 * @param nameToParallel the branches that run side by side under a table, by table path
	 * @param leftMostBranch the path of the root table
	 * @param formulaToBranch the branch of each formula ("" for every branch), by formula name
	 * @param branchHasGroupFields whether a branch has group-by fields (Boolean), by branch name
	 * @param descriptions the branches, each with its index
	 */
	public ParallelRecordModel(DbColDesc[] recordDescs, Hashtable groupables, int[] beginIdx, Hashtable colCounts,
			Hashtable startIdxs, Vector leafBranches, Hashtable nameToParallel, String leftMostBranch,
			Hashtable formulaToBranch, Hashtable branchHasGroupFields, HDSBranchDescription[] descriptions) {
		super(recordDescs);
		setGroupables(groupables);
		this.beginIdx = beginIdx;
		this.colCounts = colCounts;
		this.startIdxs = startIdxs;
		this.leafBranches = leafBranches;
		this.nameToParallel = nameToParallel;
		this.leftMostBranch = leftMostBranch;
		this.formulaToBranch = formulaToBranch;
		this.branchHasGroupFields = branchHasGroupFields;
		// A null list counts as no branches. getBranchNames and getSubRecordModels then give empty
		// results instead of failing.
		this.descriptions = descriptions == null ? new HDSBranchDescription[0] : descriptions;
	}

	/** True when the tree has more than one leaf, so that its branches are read side by side. */
	public boolean isParallel() {
		// A tree with a single leaf is read as one plain branch.
		return leafBranches != null && leafBranches.size() > 1;
	}

	/** The branch names, each at its branch index. */
	public synchronized Vector getBranchNames() {
		// Built once and cached. Callers get the same Vector, so a change made by one shows up to
		// all later callers.
		if (branchNames == null) {
			branchNames = new Vector();
			// The vector is sized first so that setElementAt can fill it in any order. A branch
			// index outside 0..length-1 throws, and two descriptions with one index leave a slot
			// null.
			branchNames.setSize(descriptions.length);
			for (int i = 0; i < descriptions.length; i++)
				branchNames.setElementAt(descriptions[i].getBranchName(), descriptions[i].getBranchIndex());
		}
		return branchNames;
	}

	/** The record model of each branch, at its branch index. */
	public synchronized RecordModelInfo[] getSubRecordModels() {
		// Built once, like getBranchNames. Each model sits at its branch index, not at the
		// description's position.
		if (subRecordModels == null) {
			subRecordModels = new RecordModelInfo[descriptions.length];
			for (int i = 0; i < descriptions.length; i++)
				subRecordModels[descriptions[i].getBranchIndex()] = createBranchModel(descriptions[i].getBranchName());
		}
		return subRecordModels;
	}

	public String getLeftMostBranch() {
		return leftMostBranch;
	}

	public Hashtable getNameToParallel() {
		return nameToParallel;
	}

	/** Whether the branch has group-by fields; false for a branch not known. */
	public boolean hasGroupFields(String branchName) {
		Object b = branchHasGroupFields == null || branchName == null ? null : branchHasGroupFields.get(branchName);
		// A value that is missing, or is not a Boolean, counts as false.
		return b instanceof Boolean && ((Boolean) b).booleanValue();
	}

	/**
	 * The model of one branch: the group column (when the record has one), the fields of every
	 * table on the branch's path from the root, then the formulas of the branch, of its tables on
	 * the path, of the tables below it, and those of every branch.
	 */
	private RecordModelInfo createBranchModel(String branch) {
		DbColDesc[] all = getColDescs();
		Hashtable groupables = getGroupables();
		Groupable groupable = groupables == null || branch == null ? null : (Groupable) groupables.get(branch);
		// With groupables, record column 0 is the group column, so table field k sits at start + k
		// + 1. With start 3 and count 2 that is columns 4 and 5.
		int offset = groupables != null ? 1 : 0;
		Vector descs = new Vector();
		if (offset == 1)
			descs.addElement(new DbColDesc(all[0]));
		// A null or empty branch stands for the root table's path.
		String key = branch == null || branch.length() == 0 ? leftMostBranch : branch;
		String lastTable = key;
		if (key != null) {
			// Walks the path prefixes. "A.B.C" gives "A", then "A.B", then "A.B.C", so fields are
			// added from the root down.
			StringTokenizer tokenizer = new StringTokenizer(key, ".");
			String path = null;
			while (tokenizer.hasMoreTokens()) {
				path = path == null ? tokenizer.nextToken() : path + "." + tokenizer.nextToken();
				Integer count = (Integer) colCounts.get(path);
				// A prefix with no field count is not a table of the tree and adds no columns.
				if (count == null)
					continue;
				int start = ((Integer) startIdxs.get(path)).intValue();
				// lastTable becomes the deepest table on the path that has fields. Formulas are
				// matched against it.
				if (count.intValue() > 0)
					lastTable = path;
				for (int k = 0; k < count.intValue(); k++)
					descs.addElement(new DbColDesc(all[start + k + offset]));
			}
		}
		// With beginIdx null this is all.length, so no formula is added. Otherwise, for a beginIdx
		// of length 4 with a group column, formulas are read from column 4 on.
		int firstFormula = beginIdx == null ? all.length : beginIdx.length - 1 + offset;
		for (int i = firstFormula; i < all.length; i++) {
			String fmlBranch = formulaToBranch == null || all[i].colName == null ? null
					: (String) formulaToBranch.get(all[i].colName.toUpperCase());
			// A formula is kept when it has no branch (null or blank), or when its table is
			// lastTable, lies above it, or lies below it. The "." in the prefix test keeps "A.B"
			// from matching "A.BC". With lastTable "A.B", "A", "A.B" and "A.B.C" are kept; "A.C"
			// is not.
			if (fmlBranch == null || fmlBranch.trim().length() == 0 || lastTable == null || lastTable.equals(fmlBranch)
					|| lastTable.startsWith(fmlBranch + ".") || fmlBranch.startsWith(lastTable + "."))
				descs.addElement(new DbColDesc(all[i]));
		}
		DbColDesc[] cols = new DbColDesc[descs.size()];
		descs.copyInto(cols);
		RecordModelInfo info = new RecordModelInfo(cols);
		// Null when the record has no groupables or the branch has none.
		info.setGroupable(groupable);
		return info;
	}
}

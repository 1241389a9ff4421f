package jet.dataengine.groupengine;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbBit;
import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.formula.RecAggregation;
import jet.util.IntVector;

/**
 * A group of groups: one subgroup a value of the group-by column of the level below. Groups of
 * the other branches of a parallel level below are kept apart, as the siblings of the subgroups.
 */
public class MidGroup extends GroupImpl {
	/**
	 * This holds the groups of the level's own child model only; groups of its other branch models
	 * go to branchGroups.
	 */
	private Vector subgroups = new Vector();
	private Vector branchGroups = new Vector();
	/** The order of the subgroups once grouping ended, to which resetSubgroups goes back. */
	private Vector grouped;
	/** The subgroups by model and value (or range). */
	private Hashtable byKey = new Hashtable();
	/** The group gathering the subgroups top or bottom N left out, null when there is none. */
	private GroupImpl others;

	MidGroup(GroupModel model, GroupImpl parent, DbValue value) {
		super(model, parent, value);
	}

	/** 0, a group of groups. */
	public int getGroupType() {
		return 0;
	}

	public synchronized Vector getSubgroups() {
		// The copy lets callers walk it while grouping adds to it.
		return new Vector(subgroups);
	}

	public Vector getAvailSubgroups() {
		return availOf(getSubgroups());
	}

	synchronized Vector getBranchGroups() {
		return new Vector(branchGroups);
	}

	public synchronized int size() {
		return subgroups.size();
	}

	public IntVector getRecordIndexs() {
		IntVector records = new IntVector();
		collectRecords(records, true);
		return records;
	}

	void collectRecords(IntVector records, boolean availOnly) {
		// A group that cut marked unavailable adds none of its records when only available ones
		// are asked for.
		if (availOnly && !avail)
			return;
		Vector all = getSubgroups();
		all.addAll(getBranchGroups());
		for (int i = 0; i < all.size(); i++)
			((GroupImpl) all.elementAt(i)).collectRecords(records, availOnly);
	}

	/**
	 * The subgroup at the index, available or not, once it is there; the end mark (GroupEnd) past
	 * the last one.
	 */
	public Object peek(int index) {
		// This blocks until the subgroup exists or grouping is broken or stopped. An interrupt
		// ends the wait early, and then the end mark may come back.
		waitFor(index);
		Vector all = getSubgroups();
		return index >= 0 && index < all.size() ? all.elementAt(index) : (Object) DataBuffer.groupEnd;
	}

	public Object peekOut(int index) {
		return peek(index);
	}

	private synchronized void waitFor(int index) {
		while (index >= subgroups.size() && !broken && !stopped) {
			try {
				// The wait wakes on notifyAll from locate, or after 200 ms to check broken and
				// stopped again.
				wait(200);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** The next available subgroup; the end mark (GroupEnd) after the last. */
	public Group fetchGroup() {
		while (true) {
			Group g = (Group) peek(cursor);
			// Type 2, the end mark, does not move the cursor, so every later call returns it
			// again.
			if (g.getGroupType() == 2)
				return g;
			cursor++;
			// Unavailable subgroups are stepped over.
			if (g.isAvail())
				return g;
		}
	}

	public JRecord fetchRecord() {
		return null;
	}

	/** Goes back to the order the subgroups had when grouping ended. */
	public synchronized void resetSubgroups() {
		if (grouped != null) {
			subgroups.clear();
			subgroups.addAll(grouped);
		}
	}

	public void sortGroup(final boolean byValue, int order) {
		// Any order but DESCENDING sorts ascending.
		final int direction = order == GroupConstant.DESCENDING ? -1 : 1;
		synchronized (this) {
			Collections.sort(subgroups, new Comparator() {
				public int compare(Object a, Object b) {
					GroupImpl x = (GroupImpl) a;
					GroupImpl y = (GroupImpl) b;
					return direction * compareValues(byValue ? x.value : x.getGroupName(), byValue ? y.value : y.getGroupName());
				}
			});
		}
	}

	static int compareValues(DbValue a, DbValue b) {
		// Null sorts first. Values of different kinds compare as text, e.g. a number 10 comes
		// before a string "9", since "1" < "9".
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		if (a.getClass() != b.getClass())
			return a.toString().compareTo(b.toString());
		return a.compareTo(b);
	}

	LeafGroup locate(JRecord record, int leafIndex, int branchIdx) throws DSException {
		GroupModel childModel = pickChild(leafIndex);
		if (childModel == null)
			return null;
		// The special function column, when the level has one, is read instead of the preprocessed
		// group-by column.
		DbColDesc column = childModel.getSpecFunc() != null ? childModel.getSpecFunc() : childModel.getPreprocess();
		DbValue v = column == null ? null : (DbValue) record.getCell(column.getColName()).clone();
		DbValue n = null;
		// All records with a null value share one group under the key "".
		Object key = v == null ? (Object) "" : (Object) v;
		int rank = -1;
		// For named ranges the key is the range index, so every value of a range lands in one
		// group. A value in no range, with no others group, gets no group (null).
		if (childModel.isSpecifiedOrder() && childModel.getBreaker() instanceof RangGroupBreaker && v != null) {
			RangGroupBreaker breaker = (RangGroupBreaker) childModel.getBreaker();
			rank = breaker.getGroupIndex(v);
			if (rank == RangGroupBreaker.NONE)
				return null;
			n = new DbChar(breaker.getGroupName(v));
			key = new Integer(rank);
		} else if (childModel.getSpecGroupName() != null) {
			n = (DbValue) record.getCell(childModel.getSpecGroupName().getColName()).clone();
		}
		GroupImpl group;
		synchronized (this) {
			// There is one table per child model, so branches that see the same value keep apart
			// groups.
			Hashtable groups = groupsOf(childModel);
			group = (GroupImpl) groups.get(key);
			if (group == null) {
				Vector list = childModel == model.childModel ? subgroups : branchGroups;
				// Records in the order of the level's groups end the last group when a new one
				// starts.
				if (list.size() > 0 && model.getTop().isAllSortByServer())
					((GroupImpl) list.lastElement()).finish();
				group = childModel.createGroupImpl(this, v, false);
				group.name = n;
				group.rank = rank;
				// A group of a parallel level takes the branch it was located for; any other group
				// keeps this group's branch.
				group.branchIndex = childModel instanceof ParaGroupModel ? branchIdx : branchIndex;
				group.takeValues(record);
				groups.put(key, group);
				list.addElement(group);
				// This wakes readers waiting in waitFor for this index.
				notifyAll();
			}
		}
		// The call runs after the lock is released, so this group is not held while the group
		// below places the record.
		return group.locate(record, leafIndex, branchIdx);
	}

	/** The groups of a level below by their key, made when there are none yet. */
	private Hashtable groupsOf(GroupModel childModel) {
		Hashtable groups = (Hashtable) byKey.get(childModel);
		if (groups == null) {
			groups = new Hashtable();
			byKey.put(childModel, groups);
		}
		return groups;
	}

	/** The model of the level below that leads to the leaf level of the index (-1: the first one). */
	private GroupModel pickChild(int leafIndex) {
		GroupModel first = model.childModel;
		if (leafIndex < 0)
			return first;
		for (GroupModel m = first; m != null; m = m.nextSibling()) {
			if (leads(m, leafIndex))
				return m;
		}
		return first;
	}

	private static boolean leads(GroupModel m, int leafIndex) {
		if (m.modelIndex == leafIndex)
			return true;
		for (GroupModel c = m.childModel; c != null; c = c.nextSibling()) {
			if (leads(c, leafIndex))
				return true;
		}
		return false;
	}

	/**
	 * Completes the subgroups, then orders and cuts them: by value (a stable sort, so groups that
	 * came in order keep it) or by range for a level of named ranges, as the level below says;
	 * by the sort column, and top or bottom N after skipping the first ones, as this group's own
	 * model says, which holds them for the groups below it.
	 */
	void finish() {
		Vector all = getSubgroups();
		all.addAll(getBranchGroups());
		// Groups below are finished first, since the ordering here reads their records and
		// summaries.
		for (int i = 0; i < all.size(); i++)
			((GroupImpl) all.elementAt(i)).finish();
		GroupModel childModel = model.childModel;
		if (childModel != null) {
			synchronized (this) {
				// A second finish takes out the others group of the first, so it is not filtered,
				// cut or gathered again.
				if (others != null)
					subgroups.removeElement(others);
				others = null;
				// Filter, then order, then cut: top and bottom N count only the groups that
				// passed, in their final order.
				filter(childModel);
				order(childModel);
				cut(childModel);
				// This is saved after the cut, with any others group last, for resetSubgroups.
				grouped = new Vector(subgroups);
			}
		}
		super.finish();
	}

	/**
	 * Drops the subgroups that do not pass the group filters of the level below. Each filter
	 * (a RecAggregation) is computed over the records of the group, on the value of its target
	 * field and of its condition's column; the results are joined left to right by the logic
	 * between them, "OR" or else "AND".
	 */
	private void filter(GroupModel childModel) {
		Vector filters = childModel.getGroupfilter();
		if (filters == null || filters.size() == 0)
			return;
		JDbBufferCursor cursor = childModel.getCursor();
		if (cursor == null)
			return;
		JRecord record;
		try {
			record = cursor.createRecord();
		} catch (DSException e) {
			return;
		}
		Vector logic = childModel.getGFLogic();
		// Walking backwards means removing a group does not shift the ones still to test.
		for (int i = subgroups.size() - 1; i >= 0; i--) {
			GroupImpl g = (GroupImpl) subgroups.elementAt(i);
			int[] positions = g.allOriRecords();
			boolean pass = true;
			for (int f = 0; f < filters.size(); f++) {
				RecAggregation ra = (RecAggregation) filters.elementAt(f);
				Vector values = new Vector();
				for (int r = 0; r < positions.length; r++) {
					record.setPosition(positions[r]);
					record.refresh();
					values.addElement(new DbValue[] {
							(DbValue) record.getCell(ra.getAggDesc().fieldname).clone(),
							(DbValue) record.getCell(ra.getCondition().getColumnName()).clone() });
				}
				boolean r = ((DbBit) ra.compute(values)).get();
				if (f == 0)
					pass = r;
				else if ("OR".equalsIgnoreCase(String.valueOf(logic.elementAt(f - 1))))
					pass = pass || r;
				else
					pass = pass && r;
			}
			if (!pass)
				subgroups.removeElementAt(i);
		}
	}

	private void order(GroupModel childModel) {
		if (childModel.isSpecifiedOrder()) {
			Collections.sort(subgroups, new Comparator() {
				public int compare(Object a, Object b) {
					int x = ((GroupImpl) a).rank;
					int y = ((GroupImpl) b).rank;
					// the "others" group comes after the named ranges
					x = x < 0 ? Integer.MAX_VALUE : x;
					y = y < 0 ? Integer.MAX_VALUE : y;
					return x < y ? -1 : (x == y ? 0 : 1);
				}
			});
		} else if (childModel.getOrderBeforeGrouping() != GroupConstant.ORIGINAL) {
			final int direction = childModel.getOrderBeforeGrouping() == GroupConstant.DESCENDING ? -1 : 1;
			Collections.sort(subgroups, new Comparator() {
				public int compare(Object a, Object b) {
					return direction * compareValues(((GroupImpl) a).value, ((GroupImpl) b).value);
				}
			});
		}
		DbColDesc sortColumn = model.getReprocess();
		// A group with no first record gets no key and, as null sorts first, comes first ascending
		// and last descending.
		if (sortColumn != null && model.getReOrder() != GroupConstant.ORIGINAL) {
			JDbBufferCursor cursor = childModel.getCursor();
			if (cursor == null)
				return;
			JRecord record;
			try {
				record = cursor.createRecord();
			} catch (DSException e) {
				return;
			}
			final Hashtable keys = new Hashtable();
			for (int i = 0; i < subgroups.size(); i++) {
				GroupImpl g = (GroupImpl) subgroups.elementAt(i);
				if (g.peekFirstRecord(record)) {
					record.refresh();
					// the summaries of the group and of its first group of each level below, the sort
					// column may be one of them: a summary also shown in the rows below is computed
					// at their level
					for (GroupImpl s = g; s != null; s = s.getSubgroups().size() > 0
							? (GroupImpl) s.getSubgroups().elementAt(0) : null)
						s.putValues(record);
					keys.put(g, record.getCell(sortColumn.getColName()).clone());
				}
			}
			final int direction = model.getReOrder() == GroupConstant.DESCENDING ? -1 : 1;
			// Collections.sort is stable, so groups with equal keys keep the order set above.
			Collections.sort(subgroups, new Comparator() {
				public int compare(Object a, Object b) {
					return direction * compareValues((DbValue) keys.get(a), (DbValue) keys.get(b));
				}
			});
		}
	}

	/**
	 * Marks the groups outside the window available: the first skip ones are skipped, then top N
	 * keeps the first and bottom N the last of the rest, as this group's model says. When it names
	 * a group for the others, the groups top or bottom N leave out are gathered in it, after the
	 * kept ones.
	 */
	private void cut(GroupModel childModel) {
		// E.g. 10 groups, skip 2, top 3 keeps groups 2 to 4; bottom 2 alone keeps 8 and 9; both
		// together keep 3 and 4.
		int skip = Math.max(0, model.getSkip());
		int count = subgroups.size();
		int from = Math.min(skip, count);
		int to = count;
		if (model.getTopN() >= 0)
			to = Math.min(count, from + model.getTopN());
		if (model.getBottomN() >= 0)
			from = Math.max(from, to - model.getBottomN());
		Vector left = new Vector();
		for (int i = 0; i < count; i++) {
			GroupImpl g = (GroupImpl) subgroups.elementAt(i);
			g.setAvail(i >= from && i < to);
			// Skipped groups are left out entirely; only those top or bottom N leave out go to the
			// others group.
			if (i >= skip && !g.isAvail())
				left.addElement(g);
		}
		if (model.getOtherName() != null && left.size() > 0) {
			// its value is its name, as the pages anchor each group at its value
			others = childModel.createGroupImpl(this, new DbChar(model.getOtherName()), false);
			others.name = new DbChar(model.getOtherName());
			others.branchIndex = branchIndex;
			for (int i = 0; i < left.size(); i++)
				others.gather((GroupImpl) left.elementAt(i));
			// It is finished here, since its gathered groups came in after their own finish.
			others.finish();
			// It is added after the cut, so it is never cut itself and comes after the kept
			// groups.
			subgroups.addElement(others);
		}
	}

	/**
	 * Takes the subgroups of the group into this one: each into the subgroup of its value (or
	 * range), made when this one has none.
	 */
	synchronized void gather(GroupImpl group) {
		Vector taken = group.getSubgroups();
		for (int i = 0; i < taken.size(); i++) {
			GroupImpl g = (GroupImpl) taken.elementAt(i);
			// This is the same key locate uses: the range index for a named range, else the value,
			// or "" for null.
			Object key = g.rank >= 0 ? (Object) new Integer(g.rank) : g.value == null ? (Object) "" : (Object) g.value;
			Hashtable groups = groupsOf(g.model);
			GroupImpl own = (GroupImpl) groups.get(key);
			if (own == null) {
				own = g.model.createGroupImpl(this, g.value, false);
				own.name = g.name;
				own.rank = g.rank;
				own.branchIndex = g.branchIndex;
				// The new group takes the values array of the first group gathered into it, by
				// reference.
				own.dbValues = g.dbValues;
				groups.put(key, own);
				subgroups.addElement(own);
			}
			// The call recurses, so groups with the same value merge at every level below.
			own.gather(g);
		}
	}

	public void clear() {
		synchronized (this) {
			subgroups.clear();
			branchGroups.clear();
			byKey.clear();
			grouped = null;
			others = null;
		}
		super.clear();
	}
}

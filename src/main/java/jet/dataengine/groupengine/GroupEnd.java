/*
 * Acts as the mark a group tree hands out in place of a real subgroup. GroupImpl.peek(index,
 * branchIdx) returns DataBuffer.groupEnd when a branch has no group, and peek(int[][]) stops its
 * walk when it meets type 2. Every method answers as an empty, finished group: null for values,
 * groups and records, empty collections and arrays, zero or -1 for numbers, and cursor, wait and
 * clear calls that do nothing. A reader can therefore handle it like any group without blocking or
 * getting a NullPointerException from a collection.
 */
package jet.dataengine.groupengine;

import java.util.Vector;

import jet.connect.DbValue;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JParallelDbBuffer;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.util.IntVector;

/**
 * The mark that ends the subgroups of a group when they are read one by one: its group type is
 * 2. It belongs to no level and holds no group, record or value.
 */
public class GroupEnd implements Group {
	public GroupModel getGroupModel() {
		return null;
	}

	public String getGroupByName() {
		return null;
	}

	public DbValue getGroupName() {
		return null;
	}

	public DbValue getGroupValue() {
		return null;
	}

	public DbValue getGroupLevelValue(String groupByName) {
		return null;
	}

	public String getGroupPath(boolean withValues) {
		return "";
	}

	/** 2, the type of the end mark. */
	public int getGroupType() {
		return 2;
	}

	public Group getParent() {
		return null;
	}

	public Vector getSubgroups() {
		// A new Vector is made on each call, so a caller that adds to it changes nothing shared.
		return new Vector();
	}

	public Vector getAvailSubgroups() {
		return new Vector();
	}

	public Vector getSiblings() {
		return new Vector();
	}

	public Vector getAvailSiblings() {
		return new Vector();
	}

	public Group get(int branchIdx) {
		return null;
	}

	public int getBranchIdx() {
		// -1 is also the branch index GroupImpl uses for a tree that is not parallel.
		return -1;
	}

	public Vector getBranchIdxes() {
		return new Vector();
	}

	public int groupNumber() {
		// -1 is what indexOf gives for a group that is in no parent's subgroup list.
		return -1;
	}

	public int availGroupNumber() {
		return -1;
	}

	public int totalGroupNumber() {
		// This is 0, not the 1 a root group reports, because the mark stands for no group at all.
		return 0;
	}

	public int size() {
		return 0;
	}

	public int sizeOfRecords() {
		return 0;
	}

	public int sizeOfRecords(int branchIdx) {
		return 0;
	}

	public int[] allRecords() {
		return new int[0];
	}

	public int[] allRecords(int branchIdx) {
		return new int[0];
	}

	public IntVector getRecordIndexs() {
		return new IntVector();
	}

	public boolean isAvail() {
		return false;
	}

	public boolean isNoRecord() {
		return true;
	}

	/** The end mark is complete from the start. */
	public boolean isBreak() {
		return true;
	}

	public boolean hasGlobalF() {
		return false;
	}

	public JDbBufferCursor getDbBuffer() {
		return null;
	}

	public JParallelDbBuffer getParaDbBuffer() {
		return null;
	}

	public Object peek(int index) {
		return null;
	}

	public Object peek(int index, int branchIdx) {
		return null;
	}

	public Group peek(int[][] path) {
		return null;
	}

	public Object peekOut(int index) {
		return null;
	}

	public Object peekOut(int index, int branchIdx) {
		return null;
	}

	public JRecord peekFirstRecord(int branchIdx) {
		return null;
	}

	public boolean peekFirstRecord(JRecord record) {
		return false;
	}

	public boolean peekFirstAvailRecord(JRecord record) {
		return false;
	}

	public JRecord peekLastRecord(int branchIdx) {
		return null;
	}

	public boolean peekLastRecord(JRecord record) {
		return false;
	}

	public JRecord peekFakeRecord(int branchIdx) {
		return null;
	}

	public Group fetchGroup() {
		return null;
	}

	public JRecord fetchRecord() {
		return null;
	}

	public Group fetchSibling(int branchIdx) {
		return null;
	}

	public void setCursor(int position) {
	}

	public int getCursor() {
		return 0;
	}

	public void resetCursor() {
	}

	/**
	 * Returns at once because the mark is already complete. GroupImpl's version blocks until the
	 * tree breaks or grouping stops.
	 */
	public void waitWholeReady() {
	}

	public void clearMem() {
	}
}

package jet.dataengine.api.dbbuffer;

import java.util.Hashtable;

import jet.connect.DbColDesc;
import jet.connect.Groupable;
import jet.dataengine.util.DSLog;

/**
 * The record model of a data buffer: its columns, and the sources of their grouped values (one
 * for a plain buffer, one per branch name for a hierarchical one).
 */
public class RecordModelInfo implements JRecordModel, Cloneable {
	/**
	 * Shared by every instance. dump writes only when debug is on.
	 */
	private static DSLog log = DSLog.getDSLog(RecordModelInfo.class.getName());

	private DbColDesc[] colDescs;
	private Groupable groupable;
	private Hashtable groupables;

	public RecordModelInfo(DbColDesc[] colDescs) {
		this.colDescs = colDescs;
	}

	public DbColDesc[] getColDescs() {
		return colDescs;
	}

	public DbColDesc getColDesc(int index) {
		return colDescs[index];
	}

	public int countColumns() {
		return colDescs.length;
	}

	/**
	 * A null colName never matches, so it gives -1. So does a column with a null name.
	 */
	public int indexOfCell(String colName) {
		for (int i = 0; i < colDescs.length; i++) {
			String name = colDescs[i].getColName();
			if (name != null && name.equalsIgnoreCase(colName))
				return i;
		}
		return -1;
	}

	public Groupable getGroupable() {
		return groupable;
	}

	public void setGroupable(Groupable groupable) {
		this.groupable = groupable;
	}

	public Hashtable getGroupables() {
		return groupables;
	}

	public void setGroupables(Hashtable groupables) {
		this.groupables = groupables;
	}

	/** A copy with copies of the column descriptors, so that changing a column of one does not change the other. */
	public Object clone() {
		// groupable and groupables stay shared with the original. Only the column array is new.
		RecordModelInfo copy;
		try {
			copy = (RecordModelInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
		if (colDescs != null) {
			copy.colDescs = new DbColDesc[colDescs.length];
			for (int i = 0; i < colDescs.length; i++)
				copy.colDescs[i] = colDescs[i] == null ? null : (DbColDesc) colDescs[i].clone();
		}
		return copy;
	}

	public void dump(int level) {
		// The check comes before the indent and messages are built, so nothing is built when debug
		// is off.
		if (!log.isDebugEnabled())
			return;
		StringBuffer indent = new StringBuffer();
		for (int i = 0; i < level; i++)
			indent.append("  ");
		for (int i = 0; i < colDescs.length; i++)
			log.debug(indent.toString() + i + ": " + colDescs[i]);
	}
}

package jet.dataengine8.dbbuffer;

import jet.connect.DbColDesc;
import jet.dataengine.api.dbbuffer.JRecordModel;

/**
 * A record held in memory that is equal to another of the same values, and ordered by its values
 * column by column, nulls first.
 */
public class RecordImplCompareAble extends RecordImpl implements Comparable {

	public RecordImplCompareAble(JRecordModel model) {
		super(model);
	}

	public RecordImplCompareAble(DbColDesc[] colDescs) {
		super(new RecordModel(colDescs));
	}

	public int compareTo(Object o) {
		RecordImplCompareAble other = (RecordImplCompareAble) o;
		// Columns are compared in turn. When one record's columns are a prefix of the other's, the
		// shorter sorts first. A record of another class throws ClassCastException.
		int n = Math.min(cells.length, other.cells.length);
		for (int i = 0; i < n; i++) {
			int c = cells[i].compareTo(other.cells[i]);
			if (c != 0)
				return c;
		}
		return cells.length - other.cells.length;
	}

	public boolean equals(Object o) {
		if (!(o instanceof RecordImplCompareAble))
			return false;
		RecordImplCompareAble other = (RecordImplCompareAble) o;
		if (cells.length != other.cells.length)
			return false;
		for (int i = 0; i < cells.length; i++)
			if (!cells[i].equals(other.cells[i]))
				return false;
		return true;
	}

	public int hashCode() {
		// This is the fold of java.util.List.hashCode over the cells, so records with equal cells
		// hash alike.
		int h = 1;
		for (int i = 0; i < cells.length; i++)
			h = 31 * h + cells[i].hashCode();
		return h;
	}
}

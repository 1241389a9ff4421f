/*
 * Column model with no columns: an empty array, a count of 0, -1 for any name and no groupable.
 */
package jet.rptengine.fakeObj;

import com.mirevo.util.JRLog;

import jet.connect.DbColDesc;
import jet.connect.Groupable;
import jet.dataengine.api.dbbuffer.JRecordModel;

/**
 * The column model of a report part that has no data: it has no columns.
 */
public class FakeRecordModel implements JRecordModel
{
	private static final DbColDesc[] NO_COLUMNS = new DbColDesc[0];

	public FakeRecordModel()
	{
	}

	public DbColDesc[] getColDescs()
	{
		return NO_COLUMNS;
	}

	public DbColDesc getColDesc(int index)
	{
		// Every index throws, since with 0 columns none is valid.
		throw new IndexOutOfBoundsException("no column " + index);
	}

	public int countColumns()
	{
		return 0;
	}

	public int indexOfCell(String colName)
	{
		return -1;
	}

	public Groupable getGroupable()
	{
		return null;
	}

	public void dump(int level)
	{
		// Only writes a trace line, at trace level 6.
		if (JRLog.isTrace(6))
			JRLog.trace(6, "fake record model, no column");
	}
}

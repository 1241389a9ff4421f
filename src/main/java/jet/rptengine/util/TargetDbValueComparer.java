package jet.rptengine.util;

import jet.connect.DbValue;
import jet.connect.Record;
import jet.util.DbValueComparer;

/**
 * A condition of a link on a component of the linked report (the target, by instance name): a
 * column of the target compared with the value the link passes.
 */
public class TargetDbValueComparer extends DbValueComparer
{
	public String targetInstName;

	public TargetDbValueComparer()
	{
	}

	public DbValue getValue()
	{
		return value;
	}

	/**
	 * Whether the record's value of the column stands in the relation to the value.
	 */
	public boolean compare(Record record)
	{
		// The column is looked up in the record by name; columnName and value are inherited.
		return compare(record.getCell(columnName));
	}

	@Override
	public String toString()
	{
		// For example, a target of Table1 gives "Table1: " followed by the inherited text.
		return targetInstName + ": " + super.toString();
	}
}

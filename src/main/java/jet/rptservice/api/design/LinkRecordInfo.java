package jet.rptservice.api.design;

import java.util.Hashtable;

/**
 * The record a report link was followed from: the values of its columns by column name. A
 * report view keeps it while it shows the linked report and drops it when it is reset.
 */
public class LinkRecordInfo {

	private Hashtable values = new Hashtable();

	public LinkRecordInfo() {
	}

	public void setValue(String columnName, Object value) {
		// A null value removes the column, as Hashtable takes no null values; getValue then gives
		// null.
		if (value == null)
			values.remove(columnName);
		else
			values.put(columnName, value);
	}

	public Object getValue(String columnName) {
		return values.get(columnName);
	}

	public String[] getColumnNames() {
		// The names come in table order, not the record's column order.
		return (String[]) values.keySet().toArray(new String[values.size()]);
	}
}

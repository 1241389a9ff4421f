package jet.connect;

import jet.dataengine.api.dbbuffer.JRecord;

/**
 * Source of the grouped columns of a record: fills them for a group key, or for the record's
 * row number when the key column is null.
 */
public interface Groupable {
	void getValues(int key, JRecord record);

	/**
	 * Used when the key column is null, so no key is passed.
	 */
	void getValuesByRecordNumber(JRecord record);
}

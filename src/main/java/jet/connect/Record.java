package jet.connect;

/**
 * One row of typed values, addressed by column index or name. A record is reused: it is moved to
 * another row with setRecordIndex and reloaded with refresh.
 */
public interface Record {
	DbValue getCell(int index);

	DbValue getCell(String colName);

	DbValue[] getValueArray();

	int size();

	/**
	 * Only moves the record; refresh loads the new row's values.
	 */
	void setRecordIndex(int index);

	int getRecordIndex();

	/** Reloads the values of the current row; a join's left side reloads its own values only. */
	void refresh(boolean isJoinLeft);

	/** Writes the value of the column's cell back to where the record's row is kept. */
	void update(DbColDesc desc);
}

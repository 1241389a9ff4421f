package jet.dataengine8.dbbuffer;

import com.mirevo.api.datatypes.Types;

import jet.connect.DbColDesc;

/**
 * Sizes of records, for deciding how many fit in memory.
 */
public class RecordTool {

	/**
	 * The bytes a record of the columns takes: the fixed length of each column's type, or for text
	 * and binary columns their precision (two bytes a character for text), plus four bytes a
	 * column for its place in the record.
	 */
	public static int getRecordLen(DbColDesc[] cols) {
		int len = 0;
		for (int i = 0; i < cols.length; i++) {
			int type = Types.sqlTypeToType(cols[i].sqlType);
			int size = Types.dataLength(type);
			if (size == 0)
				size = Types.isStringType(type) ? cols[i].precision * 2 : Math.max(cols[i].precision, 16);
			// For the text column, 20 + 4 = 24 bytes.
			len += size + 4;
		}
		return len;
	}
}

package jet.ie;

import jet.connect.DbBuffer;
import jet.connect.DbColDesc;

/**
 * Sizes of the values of the result file records written by RecordDataTool.
 */
public class PJFAux
{
	private PJFAux()
	{
	}

	/**
	 * The bytes that writeDbValue writes after the null flag for a value of the column. A null
	 * value is padded to this length; for a column of variable length (text, long binary,
	 * array) it is the length of an empty value.
	 */
	public static int getColLength(DbColDesc colDesc)
	{
		// Arrays are checked before the SQL type, so an array column of any type takes 4 bytes.
		if (colDesc.isArray())
			return 4;
		switch (colDesc.getSqlType())
		{
			case java.sql.Types.BIT:
			case java.sql.Types.TINYINT:
				return 1;
			case java.sql.Types.SMALLINT:
				return 2;
			case java.sql.Types.INTEGER:
			case java.sql.Types.FLOAT:
			case java.sql.Types.REAL:
				return 4;
			case java.sql.Types.BIGINT:
			case java.sql.Types.DOUBLE:
			case java.sql.Types.TIME:
			case java.sql.Types.DATE:
				return 8;
			case java.sql.Types.TIMESTAMP:
				return 12;
			case java.sql.Types.NUMERIC:
			case java.sql.Types.DECIMAL:
				// Two bytes come ahead of the bytes decimalNeedBytes gives for the column.
				return 2 + DbBuffer.decimalNeedBytes(colDesc);
			case java.sql.Types.VARBINARY:
				// A binary value takes two bytes plus the precision of the column.
				return 2 + colDesc.getPrecision();
			case java.sql.Types.CHAR:
			case java.sql.Types.VARCHAR:
			case java.sql.Types.LONGVARCHAR:
			case java.sql.Types.LONGVARBINARY:
				return 4;
			// Any other type writes nothing after the null flag, so nothing is padded.
			default:
				return 0;
		}
	}
}

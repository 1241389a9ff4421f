package jet.connect;

import com.mirevo.api.datatypes.Types;

/**
 * Helpers over the SQL types of database values.
 */
public class Db {
	/** The name of a java.sql.Types type, such as "VARCHAR". */
	public static String toTypeString(int sqlType) {
		// The name comes from the library's lookup for the code, not from java.sql.Types itself.
		return Types.getDataTypeName(sqlType);
	}
}

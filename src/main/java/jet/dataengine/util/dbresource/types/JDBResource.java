package jet.dataengine.util.dbresource.types;

import jet.dataengine.api.DSException;

/**
 * The type mappings of one database version: for each data type, the database's own type names
 * with their JDBC type, nullability, precision, scale and length.
 */
public interface JDBResource {
	/** The values of the named type under the data type: {jdbc, isNull, precision, scale, length}. */
	int[] get(String name, int datatype) throws DSException;

	/** One row per type name: datatype, name, isNull, jdbc, length, precision, scale. */
	Object[][] getAllMapping() throws DSException;

	/**
	 * The values come in the order get returns them; getAllMapping rows use another order.
	 */
	void set(int datatype, String name, int jdbc, int isNull, int precision, int scale, int length)
			throws DSException;

	/**
	 * May throw DSException for a name it does not hold.
	 */
	void remove(String name, int datatype) throws DSException;

	/** Writes the mappings to the resource file. */
	void save() throws DSException;
}

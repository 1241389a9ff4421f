package toolkit.db.sql;

/**
 * A reference in a parsed where clause: @name or :name for a catalog resource, or a column. obj is
 * the resource it names. paramVal, once set, is the SQL text written in its place; isAll4Parm marks
 * a parameter whose value is "all", so the predicate holding it selects every row; localId marks a
 * reference that has no SQL form, so its predicate is evaluated locally. isSqlParam is set for the
 * ':' marker.
 */
public class MappingName {

	/**
	 * Names and comments are kept as written; the SQL uses getSqlString, never these directly.
	 */
	public String name;
	public String reference;
	public Object obj = null;
	public Object paramVal = null;
	public boolean isAll4Parm = false;
	public boolean localId = false;
	public boolean isSqlParam = false;
	/** The SQL text of the reference when it has no value. */
	public String sqlText = null;
	public int id;

	public MappingName(String name, String reference, int id) {
		this.name = name;
		this.reference = reference;
		this.id = id;
	}

	/** The SQL text of the reference: its value, else its SQL text, else the reference as written. */
	public String getSqlString() {
		// paramVal is checked first, so once set it wins over sqlText; setting it back to null
		// brings back sqlText, else the reference.
		if (paramVal != null)
			return paramVal.toString();
		return sqlText != null ? sqlText : reference;
	}

	/**
	 * Gives the reference as written, not its SQL text, so it is not meant for building SQL.
	 */
	public String toString() {
		return reference;
	}
}

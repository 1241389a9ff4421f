package toolkit.db.sql;

/**
 * A parameter used as a value in a where clause. paramValue is the value given for the run, as SQL
 * text; it is written in place of the parameter before paramVal.
 */
public class ValueExpressionPrimary extends MappingName {

	public Object paramValue = null;

	public ValueExpressionPrimary(String name, String reference, int id) {
		super(name, reference, id);
	}

	public String getSqlString() {
		// paramValue counts only while paramVal is unset; once paramVal is set, the MappingName
		// order applies and paramValue is ignored.
		if (paramValue != null && paramVal == null)
			return paramValue.toString();
		return super.getSqlString();
	}
}

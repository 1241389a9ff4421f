package jet.formula;

import java.io.Serializable;

/**
 * An aggregate that a formula calls: the function (aggCode) over a field or formula for a
 * group. The group name is the full group-by name, whose levels are joined by delim.
 */
public class AggDesc implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/** joins the group-by names of nested groups in a full group-by name */
	public static final String delim = "&";

	public String fieldname;
	public String groupname;
	public int aggCode;
	/** the special function the aggregate uses, null for none */
	public String specFunc;
	/** whether the field is a formula */
	public boolean onFml = false;
	/** the pass of the engine the aggregate is computed in */
	public int pass = 0;
	private boolean dynamicSummary = false;
	private int sumSqlType = 0;

	public AggDesc(String fieldname, String groupname, int aggCode) {
		this(fieldname, groupname, aggCode, null);
	}

	public AggDesc(String fieldname, String groupname, int aggCode, String specFunc) {
		this.fieldname = fieldname;
		this.groupname = groupname;
		this.aggCode = aggCode;
		this.specFunc = specFunc;
	}

	public String getFullGroupName() {
		// groupname already holds the full name with its levels joined by delim, e.g. "A&B" for
		// two levels.
		return groupname;
	}

	/** @return whether the group is chosen when the report runs */
	public boolean isDynamicSummary() {
		return dynamicSummary;
	}

	public void setDynamicSummary(boolean dynamicSummary) {
		this.dynamicSummary = dynamicSummary;
	}

	public int getSumSqlType() {
		return sumSqlType;
	}

	public void setSumSqlType(int sumSqlType) {
		this.sumSqlType = sumSqlType;
	}

	public Object clone() {
		try {
			// Every field is a primitive or a String, so the shallow copy shares nothing that can
			// change.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// AggDesc implements Cloneable, so this is never thrown.
			throw new InternalError(e.toString());
		}
	}
}

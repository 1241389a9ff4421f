package jet.bean;

/**
 * A DB field shown in the detail panel of a report: its display name and the SQL type
 * (java.sql.Types) of the column behind it. Collected by JetRptReportPanel.getDetailsFields.
 */
public class DetailsField {

	private String name;
	private int sqlType;

	/**
	 * sqlType holds a java.sql.Types value; the name is also what toString shows in lists.
	 */
	public DetailsField(String name, int sqlType) {
		this.name = name;
		this.sqlType = sqlType;
	}

	public String getName() {
		return name;
	}

	public int getSqlType() {
		return sqlType;
	}

	public String toString() {
		return name;
	}
}

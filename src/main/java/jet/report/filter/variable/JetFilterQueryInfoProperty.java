package jet.report.filter.variable;

import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.universe.tools.QueryInfo;

/**
 * The query a filter variable is taken from: the data source, the query, and the kind of
 * query (2 a business class, 3 a resource class, 4 a business view) with the name of that
 * class or view. Its text form is "type;data source;query;business class;resource class;
 * business view".
 */
public class JetFilterQueryInfoProperty extends JetProperty {

	private static final String DELIM = ";";

	private int queryType;
	private String dsName;
	private String queryName;
	private String bcName;
	private String rcName;
	private String bvName;

	public JetFilterQueryInfoProperty() {
	}

	public JetFilterQueryInfoProperty(JetObject owner, String name) {
		super(owner, name);
	}

	public void set(String s) {
		value = s;
		// Everything is reset first, so null, or text of fewer than six parts, leaves type 0 and
		// all names null.
		queryType = 0;
		dsName = queryName = bcName = rcName = bvName = null;
		if (s == null)
			return;
		// The limit of 6 keeps later semicolons in the business view name and keeps empty trailing
		// parts. For example, "2;ds;q;bc;;" gives type 2, with rc and bv both "".
		String[] parts = s.split(DELIM, 6);
		if (parts.length < 6)
			return;
		// An empty type reads as 0, and any other non-number throws NumberFormatException.
		queryType = parts[0].trim().length() == 0 ? 0 : Integer.parseInt(parts[0].trim());
		dsName = parts[1];
		queryName = parts[2];
		bcName = parts[3];
		rcName = parts[4];
		bvName = parts[5];
	}

	public void set(int queryType, String dsName, String queryName, String bcName, String rcName, String bvName) {
		set(queryType + DELIM + part(dsName) + DELIM + part(queryName) + DELIM + part(bcName) + DELIM
				+ part(rcName) + DELIM + part(bvName));
	}

	private static String part(String s) {
		// A null name is written as "", so it reads back as "" rather than null.
		return s == null ? "" : s;
	}

	public int getQueryType() {
		return queryType;
	}

	public String getDSName() {
		return dsName;
	}

	public String getQueryName() {
		return queryName;
	}

	public String getBcName() {
		return bcName;
	}

	public String getRcName() {
		return rcName;
	}

	public String getBvName() {
		return bvName;
	}

	/** The same query as the catalog's query info; a business class query names its class. */
	public QueryInfo convertToQueryInfo() {
		return new QueryInfo(dsName, queryName, queryType, bcName);
	}
}

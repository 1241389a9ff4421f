package jet.dataengine8.core.queryengine.sqltoolkit;

import java.util.Vector;

import jet.universe.JetUResourceEntity;
import jet.universe.psql.RptPsqlNameFinder;
import toolkit.db.PsqlSelColumn;

/**
 * Tells the where string builder which column of the query a column name of SQL text stands for:
 * the name may be the column's mapping name, or its name in the database, alone or qualified by
 * its table (name or correlation name), in double quotes or not.
 */
public class DataEngineV8NameFinder {

	private RptPsqlNameFinder finder;

	public DataEngineV8NameFinder(RptPsqlNameFinder finder) {
		this.finder = finder;
	}

	/** The mapping name of the column the SQL name stands for; null when it is no column. */
	public String getMappingName(String sqlName) {
		// With no finder or no name there is no column. A name that matches nothing below gives
		// none either.
		if (finder == null || sqlName == null)
			return null;
		String[] parts = split(sqlName.trim());
		String column = parts[parts.length - 1];
		// Only the last two parts count, so in owner.table.column the owner is ignored.
		String table = parts.length > 1 ? parts[parts.length - 2] : null;
		if (table == null) {
			// A bare name goes to the finder first, and the scan below by database name is the
			// fallback.
			PsqlSelColumn col = finder.findColumn(column);
			if (col != null)
				return col.getMappingName();
		}
		Vector cols = finder.getPsqlQuery().getSelColsVector();
		for (int i = 0; i < cols.size(); i++) {
			PsqlSelColumn col = (PsqlSelColumn) cols.elementAt(i);
			// Computed columns have no database name and are skipped. Names match ignoring case,
			// and the first match in select order wins, so a bare name that two tables share gives
			// the first one's mapping name.
			if (col.isCompCol() || !column.equalsIgnoreCase(col.getName()))
				continue;
			if (table == null || table.equalsIgnoreCase(col.getTableCorrName())
					|| table.equalsIgnoreCase(col.getTableName()))
				return col.getMappingName();
		}
		return null;
	}

	/** The resource of the query or its database with the name, or null. */
	public JetUResourceEntity findResource(String name) {
		return finder == null ? null : finder.findResource(name);
	}

	/** The parts of a dotted name, each without its double quotes. */
	private static String[] split(String name) {
		Vector parts = new Vector();
		StringBuffer part = new StringBuffer();
		boolean quoted = false;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// A dot inside double quotes stays in its part: "a"."b.c" gives a and b.c.
			if (c == '"') {
				quoted = !quoted;
			} else if (c == '.' && !quoted) {
				parts.addElement(part.toString());
				part.setLength(0);
			} else {
				part.append(c);
			}
		}
		parts.addElement(part.toString());
		return (String[]) parts.toArray(new String[parts.size()]);
	}
}

package toolkit.db;

import java.io.Serializable;
import java.util.Vector;

import toolkit.db.api.SQLMapInfo;

/**
 * A table of a query: its name in the database with its qualifier (catalog) and owner (schema),
 * its mapping name in the catalog, the correlation name (alias) it has in the query and its
 * columns.
 */
public class PsqlTable implements Serializable, Cloneable {
	public String name;
	public String qualifier;
	public String owner;
	protected String mappingName;
	public String correlationName;
	protected Vector columns = new Vector(5);
	protected boolean showMappingName = false;
	protected transient Object connection;
	protected transient boolean notResolved = false;

	public PsqlTable() {
	}

	public PsqlTable(String qualifier, String owner, String name, String mappingName) {
		this.qualifier = qualifier;
		this.owner = owner;
		this.name = name;
		this.mappingName = mappingName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getQualifier() {
		return qualifier;
	}

	public String getOwner() {
		return owner;
	}

	public String getMappingName() {
		return mappingName;
	}

	public void setMappingName(String mappingName) {
		this.mappingName = mappingName;
	}

	public String getCorrelationName() {
		return correlationName;
	}

	public void setCorrelationName(String correlationName) {
		this.correlationName = correlationName;
	}

	/** The name the table goes by in the query: its correlation name if it has one, else its name. */
	public String getNameCorr() {
		// An empty correlation name counts as none.
		return correlationName == null || correlationName.length() == 0 ? name : correlationName;
	}

	public boolean isShowMappingName() {
		return showMappingName;
	}

	public void setShowMappingName(boolean show) {
		this.showMappingName = show;
	}

	/** The connection (of the catalog) the table was resolved in, or null. */
	public Object getConnection() {
		return connection;
	}

	public void setDataObj(Object connection) {
		this.connection = connection;
	}

	/** Marks the table as not found in the catalog when the query was resolved. */
	public void setNotResolved() {
		notResolved = true;
	}

	public boolean isNotResolved() {
		return notResolved;
	}

	public Vector getColumns() {
		return columns;
	}

	public void addPsqlColumn(PsqlColumn column) {
		columns.addElement(column);
	}

	/** The column with the name in the database, ignoring case, or null. */
	public PsqlColumn getColumnByName(String columnName) {
		for (int i = 0; i < columns.size(); i++) {
			PsqlColumn col = (PsqlColumn) columns.elementAt(i);
			// Columns with a null name are skipped; a null columnName matches none.
			if (col.getName() != null && col.getName().equalsIgnoreCase(columnName))
				return col;
		}
		return null;
	}

	/** The column with the mapping name, ignoring case, or null. */
	public PsqlColumn getColumnByMappingName(String columnMappingName) {
		for (int i = 0; i < columns.size(); i++) {
			PsqlColumn col = (PsqlColumn) columns.elementAt(i);
			if (col.getMappingName() != null && col.getMappingName().equalsIgnoreCase(columnMappingName))
				return col;
		}
		return null;
	}

	/**
	 * A copy with copies of the columns.
	 */
	public PsqlTable getCopy() {
		PsqlTable copy;
		try {
			// clone copies the fields shallowly. The columns vector is replaced below so that copy
			// and original do not share it.
			copy = (PsqlTable) clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen while the class implements Cloneable.
			throw new IllegalStateException(e.getMessage());
		}
		copy.columns = new Vector(columns.size());
		for (int i = 0; i < columns.size(); i++)
			copy.columns.addElement(((PsqlColumn) columns.elementAt(i)).getCopy());
		return copy;
	}

	/**
	 * The name a column of the table is qualified with in SQL ("o" in "o.ID"): the correlation name
	 * when the table has one, else the table name in the given qualified name pattern
	 * ("dbo.Orders").
	 */
	public String getQaulifiedNameCorr(int qualifiedNamePattern, String extraNameChar, String quoteChar,
			String extraKeywords, SQLMapInfo mapInfo) {
		// The correlation name is used alone: it is never qualified or looked up in the map.
		if (correlationName != null && correlationName.length() > 0)
			return DbTools.quotedWhenNeed(correlationName, extraNameChar, quoteChar, extraKeywords);
		return getQaulifiedName(qualifiedNamePattern, qualifier, owner, name, mappingName, extraNameChar, quoteChar,
				extraKeywords, mapInfo);
	}

	/**
	 * getQaulifiedName with the default name characters, quote and keywords of DbTools.
	 */
	public static String getQaulifiedName(int qualifiedNamePattern, String qualifier, String owner, String tableName,
			String mappingName, SQLMapInfo mapInfo) {
		return getQaulifiedName(qualifiedNamePattern, qualifier, owner, tableName, mappingName, DbTools.sExtraNameChar,
				DbTools.sQuoteChar, DbTools.strExtraKeywords, mapInfo);
	}

	/**
	 * The table name for SQL. When the map holds a non-empty name for the upper-cased mapping name,
	 * that name is used as it is. Otherwise the name is quoted when it needs quotes and qualified
	 * by the pattern: 0 the table name alone, 1 owner.table, 2 qualifier.owner.table; a blank owner
	 * or qualifier is left out.
	 */
	public static String getQaulifiedName(int qualifiedNamePattern, String qualifier, String owner, String tableName,
			String mappingName, String extraNameChar, String quoteChar, String extraKeywords, SQLMapInfo mapInfo) {
		if (mapInfo != null && mappingName != null) {
			// The map's keys are upper-cased mapping names. An empty mapped name falls through to
			// the generated name.
			String mapped = (String) mapInfo.getTabMap().get(mappingName.toUpperCase());
			if (mapped != null && mapped.length() > 0)
				return mapped;
		}
		StringBuffer sb = new StringBuffer();
		// Example: pattern 2 with qualifier "sales", owner "dbo" and name "Orders" gives
		// "sales.dbo.Orders" (quoting aside). With a blank owner it gives "sales.Orders". Any
		// pattern other than 1 or 2 gives the table name alone.
		if (qualifiedNamePattern == 2 && !isBlank(qualifier))
			sb.append(DbTools.quotedWhenNeed(qualifier, extraNameChar, quoteChar, extraKeywords)).append('.');
		if ((qualifiedNamePattern == 1 || qualifiedNamePattern == 2) && !isBlank(owner))
			sb.append(DbTools.quotedWhenNeed(owner, extraNameChar, quoteChar, extraKeywords)).append('.');
		sb.append(DbTools.quotedWhenNeed(tableName, extraNameChar, quoteChar, extraKeywords));
		return sb.toString();
	}

	private static boolean isBlank(String s) {
		// A string of only whitespace counts as blank.
		return s == null || s.trim().length() == 0;
	}

	/**
	 * The first table of the vector with the qualifier, owner, name and correlation name, all
	 * compared ignoring case; a null qualifier, owner or correlation name matches only a null or
	 * empty one. The name is compared with the tables' mapping names when byMappingName is set,
	 * else with their names in the database.
	 */
	public static PsqlTable getTableByName(Vector tables, String qualifier, String owner, String name,
			String correlationName, boolean byMappingName) {
		for (int i = 0; tables != null && i < tables.size(); i++) {
			PsqlTable t = (PsqlTable) tables.elementAt(i);
			if (t == null)
				continue;
			if (same(byMappingName ? t.getMappingName() : t.getName(), name) && same(t.getQualifier(), qualifier)
					&& same(t.getOwner(), owner) && same(t.getCorrelationName(), correlationName))
				return t;
		}
		return null;
	}

	/**
	 * The first table of the vector with the qualifier, owner and name, whatever its correlation
	 * name; see getTableByName(Vector, String, String, String, String, boolean).
	 */
	public static PsqlTable getTableByName(Vector tables, String qualifier, String owner, String name,
			boolean byMappingName) {
		for (int i = 0; tables != null && i < tables.size(); i++) {
			PsqlTable t = (PsqlTable) tables.elementAt(i);
			if (t != null && same(byMappingName ? t.getMappingName() : t.getName(), name)
					&& same(t.getQualifier(), qualifier) && same(t.getOwner(), owner))
				return t;
		}
		return null;
	}

	/**
	 * The first table of the vector that names the same table as the given one: same qualifier,
	 * owner, name and correlation name.
	 */
	public static PsqlTable getTableByTable(Vector tables, PsqlTable table) {
		// A null table matches nothing.
		if (table == null)
			return null;
		return getTableByName(tables, table.getQualifier(), table.getOwner(), table.getName(),
				table.getCorrelationName(), false);
	}

	private static boolean same(String a, String b) {
		// null and "" are treated as equal. A table with correlation name "o" is still not matched
		// by a null or empty one.
		if (a == null || a.length() == 0)
			return b == null || b.length() == 0;
		return a.equalsIgnoreCase(b);
	}
}

package jet.universe;

import java.sql.SQLException;
import java.util.Vector;

import jet.controls.JetEnumeration;
import jet.controls.JetString;
import jet.log.JRLogger;
import jet.universe.exception.AddTableViewException;
import jet.universe.psql.FileQuery;
import toolkit.db.TableInfo;
import toolkit.db.gui.MappingSQLType;

/**
 * A connection of a catalog database: a JDBC database, an XML source or a
 * web service. It holds the tables and views taken from the source, its
 * stored procedures and its file queries, and what the source supports.
 */
public abstract class JetUConnection extends JetUDBTreeNode {

    /** The separator put between a table name and a column name in a mapping name. */
    public static final Character DEFAULT_NAME_SEPARATOR = new Character('_');

    protected static JRLogger logger = JRLogger.getLogger(JetUConnection.class.getName());

    public JetString name = new JetString(this, "Name");
    public JetString desc = new JetString(this, "Description");
    public JetEnumeration qualifiedNamePattern = new JetEnumeration(this, "QualifiedNamePattern", 83);
    public JetEnumeration encodingPattern = new JetEnumeration(this, "EncodingPattern", 84);
    public JetString dateFormat = new JetString(this, "DateFormat");
    public JetString timeFormat = new JetString(this, "TimeFormat");
    public JetString timestampFormat = new JetString(this, "TimestampFormat");

    public JetUConnection() {
    }

    public JetUConnection(String resourceName, String description) {
        name.set(resourceName);
        desc.set(description);
    }

    public String getResourceName() {
        return name.get();
    }

    public void setResourceName(String resourceName) {
        name.set(resourceName);
    }

    public int getQualifiedNamePattern() {
        return qualifiedNamePattern.intValue();
    }

    public int getEncodingPattern() {
        return encodingPattern.intValue();
    }

    public String getDateFormat() {
        return dateFormat.get();
    }

    public String getTimeFormat() {
        return timeFormat.get();
    }

    public String getTimestampFormat() {
        return timestampFormat.get();
    }

    /** A copy of the connection's settings, without its tables. */
    public abstract JetUConnection createNew();

    /** Reads what the source supports and keeps it as the support info child. */
    public abstract void fetchSupportInfo() throws SQLException, ClassNotFoundException;

    public abstract void updateSupportInfo() throws SQLException, ClassNotFoundException;

    public abstract JetUSupportInfo getSupportInfo();

    /** The types of the source, as JetUJDBCTypeInfo objects. */
    public abstract Vector getTypeInfo();

    protected abstract boolean isSQLTypeCaseSensitive(int sqlType);

    /** The columns of a table of the source, as DbColDesc objects. */
    public abstract Vector getFieldsOfTable(String catalog, String owner, String tableName)
            throws SQLException, ClassNotFoundException;

    public abstract TableInfo createTableInfo(String catalog, String owner, String tableName, int tableType)
            throws SQLException, ClassNotFoundException;

    /**
     * Adds the tables (and views, by the type bits) matching the pattern, and
     * returns the names given to the new table views.
     */
    public abstract Vector addTableViews(String catalog, String owner, String tableNamePattern, int tableTypes)
            throws ClassNotFoundException, SQLException, AddTableViewException;

    /** Whether the other connection reads the same source. */
    public abstract boolean cnntToSameDB(JetUConnection other);

    /**
     * The type info of an SQL type, or null.
     */
    public JetUJDBCTypeInfo getTypeInfo(int sqlType) {
        Vector v = getTypeInfo();
        if (v == null)
            return null;
        for (int i = 0; i < v.size(); i++) {
            JetUJDBCTypeInfo info = (JetUJDBCTypeInfo) v.elementAt(i);
            // Both sides are mapped, so a national type matches the entry of its plain
            // counterpart, such as NVARCHAR matching VARCHAR; the first match in list order wins.
            if (mapColType(info.DataType.get()) == mapColType(sqlType))
                return info;
        }
        return null;
    }

    /**
     * Maps a type reported by a driver to the type a catalog column keeps: the
     * national character types are kept as their plain counterparts.
     */
    public static int mapColType(int sqlType) {
        return MappingSQLType.mapColType(sqlType);
    }

    /**
     * Subclasses of c count too; the result keeps the order of the children.
     */
    private Vector childrenOf(Class c) {
        Vector v = new Vector();
        for (int i = 0; i < children.size(); i++) {
            Object o = children.elementAt(i);
            if (c.isInstance(o))
                v.addElement(o);
        }
        return v;
    }

    // tables and views

    public Vector getTableViews() {
        return childrenOf(JetUTableView.class);
    }

    /**
     * The table views whose type has one of the bits of the type given
     * (JetUUniverse.TYPE_TABLE, TYPE_VIEW...).
     */
    public Vector getTableViews(int tableTypes) {
        Vector all = getTableViews();
        Vector v = new Vector();
        for (int i = 0; i < all.size(); i++) {
            JetUTableView tv = (JetUTableView) all.elementAt(i);
            // A bit mask: TYPE_TABLE | TYPE_VIEW returns both kinds, and 0 returns none.
            if ((tv.getTableType() & tableTypes) != 0)
                v.addElement(tv);
        }
        return v;
    }

    public Vector getTables() {
        return getTableViews(JetUUniverse.TYPE_TABLE);
    }

    public Vector getViews() {
        return getTableViews(JetUUniverse.TYPE_VIEW);
    }

    public JetUTableView GetTableOrViewByResourceName(String name) {
        Vector v = getTableViews();
        for (int i = 0; i < v.size(); i++) {
            JetUTableView tv = (JetUTableView) v.elementAt(i);
            // The first match in child order wins; names are compared without case.
            if (tv.getResourceName().equalsIgnoreCase(name))
                return tv;
        }
        return null;
    }

    /** The table (not view) of that resource name, or null. */
    public JetUTableView GetTableByResourceName(String name) {
        JetUTableView tv = GetTableOrViewByResourceName(name);
        // Only the first table view of the name is looked at, so a view listed before a table of
        // the same name gives null here.
        return tv != null && !tv.isView() ? tv : null;
    }

    /**
     * The table views of the types given whose table name is the name given and, when given, whose
     * owner is the schema and whose qualifier is the catalog; names are compared without case. The
     * table views of the child connections (a web service's operations) are looked at too.
     */
    public Vector getTableViewsBy3PartName(String catalog, String schema, String tableName, int tableTypes) {
        // its own children, not getTableViews: a subclass may widen that with its child connections'
        Vector all = childrenOf(JetUTableView.class);
        Vector v = new Vector();
        for (int i = 0; i < all.size(); i++) {
            JetUTableView tv = (JetUTableView) all.elementAt(i);
            if ((tv.getTableType() & tableTypes) == 0 || !tv.getTableName().equalsIgnoreCase(tableName))
                continue;
            // A null schema or catalog matches any owner or qualifier.
            if (schema != null && !schema.equalsIgnoreCase(tv.getOwner()))
                continue;
            if (catalog != null && !catalog.equalsIgnoreCase(tv.getQualifier()))
                continue;
            v.addElement(tv);
        }
        Vector connections = childrenOf(JetUConnection.class);
        for (int i = 0; i < connections.size(); i++)
            v.addAll(((JetUConnection) connections.elementAt(i)).getTableViewsBy3PartName(catalog, schema, tableName, tableTypes));
        return v;
    }

    public void addTableView(JetUTableView tv) {
        add(tv);
    }

    /**
     * Adds a table view made from the table info, with one field per column.
     * Returns null when the name is already used in the connection.
     */
    public JetUTableView addTableView(String name, TableInfo table) {
        // Any resource child counts, so a procedure or file query of that name also blocks the
        // table view.
        if (isNameExist(name))
            return null;
        JetUTableView tv = new JetUTableView(name, "", table);
        add(tv);
        // InitAfterCreate runs only once the view is a child of this connection; keep this order.
        tv.InitAfterCreate(null);
        return tv;
    }

    /**
     * Whether a table view, procedure or file query of the connection has the
     * name, without case.
     */
    public boolean isNameExist(String name) {
        for (int i = 0; i < children.size(); i++) {
            Object o = children.elementAt(i);
            // Every resource child is compared, whatever its kind.
            if (o instanceof JetUResourceEntity
                    && ((JetUResourceEntity) o).getResourceName().equalsIgnoreCase(name))
                return true;
        }
        return false;
    }

    // procedures and file queries

    public Vector getProcedures() {
        return childrenOf(JetUProcedure.class);
    }

    public void addProcedure(JetUProcedure procedure) {
        add(procedure);
    }

    public Vector getFileQueries() {
        return childrenOf(JetUFileQuery.class);
    }

    public JetUFileQuery GetFileQueryByResourceName(String name) {
        Vector v = getFileQueries();
        for (int i = 0; i < v.size(); i++) {
            JetUFileQuery fq = (JetUFileQuery) v.elementAt(i);
            if (fq.getResourceName().equalsIgnoreCase(name))
                return fq;
        }
        return null;
    }

    /**
     * Adds a file query made from a parsed SQL file.
     */
    public JetUFileQuery addFileQuery(String name, FileQuery fileQuery) {
        // The name is not checked here; JetUDatabase.IsFileQueryNameOK does that check.
        JetUFileQuery fq = new JetUFileQuery(name, fileQuery);
        add(fq);
        fq.InitAfterCreate();
        return fq;
    }

    /**
     * Adds a file query that is already built, such as the query a parameter builds for its
     * value list.
     */
    public void addFileQuery(JetUFileQuery fq) {
        // Unlike addFileQuery(String, FileQuery), InitAfterCreate is not called here.
        add(fq);
    }

    /**
     * Takes a file query out of the connection.
     */
    public void removeFileQuery(JetUFileQuery fq) {
        remove(fq);
    }

    /**
     * Adds a file query that is already built (copied from another catalog).
     */
    public void addFileQueryAfterInit(JetUFileQuery fq) {
        add(fq);
    }

    /**
     * Does nothing by default; a subclass whose source needs connecting overrides it.
     */
    public void connect() throws Exception {
    }

    public void disconnect() throws Exception {
    }
}

package jet.universe;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetPassword;
import jet.controls.JetString;
import jet.universe.exception.AddTableViewException;
import toolkit.db.ConnectionInfo;
import toolkit.db.ConnectionToolkit;
import toolkit.db.TableInfo;

/**
 * A connection to a database through a JDBC driver: the driver class, the
 * URL, the user and password, and the settings used when SQL is built for it.
 */
public class JetUJDBCConnection extends JetUConnection {
    public JetString drv = new JetString(this, "Driver");
    public JetString url = new JetString(this, "URL");
    public JetString user = new JetString(this, "User");
    public JetPassword password = new JetPassword(this, "Password");
    public JetNumber transactionIsolation = new JetNumber(this, "TransactionIsolation", -1);
    public JetNumber readOnly = new JetNumber(this, "ReadOnly", -1);
    public JetNumber extraNamePattern = new JetNumber(this, "ExtraNamePattern");
    public JetString sqlStmtCreator = new JetString(this, "SQLStmtCreator", "");
    public JetString sqlNameAnalyser = new JetString(this, "SQLNameAnalyser", "");
    public JetString escapeCharacter = new JetString(this, "EscapeCharacter");
    /**
     * How inner joins are written: 2 puts them in the FROM clause as INNER JOIN, so they are left
     * out of the WHERE conditions; any other value writes them as WHERE conditions.
     */
    public JetNumber innerJoinSpellType = new JetNumber(this, "InnerJoinSpellType");
    public JetString escapeReplaced = new JetString(this, "EscapeReplaced");

    /**
     * Set by the catalog while it loads the SQL components of the connection.
     */
    public transient int conFlag = -1;

    /** The formats parameter values are written in SQL with, as the other connections set theirs. */
    public JetUJDBCConnection() {
        dateFormat.set("yyyy-MM-dd");
        timeFormat.set("HH:mm:ss");
        timestampFormat.set("yyyy-MM-dd HH:mm:ss");
    }

    public JetUJDBCConnection(String name, String driver, String url, String user, String password) {
        // Runs the no-argument constructor first so the date, time and timestamp formats are set
        // here too.
        this();
        this.name.set(name);
        drv.set(driver);
        this.url.set(url);
        this.user.set(user);
        this.password.set(password);
    }

    public int getInnerJoinSpellType() {
        return innerJoinSpellType.get();
    }

    public String getJdbcDriver() {
        return drv.get();
    }

    public String getURL() {
        return url.get();
    }

    public String getUID() {
        return user.get();
    }

    public String getPSWD() {
        return password.get();
    }

    public int getTransactionIsolation() {
        return transactionIsolation.get();
    }

    public int getReadOnly() {
        return readOnly.get();
    }

    public String getEscapeCharacter() {
        return escapeCharacter.get();
    }

    public String getEscapeReplaced() {
        return escapeReplaced.get();
    }

    /**
     * An instance of the connection's driver class; an IllegalStateException when the class
     * cannot be loaded or made.
     */
    public Driver getDriver() {
        try {
            // Needs a public no-argument constructor. A null or unknown class name, a failing
            // constructor, or a class that is not a Driver all end in the IllegalStateException
            // below, with the cause kept.
            return (Driver) Class.forName(getJdbcDriver()).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load the JDBC driver " + getJdbcDriver(), e);
        }
    }

    public ConnectionInfo getConnectionInfo() {
        // Built afresh from the current property values on every call.
        return new ConnectionInfo(getJdbcDriver(), getURL(), getUID(), getPSWD(), getQualifiedNamePattern());
    }

    public JetUConnection createNew() {
        JetUJDBCConnection con = new JetUJDBCConnection();
        // The copy takes this connection's property values.
        JetObject.copyProperties(con, this);
        return con;
    }

    public boolean cnntToSameDB(JetUConnection other) {
        if (!(other instanceof JetUJDBCConnection))
            return false;
        JetUJDBCConnection o = (JetUJDBCConnection) other;
        // The same database means the same driver, URL and user, with null equal to null. The
        // password and the SQL settings are not compared.
        return same(getJdbcDriver(), o.getJdbcDriver()) && same(getURL(), o.getURL())
                && same(getUID(), o.getUID());
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public JetUSupportInfo getSupportInfo() {
        // The first JetUJdbcSupportInfo child, or null when the support info has never been read.
        for (int i = 0; i < children.size(); i++)
            if (children.elementAt(i) instanceof JetUJdbcSupportInfo)
                return (JetUJdbcSupportInfo) children.elementAt(i);
        return null;
    }

    /**
     * Reads the support info from the database once; a connection that has it
     * keeps it.
     */
    public void fetchSupportInfo() throws SQLException, ClassNotFoundException {
        if (getSupportInfo() == null)
            updateSupportInfo();
    }

    /**
     * Reads the support info from the database again.
     */
    public void updateSupportInfo() throws SQLException, ClassNotFoundException {
        JetUJdbcSupportInfo info = (JetUJdbcSupportInfo) getSupportInfo();
        // The info child is added before the database is reached. If the read then fails, the
        // child stays, and fetchSupportInfo() will not read again.
        if (info == null) {
            info = new JetUJdbcSupportInfo();
            add(info);
        }
        Connection con = ConnectionToolkit.getConnection(this);
        try {
            info.fetchJDBCSupportInfo(con);
        } finally {
            // The connection is given back even when the read throws.
            ConnectionToolkit.freeConnection(con);
        }
    }

    public Vector getTypeInfo() {
        JetUSupportInfo info = getSupportInfo();
        // An empty Vector, not null, when the support info has not been read.
        return info == null ? new Vector() : info.getTypeInfo();
    }

    protected boolean isSQLTypeCaseSensitive(int sqlType) {
        // A type the support info does not list counts as case sensitive.
        JetUJDBCTypeInfo info = getTypeInfo(sqlType);
        return info == null ? true : info.CaseSensitive.get();
    }

    /**
     * The columns of a table, read from the database metadata.
     */
    public Vector getFieldsOfTable(String catalog, String owner, String tableName) throws SQLException {
        Vector v = new Vector();
        Connection con;
        try {
            con = ConnectionToolkit.getConnection(this);
        } catch (ClassNotFoundException e) {
            // Only the message is carried over; the ClassNotFoundException is not attached as the
            // cause.
            throw new SQLException(e.getMessage());
        }
        try {
            // empty() turns "" into null, so an empty catalog or owner does not narrow the search.
            // The table name is matched as a JDBC pattern, where _ and % are wildcards.
            ResultSet rs = con.getMetaData().getColumns(empty(catalog), empty(owner), tableName, null);
            try {
                while (rs.next()) {
                    // Case sensitivity is looked up with this raw java.sql.Types code, not with
                    // the value mapColType() maps it to.
                    int type = rs.getInt("DATA_TYPE");
                    DbColDesc desc = new DbColDesc(rs.getString("COLUMN_NAME"), mapColType(type),
                            rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS"), rs.getInt("NULLABLE"));
                    desc.setIgnoreCase(!isSQLTypeCaseSensitive(type));
                    v.addElement(desc);
                }
            } finally {
                rs.close();
            }
        } finally {
            ConnectionToolkit.freeConnection(con);
        }
        return v;
    }

    private static String empty(String s) {
        return s == null || s.length() == 0 ? null : s;
    }

    public TableInfo createTableInfo(String catalog, String owner, String tableName, int tableType)
            throws SQLException {
        TableInfo ti = new TableInfo(catalog, owner, tableName, tableType);
        ti.setColumns(getFieldsOfTable(catalog, owner, tableName));
        return ti;
    }

    /**
     * Adds the tables (type bit JetUUniverse.TYPE_TABLE) and views
     * (TYPE_VIEW) of the database that match the name pattern. A table whose
     * name is used in the connection gets a number after its name. The support
     * info is read from the database first, when the connection has none.
     */
    public Vector addTableViews(String catalog, String owner, String tableNamePattern, int tableTypes)
            throws ClassNotFoundException, SQLException, AddTableViewException {
        Vector names = new Vector();
        Vector types = new Vector();
        // tableTypes is a bit set. With neither bit set, the result is empty and the database is
        // not reached.
        if ((tableTypes & JetUUniverse.TYPE_TABLE) != 0)
            types.addElement("TABLE");
        if ((tableTypes & JetUUniverse.TYPE_VIEW) != 0)
            types.addElement("VIEW");
        if (types.size() == 0)
            return names;
        // The support info must be read first: getFieldsOfTable() looks up type case sensitivity
        // in it.
        fetchSupportInfo();
        Vector found = new Vector();
        // All table names are read and this connection is freed before any columns are read. Each
        // getFieldsOfTable() call takes its own connection, so two are never held at once.
        Connection con = ConnectionToolkit.getConnection(this);
        try {
            DatabaseMetaData md = con.getMetaData();
            String[] typeNames = (String[]) types.toArray(new String[types.size()]);
            ResultSet rs = md.getTables(empty(catalog), empty(owner), tableNamePattern, typeNames);
            try {
                while (rs.next()) {
                    // Any type other than VIEW counts as a table.
                    int type = "VIEW".equalsIgnoreCase(rs.getString("TABLE_TYPE")) ? JetUUniverse.TYPE_VIEW
                            : JetUUniverse.TYPE_TABLE;
                    found.addElement(new TableInfo(rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"),
                            rs.getString("TABLE_NAME"), type));
                }
            } finally {
                rs.close();
            }
        } finally {
            ConnectionToolkit.freeConnection(con);
        }
        StringBuffer error = new StringBuffer();
        for (int i = 0; i < found.size(); i++) {
            TableInfo t = (TableInfo) found.elementAt(i);
            t.setColumns(getFieldsOfTable(t.getQualifierName(), t.getOwnerName(), t.getTableName()));
            String name = t.getTableName();
            // The number goes on the original name: with ORDERS and ORDERS1 taken, the table
            // becomes ORDERS2.
            for (int j = 1; isNameExist(name); j++)
                name = t.getTableName() + j;
            // A failed table does not stop the loop. Tables added before it stay added.
            if (addTableView(name, t) == null)
                error.append("Table Name: " + t.getTableName() + "\n");
            else
                names.addElement(name);
        }
        if (error.length() > 0)
            throw new AddTableViewException(0, error.toString());
        return names;
    }

    public String getInstancePrefix() {
        return "JDBCConnection";
    }
}

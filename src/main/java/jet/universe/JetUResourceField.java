package jet.universe;

import java.sql.Types;

import jet.connect.DbColDesc;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;

/**
 * A resource that gives one value: a column, a formula, a parameter.
 *
 * Besides its value, a field carries how a report shows it by default: the kind of report
 * field made for it (GUIField), the format, the horizontal and vertical alignment and the
 * display width. The format and alignments get defaults from the SQL type of the value.
 */
public abstract class JetUResourceField extends JetUResourceEntity {

    /** The kind of report field made for the resource, such as "Standard_ParamField". */
    public JetString guiField;
    /** The format the value is shown with; empty for none. */
    public JetString format;
    /** Left, Center, Right or Justify (EnumerationConstant 2). */
    public JetEnumeration hAlignment;
    /** Center, Top or Bottom (EnumerationConstant 6). */
    public JetEnumeration vAlignment;
    public JetNumber displayWidth;

    /** The value of hAlignment for a left aligned value. */
    public static final int H_LEFT = 0;
    /** The value of hAlignment for a right aligned value. */
    public static final int H_RIGHT = 2;
    /** The value of vAlignment for a value at the top. */
    public static final int V_TOP = 1;

    public JetUResourceField() {
        super();
    }

    public JetUResourceField(String resourceName, String desc) {
        super(resourceName, desc);
    }

    @Override
    void initProperties() {
        super.initProperties();
        // Kept as its own step so subclasses can add display properties without overriding
        // initProperties.
        initFields();
    }

    /**
     * Creates the display properties. Subclasses that add properties of their own here call
     * super.initFields() first.
     */
    void initFields() {
        guiField = new JetString(this, "GUIField");
        format = new JetString(this, "Format", "");
        hAlignment = new JetEnumeration(this, "HorizontalAlignment", 2);
        vAlignment = new JetEnumeration(this, "VerticalAlignment", 6);
        displayWidth = new JetNumber(this, "DisplayWidth");
    }

    /** Whether values of the SQL type are numbers. */
    static boolean isNumericType(int sqlType) {
        switch (sqlType) {
            // BIT counts as a number, so bit values are right aligned by default.
            case Types.BIT:
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                return true;
            default:
                return false;
        }
    }

    /**
     * Sets the horizontal alignment from the SQL type of the value: numbers to the right,
     * everything else to the left.
     */
    public void setHAlignmentDefault(int sqlType) {
        hAlignment.set(isNumericType(sqlType) ? H_RIGHT : H_LEFT);
    }

    /** Sets the vertical alignment; values of every type start at the top. */
    public void setVAlignmentDefault(int sqlType) {
        // The SQL type is ignored; it is taken only to match the other default setters.
        vAlignment.set(V_TOP);
    }

    /**
     * Sets the format from the SQL type of the value: a date, time or timestamp takes the date,
     * time or timestamp format of the connection of its database; any other value, or one of a
     * resource with no connection, has no format.
     */
    public void setFormatDefault(int sqlType) {
        JetUConnection con = getConnectionOfDatabase();
        String f = null;
        if (con != null) {
            switch (sqlType) {
                case Types.DATE:
                    f = con.getDateFormat();
                    break;
                case Types.TIME:
                    f = con.getTimeFormat();
                    break;
                case Types.TIMESTAMP:
                    f = con.getTimestampFormat();
                    break;
                default:
                    break;
            }
        }
        // Null becomes "", the same empty value the property starts with, meaning no format.
        format.set(f == null ? "" : f);
    }

    private JetUConnection getConnectionOfDatabase() {
        JetUDatabase db;
        // A failing database lookup is treated as no database, so the defaults fall back to no
        // format and the column descriptions are left unchanged rather than the error being passed
        // on.
        try {
            db = getDatabase();
        } catch (RuntimeException e) {
            return null;
        }
        return db == null ? null : db.getConnection();
    }

    /**
     * Marks the column as compared ignoring case when the connection of the database says its
     * SQL type is not case sensitive. Without a connection the column is left as it is.
     */
    public void addCaseSensitiveInfo(DbColDesc desc) {
        JetUConnection con = getConnectionOfDatabase();
        if (desc != null && con != null)
            desc.setIgnoreCase(!con.isSQLTypeCaseSensitive(desc.sqlType));
    }

    /**
     * Marks the column for encoding conversion when the connection of the database has an
     * encoding pattern other than 0 (the pattern that converts nothing). Without a connection the
     * column is left as it is.
     */
    public void addEncodingPattern(DbColDesc desc) {
        JetUConnection con = getConnectionOfDatabase();
        // With pattern 0 the flag is left as it is, not set to false.
        if (desc != null && con != null && con.getEncodingPattern() != 0)
            desc.setEncode(true);
    }

    /** A text telling what the resource is, shown to the user; null when there is none. */
    public String getDefinition() {
        return null;
    }

    /**
     * Gives the resource its definition as description when it has no description of its own.
     */
    public void createDescription() {
        String d = getDesc();
        // A null or empty description counts as none; an existing description is never
        // overwritten.
        if (d == null || d.length() == 0) {
            String def = getDefinition();
            if (def != null)
                setDesc(def);
        }
    }

    /** The report field made for the resource; null for a resource that has no report field. */
    JetObject createReportField() {
        // Base fields make no report field; subclasses that have one override this and
        // initReportField.
        return null;
    }

    /** Points a report field made by createReportField at the resource. */
    void initReportField(JetObject field) {
    }
}

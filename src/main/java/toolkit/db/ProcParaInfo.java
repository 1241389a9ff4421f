package toolkit.db;

/**
 * A parameter of a stored procedure as the database metadata describes it (getProcedureColumns),
 * with the value it is bound to.
 */
public class ProcParaInfo {
    /**
     * index is 1-based, matching the parameter positions of a JDBC CallableStatement.
     */
    private int index;
    private String name;
    private int columnType;
    private int sqlType;
    private String sqlTypeName;
    private int precision;
    private int scale;
    private short columnNullable;
    private short readOnly;
    private short nullable;
    /**
     * When input is false, no value is bound, and value may be null.
     */
    private boolean input;
    private String value;

    /**
     * @param index the 1-based position of the parameter in the call
     * @param columnType the kind of parameter (DatabaseMetaData.procedureColumnIn, ...Out, ...)
     * @param input whether a value is bound to the parameter
     */
    public ProcParaInfo(int index, String name, int columnType, int sqlType, String sqlTypeName, int precision,
            int scale, short columnNullable, short readOnly, short nullable, boolean input, String value) {
        this.index = index;
        this.name = name;
        this.columnType = columnType;
        this.sqlType = sqlType;
        this.sqlTypeName = sqlTypeName;
        this.precision = precision;
        this.scale = scale;
        this.columnNullable = columnNullable;
        this.readOnly = readOnly;
        this.nullable = nullable;
        this.input = input;
        this.value = value;
    }

    public int getSQLType() {
        return sqlType;
    }

    public String getSQLTypeName() {
        return sqlTypeName;
    }

    public String getValue() {
        return value;
    }

    /**
     * value is the only field that can change after construction, so the same metadata can be
     * bound to different values.
     */
    public void setValue(String value) {
        this.value = value;
    }
}

package jet.datasource;

/**
 * A column a result set data source must give: its name, SQL type,
 * precision, scale and nullability.
 */
public class JRColDesc {
    public String colName;
    public int sqlType;
    public int precision;
    public int scale;
    public int nullable;

    public JRColDesc(String colName, int sqlType, int precision, int scale, int nullable) {
        this.colName = colName;
        this.sqlType = sqlType;
        this.precision = precision;
        this.scale = scale;
        this.nullable = nullable;
    }

    /**
     * The only getter; the fields are public and are also read directly.
     */
    public String getColName() {
        return colName;
    }
}

package toolkit.db;

/**
 * A column of the rows a user data source gives: its position, name and SQL type with its size.
 */
public class ColumnInfo {
    /**
     * A plain holder with public fields that nothing checks when set.
     */
    public int iIndex;
    public String strName;
    public int iSQLType;
    public int iPrecision;
    public int iLength;
    public int iScale;
    public int iRadix;
    public int iNullable;
    public boolean bArray;
}

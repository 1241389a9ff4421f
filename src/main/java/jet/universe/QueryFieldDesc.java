package jet.universe;

/**
 * A field a query makes available, as a list of the query's fields shows it: its name, SQL type
 * and size, its kind (1 table column, 2 computed column, 3 formula, 4 parameter) and, for a table
 * column, its table and the table's alias.
 */
public class QueryFieldDesc {
    /**
     * A plain holder: no field is checked or defaulted, so numbers start at 0, texts at null and
     * bTableAlias at false.
     */
    public String strFieldName;
    public int iSqlType;
    public int iPrecision;
    public int iScale;
    public int iNullable;
    public int iFieldType;
    public String strTableName;
    public String strTableQualifier;
    public String strTableOwner;
    public String strTableAlias;
    public boolean bTableAlias;
}

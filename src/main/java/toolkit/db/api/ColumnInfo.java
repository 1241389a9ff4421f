package toolkit.db.api;

public class ColumnInfo
{
   private String columnName, mappingName, alias;
   private boolean visible;
   private TableInfo table;

   /**
    * Position of the column in the select list. Integer.MIN_VALUE marks a column of a table that
    * is not selected; values up to -2147483647 mark a selected column that returns no data.
    */
   private int columnIndex;

   /**
    * Package-private: only classes of toolkit.db.api create these objects.
    */
   ColumnInfo(String columnName, String mappingName, String alias, boolean visible, TableInfo table, int columnIndex)
   {
      this.columnName = columnName;
      this.mappingName = mappingName;
      this.alias = alias;
      this.visible = visible;
      this.table = table;
      this.columnIndex = columnIndex;
   }

   public String getColumnName()
   {
      return columnName;
   }

   public String getMappingName()
   {
      return mappingName;
   }

   public String getAlias()
   {
      return alias;
   }

   public boolean isVisible()
   {
      return visible;
   }

   public TableInfo getTable()
   {
      return table;
   }

   /**
    * Test for Integer.MIN_VALUE before treating another negative value as a selected column that
    * returns no data.
    */
   public int getColumnIndex()
   {
      return columnIndex;
   }

   public String toString()
   {
      return super.toString() + "[ " + columnName + " | " + mappingName + " | " + columnIndex + " ]";
   }
}

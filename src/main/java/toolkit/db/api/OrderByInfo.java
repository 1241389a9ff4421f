/*
 * Pairs one column with its ordering string, both read-only and set only within toolkit.db.api.
 */
package toolkit.db.api;

public class OrderByInfo
{
   private ColumnInfo column;
   private String ordering;

   OrderByInfo(ColumnInfo column, String ordering)
   {
      this.column = column;
      this.ordering = ordering;
   }

   public ColumnInfo getColumnInfo()
   {
      return column;
   }

   public String getOrdering()
   {
      return ordering;
   }
}

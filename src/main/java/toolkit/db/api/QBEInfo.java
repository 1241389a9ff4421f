/*
 * Keeps the criteria in two parallel vectors that only addCriterion fills, from within
 * toolkit.db.api.
 */
package toolkit.db.api;

import java.util.Vector;

/**
 * The query-by-example criteria of one column. Each criterion keeps the row it was entered on.
 */
public class QBEInfo
{
   private ColumnInfo column;
   private Vector rows, values;

   QBEInfo(ColumnInfo column)
   {
      this.column = column;
      this.rows = new Vector(5);
      this.values = new Vector(5);
   }

   public ColumnInfo getColumnInfo()
   {
      return column;
   }

   /**
    * Appends to both vectors at once so index i of each belongs to the same criterion; the getters
    * throw for an index outside 0 to getCriterionCount() minus 1.
    */
   void addCriterion(int row, String value)
   {
      rows.addElement(new Integer(row));
      values.addElement(value);
   }

   public int getCriterionCount()
   {
      return values.size();
   }

   public int getCriterionRow(int i)
   {
      return ((Integer) rows.elementAt(i)).intValue();
   }

   public String getCriterionValue(int i)
   {
      return (String) values.elementAt(i);
   }
}

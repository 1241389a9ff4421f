/*
 * Records a sub-link condition as a column, an operator string and a value. QueryInfo keys it by
 * the column's upper-cased mapping name and later updates only the value.
 */
package toolkit.db.api;

public class SubLinkInfo
{
   private ColumnInfo subColumn;
   private String operator, value;

   SubLinkInfo(ColumnInfo subColumn, String operator, String value)
   {
      this.subColumn = subColumn;
      this.operator = operator;
      this.value = value;
   }

   public ColumnInfo getSubColumn()
   {
      return subColumn;
   }

   public String getOperator()
   {
      return operator;
   }

   public String getValue()
   {
      return value;
   }

   void setValue(String value)
   {
      this.value = value;
   }

   public boolean equals(Object that)
   {
      if (that == this)
         return true;
      if (that instanceof SubLinkInfo)
      {
         SubLinkInfo thatSL = (SubLinkInfo) that;
         // The column is compared with ColumnInfo.equals, while operator and value match ignoring
         // case, so like equals LIKE.
         return subColumn.equals(thatSL.subColumn) && operator.equalsIgnoreCase(thatSL.operator)
                && value.equalsIgnoreCase(thatSL.value);
      }

      return false;
   }

   public String toString()
   {
      // The column appears by its mapping name, and a null column prints as null instead of
      // throwing.
      return super.toString() + "[ " + (subColumn == null ? null : subColumn.getMappingName()) + " | " + operator + " | " + value + " ]";
   }
}

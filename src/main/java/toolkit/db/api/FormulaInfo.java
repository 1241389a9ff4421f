/*
 * Holds one formula as read-only values, built only within toolkit.db.api: its mapping name, its
 * expression text, its type as a string and the multirowEnabled flag.
 */
package toolkit.db.api;

public class FormulaInfo
{
   private String mappingName, expression, type;
   private boolean multirowEnabled;

   FormulaInfo(String mappingName, String expression, String type, boolean multirowEnabled)
   {
      this.mappingName = mappingName;
      this.expression = expression;
      this.type = type;
      this.multirowEnabled = multirowEnabled;
   }

   public String getMappingName()
   {
      return mappingName;
   }

   public String getExpression()
   {
      return expression;
   }

   public String getType()
   {
      return type;
   }

   public boolean isMultirowEnabled()
   {
      return multirowEnabled;
   }
}

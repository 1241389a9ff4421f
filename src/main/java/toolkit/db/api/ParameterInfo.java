/*
 * Holds one query parameter as three strings: name, type and value. QueryInfo stores each one
 * under its upper-cased name and changes only the value afterwards, through the package-private
 * setter.
 */
package toolkit.db.api;

public class ParameterInfo
{
   private String name, type, value;

   /**
    * These are the type names callers pass in. The constructor keeps any type string without
    * checking it against them.
    */
   public static final String TYPE_INTEGER = "Integer",
                              TYPE_NUMBER =  "Number",
                              TYPE_STRING = "String",
                              TYPE_CURRENCY = "Currency",
                              TYPE_BOOLEAN = "Boolean",
                              TYPE_DATE = "Date",
                              TYPE_TIME = "Time",
                              TYPE_DATETIME = "DateTime";

   public ParameterInfo(String name, String type, String value)
   {
      this.name = name;
      this.type = type;
      this.value = value;
   }

   public String getName()
   {
      return name;
   }

   public String getType()
   {
      return type;
   }

   public String getValue()
   {
      return value;
   }

   /**
    * Only code in toolkit.db.api, such as QueryInfo.updateParameterValue, can change a value after
    * construction.
    */
   void setValue(String value)
   {
      this.value = value;
   }

   public boolean equals(Object that)
   {
      if (that == this)
         return true;
      if (that instanceof ParameterInfo)
      {
         ParameterInfo thatP = (ParameterInfo) that;
         // All three strings match ignoring case, so a parameter named abc equals one named ABC. A
         // null field on this object throws NullPointerException.
         return name.equalsIgnoreCase(thatP.name) && type.equalsIgnoreCase(thatP.type)
                && value.equalsIgnoreCase(thatP.value);
      }

      return false;
   }

   public String toString()
   {
      return super.toString() + "[ " + name + " | " + type + " | " + value + " ]";
   }
}

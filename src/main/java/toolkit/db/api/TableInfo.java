/*
 * Describes one table as read-only values, created only within toolkit.db.api: its database name,
 * mapping name, alias, owner name and dsn.
 */
package toolkit.db.api;

public class TableInfo
{
   private String tableName, mappingName, alias, ownerName, dsn;

   TableInfo(String tableName, String mappingName, String alias, String ownerName, String dsn)
   {
      this.tableName = tableName;
      this.mappingName = mappingName;
      this.alias = alias;
      this.ownerName = ownerName;
      this.dsn = dsn;
   }

   public String getTableName()
   {
      return tableName;
   }

   public String getMappingName()
   {
      return mappingName;
   }

   public String getAlias()
   {
      return alias;
   }

   public String getOwnerName()
   {
      return ownerName;
   }

   public String getDsn()
   {
      return dsn;
   }

   /**
    * Appends the table name, mapping name and alias to Object's class-and-hash text; owner name
    * and dsn are left out.
    */
   public String toString()
   {
      return super.toString() + "[ " + tableName + " | " + mappingName + " | " + alias + " ]";
   }
}

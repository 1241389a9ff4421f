package toolkit.db.api;

import java.util.Hashtable;

/**
 * The names a statement refers to: the upper-cased mapping names of its tables and of its
 * columns, each with the name it stands for in the SQL, and the qualified name option of the
 * connection.
 */
public class SQLMapInfo
{
   private int qlfOpt;
   private Hashtable tabMap = new Hashtable(5), colMap = new Hashtable(10);

   public SQLMapInfo()
   {
   }

   public void setQlfOpt(int qlfOpt)
   {
      this.qlfOpt = qlfOpt;
   }

   public int getQlfOpt()
   {
      return qlfOpt;
   }

   /**
    * Returns the live table. Entries must be keyed by upper-cased mapping name, as
    * PsqlTable.getQaulifiedName looks them up.
    */
   public Hashtable getTabMap()
   {
      return tabMap;
   }

   public Hashtable getColMap()
   {
      return colMap;
   }
}

package toolkit.db.api;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** 
 At present, this class does not support orderings based on a FormulaColumn Expression or Constant.
 */
public class QueryInfo
{
   private String queryName;
   private ConnectionInfo connection;
   /**
    * ignorePredicateIfParamIsNull is only stored and returned here.
    */
   private boolean distinct, ignorePredicateIfParamIsNull;
   private Hashtable tables, columns, qbes, subLinks, parameters, formulas;
   private Vector joins, orderBys, ands;

   /**
    * listedCount counts columns whose index is above Integer.MIN_VALUE. indexedCount counts those
    * above -2147483647. Index MIN_VALUE+1 is therefore listed but not indexed.
    */
   private int listedCount = 0, indexedCount = 0;

   /// Portion after WHERE in the query string.
   private String wherePortion;

   public QueryInfo()
   {
      this.tables = new Hashtable(5);
      this.columns = new Hashtable(10);
      this.joins = new Vector(5);
      this.qbes = new Hashtable(5);
      this.ands = new Vector(5);
      this.subLinks = new Hashtable(5);
      this.orderBys = new Vector(5);
      this.parameters = new Hashtable(5);
      this.formulas = new Hashtable(5);
   }

   public void setQueryName(String name)
   {
      this.queryName = name;
   }

   public String getQueryName()
   {
      return queryName;
   }

   void setConnection(ConnectionInfo connInfo)
   {
      this.connection = connInfo;
   }

   public void setConnection(String driver, String jdbcURL, String userName, String password, String sid, String dbName, String ownerName, int port, int openRetrials, int batchRetrials, int batchRowCount, int timeout)
   {
      setConnection(new ConnectionInfo (driver, jdbcURL, userName, password, sid, dbName, ownerName, port, openRetrials, batchRetrials, batchRowCount, timeout));
   }

   public ConnectionInfo getConnection()
   {
      return connection;
   }

   public void setDistinct(boolean val)
   {
      this.distinct = val;
   }

   public boolean isDistinct()
   {
      return this.distinct;
   }

   public void setIgnorePredicateIfParamIsNull(boolean val)
   {
      this.ignorePredicateIfParamIsNull = val;
   }

   public boolean isIgnorePredicateIfParamIsNull()
   {
      return this.ignorePredicateIfParamIsNull;
   }

   // If a table is added again with the same mapping name, then the existing
   // will be overwritten onto.
   void addTable(TableInfo table)
   {
      // Keys are upper-cased, so mapping names differing only in case replace each other.
      tables.put(table.getMappingName().toUpperCase(), table);
   }

   public void addTable(String mapName, String tableName, String alias, String ownerName, String dsn)
   {
      addTable(new TableInfo(tableName, mapName, alias, ownerName, dsn));
   }

   public TableInfo[] getTables()
   {
      TableInfo[] tableArr = new TableInfo[tables.size()];
      int i = 0;
      for (Enumeration e = tables.elements(); e.hasMoreElements();)
         tableArr[i++] = (TableInfo) e.nextElement();

      return tableArr;
   }

   // If a column is added again with the same mapping name, then the existing
   // is replaced by the new one.
   void putColumn(ColumnInfo column)
   {
      // When a column replaces another with the same key, the counts are adjusted by the change in
      // category, so they keep matching the contents of columns.
      String key = column.getMappingName().toUpperCase();
      ColumnInfo prevColumn = (ColumnInfo) columns.get(key);

      // Manage the index and select counts based on whether a prior column
      // exists at that index or not.
      int idx = column.getColumnIndex();
      if (prevColumn == null)
      {
         // Adding a new column.

         // If the new column is selectable, increment the selectable columns count.
         if (idx > Integer.MIN_VALUE)
            listedCount++;

         // If the new column is a data returning column, increment the
         // indexed columns count.
         if (idx > -2147483647)
            indexedCount++;
      }
      else
      {
         // Replacing an existing column.
         int prevIdx = prevColumn.getColumnIndex();

         // Either increment or decrement the select columns count.
         if (idx > Integer.MIN_VALUE)
         {
            // If the new column is selectable, increment the listed column count
            // only if the previous column was not selectable.
            if (prevIdx <= Integer.MIN_VALUE)
               listedCount++;
         }
         else
         {
            // If the new column is non-selectable, decrement the listed columns
            // count only if the previous column was selectable.
            if (prevIdx > Integer.MIN_VALUE)
               listedCount--;
         }

         // Either increment or decrement the indexed columns count.
         if (idx > -2147483647)
         {
            // If the new column is a data returning column, increment the
            // indexed columns count only if the previous column was not.
            if (prevIdx <= -2147483647)
               indexedCount++;
         }
         else
         {
            // If the new column is a non-data-returning column, decrement
            // the indexed columns count only if the previous column was a
            // data returning column.
            if (prevIdx > -2147483647)
               indexedCount--;
         }
      }

      columns.put(key, column);
   }

   public void addColumn(String mapName, String colName, String alias, boolean visible, String tableRefName, int idx)
   {
      // The column's table is looked up by its reference name when the column is added.
      TableInfo table = tableRefName == null ? null : (TableInfo) tables.get(tableRefName.toUpperCase());
      putColumn(new ColumnInfo(colName, mapName, alias, visible, table, idx));
   }

   public ColumnInfo getColumn(String mapName)
   {
      // Keys are upper-cased, as in the other lookups.
      return (ColumnInfo) this.columns.get(mapName.toUpperCase());
   }

   /** Returns an array containing all the columns of the queryObject irrespective
       of their selectability status.
    */
   public ColumnInfo[] getColumns()
   {
      ColumnInfo[] columnArr = new ColumnInfo[columns.size()];
      int i = 0;
      ColumnInfo ci = null;
      for (Enumeration e = columns.elements(); e.hasMoreElements(); )
      {
         ci = (ColumnInfo) e.nextElement();
         columnArr[i++] = ci;
      }

      return columnArr;
   }

   /** Returns array contatining only the selectable columns sorted in their selection order.
    */
   public ColumnInfo[] getSelectColumns()
   {
      return getSelectColumns(true);
   }

   /** Returns array contatining only the selectable columns.
    * @param sort Set this as true to get return the columns list in their sorted order.
    */
   public ColumnInfo[] getSelectColumns(boolean sort)
   {
      ColumnInfo[] selCols = null;
      int j = 0;
      ColumnInfo column = null;

      if (sort)
      {
         // The sorted array is sized by indexedCount, and each indexed column is stored at its own
         // index. Indices must therefore be distinct and lie in 0..indexedCount-1, or slots stay
         // null or the store throws.
         selCols = new ColumnInfo[indexedCount];

         int k = 0;
         for (Enumeration e = columns.elements(); e.hasMoreElements(); )
         {
            column = (ColumnInfo) e.nextElement();
            if ((k = column.getColumnIndex()) > -2147483647)
               selCols[k] = column;
         }
      }
      else
      {
         selCols = new ColumnInfo[listedCount];

         int idx;
         // Listed-but-unindexed columns fill the slots after the indexed ones, in hashtable order.
         j = indexedCount;
         for (Enumeration e = columns.elements(); e.hasMoreElements(); )
         {
            column = (ColumnInfo) e.nextElement();
            if ((idx = column.getColumnIndex()) > -2147483647)
               selCols[idx] = column;
            else if (idx > Integer.MIN_VALUE)
               selCols[j++] = column;
         }
      }

      return selCols;
   }

   void putJoin(JoinInfo join)
   {
      joins.addElement(join);
   }

   public void addJoin(String leftColName, String relation, String rightColName, int id, boolean leftLiteral, boolean rightLiteral)
   {
      // Unknown column names give a null side in the join.
      ColumnInfo left = (ColumnInfo) columns.get(leftColName.toUpperCase()),
                 right = (ColumnInfo) columns.get(rightColName.toUpperCase());
      putJoin(new JoinInfo(left, relation, right, id, leftLiteral, rightLiteral));
   }

   public JoinInfo[] getJoins()
   {
      JoinInfo[] joinArr = new JoinInfo[joins.size()];
      joins.copyInto(joinArr);
      return joinArr;
   }

   void putQbe(QBEInfo qbe)
   {
      qbes.put(qbe.getColumnInfo().getMappingName().toUpperCase(), qbe);   // If an earlier one exists then overwrite it.
   }

   public void addQbeCriterion(String colName, int criteria, String value)
   {
      // Criteria for one column, in any case, accumulate on a single QBEInfo.
      QBEInfo qbe = (QBEInfo) qbes.get(colName.toUpperCase());
      if (qbe == null)
      {
         qbe = new QBEInfo((ColumnInfo) columns.get(colName.toUpperCase()));
         putQbe(qbe);
      }
      qbe.addCriterion(criteria, value);
   }

   public QBEInfo[] getQbes()
   {
      QBEInfo[] qbeArr = new QBEInfo[qbes.size()];
      int i = 0;
      for (Enumeration e = qbes.elements(); e.hasMoreElements(); )
         qbeArr[i++] = (QBEInfo) e.nextElement();

      return qbeArr;
   }

   void putAnd(AndInfo and)
   {
      ands.addElement(and);
   }

   public void addAnd(String leftColName, String leftOp, String rightColName, String rightOp, boolean leftLiteral)
   {
      AndInfo ai = new AndInfo(leftColName, leftOp, rightColName, rightOp, leftLiteral);
      putAnd(ai);
   }

   public AndInfo[] getAnds()
   {
      AndInfo[] andArr = new AndInfo[ands.size()];
      ands.copyInto(andArr);
      return andArr;
   }

   public void setWherePortionString(String whereStr)
   {
      wherePortion = whereStr;
   }

   public String getWherePortionString()
   {
      return wherePortion;
   }

   void putSubLink(SubLinkInfo slink)
   {
      subLinks.put(slink.getSubColumn().getMappingName().toUpperCase(), slink);   // If an earlier one exists then overwrite it.
   }

   public void addSubLink(String subColName, String criteria, String value)
   {
      ColumnInfo subColumn = (ColumnInfo) columns.get(subColName.toUpperCase());
      // Sub-links on unknown columns are silently ignored.
      if (subColumn != null)
      {
         putSubLink(new SubLinkInfo(subColumn, criteria, value));
      }
   }

   public void updateSubLinkValue(String mapName, String value)
   {
      SubLinkInfo subLink = (SubLinkInfo) subLinks.get(mapName.toUpperCase());
      if (subLink != null)
      {
         subLink.setValue(value);
      }
   }

   public SubLinkInfo removeSubLink(String mapName)
   {
      // The key is upper-cased, matching how entries are stored.
      return (SubLinkInfo) subLinks.remove(mapName.toUpperCase());
   }

   public void removeAllSubLinks()
   {
      subLinks.clear();
   }

   public SubLinkInfo[] getSubLinks()
   {
      SubLinkInfo[] slinkArr = new SubLinkInfo[subLinks.size()];
      int i = 0;
      for (Enumeration e = subLinks.elements(); e.hasMoreElements(); )
         slinkArr[i++] = (SubLinkInfo) e.nextElement();

      return slinkArr;
   }

   void putOrderBy(OrderByInfo oby)
   {
      orderBys.addElement(oby);
   }

   public void addOrderBy(String colName, String ordering)
   {
      ColumnInfo column = (ColumnInfo) columns.get(colName.toUpperCase());
      putOrderBy(new OrderByInfo(column, ordering));
   }

   public OrderByInfo[] getOrderBys()
   {
      OrderByInfo[] obyArr = new OrderByInfo[orderBys.size()];
      orderBys.copyInto(obyArr);
      return obyArr;
   }

   void putParameter(ParameterInfo parameter)
   {
      parameters.put(parameter.getName().toUpperCase(), parameter);
   }

   public void addParameter(String name, String type, String value)
   {
      ParameterInfo parameter = new ParameterInfo(name, type, value);
      putParameter(parameter);
   }

   public void updateParameterValue(String name, String value)
   {
      ParameterInfo parameter = (ParameterInfo) parameters.get(name.toUpperCase());
      if (parameter != null)
      {
         parameter.setValue(value);
      }
   }

   public ParameterInfo removeParameter(String name)
   {
      // The key is upper-cased, matching how parameters are stored.
      return (ParameterInfo) parameters.remove(name.toUpperCase());
   }

   public void removeAllParameters()
   {
      parameters.clear();
   }

   public ParameterInfo[] getParameters()
   {
      ParameterInfo[] paramArr = new ParameterInfo[parameters.size()];
      int i = 0;
      for (Enumeration e = parameters.elements(); e.hasMoreElements();)
         paramArr[i++] = (ParameterInfo) e.nextElement();

      return paramArr;
   }

   void putFormula(FormulaInfo formula)
   {
      // Formulas are keyed by the upper-cased mapping name, as getEntityByName looks them up
      // upper-cased.
      formulas.put(formula.getMappingName().toUpperCase(), formula);
   }

   public void addFormula(String mappingName, String expression, boolean multirowEnabled)
   {
      putFormula(new FormulaInfo(mappingName, expression, null, multirowEnabled));
   }

   /**
    * @param type The value are expected to be one among ParameterInfo.TYPE_INTEGER | TYPE_NUMBER | TYPE_STRING | TYPE_CURRENCY |
    *             TYPE_DATE | TYPE_DATETIME | TYPE_TIME and NULL.
    */
   public void addFormula(String mappingName, String expression, String type, boolean multirowEnabled)
   {
      FormulaInfo formula = new FormulaInfo(mappingName, expression, type, multirowEnabled);
      putFormula(formula);
   }

   public FormulaInfo[] getFormulas()
   {
      FormulaInfo[] formulaArr = new FormulaInfo[formulas.size()];
      int i = 0;
      for (Enumeration e = formulas.elements(); e.hasMoreElements();)
         formulaArr[i++] = (FormulaInfo) e.nextElement();

      return formulaArr;
   }

   public Object getEntityByName(String mapName)
   {
      // Lookup order gives columns priority over parameters, and parameters over formulas, when
      // names coincide.
      mapName = mapName.toUpperCase();
      Object obj = columns.get(mapName);
      if (obj != null)
         return obj;
      obj = parameters.get(mapName);
      if (obj != null)
         return obj;
      obj = formulas.get(mapName);
      return obj;
   }
}

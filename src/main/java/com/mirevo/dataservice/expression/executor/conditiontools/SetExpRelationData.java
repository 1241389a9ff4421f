/*
 * Presents the rows of a source relation in a new order or as a subset: sorted on one or more
 * keys, cut to the first or last N rows (or a share of them), or reduced to rows that are distinct
 * on chosen columns. The constructors compute the whole list of source row IDs up front through
 * computeRowIDs. Later cursors from createRowID walk that fixed list, while tuples and metadata
 * still come from the source. Sorting and distinct filtering both use the inner comparator, which
 * loads two reused tuples by row ID and compares them key by key with rules that depend on the
 * column type. A cancel event sets a flag that every scan loop and the comparator check; they then
 * throw CancelActionException, which the constructors catch, leaving the row-ID list null.
 */
package com.mirevo.dataservice.expression.executor.conditiontools;

import com.mirevo.api.datatypes.Blob;
import com.mirevo.api.datatypes.Clob;
import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;
import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.expression.set.SortInformationImpl;
import com.mirevo.dataservice.expression.variable.ReferenceImpl;
import com.mirevo.dataservice.relational.ARelationData;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.relational.IntListRowID;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.util.IntList;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.TreeSet;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IOperatorInformation;
import jet.dataengine.api.expression.OperatorInfoToolkit;
import jet.dataengine.api.expression.info.ISortInformation;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.api.expression.info.ITopNInformation;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine.listener.JCancelListener;
import jet.dataengine.util.DSLog;
import com.mirevo.dataservice.util.Int2DimensionArrayList;

/**
 * Listens for cancel events so that an outside caller can stop the row-ID computation while it
 * runs; rowIdList is assigned only in the constructors.
 */
public final class SetExpRelationData extends ARelationData implements JCancelListener
{
  /**
   * Read once when the class loads; when assertions are disabled, cancel accepts a null event
   * without complaint.
   */
  private static final boolean $assertionsDisabled = !SetExpRelationData.class.desiredAssertionStatus();

  private IRelationData sourceData;

  /**
   * Cursor over the source rows, reset with beforeFirst by each computation and set to null by
   * onClose.
   */
  private IRowID rowIDs;

  private RelationMetaData metaData;

  private IOperatorInformation operatorInfo;

  /**
   * Ordered or filtered source row IDs; null when the computation was canceled or failed with a
   * ConditionException.
   */
  private IntList rowIdList;

  private DSLog log;

  /**
   * Set by cancel and never cleared here; once set, createTupleReal and createRowID throw
   * DSException.
   */
  private boolean canceled;

  /**
   * Besides its name, this decides whether onClose also closes the source relation.
   */
  private boolean debug;

  private boolean distinct;

  /**
   * Key columns for distinct filtering; null or empty means every column of the metadata.
   */
  private String[] columnNames;

  /**
   * Caps how much of a blob or clob is compared: two values that match in their first 1024 bytes
   * or characters compare equal even if they differ later.
   */
  private static int maxLength = 1024;
  /**
   * Passed as the start position to Blob.getBytes and Clob.getSubString.
   */
  private static int startPosition = 1;

  public SetExpRelationData(String name, IRelationData original, IOperatorInformation sortOrTopN, DSLog log, boolean debug) throws DSException
  {
    super(name);

    this.debug = debug;

    this.log = log;

    sourceData = original;
    metaData = (RelationMetaData) original.getMetaData();
    rowIDs = original.createRowID();

    canceled = false;

    // Only sort, sort-collector or topN information is accepted; anything else fails here before
    // the source is scanned.
    if (!OperatorInfoToolkit.isSortInformation(sortOrTopN.informationType()) && !OperatorInfoToolkit.isSortInformationCollector(sortOrTopN.informationType()) && !OperatorInfoToolkit.isTopNInformation(sortOrTopN.informationType()))
    {
      throw new DSException(5140, new Object[] { "set expression type error" });
    }

    operatorInfo = sortOrTopN;

    try
    {
      // The full scan and any sort happen now, so building the object costs the whole computation.
      rowIdList = computeRowIDs(sortOrTopN);
    }
    catch (CancelActionException e)
    {
      // A cancel during computation is absorbed here; the object is still built, but rowIdList
      // stays null.
      rowIdList = null;
    }
    catch (ConditionException e)
    {
      rowIdList = null;
    }
  }

  public SetExpRelationData(String name, IRelationData original, boolean debug, boolean distinct) throws DSException
  {
    // The empty column array makes sortInformations use every column as a distinct key.
    this(name, original, new String[0], debug, distinct);
  }

  public SetExpRelationData(String name, IRelationData original, String[] columnNames, boolean debug, boolean distinct) throws DSException
  {
    super(name);

    this.columnNames = columnNames;

    sourceData = original;
    metaData = (RelationMetaData) original.getMetaData();
    rowIDs = original.createRowID();

    canceled = false;

    this.distinct = distinct;

    try
    {
      // This constructor does not assign operatorInfo; with distinct true, computeRowIDs takes the
      // distinct path before it reads operatorInfo.
      rowIdList = computeRowIDs(operatorInfo);
    }
    catch (CancelActionException e)
    {
      rowIdList = null;
    }
    catch (ConditionException e)
    {
      // log is not assigned by this constructor, so it is checked for null before use.
      if (log != null) {
        log.debug(e);
      }
      rowIdList = null;
    }
  }

  private IntList topNRowIDs(IOperatorInformation operatorInfo) throws DSException, CancelActionException
  {
    ITopNInformation info = (ITopNInformation) operatorInfo;
    IntList results = new Int2DimensionArrayList();
    // Types 0 and 1 take the count N as given; 0 keeps rows from the start, 1 keeps them from the
    // end.
    if ((info.getTopNType() == 0) || (info.getTopNType() == 1))
    {
      collectTopN(results, info, info.getN(), 0);
    }
    else if ((info.getTopNType() == 2) || (info.getTopNType() == 3))
    {
      int n;
      // Types 2 and 3 derive N from a fraction: 1.0 or more keeps every row, otherwise the count
      // is rounded, e.g. 10 rows at 0.25 gives Math.round(2.5) = 3.
      if (info.getPercent() >= 1.0D)
        n = rowIDs.size();
      else
        n = (int)Math.round(rowIDs.size() * info.getPercent());
      collectTopN(results, info, n, 0);
    }
    else
    {
      throw new DSException(5146, new Object[] { "topN type error" });
    }

    return results;
  }

  private void collectTopN(IntList results, ITopNInformation info, int n, int n2) throws DSException, CancelActionException
  {
    // m counts rows already consumed and starts at n2; the callers here pass 0.
    int m = n2;

    // Types 0 and 2 keep rows from the start of the cursor.
    if ((info.getTopNType() == 0) || (info.getTopNType() == 2))
    {
      rowIDs.beforeFirst();

      while (rowIDs.next())
      {
        if (canceled)
        {
          log.info(5100, new Object[] { "cancel happened, topN stop" });
          throw new CancelActionException("cancel happened, topN stop");
        }

        // The counter is raised before the check, so with n = 3 rows one to three are added and
        // the fourth returns; with n = 0 nothing is added.
        if (++m > n)
        {
          return;
        }

        results.add(rowIDs.getCurrentRowID());
      }
    }
    else if ((info.getTopNType() == 1) || (info.getTopNType() == 3))
    {
      // Types 1 and 3 keep rows from the end: with 10 rows and n = 3, m becomes 7 and the cursor
      // is placed there before the remaining rows are read; when n is at least the size, m keeps
      // its start value and every row is read.
      if (n < rowIDs.size()) {
        m = rowIDs.size() - n;
      }
      rowIDs.setPosition(m);

      while (rowIDs.next())
      {
        if (canceled)
        {
          log.info(5101, new Object[] { "cancel happened, topN stop" });
          throw new CancelActionException("cancel happened, topN stop");
        }

        results.add(rowIDs.getCurrentRowID());
      }
    }
  }

  private IntList sort(IOperatorInformation operatorInfo) throws DSException, CancelActionException
  {
    ISortInformation[] sortInfo = null;
    RelationMetaData usedMeta = null;

    // A single sort entry is wrapped in a one-element array; a collector is copied in order, and
    // compare tries keys in that order, so earlier entries take precedence.
    if (OperatorInfoToolkit.isSortInformation(operatorInfo.informationType()))
    {
      sortInfo = new ISortInformation[1];
      sortInfo[0] = ((ISortInformation)operatorInfo);
    }
    else
    {
      if (OperatorInfoToolkit.isSortInformationCollector(operatorInfo.informationType()))
      {
        ISortInformationCollector s = (ISortInformationCollector)operatorInfo;
        sortInfo = new ISortInformation[s.size()];
        for (int i = 0; i < sortInfo.length; ++i) {
          sortInfo[i] = s.getSortInformation(i);
        }

      }

    }

    IntList results = new Int2DimensionArrayList();
    Integer[] originalRowIDs;
    int count;
    // The shared cursor stays locked for both the scan and the sort, because the comparator reads
    // tuples while the sort runs.
    synchronized (rowIDs)
    {
      originalRowIDs = new Integer[rowIDs.size()];
      count = 0;
      rowIDs.beforeFirst();
      synchronized (originalRowIDs)
      {
        while (rowIDs.next())
        {
          if (canceled)
          {
            log.info(5102, new Object[] { "cancel happened, sort to " + (count + 1) });
            throw new CancelActionException("cancel happened, sort to " + (count + 1));
          }
          // Row IDs are boxed because Arrays.sort with a Comparator works only on object arrays.
          originalRowIDs[(count++)] = new Integer(rowIDs.getCurrentRowID());
        }
        // Catches a cursor that reports rows but yields none from next.
        if ((rowIDs.size() > 0) && (count < 1))
        {
          throw new DSException(5147, new Object[] { "original row id next action error" });
        }

        // The comparator reuses these two tuples for every comparison; the finally block returns
        // them to the source even when the sort is canceled or fails.
        ITuple it1 = sourceData.createTuple();
        ITuple it2 = sourceData.createTuple();
        try
        {
          // Arrays.sort on objects is stable, so rows whose keys compare equal keep their source
          // order; CancelActionException and wrapped DSExceptions from compare leave through here.
          Arrays.sort(originalRowIDs, new TupleIDComparator(sortInfo, metaData, it1, it2));
        }
        catch (CancelActionException e) {
          throw e;
        }
        finally {
          sourceData.removeTuple(it1);
          sourceData.removeTuple(it2);
        } 
      } 
    }

    synchronized (results)
    {
      for (int i = 0; i < originalRowIDs.length; ++i)
        results.add(originalRowIDs[i].intValue());
    }
    return results;
  }

  private IntList distinctRowIDs()
    throws DSException, ConditionException
  {
    // Every key built here is ascending, which only matters for detecting equal keys, not for the
    // output order.
    ISortInformation[] sortInfo = sortInformations(metaData, columnNames);
    RelationMetaData usedMeta = null;
    IntList results = new Int2DimensionArrayList();
    synchronized (rowIDs) {
      Integer[] rowIds = new Integer[0];
      rowIDs.beforeFirst();

      ITuple it1 = sourceData.createTuple();
      ITuple it2 = sourceData.createTuple();

      TupleIDComparator comparator = new TupleIDComparator(sortInfo, metaData, it1, it2);
      // The TreeSet treats two row IDs as the same element when the comparator returns 0 on every
      // key column.
      TreeSet set = new TreeSet(comparator);

      synchronized (rowIds) {
        try {
          while (rowIDs.next()) {
            if (canceled) {
              log.info(5102, new Object[] { "Action canceled..." });
              throw new CancelActionException("Action canceled...");
            }
            Integer nextID = new Integer(rowIDs.getCurrentRowID());
            // add is false for a row whose keys match a row already kept, so the first occurrence
            // wins; results are appended in scan order, e.g. keys A, B, A keep the first A and B
            // in that order.
            if (set.add(nextID))
              results.add(nextID.intValue());
          }
        }
        catch (CancelActionException e) {
          throw e;
        } finally {
          sourceData.removeTuple(it1);
          sourceData.removeTuple(it2);
        }
      }
    }
    return results;
  }

  /**
   * Builds one ascending entry (sort type 1) per key column. Metadata attributes are indexed from
   * 1, hence i + 1. Named columns are looked up with findColumn. The third argument is passed
   * the negation of what isCaseSensitive returns.
   */
  private ISortInformation[] sortInformations(RelationMetaData metaData, String[] columnNames) throws ConditionException, DSException
  {
    ISortInformation[] sortInfo;
    int columnCount;
    boolean all;
    // A null or empty name array selects every column in metadata order.
    if ((null == columnNames) || (columnNames.length == 0))
    {
      all = true;
      columnCount = metaData.getColumnCount();
    }
    else {
      all = false;
      columnCount = columnNames.length;
    }

    sortInfo = new ISortInformation[columnCount];
    for (int i = 0; i < sortInfo.length; ++i) {
      boolean ignoreCase = false;
      if (all)
      {
        ignoreCase = !metaData.getAttribute(i + 1).isCaseSensitive();
        sortInfo[i] = new SortInformationImpl(new ReferenceImpl(metaData.getAttribute(i + 1).getAliasName()), 1, ignoreCase);
      }
      else
      {
        // The position from findColumn is used directly as the metadata attribute index.
        int pos = metaData.findColumn(columnNames[i]);
        ignoreCase = !metaData.getAttribute(pos).isCaseSensitive();
        sortInfo[i] = new SortInformationImpl(new ReferenceImpl(metaData.getAttribute(pos).getAliasName()), 1, ignoreCase);
      }
    }

    return sortInfo;
  }

  /**
   * Tuples handed out by createTupleReal belong to the source, so they are returned there.
   */
  protected void onRemoveTuple(ITuple tuple)
    throws DSException
  {
    sourceData.removeTuple(tuple);
  }

  /**
   * Refuses to create tuples once a cancel has arrived.
   */
  protected ITuple createTupleReal() throws DSException
  {
    if (canceled) {
      throw new DSException(5141, new Object[] { "action has been canceled, calling error" });
    }
    return sourceData.createTuple();
  }

  protected void onClose() throws DSException
  {
    // Drops the cursor; the source itself is closed only when debug is true and otherwise stays
    // open.
    rowIDs = null;
    if (debug) {
      sourceData.close();
    }
  }

  public JRelationMetaData getMetaData()
    throws DSException
  {
    return metaData;
  }

  /**
   * Each call gives a new cursor over the same shared rowIdList, so cursors can move independently
   * without recomputing.
   */
  public IRowID createRowID() throws DSException
  {
    if (canceled) {
      throw new DSException(5142, new Object[] { "action has been canceled, calling error" });
    }

    return newRowID();
  }

  private synchronized IRowID newRowID()
    throws DSException
  {
    return new IntListRowID(rowIdList);
  }

  private IntList computeRowIDs(IOperatorInformation sortOrTopN) throws DSException, CancelActionException, ConditionException
  {
    // The distinct flag is checked first; otherwise the type of operatorInfo chooses sorting or
    // topN.
    if (distinct) {
      return distinctRowIDs();
    }
    if ((OperatorInfoToolkit.isSortInformation(operatorInfo.informationType())) || (OperatorInfoToolkit.isSortInformationCollector(operatorInfo.informationType())))
    {
      return sort(operatorInfo);
    }
    if (OperatorInfoToolkit.isTopNInformation(operatorInfo.informationType()))
    {
      return topNRowIDs(operatorInfo);
    }

    throw new DSException(5140, new Object[] { "set expression type error" });
  }

  public int getType() throws DSException
  {
    return 67108877;
  }

  /**
   * Reports whether the source is empty, not whether the computed row-ID list is.
   */
  public boolean isEmpty()
    throws DSException
  {
    return sourceData.isEmpty();
  }

  public void cancel(CancelEvent e) throws DSException
  {
    // With assertions enabled, a null event raises AssertionError; otherwise any call sets the
    // cancel flag, and nothing here resets it.
    if ((e != null) || ($assertionsDisabled)) canceled = true; else
      throw new AssertionError("Cancel Event was null");
  }

  public long getIOTime() {
    return 0L;
  }

  /**
   * Compares boxed row IDs by loading them into two shared tuples; because the tuples and the
   * scratch fields below are reused, an instance must not serve two comparisons at the same time.
   */
  private class TupleIDComparator
    implements Comparator
  {
    /**
     * One row per key: [0] column position, [1] column type code, [2] sort type, [3] ignore-case
     * flag as 1 or 0.
     */
    private int[][] sortKeys;
    private ITuple firstTuple;
    private ITuple secondTuple;
    private int result;
    private int columnResult;
    private boolean firstNull;
    private boolean secondNull;
    /**
     * Turned off for the rest of this comparator's life the first time isNull throws.
     */
    private boolean nullChecksEnabled;
    boolean firstBoolean;
    boolean secondBoolean;
    int compareResult;
    int firstInt;
    int secondInt;
    int firstLength;
    int secondLength;
    long firstLong;
    long secondLong;
    float firstFloat;
    float secondFloat;
    float floatDiff;
    double firstDouble;
    double secondDouble;
    double doubleDiff;
    Blob firstBlob;
    Blob secondBlob;
    Clob firstClob;
    Clob secondClob;
    String firstString;
    String secondString;
    Date firstDate;
    Date secondDate;
    Time firstTime;
    Time secondTime;
    Timestamp firstTimestamp;
    Timestamp secondTimestamp;
    BigDecimal firstDecimal;
    BigDecimal secondDecimal;

    public TupleIDComparator(ISortInformation[] sortInfo, RelationMetaData metaData, ITuple firstTuple, ITuple secondTuple)
      throws DSException
    {
      this.firstTuple = firstTuple;
      this.secondTuple = secondTuple;
      sortKeys = buildSortKeys(sortInfo, metaData);

      nullChecksEnabled = true;
    }

    private int[][] buildSortKeys(ISortInformation[] sortInfo, RelationMetaData metaData) throws DSException
    {
      // The column position and type are resolved once here so that each comparison avoids name
      // lookups.
      int[][] sortKeys = new int[sortInfo.length][4];
      String refName = null;
      for (int i = 0; i < sortInfo.length; ++i) {
        try {
          refName = sortInfo[i].getReference().getName();
        }
        catch (ConditionException e) {
          // getName can throw a ConditionException, which is wrapped here so the constructor only
          // declares DSException.
          throw new DSException(5148, new Object[] { "Condition Exception" }, e);
        }

        sortKeys[i][0] = metaData.findColumn(refName);
        sortKeys[i][1] = metaData.getColumnType(metaData.findColumn(refName));
        sortKeys[i][2] = sortInfo[i].getSortType();
        sortKeys[i][3] = (sortInfo[i].isIgnoreCase() ? 1 : 0);
      }

      return sortKeys;
    }

    /**
     * Sort type 0 skips a key, type 1 is ascending, and any other value is descending. When only
     * one side is null on a key, that decides the result and ends the loop. When both sides are
     * null, the key is skipped.
     */
    public int compare(Object first, Object second)
    {
      // A null argument compares equal to anything without loading any tuple.
      if (first == null || second == null) {
        return 0;
      }
      
      // Cancel is checked before every comparison, so a long sort stops soon after the flag is
      // set.
      checkCanceled(first, second);
      // compare cannot throw checked exceptions, so initTuples wraps a DSException in a
      // RuntimeException.
      initTuples(first, second);
      result = 0;
      firstNull = false;
      secondNull = false;

      for (int i = 0; i < sortKeys.length; ++i) {
        columnResult = 0;
        if (sortKeys[i][2] != 0) {
          if (nullChecksEnabled) {
            try {
              firstNull = firstTuple.isNull(sortKeys[i][0]);
              secondNull = secondTuple.isNull(sortKeys[i][0]);
            }
            catch (DSException e)
            {
              // Once isNull fails, one-sided nulls are no longer handled here; compareColumn then
              // detects them through wasNull.
              nullChecksEnabled = false;
            }
          }
          // a null on only one side decides the result
          if (nullChecksEnabled) {
            if ((firstNull) && (secondNull))
            {
              columnResult = 0;
              continue;
            }
            if (firstNull) {
              if (sortKeys[i][2] == 1)
                columnResult = -1;
              else {
                columnResult = 1;
              }
              result = columnResult;
              break;
            }
            if (secondNull) {
              if (sortKeys[i][2] == 1)
                columnResult = 1;
              else {
                columnResult = -1;
              }
              result = columnResult;
              break;
            }
          }

          // compareColumn returns ascending order; for a descending key the sign is flipped, e.g.
          // 5 against 7 gives -1 ascending and 1 descending.
          columnResult = compareColumn(firstTuple, secondTuple, sortKeys[i], columnResult);
          if ((columnResult != 0) && (sortKeys[i][2] != 0)) {
            if (sortKeys[i][2] == 1) {
              result = columnResult;
            }
            else
            {
              result = -columnResult;
            }
            break;
          }
        }
      }
      
      return result;
    }

    private void initTuples(Object object1, Object object2) {
      try {
        firstTuple.init(((Integer)object1).intValue());
        secondTuple.init(((Integer)object2).intValue());
      } catch (DSException e) {
        throw new RuntimeException("DSException, can't get int from ITuple : " + e.getMessage(), e);
      }
    }

    private void checkCanceled(Object object1, Object object2)
    {
      if (canceled) {
        log.info(5102, new Object[] { "sort action canceled at " + ((Integer)object1).intValue() + " and " + ((Integer)object2).intValue() });
        throw new CancelActionException("sort action canceled at " + ((Integer)object1).intValue() + " and " + ((Integer)object2).intValue());
      }
    }

    private int compareColumn(ITuple firstTuple, ITuple secondTuple, int[] sortKey, int columnResult)
    {
      // The column type code chooses the getter; each branch reads both values, then checks
      // wasNull, so a null on either side goes to compareNulls instead of a value comparison.
      switch (sortKey[1]) {
      case -7:
        try {
          firstBoolean = firstTuple.getBoolean(sortKey[0]);
          secondBoolean = secondTuple.getBoolean(sortKey[0]);
          if ((!firstTuple.wasNull()) && (!secondTuple.wasNull())) {
            // false is mapped to 0 and true to 1, so false sorts first: false against true gives 0
            // - 1 = -1.
            firstInt = (firstBoolean ? 1 : 0);
            secondInt = (secondBoolean ? 1 : 0);
            compareResult = (firstInt - secondInt);
          } else {
            compareResult = compareNulls(firstTuple, secondTuple);
          }
        }
        catch (DSException e) {
          throw new RuntimeException("DSException, can't get boolean from ITuple : " + e.getMessage(), e);
        }
        break;
      case -6:
        try {
          firstInt = firstTuple.getByte(sortKey[0]);
          secondInt = secondTuple.getByte(sortKey[0]);
          if ((!firstTuple.wasNull()) && (!secondTuple.wasNull())) {
            if (firstInt == secondInt)
              compareResult = 0;
            else {
              // Explicit comparison instead of subtraction gives -1, 0 or 1 and cannot overflow
              // when values have opposite signs.
              compareResult = (firstInt > secondInt ? 1 : -1);
            }
          }
          else compareResult = compareNulls(firstTuple, secondTuple);
        }
        catch (DSException e) {
          throw new RuntimeException("DSException, can't get int from ITuple : " + e.getMessage(), e);
        }
        break;
      case -5:
        try {
          firstLong = firstTuple.getLong(sortKey[0]);
          secondLong = secondTuple.getLong(sortKey[0]);
          if ((!firstTuple.wasNull()) && (!secondTuple.wasNull())) {
            if (firstLong == secondLong)
              compareResult = 0;
            else {
              // Same explicit comparison for longs, where subtracting could overflow the int
              // result.
              compareResult = (firstLong > secondLong ? 1 : -1);
            }
          }
          else compareResult = compareNulls(firstTuple, secondTuple);
        }
        catch (DSException e) {
          throw new RuntimeException("DSException, can't get long from ITuple : " + e.getMessage(), e);
        }
        break;
      case 3:
        try {
          firstDecimal = firstTuple.getBigDecimal(sortKey[0]);
          secondDecimal = secondTuple.getBigDecimal(sortKey[0]);
          if ((!firstTuple.wasNull()) && (!secondTuple.wasNull())) {
            compareResult = firstDecimal.compareTo(secondDecimal);
          } else {
            compareResult = compareNulls(firstTuple, secondTuple);
          }
        }
        catch (DSException e) {
          throw new RuntimeException("DSException, can't get bigdecimal from ITuple : " + e.getMessage(), e);
        }
        break;
      case 4:
        try {
          firstInt = firstTuple.getInt(sortKey[0]);
          secondInt = secondTuple.getInt(sortKey[0]);
          if ((!firstTuple.wasNull()) && (!secondTuple.wasNull())) {
            if (firstInt == secondInt)
              compareResult = 0;
            else {
              compareResult = (firstInt > secondInt ? 1 : -1);
            }
          }
          else compareResult = compareNulls(firstTuple, secondTuple);
        }
        catch (DSException e) {
          throw new RuntimeException("DSException, can't get int from ITuple : " + e.getMessage(), e);
        }
        break;
      case 5:
        try {
          firstInt = firstTuple.getShort(sortKey[0]);
          secondInt = secondTuple.getShort(sortKey[0]);
          if ((!firstTuple.wasNull()) && (!secondTuple.wasNull())) {
            if (firstInt == secondInt)
              compareResult = 0;
            else {
              compareResult = (firstInt > secondInt ? 1 : -1);
            }
          }
          else compareResult = compareNulls(firstTuple, secondTuple);
        }
        catch (DSException e) {
          throw new RuntimeException("DSException, can't get short from ITuple : " + e.getMessage(), e);
        }
        break;
      case 6:
        try {
          firstFloat = firstTuple.getFloat(sortKey[0]);
          secondFloat = secondTuple.getFloat(sortKey[0]);
          if ((!firstTuple.wasNull()) && (!secondTuple.wasNull())) {
            floatDiff = firstFloat - secondFloat;
            // Floats within 4e-9 of each other count as equal.
            if (Math.abs(floatDiff) < 4.E-009F)
              compareResult = 0;
            else {
              compareResult = (floatDiff > 0.0F ? 1 : -1);
            }
          }
          else compareResult = compareNulls(firstTuple, secondTuple);
        }
        catch (DSException e) {
          throw new RuntimeException("DSException, can't get float from ITuple : " + e.getMessage(), e);
        }
        break;
      case 8:
        try {
          firstDouble = firstTuple.getDouble(sortKey[0]);
          secondDouble = secondTuple.getDouble(sortKey[0]);
          if ((!firstTuple.wasNull()) && (!secondTuple.wasNull())) {
            doubleDiff = firstDouble - secondDouble;
            // Doubles within 4e-16 count as equal, e.g. 0.1 + 0.2 against 0.3 differ by about
            // 5.6e-17 and compare as 0.
            if (Math.abs(doubleDiff) < 4.0E-016D)
              compareResult = 0;
            else {
              compareResult = (doubleDiff > 0.0D ? 1 : -1);
            }
          }
          else compareResult = compareNulls(firstTuple, secondTuple);
        }
        catch (DSException e) {
          throw new RuntimeException("DSException, can't get double from ITuple : " + e.getMessage(), e);
        }
        break;
      case 12:
        try {
          firstString = firstTuple.getString(sortKey[0]);
          secondString = secondTuple.getString(sortKey[0]);
          if ((!firstTuple.wasNull()) && (!secondTuple.wasNull())) {
            // The ignore-case flag from sortKey[3] chooses between compareToIgnoreCase and
            // compareTo.
            if (sortKey[3] == 1)
              compareResult = firstString.compareToIgnoreCase(secondString);
            else {
              compareResult = firstString.compareTo(secondString);
            }
          }
          else compareResult = compareNulls(firstTuple, secondTuple);
        }
        catch (DSException e) {
          throw new RuntimeException("DSException, can't get string from ITuple : " + e.getMessage(), e);
        }
        break;
      case 91:
        try {
          firstDate = firstTuple.getDate(sortKey[0]);
          secondDate = secondTuple.getDate(sortKey[0]);
          if ((!firstTuple.wasNull()) && (!secondTuple.wasNull()))
            compareResult = firstDate.compareTo(secondDate);
          else {
            compareResult = compareNulls(firstTuple, secondTuple);
          }
        }
        catch (DSException e) {
          throw new RuntimeException("DSException, can't get date from ITuple : " + e.getMessage(), e);
        }
        break;
      case 92:
        try {
          firstTime = firstTuple.getTime(sortKey[0]);
          secondTime = secondTuple.getTime(sortKey[0]);
          if ((!firstTuple.wasNull()) && (!secondTuple.wasNull()))
            compareResult = firstTime.compareTo(secondTime);
          else {
            compareResult = compareNulls(firstTuple, secondTuple);
          }
        }
        catch (DSException e) {
          throw new RuntimeException("DSException, can't get time from ITuple : " + e.getMessage(), e);
        }
        break;
      case 93:
        try {
          firstTimestamp = firstTuple.getTimeStamp(sortKey[0]);
          secondTimestamp = secondTuple.getTimeStamp(sortKey[0]);
          if ((!firstTuple.wasNull()) && (!secondTuple.wasNull()))
            compareResult = firstTimestamp.compareTo(secondTimestamp);
          else {
            compareResult = compareNulls(firstTuple, secondTuple);
          }
        }
        catch (DSException e) {
          throw new RuntimeException("DSException, can't get timestamp from ITuple : " + e.getMessage(), e);
        }
        break;
      case 2004:
        try {
          firstBlob = firstTuple.getBlob(sortKey[0]);
          secondBlob = secondTuple.getBlob(sortKey[0]);
          if ((!firstTuple.wasNull()) && (!secondTuple.wasNull())) {
            // Only up to maxLength bytes of each blob are read, starting at startPosition.
            firstLength = limitedBlobLength(firstBlob);
            secondLength = limitedBlobLength(secondBlob);
            byte[] firstBytes = firstBlob.getBytes(SetExpRelationData.startPosition, firstLength);
            byte[] secondBytes = secondBlob.getBytes(SetExpRelationData.startPosition, secondLength);
            compareResult = compareBytes(firstBytes, secondBytes);
          }
          else
          {
            compareResult = compareNulls(firstTuple, secondTuple);
          }
        }
        catch (DSException e) {
          throw new RuntimeException("DSException, can't get blob from ITuple : " + e.getMessage(), e);
        }
        break;
      case 2005:
        try {
          firstClob = firstTuple.getClob(sortKey[0]);
          secondClob = secondTuple.getClob(sortKey[0]);
          if ((!firstTuple.wasNull()) && (!secondTuple.wasNull())) {
            firstLength = limitedClobLength(firstClob);
            secondLength = limitedClobLength(secondClob);
            // Clobs are read as substrings of at most maxLength characters and then compared like
            // strings, honoring the ignore-case flag.
            firstString = firstClob.getSubString(SetExpRelationData.startPosition, firstLength);
            secondString = secondClob.getSubString(SetExpRelationData.startPosition, secondLength);
            if (sortKey[3] == 1)
              compareResult = firstString.compareToIgnoreCase(secondString);
            else {
              compareResult = firstString.compareTo(secondString);
            }
          }
          else compareResult = compareNulls(firstTuple, secondTuple);
        }
        catch (DSException e) {
          throw new RuntimeException("DSException, can't get clob from ITuple : " + e.getMessage(), e);
        }
        break;
      default:
        // Any type code without a branch ends the sort or distinct scan with this unchecked
        // exception.
        throw new UnsupportedOperationException("not support data type in Types : " + Types.getDataTypeName(sortKey[1]));
      }

      return compareResult;
    }

    /**
     * Called only when at least one value was null: a null first value gives -1, otherwise the
     * second is null and the result is 1, so nulls come first before any descending flip.
     */
    private int compareNulls(ITuple firstTuple, ITuple secondTuple) throws DSException {
      if ((firstTuple.wasNull()) && (secondTuple.wasNull()))
        return 0;
      if ((firstTuple.wasNull()) && (!secondTuple.wasNull()))
        return -1;
      return 1;
    }

    private int compareBytes(byte[] first, byte[] second) {
      // Length decides before content, so a shorter array always sorts first, e.g. {9} against {1,
      // 2} gives -1; bytes are compared as signed values, so -1 sorts before 0.
      if (first.length != second.length)
        return first.length - second.length;
      for (int i = 0; i < first.length; ++i) {
        if (first[i] != second[i])
          return first[i] - second[i];
      }
      return 0;
    }

    private int limitedBlobLength(Blob blob) throws DSException {
      // Lengths below maxLength are returned as they are; anything longer is capped, e.g. 5000
      // becomes 1024.
      if (blob.length() < SetExpRelationData.maxLength)
        return (int)blob.length();
      return SetExpRelationData.maxLength;
    }

    private int limitedClobLength(Clob clob) throws DSException {
      if (clob.length() < SetExpRelationData.maxLength)
        return (int)clob.length();
      return SetExpRelationData.maxLength;
    }
  }
}

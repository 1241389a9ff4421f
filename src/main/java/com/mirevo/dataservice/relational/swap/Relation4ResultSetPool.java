/*
 * Pulls rows from a JDBC ResultSet into the row pool inherited from ARelationPool. For each row it
 * applies an optional where-formula filter, formula evaluation, a condition filter and optional
 * duplicate removal, stopping at row, record or duration limits or on cancellation. Constructors
 * build the metadata and the single tuple each row is read into, and initExecutors then binds
 * executors and filters to that tuple. fetchData runs swapResultSet and then fetchRecords, and
 * afterwards notifies row-pool and close-resource listeners under one lock. A Timer task and
 * cancel() set flags that the read loop checks before each row.
 */
package com.mirevo.dataservice.relational.swap;

import com.mirevo.api.datatypes.Blob;
import com.mirevo.api.datatypes.Clob;
import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;
import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JRelation;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.expression.executor.conditiontools.TupleFilterTool;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.RelationMetaDataFactory;
import com.mirevo.dataservice.relational.RelationOption;
import com.mirevo.dataservice.relational.TupleDbValue4ResultSet;
import com.mirevo.dataservice.relational.formulatool.FormulaExecutorFactory;
import com.mirevo.dataservice.relational.formulatool.IFormulaExecutor;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.ExpressionTypes;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine.listener.JCancelListener;
import jet.dataengine.listener.JCloseResoueceListener;
import jet.dataengine.listener.JCloseResourceContainer;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;
import jet.formula.JavaFormula;

public class Relation4ResultSetPool extends ARelationPool implements
		JCloseResourceContainer, JCancelListener {

	/**
	 * Tag passed to log.indent by dump().
	 */
	private static String NAME = "Relation4ResultSetPool";

	// set when the fetch duration limit has elapsed
	private boolean durationExpired = false;

	/**
	 * Local condition applied after formulas; when non-null, initExecutors requires it to be a
	 * tuple expression.
	 */
	private IExpression condition = null;

	/**
	 * Kept only for debug logging; the where filter itself is built from the container.
	 */
	private IExpression whereExpression = null;

	private JavaFormula formula = null;

	private AttributeContainer container = null;

	/**
	 * Present only when the container has formulas other than the where formula; hasFormulas
	 * guards every use.
	 */
	private IFormulaExecutor formulaExecutor = null;

	private IFormulaExecutor whereExecutor = null;

	/**
	 * Built from condition in initExecutors and applied to resultTuple once per row.
	 */
	private TupleFilterTool conditionFilter = null;

	private TupleFilterTool whereFilter = null;

	/**
	 * Created per fetch only when a duration limit exists; DurationTask cancels it after firing.
	 */
	private Timer timer;

	private boolean hasCondition = false;

	private boolean hasFormulas = false;

	/**
	 * One reused tuple: each row overwrites it, so anything kept past appendRecord must come from
	 * the pool, not from this object.
	 */
	private TupleDbValue4ResultSet resultTuple = null;

	// max record to fetch
	private int maxRecords;

	// max rows of the relation
	private int maxRows;

	/**
	 * Guarded by lock; swapResultSet iterates it while holding the same lock.
	 */
	private ArrayList closeListeners = new ArrayList();

	private DbValue[] values;

	private boolean cancelled = false;

	private boolean hasWhere = false;

	/**
	 * Count of rows appended so far, never reset here; TupleComparator reads it to tell the
	 * current row from stored ones.
	 */
	int recordCount = 0;

	/**
	 * Derived estimate set by fetchRecords; getIOTime clears it on read.
	 */
	private long ioTime;

	/**
	 * True when a row limit or record limit applies; only then are the counters tested in the
	 * loop.
	 */
	private boolean limited;

	private boolean noDurationLimit = false;

	private boolean noRowLimit = false;

	private boolean hasRecordLimit;

	/**
	 * Serializes listener notification against adding and removing close listeners.
	 */
	private Object lock = new Object();

	private FetchMessage fetchMessage;

	private ResultSet resultSet;

	/**
	 * True only for the constructor that stores a ResultSet; fetchData() without arguments needs
	 * it.
	 */
	private boolean fromResultSet = false;

	/**
	 * Builds the tuple from the result-set metadata and then the executors; fromResultSet stays
	 * false, so rows must be supplied through fetchData(ResultSet).
	 */
	public Relation4ResultSetPool(IExpression condition, JavaFormula formula,
			AttributeContainer container, RelationOption option,
			DbValue[] values, FetchMessage fetchMessage) throws DSException {

		this(condition, formula, container, option, values, false, fetchMessage);
		RelationMetaData rsMetaData = RelationMetaDataFactory.create("",
				resultSet, container);
		this.resultTuple = new TupleDbValue4ResultSet(metaData, rsMetaData,
				values);
		// Must follow resultTuple creation because the executors are bound to that tuple.
		initExecutors();
		fromResultSet = false;
	}

	private Relation4ResultSetPool(IExpression condition, JavaFormula formula,
			AttributeContainer container, RelationOption option,
			DbValue[] values, boolean forResultSet, FetchMessage fetchMessage)
			throws DSException {
		// Shared setup that reads limits and the fetch message; it builds no tuple or executors,
		// so the public constructors must do that.
		super("", RelationMetaDataFactory.create(null, container), option);
		// A null fetchMessage is replaced so fetchRecords can always record timings.
		this.fetchMessage = fetchMessage == null ? new FetchMessage()
				: fetchMessage;
		this.condition = condition;
		if (log.isDebugEnabled()) {
			if (this.condition != null) {
				log.debug(condition.toString());
			} else {
				log.debug("the IExpression is null");
			}
		}

		this.formula = formula;
		this.container = container;
		this.values = values;
		this.maxRows = option.getMaxRows();
		this.maxRecords = option.getMaxRecords();
		// -1 disables each limit; e.g. maxRows -1 with maxRecords 100 gives noRowLimit true,
		// hasRecordLimit true and limited true.
		this.noDurationLimit = (option.getMaxDuration() == -1);
		this.noRowLimit = (maxRows == -1);
		this.hasRecordLimit = (maxRecords != -1);
		this.limited = !noRowLimit || hasRecordLimit;

		if (log.isDebugEnabled()) {
			log.debug("fetch row size : " + option.getMaxRows() + " rows");
			log.debug("fetch record size : " + option.getMaxRecords() + " records");
			log.debug("fetch duration : " + option.getMaxDuration() + " ms");
		}
	}

	/**
	 * Stores the ResultSet and sets fromResultSet, which is what lets the no-argument fetchData
	 * run.
	 */
	public Relation4ResultSetPool(ResultSet resultSet, IExpression condition,
			JavaFormula formula, AttributeContainer container,
			RelationOption option, DbValue[] values, boolean forResultSet,
			FetchMessage fetchMessage) throws DSException {
		this(condition, formula, container, option, values, forResultSet,
				fetchMessage);
		RelationMetaData rsMetaData = RelationMetaDataFactory.create("",
				resultSet, container);
		this.resultTuple = new TupleDbValue4ResultSet(metaData, rsMetaData,
				this.values);
		initExecutors();
		this.resultSet = resultSet;
		fromResultSet = true;
	}

	/**
	 * Reads the given ResultSet; appendFinished runs in every outcome. A null argument throws
	 * UnsupportedOperationException, which the outer catch wraps as DSException 2913.
	 */
	public void fetchData(ResultSet resultSet) throws DSException {
		try {
			if (resultSet == null)
				throw new UnsupportedOperationException();
			// The timer starts only here, so setPushDownDuration must be called before fetching to
			// have effect.
			if (!noDurationLimit) {
				timer = new Timer();
				timer.schedule(new DurationTask(), option.getMaxDuration());
			}
			try {
				this.swapResultSet(resultSet);
			} catch (DSException e) {
				if (!cancelled) {
					this.rowDataPool.appendFailed(e);
				} else {
					throw e;
				}
			} catch (Throwable e) {
				DSException ex = new DSException(2914, e);
				if (!cancelled) {
					this.rowDataPool.appendFailed(ex);
				}
			}
		} catch (DSException dse) {
			throw dse;
		}

		catch (Exception e) {
			throw new DSException(2913,
					new Object[] { "result set next error" }, e);
		} finally {
			appendFinished();
		}
	}

	/**
	 * Same flow as fetchData(ResultSet) on the stored ResultSet. Here a DSException rethrown after
	 * cancel, or the 2914 wrapper, is caught by the outer Exception handler and re-wrapped as
	 * 2913.
	 */
	public void fetchData() throws DSException {
		try {
			if (!fromResultSet)
				throw new UnsupportedOperationException();
			if (!noDurationLimit) {
				timer = new Timer();
				timer.schedule(new DurationTask(), option.getMaxDuration());
			}
			try {
				this.swapResultSet(resultSet);
			} catch (DSException e) {
				if (!cancelled) {
					this.rowDataPool.appendFailed(e);
				} else {
					throw e;
				}
			} catch (Throwable e) {
				DSException ex = new DSException(2914, e);
				if (!cancelled) {
					this.rowDataPool.appendFailed(ex);
				} else {
					throw ex;
				}

			}
		} catch (Exception e) {
			throw new DSException(2913,
					new Object[] { "result set next error" }, e);
		} finally {
			appendFinished();
		}
	}

	/**
	 * Builds a pool whose relation metadata and tuple both come from the container elements,
	 * reading columns by position with no values array.
	 */
	public Relation4ResultSetPool(AttributeContainer container,
			RelationOption option) throws DSException {
		super("", new RelationMetaData(container.getAllElements()), option);
		this.maxRows = option.getMaxRows();
		this.maxRecords = option.getMaxRecords();
		this.noDurationLimit = (option.getMaxDuration() == -1);
		this.noRowLimit = (maxRows == -1);
		this.hasRecordLimit = (maxRecords != -1);
		this.limited = !noRowLimit || hasRecordLimit;
		// The fetchMessage field is still null here, so a new FetchMessage is always created.
		this.fetchMessage = fetchMessage == null ? new FetchMessage()
				: fetchMessage;
		RelationMetaData rsMetaData = new RelationMetaData(container
				.getAllElements());
		// No executors are built here, so hasWhere, hasFormulas and hasCondition stay false and
		// every row read is appended unfiltered. The result set is a relation of these columns,
		// so every column, formulas too, is read from it by position.
		this.resultTuple = new TupleDbValue4ResultSet(rsMetaData, rsMetaData,
				new DbValue[0], true);
		fromResultSet = false;
	}

	/**
	 * Sets the has* flags that fetchRecords checks before touching each executor or filter. Throws
	 * 2911 or 2912 when the where formula or the condition is not a tuple expression.
	 */
	private void initExecutors() throws DSException {
		if (container.getAllFunctionsExceptWhereFormula().length > 0) {
			hasFormulas = true;
			formulaExecutor = FormulaExecutorFactory.getFormulaExecutor(
					formula, container, resultTuple, option.getSpecialFields());
		}
		if (container.getWhereFormula() != null) {
			hasWhere = true;
			whereExpression = container.getWhereFormulaExpression();
			whereExecutor = FormulaExecutorFactory.getWhereFormulaExecutor(
					formula, container, resultTuple, option.getSpecialFields());
			if (!ExpressionToolKit.isTupleExp(container
					.getWhereFormulaExpression().expressionType()))
				throw new DSException(2911, new Object[] {
						"exp type error : "
								+ ExpressionTypes
										.getExpressionName(container
												.getWhereFormulaExpression()
												.expressionType())
								+ " must be tuple exp" });
			// The where filter is built against the relation metadata, while its executor works on
			// resultTuple.
			this.whereFilter = TupleFilterTool.getInstance(
					(ITupleExpression) container.getWhereFormulaExpression(),
					metaData, container, formula, option.getSpecialFields());
			if (log.isDebugEnabled()) {
				log.debug("where formula epxression : "
						+ whereExpression.toString());
			}
		} else {
			if (log.isDebugEnabled()) {
				log.debug("input where formula expression : null");
			}
		}

		if (this.condition != null) {
			hasCondition = true;
			if (!ExpressionToolKit.isTupleExp(this.condition.expressionType()))
				throw new DSException(2912, new Object[] {
						"exp type error : "
								+ ExpressionTypes
										.getExpressionName(this.condition
												.expressionType())
								+ " must be tuple exp" });
			this.conditionFilter = TupleFilterTool.getInstance(
					(ITupleExpression) this.condition, metaData, container,
					formula, option.getSpecialFields());
			if (log.isDebugEnabled()) {
				log.debug("condition expression : " + condition.toString());
			}

		} else {
			if (log.isDebugEnabled()) {
				log.debug("condition expression : null");
			}
		}
	}

	/**
	 * Writes metadata and condition to the debug log only; does nothing when debug is off.
	 */
	public void dump() {
		if (log.isDebugEnabled()) {
			log.debug("Begin ResusltMetaData");
			log.indent(NAME);
			metaData.dump();
			log.debug("IExpression:" + condition);
			log.indent(NAME);
			log.debug("End ResusltMetaData");
			log.indent(NAME);
		}
	}

	/**
	 * Not supported for this pool: the assert fails when assertions are enabled, and otherwise the
	 * call does nothing.
	 */
	protected void swapRelation(JRelation relation, RowDataPool childRowDataPool,
			boolean filterFlag) {
		assert (false);
	}

	/**
	 * Per row: read into resultTuple, where filter, formulas, condition, distinct check, then
	 * append. Rows a filter rejects still count toward rowCount, but only appended rows count
	 * toward recordCount.
	 */
	private void fetchRecords(ResultSet resultSet, RelationOption option)
			throws DSException {

		int recordsRequired = option.getMaxRecords();

		int rowCount = 0;
		long timeStart = 0L;
		long dataDeliveryTime = 0L;
		int sampled = 0;

		int resultSetRecords = 0;
		int duplicateCount = 0;
		int filteredCount = 0;
		long startTime = System.currentTimeMillis();
		long elapsedTime = 0L;
		// Set but not read in this method.
		int direction = 1;
		
		boolean isDistinct = option.isDistinct();
		TupleComparator comp = null;
		TreeSet sortedSet = null;
		ITuple sampleTuple1 = null;
		ITuple sampleTuple2 = null;
		// For distinct, two scratch tuples let the comparator load previously appended rows by
		// index; they are released in the finally block.
		if(isDistinct){
			sampleTuple1 = createTuple();
			sampleTuple2 = createTuple();
			comp = new TupleComparator(sampleTuple1.getMetaData(),sampleTuple1,sampleTuple2);
			sortedSet = new TreeSet(comp);
		}
		try {
			{
				fetchMessage.setFetchStartTime(System.currentTimeMillis());
				fetchMessage.setFetchDate(System.currentTimeMillis());
				fetchMessage.setFetchTime(System.currentTimeMillis());
			}
			{
				int recordNo = 0;

				// The limit check comes after next() and after resultSetRecords is incremented, so
				// with maxRows 2 the third row is counted in resultSetRecords but never read.
				while (!cancelled && resultSet.next()) {
					resultSetRecords++;
					fetchMessage.setFetchRecordNO(++recordNo);
					if (durationExpired
							|| (this.limited && ((!noRowLimit && rowCount >= maxRows) || hasRecordLimit
									&& recordCount >= recordsRequired))) {
						break;
					}

					boolean addToPool = true;
					resultTuple.readDataFromResultSet(resultSet);

					// Only the first 50 rows are timed; timeStart is reused to hold this row's
					// processing time after the read.
					if (sampled < 50) {
						timeStart = System.currentTimeMillis();
					}

					// Rows the where formula rejects skip formula work; they do not increment
					// filteredCount, which counts only condition rejections.
					if (hasWhere) {
						whereExecutor.exec();
						addToPool = whereFilter.filteTuple(resultTuple);
				
					}
					if (addToPool && hasFormulas) {
						formulaExecutor.exec();
					}
					if (addToPool && hasCondition) {
						addToPool = conditionFilter.filteTuple(resultTuple);
						if (!addToPool)
							filteredCount++;

					}
					// The proxy index recordCount+1 marks the row still in resultTuple;
					// TreeSet.add returns false when the comparator finds an equal stored row, so
					// the row is counted as a duplicate and dropped.
					if(addToPool && isDistinct){
					  addToPool =	sortedSet.add(new ProxyTuple(recordCount+1));
					  if(!addToPool)
						  duplicateCount++;
					}
					if (addToPool) {
						appendRecord(resultTuple);
						// Increments only after appending, so the proxy just stored now equals
						// recordCount and names the appended row.
						recordCount++;
					}

					if (sampled < 50) {
						timeStart = System.currentTimeMillis() - timeStart;
						// Processing under 16 ms counts as 2 ms, otherwise as 1.15 times, capped
						// by the wall time since the previous sample; e.g. 20 ms becomes 23 and is
						// capped to 21 if only 21 ms passed.
						long dataInterval = (timeStart < 16) ? 2
								: (long) (timeStart * 1.15);
						long previousElapsedTime = elapsedTime;
						elapsedTime = System.currentTimeMillis() - startTime;
						long timeElapsed = elapsedTime - previousElapsedTime;
						if (dataInterval > timeElapsed) {
							dataInterval = timeElapsed;
						}
						dataDeliveryTime += dataInterval;
						sampled++;

					}
					rowCount++;
				}
				// Reached only on normal loop exit; after an SQLException, fetchCount keeps its
				// earlier value for the finally block.
				this.fetchCount = recordCount;
				if (log.isInfoEnabled()) {
				   log.info(2013,
						new Object[] { " addRecord = "
								+ fetchCount + " ResultSet count = "
								+ resultSetRecords + "  distinct count= "+duplicateCount
								+ " LocalConditionFilter count =  " + filteredCount }

				   );
				}
				long ioWaitTime = System.currentTimeMillis() - startTime;
				int activeThreads = Thread.activeCount();

				// ioTime = wait/threads × (1 − delivery/elapsed); e.g. 1000 ms, 4 threads, 200 of
				// 800 ms delivery gives 250 × 0.75 = 187. With no rows, elapsedTime is 0, the
				// ratio is NaN and the cast yields 0.
				this.ioTime = (long) ((double) ioWaitTime / activeThreads - (double) ioWaitTime
						/ activeThreads
						* ((double) dataDeliveryTime / elapsedTime));

			}

		} catch (SQLException e) {
			throw new DSException(2913, new Object[] { "result set next error" },
					e);
		} finally {
			// Runs on every exit so the fetch message always carries end time, I/O estimate and
			// total.
			fetchMessage.setFetchEndTime(System.currentTimeMillis());
			fetchMessage.setIoTime(ioTime);
			fetchMessage.setTotalFetchedRecord(this.fetchCount);
			long time = fetchMessage.getFetchEndTime()
					- fetchMessage.getFetchStartTime();
			if (log.isInfoEnabled())
				log.info(2012, new String[] { time + "" });

		   if(isDistinct){
			   removeTuple(sampleTuple1);
			   removeTuple(sampleTuple2);
			   sampleTuple1 = null;
		  }
		}
	}

	/**
	 * The finally block notifies listeners even when the fetch failed, so waiting readers and
	 * resource owners are always released.
	 */
	protected void swapResultSet(ResultSet resultSet) throws DSException {
		try {

			fetchRecords(resultSet, this.option);
		} catch (DSException e) {
			throw e;

		} finally {
			synchronized (lock) {
				int size = listeners.size();
				for (int i = 0; i < size; i++) {
					((RowDataPoolListener) listeners.get(i))
							.fetchDataCompleted();
				}
				size = this.closeListeners.size();
				for (int i = 0; i < size; i++) {
					((JCloseResoueceListener) this.closeListeners.get(i))
							.closeResource();
				}
				// Set under the lock so a close listener added later is called at once instead of
				// waiting for a notification that has already happened.
				this.hasNotifyListeners = true;
			}
		}

	}

	/**
	 * Runs once on the Timer thread after maxDuration ms; the flag only ends the loop and does not
	 * interrupt a blocking next().
	 */
	private class DurationTask extends TimerTask {

		public void run() {
			durationExpired = true;
			timer.cancel();
		}

	}

	public boolean isEmpty() throws DSException {
		return rowDataPool.isEmpty();
	}

	/**
	 * The listener is stored even when called at once, and adding it twice stores it twice.
	 */
	public void addCloseResourceListener(JCloseResoueceListener l)
			throws DSException {
		synchronized (lock) {
			this.closeListeners.add(l);
			if (this.hasNotifyListeners) {
				l.closeResource();
			}
		}
	}

	public void removeCloseResourceListener(JCloseResoueceListener l) {
		synchronized (lock) {
			if (this.closeListeners.contains(l)) {
				this.closeListeners.remove(l);
			}
		}
	}

	/**
	 * Only sets the flag; the read loop stops before its next row, and the fetchData handlers then
	 * rethrow instead of recording failures.
	 */
	public void cancel(CancelEvent event) throws DSException {
		this.cancelled = true;

	}

	/**
	 * Read-and-reset: a second call returns 0 until another fetch sets the value again.
	 */
	public long getIOTime() {
		long itemp = ioTime;
		ioTime = 0L;
		return itemp;
	}

	/**
	 * Drops executor and filter references after the base close; fetchData must not run after
	 * this.
	 */
	public void close() throws DSException {
		super.close();
		formula = null;
		container = null;
		formulaExecutor = null;
		whereExecutor = null;
		conditionFilter = null;
		whereFilter = null;
	}

	/**
	 * Once true it stays true; it has effect only if called before fetchData starts the timer.
	 */
	public void setPushDownDuration(boolean pushDown) {
		this.noDurationLimit = this.noDurationLimit || pushDown;
	}

	/**
	 * Recomputes limited; e.g. maxRows 10 with no record limit starts limited, and pushDown true
	 * makes it unlimited.
	 */
	public void setPushDownMaxRows(boolean pushDown) {
		this.noRowLimit = this.noRowLimit || pushDown;
		this.limited = !this.noRowLimit || hasRecordLimit;
	}
	
	
	/**
	 * Orders ProxyTuple indexes for the distinct TreeSet by loading rows into the two scratch
	 * tuples. Intermediate values live in instance fields, so one instance should not serve two
	 * threads at once.
	 */
	public class TupleComparator implements Comparator {

		private int columns[][];
		private int result;
		private int partial;
		private boolean leftNull;
		private boolean rightNull;
		/**
		 * Becomes false for good the first time isNull throws; later comparisons then skip the
		 * null check.
		 */
		private boolean nullAware;
		boolean leftBool;
		boolean rightBool;
		int cmpResult;
		int leftInt;
		int rightInt;
		int leftLength;
		int rightLength;
		long leftLong;
		long rightLong;
		float leftFloat;
		float rightFloat;
		float floatDiff;
		double doubleDiff;
		double leftDouble;
		double rightDouble;
		Blob leftBlob;
		Blob rightBlob;
		Clob leftClob;
		Clob rightClob;
		String leftString;
		String rightString;
		Date leftDate;
		Date rightDate;
		Time leftTime;
		Time rightTime;
		Timestamp leftTimestamp;
		Timestamp rightTimestamp;
		BigDecimal leftDecimal;
		BigDecimal rightDecimal;
		ITuple leftTuple;
		ITuple rightTuple;
		/**
		 * Caps how many bytes or characters of a BLOB or CLOB are compared.
		 */
		private static final int MAX_LOB_LENGTH = 1024;

		public TupleComparator(JRelationMetaData metaData, ITuple sampleTuple1, ITuple sampleTuple2)
				throws DSException {
			columns = buildColumnInfo(metaData, sampleTuple1, sampleTuple2);
			this.nullAware = true;
			this.leftTuple = sampleTuple1;
			this.rightTuple = sampleTuple2;
		}

		/**
		 * Row layout per column: left index, left type, right index, right type, an include flag
		 * and a case-insensitive flag; both flags are always 1 here.
		 */
		private int[][] buildColumnInfo(JRelationMetaData metaData2, ITuple tuple1, ITuple tuple2)
				throws DSException {
			JRelationMetaData md1 = tuple1.getMetaData();
			JRelationMetaData md2 = tuple2.getMetaData();
			int[][] cols = new int[metaData2.getColumnCount()][6];

			String columnName = null;
			for (int i = 0; i < cols.length; i++) {

				columnName = metaData2.getColumnName(i + 1);
				cols[i][0] = md1.findColumn(columnName);
				cols[i][1] = md1.getColumnType(md1.findColumn(columnName));
				cols[i][2] = md2.findColumn(columnName);
				cols[i][3] = md2.getColumnType(md2.findColumn(columnName));
				cols[i][4] = 1;
				cols[i][5] = 1;
			}
			return cols;
		}

		/**
		 * The index recordCount+1 stands for the row still in resultTuple; any other index is
		 * passed to init on a scratch tuple. Equal on every column returns 0, which TreeSet treats
		 * as a duplicate.
		 */
		public int compare(ProxyTuple proxy1, ProxyTuple proxy2) {
			ITuple t1 = null;
			ITuple t2 = null;
			try {
				if(proxy1.index == recordCount+1){
					t1 = resultTuple;
				}else{
					leftTuple.init(proxy1.index);
					t1 = leftTuple;
				}
				
				if(proxy2.index == recordCount+1){
					t2 = resultTuple;
				}else{
					rightTuple.init(proxy2.index);
					t2 = rightTuple;
				}
				
			} catch (DSException e) {
				// The init failure becomes unchecked because Comparator cannot throw DSException;
				// it escapes TreeSet.add and fetchData reports it as 2914.
				throw new RuntimeException("init the ProxyTuple fail...");
			}

			result = 0;
			leftNull = false;
			rightNull = false;

			for (int j = 0; j < columns.length; j++) {
				partial = 0;

				if (columns[j][4] == 0) {
					continue;
				}

				if (nullAware) {
					try {
						leftNull = t1.isNull(columns[j][0]);
						rightNull = t2.isNull(columns[j][2]);
					} catch (DSException e) {
						nullAware = false;
					}
				}

				if (nullAware) {

					// Two nulls count as equal and the scan moves to the next column.
					if (leftNull && rightNull) {
						partial = 0;
						continue;
					}

					if (leftNull) {
						if (columns[j][2] == 1) {
							partial = -1;
						} else {
							partial = 1;
						}

						// A null in one side sets the result and ends the scan.
						result = partial;
						break;
					}

					if (rightNull) {
						if (columns[j][2] == 1) {
							partial = 1;
						} else {
							partial = -1;
						}
						result = partial;
						break;
					}
				}
				partial = compareColumn(t1, t2, columns[j],
									partial);

				// The first column with a nonzero comparison decides the result.
				if (partial == 0 || columns[j][2] == 0) {
					continue;
				}
				if (columns[j][2] == 1) {
					result = partial;
				} else {
					result = -partial;
				}
				break;
			}
			return result;
		}
		/**
		 * Dispatches on the left column's type code alone; each branch falls back to compareNulls
		 * when either value reads as null.
		 */
		private int compareColumn(ITuple rs1, ITuple rs2, int column[],
				int partial) {
			switch (column[1]) {
			case 2004: // BLOB
				try {
					leftBlob = rs1.getBlob(column[0]);
					rightBlob = rs2.getBlob(column[2]);
					if (rs1.wasNull() || rs2.wasNull()) {
						cmpResult = compareNulls(rs1, rs2);
					} else {
						// Compares at most the first 1024 bytes, so two 2000-byte blobs that
						// differ only after byte 1024 count as equal.
						leftLength = blobLength(leftBlob);
						rightLength = blobLength(rightBlob);

						cmpResult = compareBytes(leftBlob.getBytes(0,
								leftLength), rightBlob.getBytes(0,
								rightLength));
					}
				} catch (DSException e3) {
					throw new RuntimeException(
							"DSException, can't get blob from ITuple : "
									+ e3.getMessage(), e3);
				}
				break;
			case 2005: // CLOB
				try {
					leftClob = rs1.getClob(column[0]);
					rightClob = rs2.getClob(column[2]);
					if (rs1.wasNull() || rs2.wasNull()) {
						cmpResult = compareNulls(rs1, rs2);
					} else {
						leftLength = clobLength(leftClob);
						rightLength = clobLength(rightClob);

						leftString = leftClob.getSubString(0, leftLength);
						rightString = rightClob.getSubString(0, rightLength);
						// The flag is always 1, so strings compare ignoring case and "abc" equals
						// "ABC" for distinct.
						if (column[5] == 1) {
							cmpResult = leftString
									.compareToIgnoreCase(rightString);
						} else {
							cmpResult = leftString.compareTo(rightString);
						}
					}
				} catch (DSException e4) {
					throw new RuntimeException(
							"DSException, can't get clob from ITuple : "
									+ e4.getMessage(), e4);
				}
				break;
			case -7: // BIT
				try {
					leftBool = rs1.getBoolean(column[0]);
					rightBool = rs2.getBoolean(column[2]);

					if (rs1.wasNull() || rs2.wasNull()) {
						cmpResult = compareNulls(rs1, rs2);
					} else {
						int boolean1Int = leftBool == true ? 1 : 0;
						int boolean2Int = rightBool == true ? 1 : 0;
						cmpResult = (boolean1Int - boolean2Int);

					}
				} catch (DSException e1) {
					throw new RuntimeException(
							"DSException, can't get boolean from ITuple : "
									+ e1.getMessage(), e1);
				}
				break;

			case -6: // TINYINT
				try {
					leftInt = rs1.getByte(column[0]);
					rightInt = rs2.getByte(column[2]);

					if (rs1.wasNull() || rs2.wasNull()) {
						cmpResult = compareNulls(rs1, rs2);
					} else {
						if (leftInt == rightInt) {
							cmpResult = 0;
						} else {
							cmpResult = (leftInt > rightInt) ? 1 : -1;
						}
					}
				} catch (DSException e) {
					throw new RuntimeException(
							"DSException, can't get int from ITuple : "
									+ e.getMessage(), e);
				}
				break;

			case -5: // BIGINT
				try {
					leftLong = rs1.getLong(column[0]);
					rightLong = rs2.getLong(column[2]);

					if (rs1.wasNull() || rs2.wasNull()) {
						cmpResult = compareNulls(rs1, rs2);
					} else {
						if (leftLong == rightLong) {
							cmpResult = 0;
						} else {
							cmpResult = (leftLong > rightLong) ? 1 : -1;
						}
					}
				} catch (DSException e3) {
					throw new RuntimeException(
							"DSException, can't get long from ITuple : "
									+ e3.getMessage(), e3);
				}
				break;
			case 4: // INTEGER

				try {
					leftInt = rs1.getInt(column[0]);
					rightInt = rs2.getInt(column[2]);

					if (rs1.wasNull() || rs2.wasNull()) {
						cmpResult = compareNulls(rs1, rs2);
					} else {
						if (leftInt == rightInt) {
							cmpResult = 0;
						} else {
							cmpResult = (leftInt > rightInt) ? 1 : -1;
						}
					}
				} catch (DSException e) {
					throw new RuntimeException(
							"DSException, can't get int from ITuple : "
									+ e.getMessage(), e);
				}
				break;
			case 8: // DOUBLE
				try {
					leftDouble = rs1.getDouble(column[0]);
					rightDouble = rs2.getDouble(column[2]);
					if (rs1.wasNull() || rs2.wasNull()) {
						cmpResult = compareNulls(rs1, rs2);
					} else {
						doubleDiff = leftDouble - rightDouble;
						// Differences below 0.4e-15 count as equal, so 1.0 and 1.0 + 1e-16 are
						// treated as the same value.
						if (Math.abs(doubleDiff) < 0.4e-15) {
							cmpResult = 0;
						} else {
							cmpResult = (doubleDiff > 0) ? 1 : -1;
						}

					}
				} catch (DSException e2) {
					throw new RuntimeException(
							"DSException, can't get double from ITuple : "
									+ e2.getMessage(), e2);
				}
				break;
			case 6: // FLOAT
				try {
					leftFloat = rs1.getFloat(column[0]);
					rightFloat = rs2.getFloat(column[2]);
					if (rs1.wasNull() || rs2.wasNull()) {
						cmpResult = compareNulls(rs1, rs2);
					} else {
						floatDiff = leftFloat - rightFloat;
						// Same tolerance idea for floats with 0.4e-8.
						if (Math.abs(floatDiff) < 0.4e-8F) {
							cmpResult = 0;
						} else {
							cmpResult = (floatDiff > 0) ? 1 : -1;
						}
					}
				} catch (DSException e1) {
					throw new RuntimeException(
							"DSException, can't get float from ITuple : "
									+ e1.getMessage(), e1);
				}

				break;
			case 5: // SMALLINT
				try {
					leftInt = rs1.getShort(column[0]);
					rightInt = rs2.getShort(column[2]);
					if (rs1.wasNull() || rs2.wasNull()) {
						cmpResult = compareNulls(rs1, rs2);
					} else {
						if (leftInt == rightInt) {
							cmpResult = 0;
						} else {
							cmpResult = (leftInt > rightInt) ? 1 : -1;
						}
					}
				} catch (DSException e5) {
					throw new RuntimeException(
							"DSException, can't get short from ITuple : "
									+ e5.getMessage(), e5);
				}
				break;
			case 3: // DECIMAL
				try {
					leftDecimal = rs1.getBigDecimal(column[0]);
					rightDecimal = rs2.getBigDecimal(column[2]);
					if (rs1.wasNull() || rs2.wasNull()) {
						cmpResult = compareNulls(rs1, rs2);
					} else {
						cmpResult = leftDecimal.compareTo(rightDecimal);
					}
				} catch (DSException e6) {
					throw new RuntimeException(
							"DSException, can't get bigdecimal from ITuple : "
									+ e6.getMessage(), e6);
				}
				break;
			case 12: // VARCHAR
				try {
					leftString = rs1.getString(column[0]);
					rightString = rs2.getString(column[2]);
					if (rs1.wasNull() || rs2.wasNull()) {
						cmpResult = compareNulls(rs1, rs2);
					} else {
						if (column[5] == 1) {
							cmpResult = leftString
									.compareToIgnoreCase(rightString);
						} else {
							cmpResult = leftString.compareTo(rightString);
						}
					}
				} catch (DSException e7) {
					throw new RuntimeException(
							"DSException, can't get string from ITuple : "
									+ e7.getMessage(), e7);
				}
				break;

			case 91: // DATE
				try {
					leftDate = rs1.getDate(column[0]);
					rightDate = rs2.getDate(column[2]);
					if (rs1.wasNull() || rs2.wasNull()) {
						cmpResult = compareNulls(rs1, rs2);
					} else {
						cmpResult = leftDate.compareTo(rightDate);
					}
				} catch (DSException e5) {
					throw new RuntimeException(
							"DSException, can't get date from ITuple : "
									+ e5.getMessage(), e5);
				}
				break;
			case 92: // TIME
				try {
					leftTime = rs1.getTime(column[0]);
					rightTime = rs2.getTime(column[2]);
					if (rs1.wasNull() || rs2.wasNull()) {
						cmpResult = compareNulls(rs1, rs2);
					} else {
						cmpResult = leftTime.compareTo(rightTime);
					}
				} catch (DSException e5) {
					throw new RuntimeException(
							"DSException, can't get time from ITuple : "
									+ e5.getMessage(), e5);
				}
				break;
			case 93: // TIMESTAMP
				try {
					leftTimestamp = rs1.getTimeStamp(column[0]);
					rightTimestamp = rs2.getTimeStamp(column[2]);
					if (rs1.wasNull() || rs2.wasNull()) {
						cmpResult = compareNulls(rs1, rs2);
					} else {
						cmpResult = leftTimestamp.compareTo(rightTimestamp);
					}
				} catch (DSException e5) {
					throw new RuntimeException(
							"DSException, can't get timestamp from ITuple : "
									+ e5.getMessage(), e5);
				}
				break;
			default:
				// An unsupported type ends the fetch: the exception escapes TreeSet.add and
				// fetchData records it as 2914.
				throw new UnsupportedOperationException(
						"not support data type in Types : "
								+ Types.getDataTypeName(column[1]));
			}
			return cmpResult;
		}

		/**
		 * Null is ordered before any value; with both null the result is 0.
		 */
		private int compareNulls(ITuple one, ITuple two) throws DSException {
			if (one.wasNull() && two.wasNull()) {
				return 0;
			} else if (one.wasNull() && !two.wasNull()) {
				return -1;
			} else {
				return 1;
			}
		}

		/**
		 * Length decides first, e.g. 3 bytes against 5 gives -2; equal lengths compare byte by
		 * byte as signed values.
		 */
		private int compareBytes(byte[] bytes1, byte[] bytes2) {
			if (bytes1.length != bytes2.length) {
				return (bytes1.length - bytes2.length);
			}

			for (int i = 0; i < bytes1.length; i++) {
				if (bytes1[i] != bytes2[i]) {
					return (bytes1[i] - bytes2[i]);
				}
			}
			return 0;
		}

		/**
		 * Returns the length capped at 1024; the cast stays in int range because of that cap.
		 */
		private int blobLength(Blob blob) throws DSException {
			if (blob.length() < MAX_LOB_LENGTH) {
				return (int) blob.length();
			}
			return MAX_LOB_LENGTH;
		}

		private int clobLength(Clob clob) throws DSException {
			if (clob.length() < MAX_LOB_LENGTH) {
				return (int) clob.length();
			}
			return MAX_LOB_LENGTH;
		}
		/**
		 * TreeSet calls this untyped form; any element that is not a ProxyTuple throws
		 * ClassCastException.
		 */
		public int compare(Object arg0, Object arg1) {
			return compare((ProxyTuple)arg0,(ProxyTuple)arg1);
		}
	
	}
	
	/**
	 * Holds only a row number; the comparator resolves it to resultTuple or to a scratch tuple.
	 */
	class ProxyTuple {
		
		final int index;
		
		public ProxyTuple(int i){
			index = i;
		}
	}
}

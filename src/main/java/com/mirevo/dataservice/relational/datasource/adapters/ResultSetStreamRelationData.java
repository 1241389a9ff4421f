/*
 * Reads a result set forward, once, through one reused tuple. setResultset builds the tuple, the
 * formula executors and the filters, and starts the duration timer; it must run before any row is
 * read or the tuple is asked for. Each next() on a row ID calls advance, which reads rows until
 * one passes the where filter and then the condition filter. rowsRead counts rows read, and
 * position counts rows given out, which is also the row ID. finish records the fetch statistics,
 * and it and onClose both tell the close listeners, who are told at most once.
 */
package com.mirevo.dataservice.relational.datasource.adapters;

import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.expression.executor.conditiontools.TupleFilterTool;
import com.mirevo.dataservice.relational.ARelationData;
import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.RelationMetaDataFactory;
import com.mirevo.dataservice.relational.RelationOption;
import com.mirevo.dataservice.relational.TupleDbValue4ResultSet;
import com.mirevo.dataservice.relational.formulatool.FormulaExecutorFactory;
import com.mirevo.dataservice.relational.formulatool.IFormulaExecutor;
import com.mirevo.dataservice.util.IntList;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine.listener.JCancelListener;
import jet.dataengine.listener.JCloseResoueceListener;
import jet.dataengine.listener.JCloseResourceContainer;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;
import jet.formula.JavaFormula;

/**
 * The rows of a result set passed through once, without being kept (the fast pass): each row is
 * read when the reader moves to it, computed and filtered as Relation4ResultSetPool does, and
 * only the current row can be read. The row and record caps and the duration limit of the option
 * apply (-1 for none). When the rows are done the close listeners are told, so the result set
 * can be released.
 */
public class ResultSetStreamRelationData extends ARelationData implements JCloseResourceContainer,
		JCancelListener {

	private IExpression condition;

	private JavaFormula formula;

	private AttributeContainer container;

	private DbValue[] values;

	private RelationOption option;

	private FetchMessage fetchMessage;

	private RelationMetaData metaData;

	private ResultSet resultSet;

	private TupleDbValue4ResultSet tuple;

	private IFormulaExecutor formulaExecutor;

	private IFormulaExecutor whereExecutor;

	private TupleFilterTool whereFilter;

	private TupleFilterTool conditionFilter;

	private boolean noDurationLimit;

	private boolean noRowLimit;

	private Timer timer;

	/**
	 * Written by the timer thread and by cancel, and read in the loop of advance; volatile so that
	 * the reading thread sees the write without taking the lock.
	 */
	private volatile boolean durationExpired = false;

	private volatile boolean cancelled = false;

	/**
	 * Once true, advance returns false at once and reads no more rows.
	 */
	private boolean finished = false;

	private boolean notified = false;

	// rows read from the result set, rows given to the reader
	private int rowsRead = 0;

	/**
	 * Rows that passed both filters, and the row ID of the current row; 0 before the first.
	 */
	private int position = 0;

	private ArrayList closeListeners = new ArrayList();

	/**
	 * Guards finished, notified, the listener list and the timer cancel.
	 */
	private Object lock = new Object();

	public ResultSetStreamRelationData(IExpression condition, JavaFormula formula, AttributeContainer container,
			DbValue[] values, RelationOption option, boolean forResultSet, FetchMessage fetchMessage)
			throws DSException {
		super("");
		this.condition = condition;
		this.formula = formula;
		this.container = container;
		this.values = values;
		this.option = option;
		// A null fetch message is replaced so that later calls never need a null check.
		this.fetchMessage = fetchMessage == null ? new FetchMessage() : fetchMessage;
		this.metaData = RelationMetaDataFactory.create("", container);
		this.noDurationLimit = option.getMaxDuration() == -1;
		this.noRowLimit = option.getMaxRows() == -1;
	}

	/** The result set the rows are read from; its columns complete the metadata. */
	public void setResultset(ResultSet resultSet) throws DSException {
		RelationMetaData rsMetaData = RelationMetaDataFactory.create("", resultSet, container);
		// The tuple is made once, and every row is read into these same cells, so only the current
		// row is ever readable.
		tuple = new TupleDbValue4ResultSet(metaData, rsMetaData, values);
		// The where formula has its own executor because advance runs it before the other
		// formulas.
		if (container.getAllFunctionsExceptWhereFormula().length > 0)
			formulaExecutor = FormulaExecutorFactory.getFormulaExecutor(formula, container, tuple,
					option.getSpecialFields());
		if (container.getWhereFormula() != null) {
			whereExecutor = FormulaExecutorFactory.getWhereFormulaExecutor(formula, container, tuple,
					option.getSpecialFields());
			// The where expression must be a tuple expression; tupleExp throws otherwise.
			whereFilter = TupleFilterTool.getInstance(tupleExp(container.getWhereFormulaExpression(), 2911), metaData,
					container, formula, option.getSpecialFields());
		}
		if (condition != null)
			conditionFilter = TupleFilterTool.getInstance(tupleExp(condition, 2912), metaData, container, formula,
					option.getSpecialFields());
		this.resultSet = resultSet;
		// The fetch start time is stamped when reading becomes possible, not when the object is
		// made.
		fetchMessage.setFetchStartTime(System.currentTimeMillis());
		if (!noDurationLimit) {
			// A daemon timer, so it never keeps the JVM alive. Its task only sets a flag, so a
			// read in progress is not interrupted; the loop stops at its next check.
			timer = new Timer(true);
			timer.schedule(new TimerTask() {
				public void run() {
					durationExpired = true;
				}
			}, option.getMaxDuration());
		}
	}

	private static ITupleExpression tupleExp(IExpression exp, int error) throws DSException {
		if (!ExpressionToolKit.isTupleExp(exp.expressionType()))
			throw new DSException(error, new Object[] { "exp type error : must be tuple exp" });
		return (ITupleExpression) exp;
	}

	/** No result set comes any more; without one there are no rows. */
	public void appendFinished() {
		if (resultSet == null)
			finish();
	}

	public void setPushDownDuration(boolean pushDown) {
		// Only ever turns the limit off. noDurationLimit is read in setResultset to decide on the
		// timer, so this must come before setResultset to have effect.
		noDurationLimit = noDurationLimit || pushDown;
	}

	public void setPushDownMaxRows(boolean pushDown) {
		// Only ever turns the cap off; noRowLimit is read in every advance, so this takes effect
		// at the next row.
		noRowLimit = noRowLimit || pushDown;
	}

	/** Reads on to the next row that passes; false when there is none. */
	private boolean advance() throws DSException {
		if (finished)
			return false;
		try {
			// resultSet.next is tested last, so no row is consumed once a flag or a cap stops the
			// loop. With maxRows 100, the loop ends after 100 rows are read even if only 40
			// passed; with maxRecords 10, it ends after the 10th row given out.
			while (!cancelled && !durationExpired && (noRowLimit || rowsRead < option.getMaxRows())
					&& (option.getMaxRecords() == -1 || position < option.getMaxRecords()) && resultSet.next()) {
				rowsRead++;
				tuple.readDataFromResultSet(resultSet);
				if (whereExecutor != null) {
					whereExecutor.exec();
					// A rejected row still counts in rowsRead, and the other formulas are skipped
					// for it.
					if (!whereFilter.filteTuple(tuple))
						continue;
				}
				if (formulaExecutor != null)
					formulaExecutor.exec();
				if (conditionFilter != null && !conditionFilter.filteTuple(tuple))
					continue;
				position++;
				// The third row that passes gets row ID 3, which tuple.init(3) accepts while the
				// tuple holds that row.
				tuple.setRowID(position);
				fetchMessage.setFetchRecordNO(position);
				return true;
			}
		} catch (SQLException e) {
			// Finishing before the throw makes sure the close listeners are still told on a read
			// error.
			finish();
			throw new DSException(2913, new Object[] { "result set next error" }, e);
		}
		finish();
		return false;
	}

	private void finish() {
		synchronized (lock) {
			finished = true;
			if (timer != null)
				timer.cancel();
			fetchMessage.setFetchEndTime(System.currentTimeMillis());
			fetchMessage.setTotalFetchedRecord(position);
		}
		// Called outside the lock, so closeResource never runs while the lock is held.
		notifyCloseListeners();
	}

	private void notifyCloseListeners() {
		Object[] listeners;
		synchronized (lock) {
			// Only the first call from finish or onClose reaches the listeners.
			if (notified)
				return;
			notified = true;
			// The listeners are copied under the lock so they can be added or removed while the
			// calls run.
			listeners = closeListeners.toArray();
		}
		for (int i = 0; i < listeners.length; i++) {
			try {
				((JCloseResoueceListener) listeners[i]).closeResource();
			} catch (DSException e) {
				// the listener reports its own failures
			}
		}
	}

	public void addCloseResourceListener(JCloseResoueceListener l) throws DSException {
		boolean now;
		synchronized (lock) {
			// A listener is still added after notification, and removing it later keeps the list
			// consistent.
			closeListeners.add(l);
			now = notified;
		}
		// A listener added after the rows are done is told at once, as it would never be otherwise.
		if (now)
			l.closeResource();
	}

	public void removeCloseResourceListener(JCloseResoueceListener l) {
		synchronized (lock) {
			closeListeners.remove(l);
		}
	}

	public void cancel(CancelEvent event) throws DSException {
		// Only sets the flag; advance stops at its next check and then runs finish.
		cancelled = true;
	}

	public JRelationMetaData getMetaData() {
		return metaData;
	}

	public int getType() {
		return 0;
	}

	/** Whether there are no rows: known only once they are done. */
	public boolean isEmpty() {
		// Before finishing this is false even if no row has passed yet.
		return finished && position == 0;
	}

	public long getIOTime() {
		return 0;
	}

	public IRowID createRowID() {
		// Every row ID made here shares this object's position, so all of them move together.
		return new StreamRowID();
	}

	/** The one tuple, holding the current row. */
	protected ITuple createTupleReal() throws DSException {
		// The tuple is null until setResultset has run.
		if (tuple == null)
			throw new DSException(2913, new Object[] { "no result set" });
		return tuple;
	}

	/**
	 * Nothing to release: the one tuple stays shared.
	 */
	protected void onRemoveTuple(ITuple t) {
	}

	protected void onClose() {
		// finished is not set here; the timer is stopped and the listeners are told if finish has
		// not told them already.
		synchronized (lock) {
			if (timer != null)
				timer.cancel();
		}
		notifyCloseListeners();
	}

	/** Moves forward only, one row after the other; row IDs are 1, 2, 3 ... */
	private class StreamRowID implements IRowID {

		private UnsupportedOperationException forwardOnly() {
			return new UnsupportedOperationException("the rows are passed through once, forward only");
		}

		public int getCurrentRowID() {
			return position;
		}

		public boolean currentRowIDIsAvailable() {
			// Once the rows are done no current row counts as available, even though the cells
			// still hold the last row read.
			return position > 0 && !finished;
		}

		public IntList getRowIDs() {
			throw forwardOnly();
		}

		/** The number of rows, once they are done; -1 before. */
		public int size() {
			return finished ? position : -1;
		}

		public boolean next() throws DSException {
			return advance();
		}

		public boolean previous() {
			throw forwardOnly();
		}

		public boolean first() {
			throw forwardOnly();
		}

		public boolean last() {
			throw forwardOnly();
		}

		public boolean relative(int rows) throws DSException {
			// A count of 0 returns true without moving. The loop stops at the first failed
			// advance: relative(3) with two rows left gives false after reading both.
			if (rows < 0)
				throw forwardOnly();
			boolean ok = true;
			for (int i = 0; i < rows && ok; i++)
				ok = advance();
			return ok;
		}

		public void beforeFirst() {
			// Allowed only before anything is read, and then it does nothing.
			if (position > 0 || finished)
				throw forwardOnly();
		}

		public void afterLast() throws DSException {
			// Reads, computes and filters every remaining row, then ends in finish.
			while (advance())
				;
		}

		public boolean isBeforeFirst() {
			return position == 0 && !finished;
		}

		public boolean isAfterLast() {
			// False when the rows finished with none passing, since there was no last row to go
			// past.
			return finished && position > 0;
		}

		public boolean isFirst() {
			return position == 1 && !finished;
		}

		public boolean isLast() {
			throw forwardOnly();
		}

		public void setPosition(long rowid) {
			// Only the current position is accepted, so no move ever happens here.
			if (rowid != position)
				throw forwardOnly();
		}

		public long getPosition() {
			return position;
		}

		public void setFetchDirection(int direction) {
			if (direction != ResultSet.FETCH_FORWARD)
				throw forwardOnly();
		}

		/**
		 * The fetch size is ignored; rows are read one at a time, which is why getFetchSize
		 * reports 1.
		 */
		public void setFetchSize(int rows) {
		}

		public int getFetchDirection() {
			return ResultSet.FETCH_FORWARD;
		}

		public int getFetchSize() {
			return 1;
		}

		public void clearWarnings() {
		}

		public void getWarnings() {
		}

		public long getExtent() {
			return position;
		}

		/** Row IDs are the positions. */
		public int getRowID(int currentRow) {
			// Row IDs and positions are the same numbers, so both mappings here are the identity.
			return currentRow;
		}

		public boolean isFinished() {
			return finished;
		}

		public int getPosition(int rawRowID) {
			return rawRowID;
		}
	}
}

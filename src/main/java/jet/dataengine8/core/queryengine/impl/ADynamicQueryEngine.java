package jet.dataengine8.core.queryengine.impl;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.set.ISetExpression;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine.listener.JCancelListener;
import jet.dataengine8.core.queryengine.transform.AQueryInfo;
import jet.universe.engine.UQueryEngine;

/**
 * What the engines of dynamic queries share: the catalog query engine they may read from, the
 * finished and broken-down state, the relation told of a cancel, and the local condition and sort
 * taken from the query info.
 */
public abstract class ADynamicQueryEngine extends AQueryEngine {

	/**
	 * This may be null, so cancel checks it before use.
	 */
	protected UQueryEngine engine;

	protected boolean isFinished = false;

	private boolean breakDown = false;

	private JCancelListener cancelListener;

	/**
	 * queryInfo must not be null, because it is read at once.
	 */
	protected ADynamicQueryEngine(AQueryInfo queryInfo) {
		this.queryInfo = queryInfo;
		this.fetchMessage = queryInfo.getFetchMessage();
		this.specialFields = queryInfo.getSpecialFields();
		this.queryEngineID = queryInfo.getRawDataId();
	}

	/** Marks the engine broken (failed); a broken engine is in error. */
	protected void setBreakDown(boolean breakDown) {
		// Passing false clears only breakDown. isError stays as it was.
		this.breakDown = breakDown;
		if (breakDown)
			this.isError = true;
	}

	public boolean isBreakDown() {
		return breakDown;
	}

	public boolean isFinished() {
		return isFinished;
	}

	/** The relation that is told when the engine is canceled. */
	protected void setCancelListener(JCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	/** Throws when the engine has been canceled. */
	protected void tryCanceled() throws DSException {
		// cancelEvent is never cleared here, so after one cancel every later check throws.
		if (cancelEvent != null)
			throw new DSException(5141, new Object[] { "query engine has been canceled" });
	}

	/** The expression as a condition on rows, null when it is none. */
	protected ITupleExpression getFilterExpression(IExpression exp) {
		if (exp != null && ExpressionToolKit.isTupleExp(exp.expressionType()))
			return (ITupleExpression) exp;
		return null;
	}

	/** The expression as a sort (set expression), null when it is none. */
	protected ISetExpression getSetExpression(IExpression exp) {
		if (exp != null && ExpressionToolKit.isSetExp(exp.expressionType()))
			return (ISetExpression) exp;
		return null;
	}

	public void cancel(CancelEvent event) throws DSException {
		// This is set before the listener is told, so tryCanceled throws even when telling the
		// listener fails.
		cancelEvent = event;
		if (cancelListener != null) {
			// This holds the listener's lock, so the cancel does not run while other code holds
			// the same lock on the listener.
			synchronized (cancelListener) {
				cancelListener.cancel(event);
			}
		}
		// The catalog engine may have no DB query yet, so this checks for null before canceling
		// it.
		if (engine != null && engine.getDBQuery() != null)
			engine.getDBQuery().cancel(event);
	}

	/** Closes the relation, then releases the data source's result. */
	public void close() throws DSException {
		// The relation is closed first. The data source's result is released after it.
		if (relationData != null)
			relationData.close();
		closeResource();
	}
}

package jet.dataengine8.core;

import com.mirevo.util.JRLog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine.listener.JCancelListener;
import jet.dataengine.listener.JListenerContainer;
import jet.dataengine.listener.JQueryListener;
import jet.dataengine.listener.QueryEvent;
import jet.dataengine.util.DSLog;
import jet.util.EngineErrorListener;

/**
 * 所有查询基类
 * 
 *   异步查询的状态
 * 
 * <code>
 *     新建  --- ready   --- complete
     ||                ||                ||                ||
     closed        error             canceled
  </code>
 * 
 */

public abstract class ATask implements JListenerContainer, JCancelListener {
	/**
	 * State codes: 0 new, 1 ready, 2 running, 3 succeeded, 4 canceled, 5 error, 6 closed. Writes
	 * are volatile so that other threads see them without taking the lock.
	 */
	protected class TaskState {
		private volatile int	value	= 0;

		boolean isNew() {
			return value == 0;
		}

		boolean isReadyState() {
			return value == 1;
		}

		boolean isRunning() {
			return value == 2;
		}

		boolean isCanceledState() {
			return value == 4;
		}

		boolean isSucceeded() {
			return value == 3;
		}

		boolean isErrorState() {
			return value == 5;
		}

		boolean isClosedState() {
			return value == 6;
		}

		void setValue(int value) {
			if (this.value != value) {
				this.value = value;
			}
		}
	}

	/** The log for all task. */
	protected final DSLog						log;
	/** The name of this group query task. */
	protected final String						taskName;
	/** The state of this task. */
	protected volatile TaskState				state			= new TaskState();
	/** Whether this task is satisfity single thread. */
	protected boolean							isSingleThread;
	/** Current thread. */
	protected Thread							thread			= null;
	/** The error listener container. */
	protected Vector							errorListenerContainer;

	/** The throwable once the error occur. */
	protected Throwable							exception;
	/** Object lock object. */
	private Object								lock			= new Object();
	/** The listeners list. */
	private final List							listeners;
	/** The query event. This instance will be saved when the task completed, or canceled, or error occurred.*/
	protected QueryEvent						queryEvent;
	/** The Cancel event. This instance will be saved when the task is cancelled. */
	protected CancelEvent						cancelEvent;
	/** Default priority of the thread. */
	private int									threadPriority	= -1;

	protected ATask(String taskName) {
		this.log = DSLog.getDSLog(getClass().getName());
		this.taskName = taskName;
		listeners = new LinkedList();
	}
	
	/**
	 * start task
	 * 
	 * @throws DSException
	 */
	public final void execute() throws DSException {
		// The check and the move to running happen together under the lock, so only one caller can
		// start the task; later calls simply return.
		synchronized (lock) {
			checkClose();
			if (!isCreated()) {
				return;
			}
			state.setValue(2);
			lock.notifyAll();
		}
		// In single-thread mode doTask runs on the caller's thread and execute() returns only when
		// the task has finished.
		if (isSingleThread) {
			runTask();
		} else {
			thread = new Thread(new Runnable() {// 构建线程
				public void run() {
					runTask();
				}
			});
			thread.setName(taskName);
			// A value of -1 means no priority was set; an invalid priority is logged and the
			// thread still starts at its default priority.
			if (threadPriority != -1){
				try{
					thread.setPriority(threadPriority);
					if (JRLog.isTrace(5))	{
						JRLog.trace(5, "Thread name in data engine:" + thread.getName() + " set prioriy as: " + threadPriority);
					}
				}catch(Throwable e){
					if (log.isWarnEnabled()) {
						log.warn(1147, new Object[]{thread.getName()}, e);
					}
				}
			}
			thread.start();
		}
	}

	/**
	 * Set default priority of the thread.
	 * 
	 * @param priority
	 */
	public void setThreadPriority(int priority) {
		this.threadPriority = priority;
	}

	/**
	 * 运行，执行线程
	 * 
	 */
	private final void runTask() {
		try {
			try {
				doTask();
			} catch (JRStopEngineException ex) {
				// no exception, return;
			}
			completeTask(new QueryEvent(this));// 成功结束
		} catch (Throwable ex) {
			failTask(new QueryEvent(this, ex));// 异常结束
		}

	}

	/**
	 * 成功结束
	 * 
	 * @param queryEvent
	 */
	private final void completeTask(QueryEvent queryEvent) {
		synchronized (lock) {
			// If the task was canceled, closed or failed while doTask ran, it stays in that state
			// and no complete event is sent.
			if (!isProcessing()) {// the state is already error or done. ignore
									// this operation.
				return;
			}
			onComplete();
			state.setValue(3);
			lock.notifyAll();
		}
		// queryEvent is set outside the lock, so a listener added in the meantime may see the new
		// state while the event is still unset.
		this.queryEvent = queryEvent;// 保存QueryEvent
		sendCompleteEvent();// 发送结束事件
	}

	/**
	 * 这个任务所构造的依赖任务出现错误，本身进行cancel操作。
	 * 
	 * @param e
	 */
	protected final void dependTaskError(QueryEvent e) {
		try {
			// cancel this task;
			cancelEvent = new CancelEvent(e == null ? (Object) this : (Object) e.getError());
			onCancel(cancelEvent);
		} catch (DSException ex) {
			// ignore
			log.debug("when the depend task fail, cancel current task fail.", ex); //$NON-NLS-1$
		}
		failTask(e);
	}

	/**
	 * 异常结束， 把异常传播到其他所有从这个task构造的任务中 保存异常
	 * 
	 * @param queryEvent
	 *            异常
	 */
	private final void failTask(QueryEvent queryEvent) {
		synchronized (lock) {
			if (isClosed() || isCanceled()) {// already closed or canceled, keep that state.
				return;
			}
			onError(queryEvent.getError());
			state.setValue(5);
			lock.notifyAll();
		}
		this.exception = queryEvent.getError();// 保存异常
		this.queryEvent = queryEvent;
		sendErrorEvent();// 发送异常
	}

	/**
	 * 异常取消
	 * 
	 * @param event
	 *            取消事件
	 */
	public final void cancel(CancelEvent event) throws DSException {
		synchronized (lock) {
			// A task canceled before it starts skips onCancel; a task that has already ended keeps
			// its state and is not marked canceled.
			if (!isCreated()) {
				if (!isProcessing()) {
					return;// 已经结束
				}
				onCancel(event);
			}
			state.setValue(4);
			lock.notifyAll();
		}
		this.cancelEvent = event;
		this.queryEvent = new QueryEvent(this);
		sendCancelEvent();// 发送取消事件
	}

	/**
	 * 实际，任务的运行执行
	 * 
	 * @throws DSException
	 */
	protected abstract void doTask() throws DSException, JRStopEngineException;

	/**
	 * 当本异步查询成功时，需要进行的操作
	 * 
	 */
	protected void onComplete() {
	}

	/**
	 * 当本异步查询发生异常时，需要进行的操作
	 * 
	 * @param e
	 *            异常
	 */
	protected void onError(Throwable e) {
	}

	/**
	 * 当本异步查询被取消时，需要进行的操作
	 * 
	 * @param e
	 *            异常
	 */
	protected void onCancel(CancelEvent e) throws DSException {

	}

	/**
	 * 结束本查询需要进行的操作
	 */
	protected abstract void onClose() throws DSException;

	/**
	 * 加入一个回调监听器，注意，这个监听器可能被前后调用多次，调用机制与Vectory接口无关
	 * 
	 * @param listener
	 */
	public final void addListener(JQueryListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
			// A listener that joins after the task has ended is sent the final event straight
			// away, so no outcome is missed.
			if (isError()) {
				listener.error(queryEvent);
			} else if (isSuccess()) {
				listener.complete(queryEvent);
			} else if (isCanceled()) {
				listener.cancel(queryEvent);
			}
		}
	}

	/**
	 * 删除一个回调监听器
	 * 
	 * @param listener
	 */
	public final void removeListener(JQueryListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * 发送错误事件
	 */
	protected void sendErrorEvent() {
		synchronized (listeners) {
			Iterator itr = listeners.iterator();
			while (itr.hasNext()) {
				JQueryListener ql = (JQueryListener) itr.next();
				ql.error(queryEvent);
			}
			if (errorListenerContainer != null) {
				// Errors are reported against the worker thread, or against the caller's thread
				// when the task ran in single-thread mode.
				Thread errThread = this.thread == null ? Thread.currentThread() : this.thread;
				Throwable e = queryEvent.getError();
				for (itr = errorListenerContainer.iterator(); itr.hasNext();) {
					EngineErrorListener l = (EngineErrorListener) itr.next();
					// 0号报错的查询名，目前无法获得该查询名字
					l.noteError(errThread, e instanceof Exception ? (Exception) e : new Exception(e), 1, "0");
				}
			}
		}
	}

	/**
	 * 返回查询ID，出错时返回-1
	 * 
	 * @return
	 */
	private int queryIdOrMinusOne() {
		try {
			return getQueryId();
		} catch (DSException e) {
			assert false : "not expect the exception " + e;
			return -1;
		}
	}

	/**
	 * 获取查询ID
	 * 
	 * @throws DSException
	 */
	protected abstract int getQueryId() throws DSException;

	/**
	 * 发送结束事件
	 */
	protected void sendCompleteEvent() {
		synchronized (listeners) {
			Iterator itr = listeners.iterator();
			while (itr.hasNext()) {
				JQueryListener ql = (JQueryListener) itr.next();
				ql.complete(queryEvent);
			}
		}
	}

	/**
	 * 发送取消事件
	 */
	protected void sendCancelEvent() {
		synchronized (listeners) {
			Iterator itr = listeners.iterator();
			while (itr.hasNext()) {
				JQueryListener ql = (JQueryListener) itr.next();
				ql.cancel(queryEvent);
			}
		}
	}

	/**
	 * 获取结果，如果已经取消，抛出异常，如果已经出错，也抛出异常
	 * 
	 * @return result
	 * @throws DSException
	 * @throws JRStopEngineException
	 */
	public final Object getResult() throws DSException, JRStopEngineException {
		// GroupQueryTask results are read without taking the lock; every other task reads its
		// state and result under the lock.
		if (this instanceof GroupQueryTask) {
			if (isError()) {
				throw exception == null ? new DSException(1085) : new DSException(
						1085, new Object[] { exception.getMessage() }, exception);
			} else if (isCanceled()) {
				throw new JRStopEngineException();
			}
			if (isClosed()) {
				throw new DSException(1087);
			}
			return getCrroectResult();
		}
		synchronized (lock) {
			if (isError()) {
				throw exception == null ? new DSException(1085) : new DSException(
						1085, new Object[] { exception.getMessage() }, exception);
			} else if (isCanceled()) {
				throw new JRStopEngineException();
			}
			if (isClosed()) {
				throw new DSException(1087);
			}
			return getCrroectResult();
		}
	}

	/**
	 * 获取结果
	 * 
	 * @return result
	 * @throws DSException
	 * @throws JRStopEngineException
	 */
	protected abstract Object getCrroectResult() throws DSException, JRStopEngineException;

	/**
	 * 是否可以进行操作
	 * 
	 * @return 可以就返回true
	 */
	public final boolean isCreated() {
		return state.isNew();
	}

	/**
	 * 准备
	 * 
	 * @return 准备好了就返回true
	 */
	public final boolean isReady() {
		return state.isReadyState();
	}

	/**
	 * 是否正在进行
	 * 
	 * @return 正在进行就返回true
	 */
	public final boolean isProcessing() {
		return state.isRunning();
	}

	/**
	 * 是否完成或错误或取消，即是否可以结束本查询
	 * 
	 * @return 已结束就返回true
	 */
	public final boolean isEnd() {
		return isSuccess() || isCanceled() || isError();
	}

	/**
	 * 是否完成
	 * 
	 * @return 完成就返回true
	 */
	public final boolean isSuccess() {
		return state.isSucceeded();
	}

	/**
	 * 是否已被取消
	 * 
	 * @return 取消就返回true
	 */
	public final boolean isCanceled() {
		return state.isCanceledState();
	}

	/**
	 * 是否错误
	 * 
	 * @return 错误就返回true
	 */
	public final boolean isError() {
		return state.isErrorState();
	}

	/*
	 * 
	 * @return 已结束回true
	 */
	public final boolean isClosed() {
		return state.isClosedState();
	}

	/**
	 * 结束本查询，取消过程，清除资源
	 * 
	 */
	public final void close() throws DSException {
		if (JRLog.isTrace(6)) {
			log.externalDebug(1021, new Object[] { taskName, "[" + this.hashCode() + "]" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		synchronized (lock) {
			if (this.isClosed()) {
				return;
			}

			// Closing a running task triggers onCancel, but it does not send a cancel event; its
			// listeners are simply cleared.
			if (isProcessing()) {
				this.onCancel(new CancelEvent(this));
			}
			state.setValue(6);
			lock.notifyAll();
			listeners.clear();
		}
		// onClose runs outside the lock, so subclass cleanup cannot block other threads waiting on
		// the state.
		onClose();
	}

	/**
	 * 必须在加锁区域内，再次检查，防止出现同步问题
	 */
	protected void checkClose() throws DSException {
		if (isClosed()) {
			throw new DSException(1090);
		}
	}

	/**
	 * 获得正在运行当中的线程
	 * 
	 * @return
	 */
	public Thread[] getThreadList() {
		if(thread == null) {
			return new Thread[0];
		}
		return new Thread[]{thread};
	}
}

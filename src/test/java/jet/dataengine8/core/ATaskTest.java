package jet.dataengine8.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.listener.CancelEvent;

import org.junit.Test;

/** A task's states: run to success or error, cancelled, closed; its result as each state gives it. */
public class ATaskTest {

	/** A task run in the caller's thread whose work gives "done" or throws the error it is given. */
	static class Work extends ATask {
		RuntimeException failure;
		Throwable errorSeen;
		boolean cancelled;

		Work(RuntimeException failure) {
			super("work");
			this.failure = failure;
			// Single-threaded, execute runs doTask in the caller's thread, so the state can be
			// checked right after it returns.
			isSingleThread = true;
		}

		protected void doTask() {
			if (failure != null)
				throw failure;
		}

		protected void onError(Throwable e) {
			errorSeen = e;
		}

		protected void onCancel(CancelEvent e) {
			cancelled = true;
		}

		protected void onClose() {
		}

		protected int getQueryId() {
			return 1;
		}

		protected Object getCrroectResult() {
			return "done";
		}
	}

	@Test
	public void aTaskRunsOnceToItsResultAndIsNoMoreReadAfterItIsClosed() throws Exception {
		Work task = new Work(null);
		assertTrue(task.isCreated());
		task.execute();
		assertTrue(task.isSuccess() && task.isEnd());
		// Running an ended task again neither repeats the work nor throws; the result is still
		// "done".
		task.execute();
		assertEquals("done", task.getResult());
		task.close();
		assertTrue(task.isClosed());
		try {
			task.getResult();
			fail();
		} catch (DSException e) {
			// Once closed, reading the result fails with 1087 and executing with 1090.
			assertEquals(1087, e.getErrorKey());
		}
		try {
			task.execute();
			fail();
		} catch (DSException e) {
			assertEquals(1090, e.getErrorKey());
		}
	}

	@Test
	public void aFailedTaskTellsItsOwnErrorAndACancelledOneStopsTheReader() throws Exception {
		IllegalStateException failure = new IllegalStateException("no rows");
		Work failed = new Work(failure);
		failed.execute();
		assertTrue(failed.isError());
		// the error is given to onError at its first failure
		assertSame(failure, failed.errorSeen);
		try {
			failed.getResult();
			fail();
		} catch (DSException e) {
			// The result of a failed task is refused with the original failure as the cause.
			assertSame(failure, e.getCause());
		}

		// cancelled before it starts: it never runs, and onCancel is not called
		Work cancelled = new Work(null);
		// Cancelling before execute marks the task cancelled at once, and a later execute leaves
		// it so.
		cancelled.cancel(new CancelEvent(this));
		assertTrue(cancelled.isCanceled());
		assertFalse(cancelled.cancelled);
		cancelled.execute();
		assertTrue(cancelled.isCanceled());
		try {
			// A cancelled task's result is refused with a stop of the engine rather than a
			// DSException.
			cancelled.getResult();
			fail();
		} catch (JRStopEngineException e) {
		}
	}

	@Test
	public void aTaskClosedWhileItRunsStaysClosedWhenItsWorkThenFails() throws Exception {
		Work task = new Work(new IllegalStateException("stopped")) {
			protected void doTask() {
				try {
					// Closing inside doTask and then failing leaves the task closed, and onError
					// is not called.
					close();
				} catch (DSException e) {
					throw new RuntimeException(e);
				}
				super.doTask();
			}
		};
		task.execute();
		assertTrue(task.isClosed());
		assertTrue(task.errorSeen == null);
	}
}

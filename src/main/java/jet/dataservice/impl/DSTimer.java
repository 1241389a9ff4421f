package jet.dataservice.impl;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the refresh tasks of realtime queries, and keeps each under its query id so that closing
 * the query can stop it.
 */
public class DSTimer {

	/**
	 * A daemon timer, so pending refreshes do not keep the JVM running.
	 */
	private Timer timer = new Timer(true);

	private Hashtable tasks = new Hashtable();

	/** Schedules the task from its first time, again every interval. */
	public synchronized void addTask(DSTimerTask task) {
		// At a fixed rate, a first time in the past runs at once and missed runs follow quickly.
		// The interval must be positive. Call putTask too, or removeTask cannot stop the task.
		timer.scheduleAtFixedRate(task, new java.util.Date(task.getFirstTime()), task
				.getInterval());
	}

	public synchronized void putTask(int queryId, TimerTask task) {
		tasks.put(Integer.valueOf(queryId), task);
	}

	/** Stops and forgets the task of the query; nothing when it has none. */
	public synchronized void removeTask(int queryId) {
		TimerTask task = (TimerTask) tasks.remove(Integer.valueOf(queryId));
		if (task != null)
			task.cancel();
	}

	/** Stops every task and the timer. */
	public synchronized void clear() {
		tasks.clear();
		// A cancelled timer takes no new tasks: addTask then throws IllegalStateException.
		timer.cancel();
	}
}

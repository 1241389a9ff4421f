package jet.dataservice.impl;

import java.util.TimerTask;

import jet.dataengine8.core.DataEngineImpl;
import com.mirevo.util.JRLog;

/**
 * Refreshes a realtime query: at each interval its result is released in the engine, so the next
 * read of the result builds it again from the data source.
 */
public class DSTimerTask extends TimerTask {

	private int queryId;

	private long firstTime;

	private long interval;

	private DataEngineImpl engine;

	public DSTimerTask(int queryId, long firstTime, long interval, DataEngineImpl engine) {
		this.queryId = queryId;
		this.firstTime = firstTime;
		this.interval = interval;
		this.engine = engine;
	}

	public long getFirstTime() {
		return firstTime;
	}

	public long getInterval() {
		return interval;
	}

	public void run() {
		try {
			// Only the result is released; the next read builds it again.
			engine.releaseResult(queryId);
		} catch (Exception e) {
			if (JRLog.isTrace(5))
				JRLog.trace(5, "DataService timer task of query " + queryId + " failed: " + e);
		}
	}

	public String toString() {
		return "DSTimerTask[queryId=" + queryId + " firstTime=" + firstTime + " interval="
				+ interval + "]";
	}
}

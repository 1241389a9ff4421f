package jet.util;

/** What a data engine tells of itself: its threads. */
public class DataEngineInfo {
	/**
	 * Starts as an empty array, not null.
	 */
	private Thread[] allThreads = new Thread[0];

	public Thread[] getAllThreads() {
		return allThreads;
	}

	public void setAllThreads(Thread[] threads) {
		allThreads = threads;
	}
}

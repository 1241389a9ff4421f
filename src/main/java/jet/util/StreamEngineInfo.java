package jet.util;

/** What a stream engine (the layout of pages) tells of itself: its threads. */
public class StreamEngineInfo {
	/**
	 * Starts empty, so the threads can be listed before any are set.
	 */
	private Thread[] allThreads = new Thread[0];

	public Thread[] getAllThreads() {
		return allThreads;
	}

	public void setAllThreads(Thread[] threads) {
		allThreads = threads;
	}
}

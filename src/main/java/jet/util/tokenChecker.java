package jet.util;

/** An engine that holds a CPU token: it tells the time it spent waiting for data. */
public interface tokenChecker {
	/** @return the time spent in input and output, in milliseconds */
	public int getIOTime();
}

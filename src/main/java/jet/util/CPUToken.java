package jet.util;

import jet.JRStopEngineException;

/**
 * Shares the processors among the engines of a host: an engine registers as a holder, checks in
 * before a period of work (waiting for its turn) and checks out after it with the time it took.
 * The host supplies the implementation.
 */
public interface CPUToken {
	/**
	 * Makes the holder one of those that take turns through checkToken.
	 */
	public void register(Object holder);

	/** the holder takes no more turns */
	public void release(Object holder);

	/**
	 * @param time the time the period took, in milliseconds (0 when checking in)
	 * @param checkIn true before a period of work, false after it
	 * @throws JRStopEngineException when the engine is to stop
	 */
	public void checkToken(Object holder, long time, boolean checkIn) throws JRStopEngineException;
}

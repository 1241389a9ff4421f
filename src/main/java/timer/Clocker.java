package timer;

import com.mirevo.util.JRLog;

/**
 * Measures the time spent on a step. output() traces the time since the last reset (pauses not
 * counted) at trace level 5.
 */
public class Clocker {
	private long start;
	/**
	 * -1 means running; any other value is the time the current pause began.
	 */
	private long pausedAt = -1;
	private long paused = 0;

	public Clocker() {
		reset();
	}

	public void reset() {
		start = System.currentTimeMillis();
		pausedAt = -1;
		paused = 0;
	}

	public void pause() {
		if (pausedAt < 0)
			pausedAt = System.currentTimeMillis();
	}

	public void resume() {
		if (pausedAt >= 0) {
			paused += System.currentTimeMillis() - pausedAt;
			pausedAt = -1;
		}
	}

	/** @return the milliseconds since the last reset, pauses not counted */
	public long elapsed() {
		// While paused, the time stops at the pause, so repeated calls give the same value until
		// resume.
		long now = pausedAt >= 0 ? pausedAt : System.currentTimeMillis();
		return now - start - paused;
	}

	public void output(String what) {
		if (JRLog.isTrace(5))
			JRLog.trace(5, what + " : " + elapsed() + " ms");
	}
}

package jet.util;

import com.mirevo.util.JRLog;

/** A state the code does not expect: thrown when it can not go on, logged when it can. */
public class Assertion extends RuntimeException {
	public Assertion(String message) {
		super(message);
	}

	/** logs the unexpected state and goes on */
	public static void WARNING(String message) {
		// The message is only built when level-2 errors are logged. This never throws.
		if (JRLog.isError(2))
			JRLog.error(2, "Warning: " + message);
	}
}

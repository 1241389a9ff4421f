package guitools.toolkit;

import com.mirevo.util.JRLog;

/** Debug output of the tool classes, written to the engine log. */
public class JDebug {
	/** a problem that does not stop the work */
	public static void WARNING(Throwable t) {
		// Checked first so nothing is logged unless the level is on.
		if (JRLog.isError(3))
			JRLog.error(3, "Warning", t);
	}

	/** a trace message of the object about what it did, at the given trace level */
	public static void OUTMSG(String kind, String who, String msg, int level) {
		// The caller's level is logged 4 higher, so level 0 goes to trace level 4. The message is
		// only built when that level is on.
		if (JRLog.isTrace(level + 4))
			JRLog.trace(level + 4, kind + ": " + who + ": " + msg);
	}
}

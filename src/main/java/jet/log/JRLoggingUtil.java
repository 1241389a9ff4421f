package jet.log;

/**
 * The nested diagnostic context of the current thread: a key naming the report run, handed on to
 * the worker threads a run starts.
 */
public class JRLoggingUtil {
	/**
	 * Inheritable: a thread gets its creator's key when it is started, and later changes on either
	 * side are not shared.
	 */
	private static InheritableThreadLocal ndc = new InheritableThreadLocal();

	public static String getNDC() {
		return (String) ndc.get();
	}

	public static void setNDC(String key) {
		ndc.set(key);
	}
}

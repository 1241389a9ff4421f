package jet.log;

import com.mirevo.util.JRLog;

/**
 * A named logger on top of JRLog: debug messages go to trace level 6, info to trace level 5,
 * warnings and errors to error level 2 and fatal errors to error level 1.
 */
public class JRLogger {
	private String name;

	protected JRLogger(String name) {
		this.name = name;
	}

	/**
	 * A new logger on every call, so loggers of the same name are not shared.
	 */
	public static JRLogger getLogger(String name) {
		return new JRLogger(name);
	}

	public static JRLogger getLogger(Class c) {
		return new JRLogger(c.getName());
	}

	public String getName() {
		return name;
	}

	public boolean isDebugEnabled() {
		return JRLog.isTrace(6);
	}

	public boolean isInfoEnabled() {
		return JRLog.isTrace(5);
	}

	public boolean isWarnEnabled() {
		return JRLog.isError(2);
	}

	/**
	 * Warnings and errors share level 2, so this check always agrees with isWarnEnabled.
	 */
	public boolean isErrorEnabled() {
		return JRLog.isError(2);
	}

	public boolean isFatalEnabled() {
		return JRLog.isError(1);
	}

	public void debug(Object msg) {
		JRLog.trace(6, prefix(msg));
	}

	public void debug(Object msg, Throwable t) {
		JRLog.trace(6, prefix(msg), t);
	}

	public void info(Object msg) {
		JRLog.trace(5, prefix(msg));
	}

	/** writes a debug text as it is, lines and all, without the logger name */
	public void outLine(String text) {
		// Unlike debug, no "[name]" prefix is added.
		JRLog.trace(6, text);
	}

	/**
	 * Passes the message id and arguments on unchanged, with no name prefix.
	 */
	public void info(int id, Object[] args) {
		JRLog.trace(5, id, args);
	}

	public void warn(Object msg) {
		JRLog.error(2, prefix(msg));
	}

	public void warn(Object msg, Throwable t) {
		JRLog.error(2, prefix(msg), t);
	}

	/**
	 * A Throwable passed alone is logged as the cause, with only the bracketed name as text.
	 */
	public void error(Object msg) {
		if (msg instanceof Throwable)
			JRLog.error(2, "[" + name + "]", (Throwable) msg);
		else
			JRLog.error(2, prefix(msg));
	}

	public void error(Object msg, Throwable t) {
		JRLog.error(2, prefix(msg), t);
	}

	public void fatal(Object msg) {
		JRLog.error(1, prefix(msg));
	}

	public void fatal(Object msg, Throwable t) {
		JRLog.error(1, prefix(msg), t);
	}

	/**
	 * For example, name "jet.X" and message "done" give "[jet.X] done"; a null message prints
	 * "null".
	 */
	private String prefix(Object msg) {
		return "[" + name + "] " + msg;
	}

	/**
	 * Lists an array or vector one element a line under the given title, for trace output.
	 */
	public static String ary(String title, Object values) {
		StringBuffer sb = new StringBuffer(title);
		// A null value gives the title followed by " null".
		if (values == null)
			return sb.append(" null").toString();
		// A collection is listed as its elements in iteration order.
		if (values instanceof java.util.Collection)
			values = ((java.util.Collection) values).toArray();
		if (values instanceof Object[]) {
			Object[] a = (Object[]) values;
			// Nested object arrays are listed again with an empty title. Primitive arrays fall to
			// the else branch and print as their toString. For example, ary("cols", list of
			// "a","b") gives "cols\n   [0] a\n   [1] b".
			for (int i = 0; i < a.length; i++)
				sb.append("\n   [").append(i).append("] ").append(a[i] instanceof Object[] ? ary("", a[i]) : String.valueOf(a[i]));
		} else
			sb.append(' ').append(values);
		return sb.toString();
	}
}

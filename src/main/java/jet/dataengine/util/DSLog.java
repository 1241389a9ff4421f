package jet.dataengine.util;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The data engine's log, one per class name, over java.util.logging. Coded messages are written
 * as "[DS-code] values"; indent and deIndent nest the debug output of a named task.
 */
public class DSLog {
	private static final Hashtable logs = new Hashtable();

	private final Logger logger;
	private final Hashtable indents = new Hashtable();
	/**
	 * The indent prefix belongs to the DSLog, not to a thread, so tasks logging on several threads
	 * share it.
	 */
	private String prefix = "";

	private DSLog(String name) {
		logger = Logger.getLogger(name);
	}

	/**
	 * Synchronized, so each name gets only one DSLog even when called from several threads at
	 * once.
	 */
	public static synchronized DSLog getDSLog(String name) {
		DSLog log = (DSLog) logs.get(name);
		if (log == null) {
			log = new DSLog(name);
			logs.put(name, log);
		}
		return log;
	}

	public static DSLog getDSLog(Class cls) {
		return getDSLog(cls.getName());
	}

	public boolean isDebugEnabled() {
		return logger.isLoggable(Level.FINE);
	}

	public boolean isInfoEnabled() {
		return logger.isLoggable(Level.INFO);
	}

	public boolean isWarnEnabled() {
		return logger.isLoggable(Level.WARNING);
	}

	public boolean isErrorEnabled() {
		return logger.isLoggable(Level.SEVERE);
	}

	public void debug(Object message) {
		log(Level.FINE, String.valueOf(message), null);
	}

	public void debug(Object message, Throwable t) {
		log(Level.FINE, String.valueOf(message), t);
	}

	/** Debug output meant for a reader outside the engine; written like debug. */
	public void externalDebug(Object message) {
		debug(message);
	}

	/** Debug output of a message by its code, for a reader outside the engine. */
	public void externalDebug(int code, Object[] params) {
		// Checked first, so the text is not built while debug output is off.
		if (isDebugEnabled())
			debug(text(code, params));
	}

	public void info(Object message) {
		log(Level.INFO, String.valueOf(message), null);
	}

	public void info(int code) {
		log(Level.INFO, text(code, null), null);
	}

	public void info(int code, Object[] params) {
		log(Level.INFO, text(code, params), null);
	}

	public void warn(Object message) {
		log(Level.WARNING, String.valueOf(message), null);
	}

	public void warn(int code) {
		log(Level.WARNING, text(code, null), null);
	}

	public void warn(int code, Object[] params) {
		log(Level.WARNING, text(code, params), null);
	}

	public void warn(int code, Throwable t) {
		log(Level.WARNING, text(code, null), t);
	}

	public void warn(int code, Object[] params, Throwable t) {
		log(Level.WARNING, text(code, params), t);
	}

	public void error(Object message) {
		log(Level.SEVERE, String.valueOf(message), null);
	}

	public void error(Object message, Throwable t) {
		log(Level.SEVERE, String.valueOf(message), t);
	}

	public void error(int code) {
		log(Level.SEVERE, text(code, null), null);
	}

	public void error(int code, Object[] params) {
		log(Level.SEVERE, text(code, params), null);
	}

	public void error(int code, Throwable t) {
		log(Level.SEVERE, text(code, null), t);
	}

	public void error(int code, Object[] params, Throwable t) {
		log(Level.SEVERE, text(code, params), t);
	}

	/** Starts a nested block of the named task: later lines are indented one step more. */
	public synchronized void indent(String name) {
		// The prefix from before the block is kept under the name, so deIndent of that name
		// restores it, even out of order.
		indents.put(name, prefix);
		prefix = prefix + "  ";
		debug(name + " {");
	}

	/** Ends the block the named task started. */
	public synchronized void deIndent(String name) {
		String old = (String) indents.remove(name);
		// An unknown name resets the prefix to none.
		prefix = old == null ? "" : old;
		debug("} " + name);
	}

	private void log(Level level, String message, Throwable t) {
		// A disabled level writes nothing, prefix included.
		if (!logger.isLoggable(level))
			return;
		if (t == null)
			logger.log(level, prefix + message);
		else
			logger.log(level, prefix + message, t);
	}

	private static String text(int code, Object[] params) {
		// Code 7 with params {a, b} gives "[DS-7] a, b"; null or empty params give just "[DS-7]".
		StringBuffer sb = new StringBuffer("[DS-").append(code).append(']');
		if (params != null) {
			for (int i = 0; i < params.length; i++)
				sb.append(i == 0 ? " " : ", ").append(params[i]);
		}
		return sb.toString();
	}
}

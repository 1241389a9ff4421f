/*
 * Writes trace and error lines to one shared PrintStream, each line starting with the current
 * indentation and its kind. All state is static: setters change the levels, the output and the
 * advanced flag. Every trace or error overload checks its channel's level and then calls write,
 * and numeric ids become text through JResource.
 */
package com.mirevo.util;

import java.io.PrintStream;

import jet.JResource;

/**
 * The engine log: trace and error messages filtered by level. Level 0 switches a channel off, a
 * message is written when its level is at or below the level set for its channel. Numeric
 * message ids are resolved in the debug resource.
 */
public class JRLog {
	/**
	 * With tracing at 0, trace calls at level 1 or above print nothing; errors at levels 1 and 2
	 * print by default.
	 */
	private static int traceLevel = 0;
	private static int errorLevel = 2;
	private static boolean advanced = false;
	private static PrintStream out = System.err;
	private static String indent = "";

	public static synchronized void setOutput(PrintStream stream) {
		// A null stream falls back to System.err, and registering tells JRLoggerReg that an output
		// is now set up.
		out = stream == null ? System.err : stream;
		JRLoggerReg.register();
	}

	public static void setTraceLevel(int level) {
		traceLevel = level;
	}

	public static void setErrorLevel(int level) {
		errorLevel = level;
	}

	public static void setAd(boolean b) {
		advanced = b;
	}

	public static boolean isTrace(int level) {
		return level <= traceLevel;
	}

	public static boolean isError(int level) {
		return level <= errorLevel;
	}

	public static boolean isAd() {
		return advanced;
	}

	public static void print(String msg) {
		write("", msg, null);
	}

	/** prints the throwable with its stack trace */
	public static void print(Throwable t) {
		write("", String.valueOf(t), t);
	}

	/**
	 * Each indent adds two spaces to every later line until the matching deIndent; in advanced
	 * mode the begin line prints at the outer depth.
	 */
	public static synchronized void indent(String block) {
		if (advanced)
			write("", "begin " + block, null);
		indent = indent + "  ";
	}

	public static synchronized void deIndent(String block) {
		// The guard makes an extra deIndent stop at no indentation instead of failing, and the end
		// line prints at the same depth as its begin line.
		if (indent.length() >= 2)
			indent = indent.substring(2);
		if (advanced)
			write("", "end " + block, null);
	}

	public static void trace(int level, Object msg) {
		// A Throwable passed as the message is printed as the exception, with its stack trace.
		if (isTrace(level))
			write("TRACE ", msg instanceof Throwable ? null : msg, msg instanceof Throwable ? (Throwable) msg : null);
	}

	public static void trace(int level, Object msg, Throwable t) {
		if (isTrace(level))
			write("TRACE ", msg, t);
	}

	public static void trace(int level, int id, Object arg) {
		if (isTrace(level))
			write("TRACE ", text(id, arg instanceof Throwable ? null : new Object[] {arg}),
					arg instanceof Throwable ? (Throwable) arg : null);
	}

	public static void trace(int level, int id, Object[] args) {
		if (isTrace(level))
			write("TRACE ", text(id, args), null);
	}

	public static void trace(int level, int id, Object[] args, Throwable t) {
		if (isTrace(level))
			write("TRACE ", text(id, args), t);
	}

	public static void error(int level, Object msg) {
		if (isError(level))
			write("ERROR ", msg instanceof Throwable ? null : msg, msg instanceof Throwable ? (Throwable) msg : null);
	}

	public static void error(int level, Object msg, Throwable t) {
		if (isError(level))
			write("ERROR ", msg, t);
	}

	public static void error(int level, int id) {
		if (isError(level))
			write("ERROR ", text(id, null), null);
	}

	public static void error(int level, int id, Object arg, Throwable t) {
		error(level, id, new Object[] {arg}, t);
	}

	public static void error(int level, int id, Object arg) {
		if (isError(level))
			write("ERROR ", text(id, arg instanceof Throwable ? null : new Object[] {arg}),
					arg instanceof Throwable ? (Throwable) arg : null);
	}

	public static void error(int level, int id, Object[] args) {
		if (isError(level))
			write("ERROR ", text(id, args), null);
	}

	public static void error(int level, int id, Object[] args, Throwable t) {
		if (isError(level))
			write("ERROR ", text(id, args), t);
	}

	private static String text(int id, Object[] args) {
		String s = JResource.getDebug(id, args);
		// Without a resource entry the bare id is printed, so id 1234 shows as "1234".
		return s == null ? String.valueOf(id) : s;
	}

	/**
	 * This shares the class lock with indent and deIndent, so another call of this class cannot
	 * split the lines of one call or its stack trace.
	 */
	private static synchronized void write(String kind, Object msg, Throwable t) {
		if (msg != null)
			out.println(indent + kind + msg);
		if (t != null) {
			if (msg == null)
				out.println(indent + kind + t);
			t.printStackTrace(out);
		}
		out.flush();
	}
}

package jet.util;

import java.util.Vector;

/** String helpers that work with literal delimiters (no regular expressions). */
public class JStringToolKit {
	/**
	 * Splits s at every occurrence of delim; empty parts are kept.
	 * @return the parts, one empty part for an empty string, none for null
	 */
	public static String[] splitString(String s, String delim) {
		if (s == null)
			return new String[0];
		Vector v = new Vector();
		// A null or empty delimiter does not split: the whole string is the one part.
		if (delim == null || delim.length() == 0) {
			v.addElement(s);
		} else {
			int start = 0, end;
			while ((end = s.indexOf(delim, start)) >= 0) {
				v.addElement(s.substring(start, end));
				// The search goes on after the delimiter, so matches never overlap: "aaa" split at
				// "aa" gives "" and "a".
				start = end + delim.length();
			}
			v.addElement(s.substring(start));
		}
		String[] a = new String[v.size()];
		v.copyInto(a);
		return a;
	}

	/** replaces every occurrence of the literal text from by to */
	public static String replaceAll(String s, String from, String to) {
		// An empty from would match at every position, so the string is returned unchanged.
		if (s == null || from == null || from.length() == 0)
			return s;
		StringBuffer sb = new StringBuffer();
		int start = 0, end;
		while ((end = s.indexOf(from, start)) >= 0) {
			sb.append(s, start, end).append(to);
			start = end + from.length();
		}
		return sb.append(s.substring(start)).toString();
	}
}

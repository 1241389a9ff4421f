package jet.util;

import java.util.Vector;

import jet.acl.JetPolicy;
import jet.universe.JetUDatabase;

/** Row-level security: what the policies of a data source refer to. */
public class RLSTools {
	/**
	 * @return the upper-case names the condition of the policy refers to by "@name" (or
	 *         "@\"name with spaces\""), each once, in order
	 */
	public static Vector getParamsInPolicy(JetUDatabase database, String queryName, JetPolicy policy) {
		Vector names = new Vector();
		String s = policy == null ? null : policy.getCondition();
		if (s == null)
			return names;
		boolean quoted = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A single quote toggles quoting, so "@" inside a string literal is no reference; a
			// doubled quote toggles twice and keeps the state.
			if (c == '\'')
				quoted = !quoted;
			if (quoted || c != '@')
				continue;
			int start = i + 1, end;
			if (start < s.length() && s.charAt(start) == '"') {
				end = s.indexOf('"', start + 1);
				// An unclosed quoted name ends the scan; the names found before it are kept.
				if (end < 0)
					break;
				addName(names, s.substring(start + 1, end));
				i = end;
			} else {
				end = start;
				while (end < s.length() && (Character.isLetterOrDigit(s.charAt(end)) || s.charAt(end) == '_'))
					end++;
				if (end > start)
					addName(names, s.substring(start, end));
				// end - 1 because the loop's i++ then lands on the first character after the name;
				// a bare "@" just steps on.
				i = end - 1;
			}
		}
		return names;
	}

	private static void addName(Vector names, String name) {
		// Names compare through upper case, so @Region and @REGION give one entry.
		String n = name.toUpperCase();
		if (!names.contains(n))
			names.addElement(n);
	}
}

/*
 * The pattern list is split once, when the matcher is built. A name is then tried against each
 * pattern in turn, stopping at the first match. accept first checks whether the name is a folder
 * in dir, but only when a kind is set and dir is not null.
 */
package jet.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.StringTokenizer;

/**
 * Accepts file names matching one of several wildcard patterns separated by ';' ('*' any run of
 * characters, '?' one character). The kind tells what may match: ANY, DIRECTORIES or FILES.
 */
public class WildcardMatcher implements FilenameFilter {
	public static final int ANY = 0;
	public static final int DIRECTORIES = 1;
	public static final int FILES = 2;

	private String[] patterns;
	private boolean caseSensitive;
	private int kind;

	public WildcardMatcher(String patterns, boolean caseSensitive) {
		this(patterns, caseSensitive, ANY);
	}

	public WildcardMatcher(String patterns, boolean caseSensitive, int kind) {
		// StringTokenizer drops empty pieces, so "a;;b" gives two patterns, and an empty list
		// gives none and matches nothing.
		StringTokenizer st = new StringTokenizer(patterns, ";");
		this.patterns = new String[st.countTokens()];
		for (int i = 0; i < this.patterns.length; i++)
			this.patterns[i] = st.nextToken().trim();
		this.caseSensitive = caseSensitive;
		this.kind = kind;
	}

	public boolean accept(File dir, String name) {
		if (kind != ANY && dir != null) {
			boolean isDir = new File(dir, name).isDirectory();
			if (kind == FILES && isDir || kind == DIRECTORIES && !isDir)
				return false;
		}
		return matches(name);
	}

	public boolean matches(String name) {
		for (int i = 0; i < patterns.length; i++)
			if (match(patterns[i], 0, name, 0))
				return true;
		return false;
	}

	private boolean match(String p, int pi, String s, int si) {
		while (pi < p.length()) {
			char c = p.charAt(pi);
			// A star tries each tail of the name, the empty tail too. So "*.txt" against "a.txt"
			// succeeds at k = 1.
			if (c == '*') {
				for (int k = si; k <= s.length(); k++)
					if (match(p, pi + 1, s, k))
						return true;
				return false;
			}
			if (si >= s.length())
				return false;
			char d = s.charAt(si);
			if (c != '?' && !(caseSensitive ? c == d : Character.toLowerCase(c) == Character.toLowerCase(d)))
				return false;
			pi++;
			si++;
		}
		// Both pattern and name must be used up; "a?" rejects "abc".
		return si == s.length();
	}
}

package jet.util;

import java.util.Vector;

/**
 * Finds the names of the tables a SQL statement reads: the name after FROM, after each comma of
 * the FROM list and after JOIN. Qualified names (schema.table), sub-queries and text in quotes
 * are passed over.
 */
public class SQLTraveler {
	/** the place of a name in the statement */
	public static class Position {
		/** the first char of the name */
		public int start;
		/** the char after the name */
		public int end;
		/** what stands right before the name: "\"" for a quoted name, "" otherwise */
		public String leader;

		Position(int start, int end, String leader) {
			this.start = start;
			this.end = end;
			this.leader = leader;
		}
	}

	private static final String[] LIST_ENDS = {"WHERE", "GROUP", "ORDER", "HAVING", "UNION", "ON", "LEFT", "RIGHT", "INNER", "OUTER", "FULL", "CROSS", "NATURAL", "INTERSECT", "EXCEPT", "MINUS", "LIMIT"};

	/**
	 * @return the Positions of the names, the last one first, so that replacing them in this
	 *         order keeps the places of the others
	 */
	public static Vector find(String sql) {
		// "SELECT * FROM a, b JOIN c ON x" gives the positions of c, b and a, in that order.
		Vector found = new Vector();
		int n = sql.length();
		int i = 0;
		int depth = 0;
		// the paren depth of a FROM list being read, -1 when none
		int listDepth = -1;
		// the listDepth in force when each open paren was met
		Vector outerLists = new Vector();
		boolean expectName = false;
		while (i < n) {
			char c = sql.charAt(i);
			if (c == '\'') {
				// Quoted text is skipped whole; an unclosed quote skips the rest of the statement.
				i = sql.indexOf('\'', i + 1);
				i = i < 0 ? n : i + 1;
				expectName = false;
			} else if (c == '(') {
				outerLists.addElement(Integer.valueOf(listDepth));
				depth++;
				i++;
				expectName = false;
			} else if (c == ')') {
				// A closing paren restores the list state of its opening paren, so a FROM inside a
				// sub-query does not end the outer FROM list.
				if (!outerLists.isEmpty())
					listDepth = ((Integer) outerLists.remove(outerLists.size() - 1)).intValue();
				else if (depth == listDepth)
					listDepth = -1;
				depth--;
				i++;
				expectName = false;
			} else if (c == ',') {
				// A comma starts a new name only in the FROM list at the current depth; commas of
				// select lists or function calls do not.
				expectName = depth == listDepth;
				i++;
			} else if (c == '"' || Character.isJavaIdentifierStart(c)) {
				int start, end;
				String leader;
				if (c == '"') {
					start = i + 1;
					end = sql.indexOf('"', start);
					if (end < 0)
						end = n;
					i = Math.min(end + 1, n);
					leader = "\"";
				} else {
					start = i;
					while (i < n && Character.isJavaIdentifierPart(sql.charAt(i)))
						i++;
					end = i;
					leader = "";
				}
				String word = sql.substring(start, end).toUpperCase();
				if (expectName) {
					// A name followed by '.' is a qualifier. In "s.t" neither part is recorded,
					// because the name expected after FROM is taken by "s".
					if (i >= n || sql.charAt(i) != '.')
						found.insertElementAt(new Position(start, end, leader), 0);
					expectName = false;
				} else if (leader.length() == 0 && (word.equals("FROM") || word.equals("JOIN"))) {
					expectName = true;
					// JOIN asks for one name but does not open a list, so a comma after it
					// continues only an open FROM list.
					if (word.equals("FROM"))
						listDepth = depth;
				} else if (leader.length() == 0 && depth == listDepth && isListEnd(word)) {
					listDepth = -1;
				}
			} else {
				// Any other non-space char, such as '*', '=' or '.', cancels a pending name.
				if (!Character.isWhitespace(c))
					expectName = false;
				i++;
			}
		}
		return found;
	}

	private static boolean isListEnd(String word) {
		for (int i = 0; i < LIST_ENDS.length; i++)
			if (LIST_ENDS[i].equals(word))
				return true;
		return false;
	}
}

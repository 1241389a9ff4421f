package toolkit.db.sql;

/**
 * Helpers for SQL names.
 */
public class SqlTools {

	/**
	 * The name without its quotes: "a ""b""" gives a "b", [a b] and `a b` give a b. A name that is
	 * not quoted, or null, is returned as it is.
	 */
	public static String removeQuotes(String name) {
		// A name shorter than two characters cannot hold an opening and a closing quote.
		if (name == null || name.length() < 2)
			return name;
		char first = name.charAt(0);
		char last = name.charAt(name.length() - 1);
		if (first == '"' && last == '"')
			return name.substring(1, name.length() - 1).replace("\"\"", "\"");
		if (first == '`' && last == '`')
			return name.substring(1, name.length() - 1).replace("``", "`");
		// Brackets are only stripped: a ] inside the name is left as it is, unlike the doubled
		// quotes above.
		if (first == '[' && last == ']')
			return name.substring(1, name.length() - 1);
		return name;
	}
}

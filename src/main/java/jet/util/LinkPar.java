package jet.util;

/**
 * One condition of a link between a main and a sub report: main column, operator number (an
 * index of DbValueComparer.strOper) and sub column, each column with its business-logic name.
 * Text form: "{" left BL_DELIM blLeft DELIM oper DELIM right BL_DELIM blRight "}".
 */
public class LinkPar {
	/**
	 * Character 7 separates the three parts; "|" inside a part separates a column name from its
	 * business-logic name. new LinkPar("A", "", 2, "B", "bl") prints "{A|", char 7, "2", char 7,
	 * "B|bl}".
	 */
	public static final String DELIM = String.valueOf((char) 7);
	public static final String BL_DELIM = "|";

	public String left = "";
	public String blLeft = "";
	public int oper = 0;
	public String right = "";
	public String blRight = "";

	public LinkPar(String left, String blLeft, int oper, String right, String blRight) {
		// Nulls become "", so toString never writes "null".
		this.left = left == null ? "" : left;
		this.blLeft = blLeft == null ? "" : blLeft;
		this.oper = oper;
		this.right = right == null ? "" : right;
		this.blRight = blRight == null ? "" : blRight;
	}

	/** parses the text form; the braces may be left out */
	public LinkPar(String text) {
		String s = text.trim();
		if (s.startsWith("{"))
			s = s.substring(1);
		if (s.endsWith("}"))
			s = s.substring(0, s.length() - 1);
		// Only the first two separators count; a later one stays in the right side.
		int a = s.indexOf(DELIM);
		int b = a < 0 ? -1 : s.indexOf(DELIM, a + 1);
		if (a < 0 || b < 0)
			throw new IllegalArgumentException("Not a link condition: " + text);
		String[] l = split(s.substring(0, a));
		left = l[0];
		blLeft = l[1];
		// A non-numeric operator throws NumberFormatException.
		oper = Integer.parseInt(s.substring(a + 1, b).trim());
		String[] r = split(s.substring(b + 1));
		right = r[0];
		blRight = r[1];
	}

	private static String[] split(String s) {
		// Split at the first "|", so a business-logic name may contain "|" but a column name may
		// not.
		int i = s.indexOf(BL_DELIM);
		if (i < 0)
			return new String[] {s, ""};
		return new String[] {s.substring(0, i), s.substring(i + BL_DELIM.length())};
	}

	public String toString() {
		return "{" + left + BL_DELIM + blLeft + DELIM + oper + DELIM + right + BL_DELIM + blRight + "}";
	}
}

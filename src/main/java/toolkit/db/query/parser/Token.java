package toolkit.db.query.parser;

/**
 * A token of a statement. begin and end are the offsets of its first character and of the
 * character after it in the statement text, so the text of a run of tokens can be taken as it was
 * written.
 */
public class Token {

	public static final int EOF = 0;
	public static final int IDENTIFIER = 1;
	public static final int QUOTED_IDENTIFIER = 2;
	public static final int NUMBER = 3;
	public static final int STRING = 4;
	/** A parameter or catalog reference: '?', ':name' or '@name'. */
	public static final int PARAMETER = 5;
	public static final int SYMBOL = 6;

	public int kind;
	public String image;
	/**
	 * end is exclusive, so end - begin is the length; "abc" at offset 4 has begin 4, end 7.
	 */
	public int begin;
	public int end;

	public Token(int kind, String image, int begin, int end) {
		this.kind = kind;
		this.image = image;
		this.begin = begin;
		this.end = end;
	}

	public String toString() {
		return image;
	}
}

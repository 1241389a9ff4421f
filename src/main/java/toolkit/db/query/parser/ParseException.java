package toolkit.db.query.parser;

/**
 * Thrown by QueryParser when a statement does not follow the grammar.
 */
public class ParseException extends Exception {

	/**
	 * The messages from QueryParser give the character offset in the statement text.
	 */
	public ParseException() {
		super();
	}

	public ParseException(String message) {
		super(message);
	}
}

package jet.jetc;

/**
 * Thrown when the text form of a template does not follow its syntax; the message names the
 * line and what was found there.
 */
public class ParseException extends Exception {

	public ParseException(String message) {
		super(message);
	}
}

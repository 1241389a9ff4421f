package jet.udo;

/**
 * A result that can be written as plain text, as the text exports do.
 */
public interface TextGeneratable {

	/**
	 * The text the text exports write for this result.
	 */
	public String toText();
}

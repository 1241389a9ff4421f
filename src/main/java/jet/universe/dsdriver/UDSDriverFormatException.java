package jet.universe.dsdriver;

/**
 * Thrown when a data driver URL does not have the expected form.
 */
public class UDSDriverFormatException extends Exception {

	/**
	 * The message says what is wrong and, when there is one, quotes the URL.
	 */
	public UDSDriverFormatException(String message) {
		super(message);
	}
}

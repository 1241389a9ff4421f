package jet.acl;

/** An access list that can not be read: an entry of it is not well formed. */
public class ACLException extends Exception {
	/**
	 * The message carries the text of the entry that could not be read.
	 */
	public ACLException(String message) {
		super(message);
	}
}

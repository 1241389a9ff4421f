package jet.ie;

/**
 * Thrown when a result file or record was written in a version this reader can not read.
 * Unchecked, as the readers of records raise it from code that declares no exceptions.
 */
public class VersionException extends RuntimeException {

	public VersionException() {
		super();
	}

	public VersionException(String msg) {
		super(msg);
	}
}

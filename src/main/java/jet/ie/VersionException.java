package jet.ie;

import jet.JRException;

/**
 * Thrown when a result file or record was written in a version this reader can not read.
 */
public class VersionException extends JRException {

	public VersionException() {
		super();
	}

	public VersionException(String msg) {
		super(msg);
	}
}

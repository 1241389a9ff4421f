package jet.export.xml;

/**
 * Thrown when the schema of an XML template, catalog or format file can not be loaded or the
 * file does not follow it. The same failure as the template reader's, raised by the XML forms.
 */
public class LoadXSDException extends jet.jetc.LoadXSDException {

	/**
	 * A subclass of the template reader's exception, so whatever catches that one also catches
	 * this.
	 */
	public LoadXSDException(int id) {
		super(id);
	}

	public LoadXSDException(int id, Throwable cause) {
		super(id, cause);
	}

	public LoadXSDException(int id, Object[] args, Throwable cause) {
		super(id, args, cause);
	}
}

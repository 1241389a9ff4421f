package jet;

/**
 * Messages, XML tags, debug texts and images of the engine, read from the resource bundles on
 * the class path.
 */
public class JResource extends Resource {
	private static final String MESSAGE_FILE = "resource/JMessage";
	private static final String XMLTAG_FILE = "resource/JRXMLTag";
	private static final String DEBUG_FILE = "resource/JRDebug";
	private static final String ERROR_FILE = "resource/JError";
	private static final String IMAGE_FILE = "resource/JImage";

	public static String getMessage(String tag) {
		String s = getMessage(tag, MESSAGE_FILE);
		// A tag with no message text comes back as itself, so callers always get text to show.
		return s == null ? tag : s;
	}

	public static String getMessage(String tag, Object arg) {
		// An array given as the one argument is taken as the argument list, not wrapped as a
		// single argument.
		if (arg instanceof Object[])
			return getMessage(tag, (Object[]) arg);
		return getMessage(tag, new Object[] {arg});
	}

	public static String getMessage(String tag, Object[] args) {
		return getMessage(tag, args, MESSAGE_FILE);
	}

	/** The tag of an XML element or attribute, null if the name has none. */
	public static String getXMLTag(String name) {
		return getResourceString(XMLTAG_FILE, name, true);
	}

	public static String getDebug(int id, Object[] args) {
		// Without arguments the text is looked up unformatted.
		return args == null ? getDebug(id, DEBUG_FILE) : getDebug(id, args, DEBUG_FILE);
	}

	public static String getError(int id, Object[] args) {
		return getError(id, args, ERROR_FILE);
	}

	public static java.awt.Image getImage(String tag) {
		return getImage(tag, IMAGE_FILE);
	}
}

/*
 * Looks up viewer messages, labels and dialog texts in one bundle and images in another through
 * Resource; getMessage and getLabel return the tag itself when the bundle yields null.
 */
package jet;


/** Messages, labels and images of the report viewer. */
public class JViewResource extends Resource {
	private static final String MESSAGE_FILE = "resource/JViewer";
	private static final String IMAGE_FILE = "resource/JViewerImage";

	public static String getMessage(String tag) {
		String s = getMessage(tag, MESSAGE_FILE);
		return s == null ? tag : s;
	}

	public static String getMessage(String tag, Object arg) {
		// An argument that is already an Object[] becomes the whole argument list instead of being
		// wrapped as a single argument.
		return getMessage(tag, arg instanceof Object[] ? (Object[]) arg : new Object[] {arg}, MESSAGE_FILE);
	}

	public static String getLabel(String tag) {
		String s = getLabel(tag, MESSAGE_FILE);
		return s == null ? tag : s;
	}

	public static String getDlgText(String dlg, String type) {
		return getDlgText(dlg, type, MESSAGE_FILE);
	}

	public static java.awt.Image getImage(String tag) {
		return getImage(tag, IMAGE_FILE);
	}
}

package guitools.api;

import java.awt.Rectangle;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

/** The places and sizes of the dialogs, kept in the user's preferences as "x,y,width,height". */
public class DesignerResource {
	private static final String NODE = "dialogBounds";

	private static Preferences node() {
		return Preferences.userNodeForPackage(DesignerResource.class).node(NODE);
	}

	private static String key(String dialogName) {
		// preference keys are limited in length
		String k = String.valueOf(dialogName);
		// Keeps the end of a longer name, so names alike in their last MAX_KEY_LENGTH characters
		// share one entry. A null name becomes "null".
		return k.length() <= Preferences.MAX_KEY_LENGTH ? k : k.substring(k.length() - Preferences.MAX_KEY_LENGTH);
	}

	public static void saveDialogBounds(String dialogName, String bounds) {
		node().put(key(dialogName), bounds);
	}

	/** @return the saved bounds, null when none or not readable */
	public static Rectangle getDialogBounds(String dialogName) {
		String s = node().get(key(dialogName), null);
		if (s == null)
			return null;
		StringTokenizer st = new StringTokenizer(s, ",");
		// StringTokenizer skips empty parts, so "1,,2,3,4" still reads as four numbers.
		if (st.countTokens() != 4)
			return null;
		try {
			return new Rectangle(Integer.parseInt(st.nextToken().trim()), Integer.parseInt(st.nextToken().trim()),
					Integer.parseInt(st.nextToken().trim()), Integer.parseInt(st.nextToken().trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}

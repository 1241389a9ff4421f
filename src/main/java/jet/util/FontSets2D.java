package jet.util;

import java.awt.GraphicsEnvironment;

/** The fonts of the Java 2D graphics environment. */
public class FontSets2D {
	/** @return the family names of the fonts of the system */
	public static String[] getAllFonts() {
		// The environment is asked on each call. The list is not kept.
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
	}
}

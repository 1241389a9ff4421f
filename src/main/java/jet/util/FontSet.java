package jet.util;

import com.mirevo.awt.JFont;
import com.mirevo.awt.font.JMFont;
import com.mirevo.util.JRLog;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import jet.Env;

/**
 * The user fonts: TrueType font files of the font folder, known by their face name with a "*"
 * in front ("*Arial Bold"), beside the fonts of the system.
 */
public class FontSet {
	/** "*" face name to the loaded Font */
	static Hashtable userFonts = new Hashtable();
	/** "*" face name to the path of its file */
	private static Hashtable fontFiles = new Hashtable();
	private static String fontPath = null;

	public static void setFontPath(String path) {
		fontPath = path;
	}

	private static String fontFolder() {
		// A path set through setFontPath wins over the one from Env.
		return fontPath != null ? fontPath : Env.getFontPath();
	}

	/** loads the user font of the name from the font folder; a font not found stays unknown */
	public static void loadUserFont(String name) {
		String folder = fontFolder();
		if (folder == null)
			return;
		// The "*" is dropped to find the file by its face name.
		String path = FontSets.getUserFontPath(folder, name.substring(1));
		if (path == null)
			return;
		try {
			register(path);
		} catch (Exception e) {
			if (JRLog.isError(2))
				JRLog.error(2, "Can not load the font file " + path, e);
		}
	}

	private static synchronized Font register(String path) throws IOException {
		JFont font = JMFont.loadFont(path);
		if (font == null)
			throw new IOException("Not a TrueType font file: " + path);
		// The key comes from the face name inside the file, not from the name asked for. A file
		// may register under another name than requested.
		String name = "*" + font.getBaseName();
		userFonts.put(name, font);
		fontFiles.put(name, path);
		return font;
	}

	/** loads the given font files as user fonts; a file that can not be read is logged */
	public static void assembleFontFiles(String[] files) {
		for (int i = 0; i < files.length; i++) {
			try {
				register(files[i]);
			} catch (Exception e) {
				if (JRLog.isError(2))
					JRLog.error(2, "Can not load the font file " + files[i], e);
			}
		}
	}

	public static boolean isTrueTypeName(String name) {
		return userFonts.containsKey(name);
	}

	public static boolean isTrueTypeFont(Font font) {
		return getUserFontNameOfFont(font) != null;
	}

	/** @return the "*" name of the user font the font is made of, null if it is not a user font */
	public static synchronized String getUserFontNameOfFont(Font font) {
		for (Enumeration e = userFonts.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			// Fonts match by face name, so a font derived in another size or style still finds its
			// user font.
			if (((Font) userFonts.get(key)).getFontName().equals(font.getFontName()))
				return key;
		}
		return null;
	}

	/** @return the "*" name of the user font of the face or family name, null if there is none */
	public static synchronized String getUserFontName(String fontName) {
		// An exact "*" key wins. Otherwise the face or family name matches with case ignored, and
		// with several matches the first found in table order is taken.
		if (userFonts.containsKey(fontName))
			return fontName;
		for (Enumeration e = userFonts.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			Font f = (Font) userFonts.get(key);
			if (f.getFontName().equalsIgnoreCase(fontName) || f.getFamily().equalsIgnoreCase(fontName))
				return key;
		}
		return null;
	}

	/** @return the file of the user font, null if it is not loaded */
	public static String getFontPath(String fontName) {
		return (String) fontFiles.get(fontName);
	}

	/** @return the style the face name of the user font shows (bold, italic) */
	public static int getTrueTypeFontStyle(String name) {
		return FontSets.getNameStyle(name);
	}

	/**
	 * @return the font of the name in the style and size: a user font ("*" name) is loaded
	 *         from the font folder when it is not loaded yet
	 */
	public static Font createFont(String name, int style, float size) throws FontFormatException, IOException {
		if (name.startsWith("*")) {
			// A user font not yet loaded is loaded from the font folder and registered on first
			// use.
			Font base = (Font) userFonts.get(name);
			if (base == null && fontFolder() != null) {
				String path = FontSets.getUserFontPath(fontFolder(), name.substring(1));
				if (path != null)
					base = register(path);
			}
			if (base != null)
				return base.deriveFont(style, size);
			// Not found as a user font: the system font of the name without "*" is used.
			name = name.substring(1);
		}
		// Made at size 1 and then derived, because the Font constructor only takes an int size.
		return new Font(name, style, 1).deriveFont(size);
	}

	public static synchronized void putFont(String name, Font font) {
		userFonts.put(name, font);
	}

	/** @return whether there is a system font family or a user font of the name */
	public static boolean exists(String familyName) {
		// Both the plain and the "*" form are looked up, so "Arial" finds "*Arial".
		if (userFonts.containsKey(familyName) || userFonts.containsKey("*" + familyName))
			return true;
		String[] families = FontSets2D.getAllFonts();
		for (int i = 0; i < families.length; i++)
			if (families[i].equalsIgnoreCase(familyName))
				return true;
		return false;
	}

	/** @return the name a browser knows the font by: a user font without its "*" */
	public static String getFontNameForBrowser(String name) {
		if (name.startsWith("*")) {
			Font f = (Font) userFonts.get(name);
			// A user font not loaded still loses its "*" for the browser.
			return f != null ? f.getFamily() : name.substring(1);
		}
		return name;
	}

	/** @return the text with full-width ASCII chars and the ideographic space made half-width */
	public static String fullToHalfChar(String s) {
		return toHalf(s, true);
	}

	/** @return the text with full-width ASCII chars made half-width; the ideographic space stays */
	public static String fullToHalfCharAgain(String s) {
		return toHalf(s, false);
	}

	private static String toHalf(String s, boolean space) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// U+FF01 to U+FF5E minus 0xFEE0 gives ASCII 0x21 to 0x7E, so full-width 'A' (U+FF21)
			// becomes 'A'.
			if (c >= '\uFF01' && c <= '\uFF5E')
				c = (char) (c - 0xFEE0);
			else if (space && c == '\u3000')
				c = ' ';
			sb.append(c);
		}
		return sb.toString();
	}
}

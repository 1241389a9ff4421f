/*
 * Turns a colour attribute value into an AWT Color. The trimmed value is first compared, ignoring
 * case, with each name in NAMES, and the Color at the same index in COLORS is returned. Only when
 * no name matches is the value read as six hexadecimal digits, with any leading '#' dropped;
 * anything else gives null.
 */
package html;

import java.awt.Color;

/**
 * The sixteen named colours of HTML, and the reading of a colour attribute, named or "#rrggbb".
 */
public class HTMLColor {
	public static final Color Black = new Color(0x000000);
	public static final Color Silver = new Color(0xC0C0C0);
	public static final Color Gray = new Color(0x808080);
	public static final Color White = new Color(0xFFFFFF);
	public static final Color Maroon = new Color(0x800000);
	public static final Color Red = new Color(0xFF0000);
	public static final Color Purple = new Color(0x800080);
	public static final Color Fuchsia = new Color(0xFF00FF);
	public static final Color Green = new Color(0x008000);
	public static final Color Lime = new Color(0x00FF00);
	public static final Color Olive = new Color(0x808000);
	public static final Color Yellow = new Color(0xFFFF00);
	public static final Color Navy = new Color(0x000080);
	public static final Color Blue = new Color(0x0000FF);
	public static final Color Teal = new Color(0x008080);
	public static final Color Aqua = new Color(0x00FFFF);

	/**
	 * NAMES and COLORS are parallel: entry i of one goes with entry i of the other, so both must
	 * keep the same order and length.
	 */
	private static final String[] NAMES = { "black", "silver", "gray", "white", "maroon", "red", "purple",
			"fuchsia", "green", "lime", "olive", "yellow", "navy", "blue", "teal", "aqua" };
	private static final Color[] COLORS = { Black, Silver, Gray, White, Maroon, Red, Purple, Fuchsia, Green, Lime,
			Olive, Yellow, Navy, Blue, Teal, Aqua };

	/** The colour of a name (any case) or of "#rrggbb" (the '#' may be left out); null if neither. */
	public static Color getColor(String value) {
		if (value == null)
			return null;
		String v = value.trim();
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equalsIgnoreCase(v))
				return COLORS[i];
		}
		if (v.startsWith("#"))
			v = v.substring(1);
		// A three-digit value such as "#fff" has length 3 here and gives null.
		if (v.length() != 6)
			return null;
		try {
			return new Color(Integer.parseInt(v, 16));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}

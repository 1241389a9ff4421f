package jet.util;

import java.awt.Color;

/** Colors as text: eight hex digits, alpha then red, green and blue; "" for no color. */
public class MiscTools {
	public static String mapColorToString(Color c) {
		if (c == null)
			return "";
		String s = Integer.toHexString(c.getRGB()).toUpperCase();
		while (s.length() < 8)
			s = "0" + s;
		return s;
	}

	/** reads eight hex digits, or six for an opaque color; null for an empty or bad text */
	public static Color mapStringToColor(String s) {
		if (s == null)
			return null;
		s = s.trim();
		try {
			if (s.length() == 8)
				return new Color((int) Long.parseLong(s, 16), true);
			if (s.length() == 6)
				return new Color(Integer.parseInt(s, 16));
		} catch (NumberFormatException e) {
		}
		return null;
	}
}

package jet.util;

import java.awt.Color;

/** Colors as text: eight hex digits, alpha then red, green and blue; "" for no color. */
public class MiscTools {
	public static String mapColorToString(Color c) {
		if (c == null)
			return "";
		// getRGB holds alpha in the top byte; padding keeps eight digits, so an opaque blue gives
		// "FF0000FF" and a fully transparent black "00000000".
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

	/**
	 * reads a style sheet color: "#RRGGBB", "#RGB" or "rgb(r, g, b)"; "Transparent" is no
	 * color (null), as is a bad text
	 */
	public static Color _mapStringToColor(String s) {
		if (s == null)
			return null;
		s = s.trim();
		try {
			if (s.startsWith("#")) {
				s = s.substring(1);
				if (s.length() == 3)
					s = "" + s.charAt(0) + s.charAt(0) + s.charAt(1) + s.charAt(1) + s.charAt(2) + s.charAt(2);
				return s.length() == 6 ? new Color(Integer.parseInt(s, 16)) : null;
			}
			if (s.toLowerCase().startsWith("rgb(") && s.endsWith(")")) {
				String[] parts = s.substring(4, s.length() - 1).split(",");
				if (parts.length != 3)
					return null;
				int[] c = new int[3];
				for (int i = 0; i < 3; i++) {
					String p = parts[i].trim();
					// Percentages scale to 0-255, so "50%" gives round(127.5) = 128; values out of
					// range are clamped below.
					c[i] = p.endsWith("%") ? Math.round(Float.parseFloat(p.substring(0, p.length() - 1)) * 255 / 100)
							: Math.round(Float.parseFloat(p));
					c[i] = Math.max(0, Math.min(255, c[i]));
				}
				return new Color(c[0], c[1], c[2]);
			}
		} catch (NumberFormatException e) {
		}
		return null;
	}
}

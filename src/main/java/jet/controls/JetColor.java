package jet.controls;

import java.awt.Color;

/**
 * A color property. Its text form is the RGB value as a decimal number; it also reads "#RRGGBB",
 * "0xRRGGBB" and eight hex digits, alpha first (the rich text's form). An empty text, "null" or
 * "Transparent" is no color, which is allowed only when the property may be null.
 */
public class JetColor extends JetProperty implements Integerable {
	private boolean nullable = false;

	public JetColor() {
	}

	public JetColor(JetObject owner, String name) {
		this(owner, name, Color.black, false);
	}

	public JetColor(JetObject owner, String name, Color def) {
		this(owner, name, def, false);
	}

	public JetColor(JetObject owner, String name, Color def, boolean nullable) {
		super(owner, name);
		this.nullable = nullable;
		value = defval = def;
	}

	public Color get() {
		return (Color) value;
	}

	public void set(Color c) {
		// Null is ignored unless the property is nullable; the old color stays.
		if (c == null && !nullable)
			return;
		value = c;
	}

	public void set(String s) {
		if (s == null || s.trim().length() == 0 || s.trim().equalsIgnoreCase("null")
				|| s.trim().equalsIgnoreCase("Transparent")) {
			set((Color) null);
			return;
		}
		// "#FF0000" and "0xFF0000" give opaque red. Long then int keeps all 32 bits, so "FF000000"
		// is opaque black. Eight decimal digits are read as decimal. A decimal carries alpha in
		// its top byte: -65536 is opaque red, 16711680 transparent red.
		s = s.trim();
		if (s.startsWith("#"))
			value = new Color(Integer.parseInt(s.substring(1), 16));
		else if (s.startsWith("0x") || s.startsWith("0X"))
			value = new Color(Integer.parseInt(s.substring(2), 16));
		else if (s.length() == 8 && !s.matches("-?[0-9]+"))
			value = new Color((int) Long.parseLong(s, 16), true);
		else
			value = new Color((int) Long.parseLong(s), true);
	}

	public boolean isNullable() {
		return nullable;
	}

	public int getInt() {
		// No color gives 0, the same int as transparent black.
		return value == null ? 0 : ((Color) value).getRGB();
	}

	public void setInt(int rgb) {
		// 0 makes transparent black, not no color.
		value = new Color(rgb, true);
	}

	public String toUnitString() {
		// No color gives null here, but "" from toString.
		return value == null ? null : String.valueOf(((Color) value).getRGB());
	}

	public String toString() {
		return value == null ? "" : String.valueOf(((Color) value).getRGB());
	}

	public int getPropType() {
		return 2;
	}

	public int[] getMatchingSqlType() {
		return NUMBER_SQL_TYPES;
	}
}

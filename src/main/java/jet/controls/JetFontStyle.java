package jet.controls;

import java.awt.Font;

/** A font style property: the java.awt.Font style bits (plain, bold, italic). */
public class JetFontStyle extends JetNumber {
	public JetFontStyle() {
	}

	public JetFontStyle(JetObject owner, String name) {
		super(owner, name, Font.PLAIN);
	}

	/** takes the style by its name (Plain or Regular, Bold, Italic, Bold Italic) or its number */
	public void set(String s) {
		// Names match ignoring case and surrounding spaces. Any other text, null included, goes to
		// JetNumber's parser as given.
		String name = s == null ? "" : s.trim();
		if (name.equalsIgnoreCase("Plain") || name.equalsIgnoreCase("Regular"))
			set(Font.PLAIN);
		else if (name.equalsIgnoreCase("Bold"))
			set(Font.BOLD);
		else if (name.equalsIgnoreCase("Italic"))
			set(Font.ITALIC);
		else if (name.equalsIgnoreCase("Bold Italic"))
			set(Font.BOLD | Font.ITALIC);
		else
			super.set(s);
	}

	public void setFontStyle(boolean bold, boolean italic) {
		set((bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0));
	}

	/**
	 * Only the bold and italic bits are kept; any other bits of the given style are dropped.
	 */
	public void setFontStyle(int style) {
		set(style & (Font.BOLD | Font.ITALIC));
	}

	public boolean isBold() {
		return (intValue() & Font.BOLD) != 0;
	}

	public boolean isItalic() {
		return (intValue() & Font.ITALIC) != 0;
	}
}

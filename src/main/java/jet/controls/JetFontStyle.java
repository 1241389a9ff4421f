package jet.controls;

import java.awt.Font;

/** A font style property: the java.awt.Font style bits (plain, bold, italic). */
public class JetFontStyle extends JetNumber {
	public JetFontStyle() {
	}

	public JetFontStyle(JetObject owner, String name) {
		super(owner, name, Font.PLAIN);
	}

	public void setFontStyle(boolean bold, boolean italic) {
		set((bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0));
	}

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

package jet.lc;

import java.awt.Color;

import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetNumber;
import jet.controls.JetString;

/**
 * The title bar of a library component: its box and the font, color and alignment of the title.
 * The font style holds bold and italic as java.awt.Font does; the size is in points.
 */
public class LCTitleBar extends LCBox {
	private JetColor foreground = new JetColor(this, "Foreground", Color.black);
	private JetString fontFace = new JetString(this, "FontFace", "Dialog");
	/**
	 * Defaults are the Dialog face, size 10 and style 0, which is plain in java.awt.Font.
	 */
	private JetNumber fontSize = new JetNumber(this, "FontSize", 10);
	private JetNumber fontStyle = new JetNumber(this, "FontStyle", 0);
	/**
	 * Both line effects are off by default.
	 */
	private JetBoolean strikethrough = new JetBoolean(this, "Strikethrough", false);
	private JetBoolean underline = new JetBoolean(this, "Underline", false);
	private JetNumber horizontalAlignment = new JetNumber(this, "HorizontalAlignment", 0);
	private JetNumber verticalAlignment = new JetNumber(this, "VerticalAlignment", 1);

	public String getInstancePrefix() {
		return "TitleBar";
	}

	/**
	 * The bar has no height of its own; this is the box height.
	 */
	public int getBarHeightInUnit() {
		return getHeightInUnit();
	}

	public Color getForeground() {
		return foreground.get();
	}

	public String getFontFace() {
		return fontFace.get();
	}

	public int getFontSize() {
		return fontSize.get();
	}

	public int getFontStyle() {
		return fontStyle.get();
	}

	public boolean isStrikethrough() {
		return strikethrough.get();
	}

	public boolean isUnderLine() {
		return underline.get();
	}

	public int getHorizontalAlignment() {
		return horizontalAlignment.get();
	}

	public int getVerticalAlignment() {
		return verticalAlignment.get();
	}
}

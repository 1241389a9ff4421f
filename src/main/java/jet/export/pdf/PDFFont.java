package jet.export.pdf;

import java.awt.Font;

import jet.util.FontSets;

/**
 * A font of a PDF page: face, style (Font.BOLD, Font.ITALIC bits) and size in points. A user font
 * (read from a font file, "J font") is embedded from its file. When the face has no bold or
 * italic form of its own, the style asked for is simulated when drawing (getTrueStyle).
 */
class PDFFont {
	private String name;
	private int style;
	private float size;
	private Font awtFont;
	private boolean jFont;

	PDFFont(String name, int style, float size) {
		this.name = name;
		this.style = style;
		this.size = size;
		// The Font constructor takes only a whole size, so the float size is applied by deriving;
		// 10.5 stays 10.5.
		awtFont = new Font(name, style, 1).deriveFont(style, size);
		String path = null;
		try {
			path = FontSets.getFontPath(name);
		} catch (RuntimeException e) {
			path = null;
		}
		jFont = path != null;
	}

	String getName() {
		return name;
	}

	int getStyle() {
		return style;
	}

	float getSize() {
		return size;
	}

	Font getAwtFont() {
		return awtFont;
	}

	boolean isJFont() {
		return jFont;
	}

	/** the style bits the face does not have a form for, to be simulated */
	int getTrueStyle() {
		// The style is judged by the face name alone. Bold asked of "Arial Bold" is present; asked
		// of "Arial", it is simulated.
		String face = awtFont.getFontName().toLowerCase();
		int missing = 0;
		if ((style & Font.BOLD) != 0 && face.indexOf("bold") < 0)
			missing |= Font.BOLD;
		if ((style & Font.ITALIC) != 0 && face.indexOf("italic") < 0 && face.indexOf("oblique") < 0)
			missing |= Font.ITALIC;
		return missing;
	}

	boolean isNeedChangeStyle() {
		return getTrueStyle() != 0;
	}
}

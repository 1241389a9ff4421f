package jet.util.nls;

/** A localized font: its face name and its size in points. */
public class NLSFontValue extends NLSValue {
	private double fontSize;

	public NLSFontValue(String fontName, double fontSize, int priority) {
		super(fontName, priority);
		this.fontSize = fontSize;
	}

	/** @return an empty font value */
	public static NLSFontValue emptyFont() {
		// The null name makes isEmptyValue true; the size 0 then means nothing.
		return new NLSFontValue(null, 0, NO_PRIORITY);
	}

	public String getFontName() {
		return getStringValue();
	}

	/** @return the size in points */
	public double getFontSize() {
		return fontSize;
	}
}

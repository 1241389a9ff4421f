package jet.export.excel.v7x.xlsAffix;

import java.awt.Color;
import java.awt.Font;

/**
 * A text made by the export itself (the title of a parameter form), with its font, horizontal
 * alignment, underline and colours.
 */
public class ReadyTextCell {
	public String text;
	public Font font;
	public int halign;
	public boolean underline;
	public Color background;
	public Color foreground;

	/**
	 * Everything is kept as given. The font and colours are held by reference, not copied.
	 */
	public ReadyTextCell(String text, Font font, int halign, boolean underline, Color background, Color foreground) {
		this.text = text;
		this.font = font;
		this.halign = halign;
		this.underline = underline;
		this.background = background;
		this.foreground = foreground;
	}
}

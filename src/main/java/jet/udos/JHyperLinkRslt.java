package jet.udos;

import guitools.Painter;
import guitools.toolkit.Unit;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.util.List;
import java.util.Vector;
import jet.datastream.JRVisiableResult;
import jet.udo.HtmlGeneratable;
import jet.util.FontSets;

/**
 * The result of a hyperlink: its properties for the record, and the lines its display value is
 * shown in.
 */
public class JHyperLinkRslt extends JRVisiableResult implements HtmlGeneratable {

	public String[] getHyperLinks() {
		// Always one element, the URL property, which may be null.
		return new String[] { (String) getPropertyByName("URL").getObject() };
	}

	/** Paints the hyperlink as its render draws it, at the size of its bounds. */
	public void paint(Graphics g) {
		// A new render is made for each paint and given this result's properties and bounds.
		JHyperLinkRndr render = new JHyperLinkRndr();
		render.setProperty(this);
		render.setBounds(getBounds());
		render.paint(g);
	}

	/**
	 * The lines of the display value, one under the other from the top: wrapped at the width of
	 * the result when wordWrap is set, else broken only where the text breaks. Empty when there
	 * is no display value.
	 */
	public List getLines() {
		Vector result = new Vector();
		Object value = getPropertyByName("displayValue").getObject();
		// An empty display value is treated like none.
		if (value == null || value.toString().length() == 0) {
			return result;
		}
		String text = value.toString();
		Font font = getFont();
		Vector lines = new Vector();
		Object wrap = getPropertyByName("wordWrap").getObject();
		if (Boolean.TRUE.equals(wrap)) {
			// The width is converted from units to pixels for the wrap.
			Painter.layoutText(lines, text, Unit.convertUnitToPixel(getWidth()), font);
		} else {
			// The -1 keeps trailing empty parts: "a\nb\n" gives three lines, the last one empty.
			String[] parts = text.split("\n", -1);
			for (int i = 0; i < parts.length; i++) {
				lines.add(parts[i]);
			}
		}
		// The pixel height is converted back to units, so each line's y is in units: line i starts
		// at i * lineHeight.
		int lineHeight = Unit.convertPixelToUnit(Toolkit.getDefaultToolkit().getFontMetrics(font).getHeight());
		for (int i = 0; i < lines.size(); i++) {
			result.add(new JHyperlinkLineInfo(0, i * lineHeight, (String) lines.get(i)));
		}
		return result;
	}

	private Font getFont() {
		String face = (String) getPropertyByName("fontFace").getObject();
		int style = 0;
		if (Boolean.TRUE.equals(getPropertyByName("fontBold").getObject())) {
			style |= Font.BOLD;
		}
		if (Boolean.TRUE.equals(getPropertyByName("fontItalic").getObject())) {
			style |= Font.ITALIC;
		}
		// fontSize must hold an Integer; it is in units and converted to pixels.
		int size = ((Integer) getPropertyByName("fontSize").getObject()).intValue();
		return FontSets.getFont(face, style, Unit.convertUnitToPixel(size));
	}
}

/*
 * Writes one placed text as an RTF shape group. The constructor only stores the values;
 * getContents builds the whole group on each call, drawing the z-order, shape id and the font and
 * color indexes from the shared global doc. With GlobalDocWriter each call therefore takes a new
 * id and z-order and may add the font family or color to the document's tables.
 */
package jet.export.rtf.imp;

import java.awt.Color;
import java.awt.Font;

import jet.export.rtf.api.GlobalDoc;
import jet.export.rtf.api.writer.TextBoxWriter;

/**
 * A text placed on an RTF page: a text box shape at its place (twips) holding one paragraph of
 * the text in its font and color, aligned left (0), right (1) or centred (2), without a line or
 * fill of its own.
 */
public class RtfTextBox extends WriteTool implements TextBoxWriter {
	private GlobalDoc globalDoc;
	private int left, top, width, height;
	private String text;
	private Font font;
	private Color color;
	private int alignment;

	public RtfTextBox(GlobalDoc globalDoc, int left, int top, int width, int height, String text, Font font,
			Color color, int alignment) {
		this.globalDoc = globalDoc;
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		this.text = text;
		this.font = font;
		this.color = color;
		this.alignment = alignment;
	}

	public String getContents() {
		StringBuffer sb = new StringBuffer(256 + (text == null ? 0 : text.length()));
		// The shape is given by its edges: left 1440 and width 2880 give \shpleft1440 and
		// \shpright4320.
		sb.append("{\\shp{\\*\\shpinst")
				.append("\\shpleft").append(left)
				.append("\\shptop").append(top)
				.append("\\shpright").append(left + width)
				.append("\\shpbottom").append(top + height)
				.append("\\shpfhdr0\\shpbxmargin\\shpbymargin\\shpwr3\\shpwrk0\\shpfblwtxt0\\shpz")
				.append(globalDoc.getZorder())
				.append("\\shplid").append(globalDoc.getNewShapeId())
				.append("{\\sp{\\sn shapeType}{\\sv ").append(ShapeType[5]).append("}}")
				.append("{\\sp{\\sn dxTextLeft}{\\sv 0}}{\\sp{\\sn dyTextTop}{\\sv 0}}")
				.append("{\\sp{\\sn dxTextRight}{\\sv 0}}{\\sp{\\sn dyTextBottom}{\\sv 0}}")
				.append("{\\sp{\\sn fFilled}{\\sv 0}}{\\sp{\\sn fLine}{\\sv 0}}")
				.append("{\\shptxt \\pard\\plain ");
		// Any alignment other than 1 or 2 comes out left-aligned.
		sb.append(alignment == 1 ? "\\qr" : alignment == 2 ? "\\qc" : "\\ql");
		if (font != null) {
			sb.append("\\f").append(globalDoc.getFontIndex(font.getFamily()));
			// RTF sizes are in half points, so 10.5 pt gives \fs21; the floor of 2 stops a zero
			// size from giving \fs0.
			sb.append("\\fs").append(Math.max(2, Math.round(font.getSize2D() * 2)));
			if (font.isBold())
				sb.append("\\b");
			if (font.isItalic())
				sb.append("\\i");
		}
		if (color != null)
			sb.append("\\cf").append(globalDoc.getColorIndex(color));
		// A null text becomes an empty paragraph; the three closing braces end shptxt, shpinst and
		// shp in that order.
		sb.append(' ').append(GlobalDocWriter.escape(text == null ? "" : text)).append("\\par}}}\n");
		return sb.toString();
	}
}

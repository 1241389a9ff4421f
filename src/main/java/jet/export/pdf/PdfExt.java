package jet.export.pdf;

import java.awt.Font;
import java.util.Hashtable;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;

import jet.util.FontSets;

/**
 * The fonts of one PDF document. A user font (J font) is embedded from its font file with
 * Unicode (Identity-H) encoding; any other font is mapped to the PDF font the AWT font stands
 * for (the standard Helvetica, Times and Courier families), embedded when asked. Each font is
 * made once.
 */
class PdfExt {
	private Hashtable fonts = new Hashtable();
	private DefaultFontMapper mapper = new DefaultFontMapper();

	/**
	 * @param text the text to be drawn in the font
	 * @param embed whether the font goes into the document
	 * @param jFont whether the font is a user font read from a font file
	 */
	BaseFont getBaseFont(String text, PDFFont font, boolean embed, boolean jFont) {
		Font awt = font.getAwtFont();
		// Neither the size nor the text is part of the key, so one font serves every size;
		// embedded and not embedded forms of a face are kept apart.
		String key = font.getName() + "|" + awt.getStyle() + "|" + embed + "|" + jFont;
		BaseFont bf = (BaseFont) fonts.get(key);
		if (bf != null)
			return bf;
		if (jFont) {
			try {
				String path = FontSets.getFontPath(font.getName());
				if (path != null)
					bf = BaseFont.createFont(path, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
			} catch (Exception e) {
				bf = null;
			}
		}
		if (bf == null) {
			DefaultFontMapper.BaseFontParameters p = mapper.getBaseFontParameters(awt.getFontName());
			if (p != null)
				p.embedded = embed;
			bf = mapper.awtToPdf(awt);
		}
		fonts.put(key, bf);
		return bf;
	}
}

package jet.textobj;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The font and color tables of a document, as the character formats use them: a font by its
 * number, a color by its index.
 */
public class ChrMtrcTmpl {
	private RtfDest rtf;
	/** The color table, colordef objs. */
	public Vect colors;
	/** The font table, fontinfo objs. */
	public FontTable fonts;

	public ChrMtrcTmpl(RtfDest rtf) {
		this.rtf = rtf;
		this.colors = (Vect) rtf.getObjValue("colortbl");
		this.fonts = new FontTable((Vect) rtf.getObjValue("fonttbl"));
	}

	/** The color at the index, or null. */
	public Color getColor(int index) {
		Obj c = colors.getSubProp(index);
		if (c == null)
			return null;
		return new Color(c.getIntValue("red"), c.getIntValue("green"), c.getIntValue("blue"));
	}

	/** The index of the color, added to the table when missing. */
	public int getColorIndex(Color color) {
		// Exact RGB match; alpha is not compared.
		for (int i = 0; i < colors.size(); i++) {
			Obj c = colors.getSubProp(i);
			if (c.getIntValue("red") == color.getRed() && c.getIntValue("green") == color.getGreen()
					&& c.getIntValue("blue") == color.getBlue())
				return i;
		}
		Obj c = ObjTmpl.makeInst("colordef");
		c.setIntValue("red", color.getRed());
		c.setIntValue("green", color.getGreen());
		c.setIntValue("blue", color.getBlue());
		// Returns the index addSubObj gives the appended color.
		return colors.addSubObj(c);
	}

	/** The name of the font of the number, "" when there is none. */
	public String getFontName(int fontNum) {
		Obj f = fonts.getName(fontNum);
		// An unknown font number gives "", not null.
		return f == null ? "" : f.getCharsValue("fontname").toString();
	}

	/** The number of the font of the name (ignoring case), added to the table when missing. */
	public int getFontNum(String fontName, int fontFamily) {
		// Font numbers need not be consecutive: a new font takes one more than the highest in use.
		// Fonts 0 and 3 give 4, and an empty table gives -1 + 1 = 0.
		int max = -1;
		for (Enumeration e = fonts.names(); e.hasMoreElements();) {
			Obj f = (Obj) e.nextElement();
			int num = f.getIntValue("f");
			if (f.getCharsValue("fontname").toString().equalsIgnoreCase(fontName))
				return num;
			max = Math.max(max, num);
		}
		Obj f = ObjTmpl.makeInst("fontinfo");
		f.setIntValue("f", max + 1);
		// The family is set only when it is a known font family keyword; otherwise it is left
		// unset.
		if (ObjTmpl.FONT_FAMILY.getKwd(fontFamily) != null)
			f.setIntValue("fontfamily", fontFamily);
		f.setCharsValue("fontname", fontName);
		fonts.table.addSubObj(f);
		return max + 1;
	}

	/**
	 * The font table: fontinfo objs addressed by their font number.
	 */
	public static class FontTable {
		Vect table;

		FontTable(Vect table) {
			this.table = table;
		}

		public int size() {
			return table.size();
		}

		/** The fontinfo objs. */
		public Enumeration names() {
			// Enumerates a clone of the list, so the table may change while the enumeration is in
			// use.
			return ((Vector) table.getSubObjs().clone()).elements();
		}

		/** The fontinfo of the font number, or null. */
		public Obj getName(int fontNum) {
			for (int i = 0; i < table.size(); i++) {
				Obj f = table.getSubProp(i);
				// Entries without a font number are skipped; the first with the number is
				// returned.
				if (f.hasValue("f") && f.getIntValue("f") == fontNum)
					return f;
			}
			return null;
		}
	}
}

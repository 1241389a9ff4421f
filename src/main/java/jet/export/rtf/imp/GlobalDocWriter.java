package jet.export.rtf.imp;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Vector;

import jet.export.rtf.api.GlobalDoc;

/**
 * The start of an RTF document: the character set of its encoding, its font and color tables,
 * its information (author, company) and the texts printed at the top and bottom of every page.
 * It also hands out the ids and stacking order of the document's shapes.
 */
class GlobalDocWriter extends WriteTool implements GlobalDoc {
	private String encoding;
	private String author;
	private String company;
	private String printPageHeader;
	private String printPageFooter;
	private Vector fonts = new Vector();
	private Vector colors = new Vector();
	/**
	 * Shape ids are pre-incremented, so the first one handed out is 1025 and no id is given twice.
	 */
	private int shapeId = 1024;
	private int zorder = 0;

	GlobalDocWriter(String encoding) {
		this.encoding = encoding;
		// Font 0 is Times New Roman: the default font (\deff0) and the index a null font name
		// gets.
		fonts.addElement("Times New Roman");
	}

	void setAuthor(String author) {
		this.author = author;
	}

	void setCompany(String company) {
		this.company = company;
	}

	void setPrintPageHeader(String s) {
		printPageHeader = s;
	}

	void setPrintPageFooter(String s) {
		printPageFooter = s;
	}

	public int getNewShapeId() {
		return ++shapeId;
	}

	public int getZorder() {
		return zorder++;
	}

	public int getFontIndex(String fontName) {
		if (fontName == null)
			return 0;
		int i = fonts.indexOf(fontName);
		if (i < 0) {
			fonts.addElement(fontName);
			i = fonts.size() - 1;
		}
		return i;
	}

	public int getColorIndex(Color color) {
		if (color == null)
			return 0;
		// Alpha is masked off, so colors that differ only in transparency share one entry; Integer
		// compares by value, so indexOf finds it.
		Integer rgb = new Integer(color.getRGB() & 0xffffff);
		int i = colors.indexOf(rgb);
		if (i < 0) {
			colors.addElement(rgb);
			i = colors.size() - 1;
		}
		// The index is one higher because the table starts with an empty entry (the ";" after
		// \colortbl); index 0 is the default color, which null also gets.
		return i + 1;
	}

	/** the Windows code page of the encoding, 1252 when not known */
	static int codePage(String encoding) {
		// '_' becomes '-' so that names like SHIFT_JIS and EUC_KR match.
		String e = encoding == null ? "" : encoding.toUpperCase().replace('_', '-');
		if (e.startsWith("GB") || e.equals("CP936") || e.equals("MS936"))
			return 936;
		if (e.startsWith("BIG5") || e.equals("CP950") || e.equals("MS950"))
			return 950;
		if (e.startsWith("SHIFT-JIS") || e.startsWith("SJIS") || e.equals("MS932") || e.equals("WINDOWS-31J"))
			return 932;
		if (e.startsWith("EUC-KR") || e.equals("MS949") || e.equals("CP949"))
			return 949;
		if (e.startsWith("CP125") || e.startsWith("WINDOWS-125")) {
			// The last four characters give the page: "WINDOWS-1250" gives 1250, and a tail that
			// is not a number gives 1252.
			String digits = e.substring(e.length() - 4);
			try {
				return Integer.parseInt(digits);
			} catch (NumberFormatException ex) {
				return 1252;
			}
		}
		return 1252;
	}

	/** escapes text for RTF: \ { } and characters outside ASCII as \\uN? */
	static String escape(String s) {
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '{' || c == '}')
				sb.append('\\').append(c);
			else if (c == '\n')
				sb.append("\\line ");
			else if (c > 127)
				sb.append("\\u").append((int) (short) c).append('?');
			else if (c >= 32 || c == '\t')
				sb.append(c);
		}
		return sb.toString();
	}

	/** writes the start of the document, up to its first page; the document's group stays open */
	void write(BufferedOutputStream out) throws IOException {
		StringBuffer sb = new StringBuffer(512);
		sb.append("{\\rtf1\\ansi\\ansicpg").append(codePage(encoding)).append("\\uc1\\deff0\\deflang1033");
		// Fonts and colors asked for after this call are missing from the tables written here, so
		// every index must be handed out first.
		sb.append("{\\fonttbl");
		for (int i = 0; i < fonts.size(); i++)
			sb.append("{\\f").append(i).append("\\fnil ").append(escape((String) fonts.elementAt(i))).append(";}");
		sb.append("}\n{\\colortbl;");
		for (int i = 0; i < colors.size(); i++) {
			int rgb = ((Integer) colors.elementAt(i)).intValue();
			sb.append("\\red").append((rgb >> 16) & 0xff).append("\\green").append((rgb >> 8) & 0xff).append("\\blue")
					.append(rgb & 0xff).append(';');
		}
		sb.append("}\n");
		if (author != null || company != null) {
			sb.append("{\\info");
			if (author != null)
				sb.append("{\\author ").append(escape(author)).append('}');
			if (company != null)
				sb.append("{\\*\\company ").append(escape(company)).append('}');
			sb.append("}\n");
		}
		if (printPageHeader != null)
			sb.append("{\\header \\pard\\plain ").append(escape(printPageHeader)).append("\\par}\n");
		if (printPageFooter != null)
			sb.append("{\\footer \\pard\\plain ").append(escape(printPageFooter)).append("\\par}\n");
		// ISO-8859-1 is enough, because escape leaves only ASCII.
		out.write(sb.toString().getBytes("ISO-8859-1"));
	}
}

package jet.export.pdf;

import java.awt.Color;

/**
 * Constants of the PDF export: the width of shadows in points, the largest page side in report
 * units (the 14400 points a PDF page may have), the property names of the borders by side (0 top,
 * 1 left, 2 bottom, 3 right), and the fonts, sizes and texts of the evaluation watermark.
 */
interface PDFConstants {
	int shadow = 3;

	/**
	 * 14400 / 72 is exactly 200 inches, and 200 inches at 5760 report units per inch is 1,152,000.
	 */
	int LIMITEDBOUND = 14400 / 72 * 5760;

	/**
	 * The three arrays are indexed by side in the same order, so they must stay matched.
	 */
	String[] BORDERLINENAME = {"TopLine", "LeftLine", "BottomLine", "RightLine"};

	String[] NEWBORDERWIDTH = {"TopBorderWidth", "LeftBorderWidth", "BottomBorderWidth", "RightBorderWidth"};

	String[] NEWBORDERCOLOR = {"TopBorderColor", "LeftBorderColor", "BottomBorderColor", "RightBorderColor"};

	Color DEF_COLOR = new Color(192, 192, 192);

	PDFFont FT = new PDFFont("SansSerif", java.awt.Font.BOLD, 24f);

	PDFFont FB = new PDFFont("SansSerif", java.awt.Font.PLAIN, 12f);

	String CONTACT = "For evaluation only";

	String PHONE = "Not for production use";

	/** the widths in points of the title and the two lines, and the height of a line */
	int TW = 290;

	int BW1 = 110;

	int BW2 = 140;

	int BH = 14;
}

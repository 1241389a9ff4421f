package barcode.linearBarcode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * The settings of a linear barcode (symbology, message, bar sizes, human-readable text) and
 * the size the barcode takes with them.
 * <p>
 * Sizes are in pixels. The narrow bar is one module; the quiet zone before and after the bars
 * is given in modules. Symbology 5 is Code 128, whose symbols are 11 modules wide (13 for the
 * stop); the other symbologies are measured as Code 39, a character of three wide and six narrow
 * elements and a narrow gap, the wide ones ratio modules each.
 */
public class BarcodeConstraints {

	/** the symbology of Code 128 */
	public static final int CODE128 = 5;
	/** the Code 128 character set that packs two digits in a symbol */
	public static final int CODE128_C = 2;
	/** the Code 128 setting that packs digits when the whole message is an even run of them */
	public static final int CODE128_AUTO = 3;

	/**
	 * A new barcode is Code 128 in the automatic setting, so an all-digit message of even length
	 * is measured packed.
	 */
	private int symbology = CODE128;
	private int bar128Type = CODE128_AUTO;
	private boolean checkEnable;
	private short narrowWidth = 1;
	private String message = "";
	private short quietZone;
	private int ratio = 2;
	private int scaleMode;
	private String supplement = "";
	private short barHeight = 50;
	private boolean hrDisplay = true;
	private Font hrFont;
	private Color background;
	private Color foreground = Color.black;
	private int orientation;

	public int getBarSymbology() {
		return symbology;
	}

	public void setBarSymbology(int symbology) {
		this.symbology = symbology;
	}

	public int getBar128Type() {
		return bar128Type;
	}

	public void setBar128Type(int bar128Type) {
		this.bar128Type = bar128Type;
	}

	public boolean getBarCheckEnable() {
		return checkEnable;
	}

	public void setBarCheckEnable(boolean checkEnable) {
		this.checkEnable = checkEnable;
	}

	public short getBarNarrowWidth() {
		return narrowWidth;
	}

	public void setBarNarrowWidth(short narrowWidth) {
		this.narrowWidth = narrowWidth;
	}

	public String getBarMessage() {
		return message;
	}

	public void setBarMessage(String message) {
		// A null message is kept as empty, so getModuleCount and getPreferredSize can call
		// length() without checking.
		this.message = message == null ? "" : message;
	}

	public short getBarQuietZone() {
		return quietZone;
	}

	public void setBarQuietZone(short quietZone) {
		this.quietZone = quietZone;
	}

	public int getBarRatio() {
		return ratio;
	}

	public void setBarRatio(int ratio) {
		this.ratio = ratio;
	}

	public int getBarScaleMode() {
		return scaleMode;
	}

	public void setBarScaleMode(int scaleMode) {
		this.scaleMode = scaleMode;
	}

	public String getBarSupplement() {
		return supplement;
	}

	public void setBarSupplement(String supplement) {
		this.supplement = supplement == null ? "" : supplement;
	}

	public short getBarHeight() {
		return barHeight;
	}

	public void setBarHeight(short barHeight) {
		this.barHeight = barHeight;
	}

	public boolean getBarHRDisplay() {
		return hrDisplay;
	}

	public void setBarHRDisplay(boolean hrDisplay) {
		this.hrDisplay = hrDisplay;
	}

	public void setBarHRFont(Font hrFont) {
		this.hrFont = hrFont;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	/** @return the turn of the barcode in degrees: 0, 90, 180 or 270 */
	public int getBarOrientation() {
		return orientation;
	}

	public void setBarOrientation(int orientation) {
		this.orientation = orientation;
	}

	/** The width of the bars in modules, quiet zones left out. */
	private int getModuleCount() {
		int n = message.length();
		if (symbology == CODE128) {
			// Type C always packs, even an odd or non-digit message. The automatic setting packs
			// only an even run of digits with nothing else, e.g. "123456" but not "12345" or
			// "12A4".
			boolean packed = bar128Type == CODE128_C
					|| (bar128Type == CODE128_AUTO && n > 0 && n % 2 == 0 && isDigits(message));
			// Rounds up, so type C with 5 digits counts 3 symbols. The packed "123456" is 3
			// symbols, giving 11 * (3 + 2) + 13 = 68 modules.
			int symbols = packed ? (n + 1) / 2 : n;
			// start and check symbols of 11 modules, the stop of 13
			return 11 * (symbols + 2) + 13;
		}
		// A ratio below 2 is measured as 2, so a wide element is never narrower than two modules.
		int wide = Math.max(2, ratio);
		// the characters with the start and stop characters, a check character when asked for
		int chars = n + 2 + (checkEnable ? 1 : 0);
		// Each character takes 3 wide, 6 narrow and 1 gap module, and the last gap is dropped. For
		// "AB" at ratio 2 without check: 4 * (6 + 6 + 1) - 1 = 51 modules.
		return chars * (3 * wide + 6 + 1) - 1;
	}

	private static boolean isDigits(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The size of the barcode: the bars with their quiet zones, and under them the message as
	 * text when it is shown (wider bars are kept when the text is narrower). A barcode turned by
	 * 90 or 270 degrees has width and height exchanged.
	 */
	public Dimension getPreferredSize() {
		// A narrow width of zero or less is measured as one pixel, so the width never collapses to
		// zero.
		int module = Math.max(1, narrowWidth);
		// A negative quiet zone counts as none.
		int width = (getModuleCount() + 2 * Math.max(0, quietZone)) * module;
		int height = Math.max(0, barHeight);
		if (hrDisplay && hrFont != null) {
			// A 1x1 image only supplies a Graphics2D to read the font's metrics from; it is
			// disposed once they are read.
			BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			FontMetrics fm = g.getFontMetrics(hrFont);
			// The supplement is shown after the message, separated by one space.
			String text = supplement.length() > 0 ? message + " " + supplement : message;
			width = Math.max(width, fm.stringWidth(text));
			height += fm.getHeight();
			g.dispose();
		}
		// Only exactly 90 and 270 exchange the sides; any other value is measured unturned.
		if (orientation == 90 || orientation == 270) {
			return new Dimension(height, width);
		}
		return new Dimension(width, height);
	}
}

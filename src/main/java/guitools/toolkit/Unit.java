package guitools.toolkit;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * Lengths of the report model: 5760 units make an inch. Pixels follow the resolution in dots
 * per inch, 96 unless set otherwise.
 */
public class Unit {
	public static final int UNITS_PER_INCH = 5760;
	/** the step of the design grid: one pixel at 96 dots per inch */
	public static final int GRID = UNITS_PER_INCH / 96;
	/**
	 * setResolution ignores values of 0 or less, so the divisions by resolution never divide by
	 * zero.
	 */
	private static int resolution = 96;

	private static final String[] PAPER_NAMES = {"Letter", "Legal", "A3", "A4", "A5", "B4", "B5", "Executive", "Tabloid"};
	/** paper sizes in thousandths of an inch, width then height, in the order of PAPER_NAMES */
	private static final int[][] PAPER_MILS = {{8500, 11000}, {8500, 14000}, {11693, 16535}, {8268, 11693},
		{5827, 8268}, {9843, 13898}, {6929, 9843}, {7250, 10500}, {11000, 17000}};
	private static final String[] ORIENT_NAMES = {"Portrait", "Landscape"};

	public static int getResolution() {
		return resolution;
	}

	public static void setResolution(int dpi) {
		if (dpi > 0)
			resolution = dpi;
	}

	/** width in pixels of a one-pixel bar at the current resolution scaled from 96 dpi */
	public static int barWidth() {
		// At 300 dpi a bar is 3 pixels (300 / 96). Below 192 dpi the integer division gives 1, and
		// 72 dpi would give 0, so the minimum is 1.
		return Math.max(1, resolution / 96);
	}

	public static int convertTwoRes(int value, int fromRes, int toRes) {
		// Computed in double so value * toRes cannot overflow an int. At 96 dpi, 100 pixels at 300
		// dpi is 313 (312.5, rounded up).
		return (int) Math.round((double) value * toRes / fromRes);
	}

	public static int convertUnitToPixel(int unit) {
		// Computed in double so that large unit values times the resolution do not overflow an
		// int. At 96 dpi, 5760 units give 96 pixels and GRID (60 units) gives 1 pixel.
		return (int) Math.round((double) unit * resolution / UNITS_PER_INCH);
	}

	/** @param dpi the resolution of the device */
	public static int convertUnitToPixel(int unit, int dpi) {
		return (int) Math.round((double) unit * dpi / UNITS_PER_INCH);
	}

	/** @param dpi the resolution of the device; the pixels are not rounded */
	public static float convertUnitToPixel(float unit, int dpi) {
		return unit * dpi / UNITS_PER_INCH;
	}

	public static int convertUnitToPixel(double unit) {
		return (int) Math.round(unit * resolution / UNITS_PER_INCH);
	}

	/** Converts the bounds from units to pixels in place and returns them. */
	public static Rectangle convertUnitToPixel(Rectangle bounds) {
		bounds.setBounds(convertUnitToPixel(bounds.x), convertUnitToPixel(bounds.y),
				convertUnitToPixel(bounds.width), convertUnitToPixel(bounds.height));
		return bounds;
	}

	public static int convertPixelToUnit(int pixel) {
		return (int) Math.round((double) pixel * UNITS_PER_INCH / resolution);
	}

	/** @param dpi the resolution of the device */
	public static int convertPixelToUnit(int pixel, int dpi) {
		return (int) Math.round((double) pixel * UNITS_PER_INCH / dpi);
	}

	/** @param dpi the resolution of the device */
	public static int convertPixelToUnit(double pixel, int dpi) {
		return (int) Math.round(pixel * UNITS_PER_INCH / dpi);
	}

	public static int convertPixelToUnit(double pixel) {
		return (int) Math.round(pixel * UNITS_PER_INCH / resolution);
	}

	public static int convertInchToUnit(double inch) {
		return (int) Math.round(inch * UNITS_PER_INCH);
	}

	public static double convertUnitToInch(double unit) {
		return unit / UNITS_PER_INCH;
	}

	public static int convertInchToPixel(double inch) {
		return (int) Math.round(inch * resolution);
	}

	/** @param dpi the resolution of the device */
	public static int convertInchToPixel(double inch, int dpi) {
		return (int) Math.round(inch * dpi);
	}

	public static double convertPixelToInch(double pixel) {
		return pixel / resolution;
	}

	public static int convertPointToUnit(double point) {
		// One point is 5760 / 72 = 80 units, and 25.4 mm make 5760 units.
		return convertInchToUnit(point / 72.0);
	}

	public static int convertPicaToUnit(double pica) {
		return convertInchToUnit(pica / 6.0);
	}

	public static int convertMillimeterToUnit(double mm) {
		return convertInchToUnit(mm / 25.4);
	}

	public static int convertCentimeterToUnit(double cm) {
		return convertInchToUnit(cm / 2.54);
	}

	public static String[] getPaperNames() {
		// A copy, so callers cannot change the table.
		return PAPER_NAMES.clone();
	}

	public static String[] getOrientNames() {
		return ORIENT_NAMES.clone();
	}

	/** @return the index of the paper name, -1 if unknown */
	public static int getPaperType(String name) {
		// Names match regardless of case; a null name matches none and gives -1.
		for (int i = 0; i < PAPER_NAMES.length; i++)
			if (PAPER_NAMES[i].equalsIgnoreCase(name))
				return i;
		return -1;
	}

	/** paper size in units; orientation 1 is landscape */
	public static Dimension getUnitPaperSize(int type, int orient) {
		// An unknown type falls back to Letter, and any orientation other than 1 is portrait.
		if (type < 0 || type >= PAPER_MILS.length)
			type = 0;
		// Letter gives 8500 * 5.76 = 48960 by 63360 units, and A4 gives 47624 by 67352 (after
		// rounding). At 96 dpi, Letter is 816 by 1056 pixels.
		int w = (int) Math.round(PAPER_MILS[type][0] * UNITS_PER_INCH / 1000.0);
		int h = (int) Math.round(PAPER_MILS[type][1] * UNITS_PER_INCH / 1000.0);
		return orient == 1 ? new Dimension(h, w) : new Dimension(w, h);
	}

	public static Dimension getPixelPaperSize(int type, int orient) {
		Dimension d = getUnitPaperSize(type, orient);
		return new Dimension(convertUnitToPixel(d.width), convertUnitToPixel(d.height));
	}
}

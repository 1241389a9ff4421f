package guitools.toolkit;

/** Lengths of PDF output: 72 points make an inch and a pixel is a point. */
public class PDFUnit {
	public static final int RESOLUTION = 72;

	public static int getResolution() {
		return RESOLUTION;
	}

	public static int convertPixelToUnit(double pixel) {
		// One PDF pixel is 5760 / 72 = 80 units, so 1 pixel gives 80 units and 5760 units give 72
		// pixels. The dpi variants divide by dpi, which must not be 0.
		return (int) Math.round(pixel * Unit.UNITS_PER_INCH / RESOLUTION);
	}

	public static int convertUnitToPixel(double unit) {
		return (int) Math.round(unit * RESOLUTION / Unit.UNITS_PER_INCH);
	}

	/** @param dpi the resolution the pixels are counted in */
	public static int convertPixelToUnit(double pixel, int dpi) {
		return (int) Math.round(pixel * Unit.UNITS_PER_INCH / dpi);
	}

	/** @param dpi the resolution the pixels are counted in */
	public static int convertUnitToPixel(double unit, int dpi) {
		return (int) Math.round(unit * dpi / Unit.UNITS_PER_INCH);
	}

	public static double convertPixelToInch(double pixel) {
		return pixel / RESOLUTION;
	}

	public static int convertInchToPixel(double inch) {
		return (int) Math.round(inch * RESOLUTION);
	}
}

/*
 * Each method hands its argument straight to the Unit method of the same name and returns that
 * result, with no state of its own, so the factors and rounding are all Unit's.
 */
package jet.util;

import guitools.toolkit.Unit;

/** Length conversions to and from report units, as guitools.toolkit.Unit does them. */
public class ValueToUnit {
	public static int convertInchToUnit(double inch) {
		return Unit.convertInchToUnit(inch);
	}

	/**
	 * This is the only conversion here that returns a double; every other one returns an int as
	 * Unit gives it.
	 */
	public static double convertUnitToInch(double unit) {
		return Unit.convertUnitToInch(unit);
	}

	public static int convertUnitToPixel(double unit) {
		return Unit.convertUnitToPixel(unit);
	}

	public static int convertPixelToUnit(double pixel) {
		return Unit.convertPixelToUnit(pixel);
	}

	public static int convertInchToPixel(double inch) {
		return Unit.convertInchToPixel(inch);
	}

	public static int convertPointToUnit(double point) {
		return Unit.convertPointToUnit(point);
	}

	public static int convertPicaToUnit(double pica) {
		return Unit.convertPicaToUnit(pica);
	}

	public static int convertMillimeterToUnit(double mm) {
		return Unit.convertMillimeterToUnit(mm);
	}

	public static int convertCentimeterToUnit(double cm) {
		return Unit.convertCentimeterToUnit(cm);
	}
}

package jet.controls;

import guitools.toolkit.Unit;

/**
 * A length property kept in units (5760 an inch). get/set and intValue work in pixels of the
 * current resolution, getUnit/setUnitValue and the text form in units.
 */
public class JetUnitNumber extends JetNumber {
	public JetUnitNumber() {
	}

	public JetUnitNumber(JetObject owner, String name) {
		this(owner, name, 0);
	}

	/** @param defUnit the default in units */
	public JetUnitNumber(JetObject owner, String name, int defUnit) {
		super(owner, name, defUnit);
	}

	/** @return the length in pixels */
	public int get() {
		return Unit.convertUnitToPixel(getUnit());
	}

	/** @return the length in pixels, as get */
	public int intValue() {
		return get();
	}

	/** @param pixel the length in pixels */
	public void set(int pixel) {
		// Stored in units, so get returns the stored units converted back to pixels, not the
		// number passed in.
		value = new Integer(Unit.convertPixelToUnit(pixel));
	}

	public void set(float pixel) {
		// The float is widened to double so it takes the same conversion as set(double).
		value = new Integer(Unit.convertPixelToUnit((double) pixel));
	}

	public void set(double pixel) {
		value = new Integer(Unit.convertPixelToUnit(pixel));
	}

	public int getPropType() {
		return 4;
	}

	public int getUnit() {
		return number().intValue();
	}

	public void setUnitValue(int unit) {
		value = new Integer(unit);
	}

	/** the text is the length in units */
	public void setUnitValue(String s) {
		// Blank or null text restores the default, not zero. Non-numeric text throws
		// NumberFormatException. Fractions round half up, so "12.5" stores 13.
		if (s == null || s.trim().length() == 0)
			value = defval;
		else
			value = new Integer((int) Math.round(Double.parseDouble(s.trim())));
	}

	/** the text is the length in units, as in the report file */
	public void set(String s) {
		// Text is read as units, unlike the numeric setters, which take pixels.
		setUnitValue(s);
	}

	/**
	 * getInt and setInt work in units, while get and set work in pixels.
	 */
	public int getInt() {
		return getUnit();
	}

	public void setInt(int unit) {
		setUnitValue(unit);
	}
}

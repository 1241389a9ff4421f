package jet.formula;

/**
 * Starts a new group where the value changes by more than the tolerance from the value the
 * group started with, upwards only when increase is set.
 */
public class SpecFormulaValueChange extends SpecFormulaInfo {
	private static final long serialVersionUID = 1L;

	/**
	 * When set, any value below the group's start begins a new group.
	 */
	private boolean increase;
	/**
	 * In the value's units: numbers as they are, dates and times in milliseconds.
	 */
	private int tolerance;

	public boolean isIncrease() {
		return increase;
	}

	public void setIncrease(boolean increase) {
		this.increase = increase;
	}

	public int getTolerance() {
		return tolerance;
	}

	public void setTolerance(int tolerance) {
		this.tolerance = tolerance;
	}
}

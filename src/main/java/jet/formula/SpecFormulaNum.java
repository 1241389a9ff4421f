package jet.formula;

/** Groups numbers into ranges of an interval, counted from a start point. */
public class SpecFormulaNum extends SpecFormulaInfo {
	private static final long serialVersionUID = 1L;

	/**
	 * Must not be zero: numberKey divides by it.
	 */
	private Number interval;
	/**
	 * null counts as 0.
	 */
	private Number startPoint;

	public Number getInterval() {
		return interval;
	}

	public void setInterval(Number interval) {
		this.interval = interval;
	}

	public Number getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(Number start) {
		startPoint = start;
	}
}

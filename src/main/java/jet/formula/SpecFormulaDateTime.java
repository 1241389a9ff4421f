package jet.formula;

/**
 * Groups dates and times into ranges of an interval of a unit (day, week, month, ...), counted
 * from a benchmark point (milliseconds), in a time zone given by its offset; weeks start on
 * firstDayOfWeek (java.util.Calendar's numbering).
 */
public class SpecFormulaDateTime extends SpecFormulaInfo {
	private static final long serialVersionUID = 1L;

	/**
	 * Milliseconds since the epoch that ranges are counted from. For weeks it is first moved back
	 * to the start of its week.
	 */
	private long benchmarkPoint;
	/**
	 * Units per range; values below 1 count as 1.
	 */
	private int interval;
	/**
	 * Milliseconds added to UTC to get the zone's wall-clock; dateKey uses it only for weeks.
	 */
	private int zoneOffset;
	/**
	 * 10 second, 12 minute, 13 hour, 1 day, 20 week; any other code makes dateKey throw.
	 */
	private int unit;
	private int firstDayOfWeek;

	public long getBenchmarkPoint() {
		return benchmarkPoint;
	}

	public void setBenchmarkPoint(long point) {
		benchmarkPoint = point;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getZoneOffset() {
		return zoneOffset;
	}

	public void setZoneOffset(int offset) {
		zoneOffset = offset;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public int getFirstDayOfWeek() {
		return firstDayOfWeek;
	}

	public void setFirstDayOfWeek(int day) {
		firstDayOfWeek = day;
	}
}

package jet.formula;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Calendar;
import java.util.TimeZone;

import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbDateTime;
import jet.connect.DbNumber;
import jet.connect.DbValue;
import jet.connect.Record;

/**
 * The formula of a special group (group by range): it computes the key of the range the value of
 * the target column falls in and sets it into the key column (colDesc) of the current record.
 * Numbers go to the start of their interval, counted from the start point; dates to the start of
 * their interval of the unit (10 second, 12 minute, 13 hour, 1 day, 20 week), counted from the
 * benchmark point; strings to their first (or last) characters; for a value change, a value keeps
 * the key of its group until it moves further than the tolerance from it.
 */
public class SpecFormula extends JetRptFormula {
	protected SpecFormulaInfo info;
	protected DbColDesc target;
	/** the key of the current group of a value-change grouping */
	private DbValue changeStart;

	public SpecFormula(SpecFormulaInfo info) {
		this.info = info;
		setName("");
	}

	public SpecFormulaInfo getInfo() {
		return info;
	}

	public DbColDesc getTarget() {
		return target;
	}

	/** the column the value is read from */
	public void setTarget(DbColDesc target) {
		this.target = target;
	}

	/** @return the SQL type of the key of a value-change grouping of a column of the type */
	public static int getKeyTypeValChan(int sqlType) {
		// Every numeric type gives a DOUBLE key. Dates, times and strings keep their own type.
		switch (sqlType) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
		case Types.NUMERIC:
		case Types.DECIMAL:
			return Types.DOUBLE;
		default:
			return sqlType;
		}
	}

	protected static DbValue cell(Record record, DbColDesc desc) {
		return record.getCell(desc.getColName());
	}

	/** computes the key for the current record of the formula classes */
	public void exec(JavaFormula jf) {
		Record record = jf.getRecord();
		DbValue value = cell(record, target);
		DbValue key = cell(record, colDesc);
		// A null value gets a null key, which SpecFormulaGroupName turns into the other group or a
		// null name.
		if (value == null || value.isNull()) {
			key.setNull();
			return;
		}
		// An info of none of these kinds leaves the key as it was.
		if (info instanceof SpecFormulaNum)
			key.set(numberKey((SpecFormulaNum) info, (DbNumber) value));
		else if (info instanceof SpecFormulaString)
			key.set(new DbChar(stringKey((SpecFormulaString) info, value.toString())));
		else if (info instanceof SpecFormulaValueChange)
			key.set(changeKey((SpecFormulaValueChange) info, value));
		else if (info instanceof SpecFormulaDateTime) {
			long t = dateKey((SpecFormulaDateTime) info, ((DbDateTime) value).get());
			// The clone keeps the date-time class of the value; only its time is replaced.
			DbDateTime d = (DbDateTime) value.clone();
			d.set(t);
			key.set(d);
		}
	}

	private static DbValue numberKey(SpecFormulaNum num, DbNumber value) {
		// A null start point counts from 0. Example: start 5, interval 10, value 23 gives floor(18
		// / 10) = 1 step, so the key is 15. Value 3 gives -1 step, so the key is -5.
		BigDecimal start = new BigDecimal(num.getStartPoint() == null ? "0" : num.getStartPoint().toString());
		BigDecimal interval = new BigDecimal(num.getInterval().toString());
		BigDecimal v = value.bigDecimalValue();
		// Flooring sends negative offsets to the lower range. An interval of zero makes the
		// division throw ArithmeticException.
		BigDecimal steps = v.subtract(start).divide(interval, 0, BigDecimal.ROUND_FLOOR);
		BigDecimal k = start.add(steps.multiply(interval));
		jet.connect.DbDouble d = new jet.connect.DbDouble(DataType.toDbColDesc(2, -1, -1));
		d.set(k.doubleValue());
		return d;
	}

	static String stringKey(SpecFormulaString s, String v) {
		int n = Math.min(s.getLength(), v.length());
		// Interval type 0 takes the first characters and any other type the last ones. A string
		// shorter than the length is its own key.
		String k = s.getIntervalType() == 0 ? v.substring(0, n) : v.substring(v.length() - n);
		// Without case sensitivity, "abc" and "ABC" share the key "ABC".
		return s.isCaseSensitive() ? k : k.toUpperCase();
	}

	private DbValue changeKey(SpecFormulaValueChange vc, DbValue value) {
		// The first value always starts a group. The difference is in plain units for numbers and
		// in milliseconds for dates.
		if (changeStart != null) {
			double diff = value instanceof DbNumber ? ((DbNumber) value).doubleValue() - ((DbNumber) changeStart).doubleValue()
					: ((DbDateTime) value).get() - ((DbDateTime) changeStart).get();
			// Example: start 10, tolerance 5. Then 14 stays in the group and 16 starts a new one
			// keyed 16. With increase set, 9 also starts a new one.
			boolean stays = vc.isIncrease() ? diff >= 0 && diff <= vc.getTolerance() : Math.abs(diff) <= vc.getTolerance();
			if (stays)
				return changeStart;
		}
		changeStart = (DbValue) value.clone();
		return changeStart;
	}

	/** @return the start (milliseconds) of the interval the time falls in */
	static long dateKey(SpecFormulaDateTime dt, long time) {
		long unit;
		switch (dt.getUnit()) {
		case 10:
			unit = 1000L;
			break;
		case 12:
			unit = 60 * 1000L;
			break;
		case 13:
			unit = 60 * 60 * 1000L;
			break;
		case 1:
			unit = 24 * 60 * 60 * 1000L;
			break;
		case 20:
			unit = 7 * 24 * 60 * 60 * 1000L;
			break;
		default:
			throw new IllegalArgumentException("unknown interval unit " + dt.getUnit());
		}
		// An interval below 1 counts as 1. Example: unit 13 with interval 6 gives ranges of
		// 21,600,000 ms.
		long length = unit * Math.max(1, dt.getInterval());
		long base = dt.getBenchmarkPoint();
		if (dt.getUnit() == 20) {
			// weeks start on the first day of the week, at midnight in the zone
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			// Adding the offset on a GMT calendar makes its fields the zone's wall-clock. The
			// offset is taken off again after the move.
			cal.setTimeInMillis(base + dt.getZoneOffset());
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			// firstDayOfWeek must be 1 to 7 (Calendar.SUNDAY to SATURDAY), or this loop does not
			// end. It steps back at most 6 days.
			while (cal.get(Calendar.DAY_OF_WEEK) != dt.getFirstDayOfWeek())
				cal.add(Calendar.DATE, -1);
			base = cal.getTimeInMillis() - dt.getZoneOffset();
		}
		// floorDiv puts times before the base into earlier ranges. Example: base 0, hour ranges,
		// time -1 gives key -3,600,000.
		long steps = Math.floorDiv(time - base, length);
		return base + steps * length;
	}
}

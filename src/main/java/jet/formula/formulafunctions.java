package jet.formula;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import jet.connect.DbBigInt;
import jet.connect.DbBit;
import jet.connect.DbChar;
import jet.connect.DbDate;
import jet.connect.DbDateTime;
import jet.connect.DbDecimal;
import jet.connect.DbDouble;
import jet.connect.DbNumber;
import jet.connect.DbTime;
import jet.connect.DbTimestamp;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;

/**
 * The built-in functions of formulas. Compiled formulas call them as formulafunctions.Name(...)
 * through the field of that name every JavaFormula has; the formula parser finds a function by
 * its name in any case and by the types of its arguments (an Integer argument is widened to a
 * Number or Currency parameter), and gives the formula type of the class the method returns.
 * Each argument is the value of a formula type (DbBigInt Integer, DbDouble Number, DbDecimal
 * Currency, DbBit Boolean, DbChar String, DbDate Date, DbTime Time, DbTimestamp DateTime); a
 * null argument makes the value null, but for IsNull, Next, Prev and IsNoRecord. Positions in
 * strings count from 1.
 */
public class formulafunctions {
	/** the names of the functions whose value does not follow from their arguments only */
	static final String[] VOLATILE = {"CURRENTDATE", "CURRENTTIME", "CURRENTDATETIME", "NEXT", "PREV", "ISNORECORD"};

	/** the formula whose record Next and Prev read */
	private JavaFormula formula;

	/**
	 * The formula is kept so that Next, Prev and IsNoRecord read the record it is being computed
	 * for at call time, not at construction.
	 */
	public formulafunctions(JavaFormula formula) {
		this.formula = formula;
	}

	// ---------------------------------------------------------------- strings

	public DbBigInt Length(DbChar s) {
		return s.bNull ? new DbBigInt() : new DbBigInt(s.value.length());
	}

	public DbChar UpperCase(DbChar s) {
		return s.bNull ? new DbChar() : new DbChar(s.value.toUpperCase());
	}

	public DbChar LowerCase(DbChar s) {
		return s.bNull ? new DbChar() : new DbChar(s.value.toLowerCase());
	}

	public DbChar Trim(DbChar s) {
		return s.bNull ? new DbChar() : new DbChar(s.value.trim());
	}

	public DbChar TrimLeft(DbChar s) {
		if (s.bNull)
			return new DbChar();
		int i = 0;
		// Every character up to the space counts as blank, as String.trim counts it.
		while (i < s.value.length() && s.value.charAt(i) <= ' ')
			i++;
		return new DbChar(s.value.substring(i));
	}

	public DbChar TrimRight(DbChar s) {
		if (s.bNull)
			return new DbChar();
		int i = s.value.length();
		while (i > 0 && s.value.charAt(i - 1) <= ' ')
			i--;
		return new DbChar(s.value.substring(0, i));
	}

	/** @return the first n characters of the string, all of it when it is shorter */
	public DbChar Left(DbChar s, DbBigInt n) {
		if (s.bNull || n.bNull)
			return new DbChar();
		return new DbChar(s.value.substring(0, clip(n.value, s.value.length())));
	}

	/** @return the last n characters of the string, all of it when it is shorter */
	public DbChar Right(DbChar s, DbBigInt n) {
		if (s.bNull || n.bNull)
			return new DbChar();
		// Right("abc", 5) clips n to 3 and gives "abc". A negative n gives "".
		return new DbChar(s.value.substring(s.value.length() - clip(n.value, s.value.length())));
	}

	/** @return the characters from the position (from 1) to the end */
	public DbChar Mid(DbChar s, DbBigInt start) {
		if (s.bNull || start.bNull)
			return new DbChar();
		// Mid("abc", 5) clips the index 4 to 3 and gives "". A start of 0 or less starts at the
		// first character.
		return new DbChar(s.value.substring(clip(start.value - 1, s.value.length())));
	}

	/** @return the characters of the length from the position (from 1) */
	public DbChar Mid(DbChar s, DbBigInt start, DbBigInt length) {
		if (s.bNull || start.bNull || length.bNull)
			return new DbChar();
		int b = clip(start.value - 1, s.value.length());
		// Mid("abcdef", 3, 2): b is 2, the length is clipped to 4 and the result is "cd". A start
		// past the end, or a negative length, gives "".
		return new DbChar(s.value.substring(b, b + clip(length.value, s.value.length() - b)));
	}

	/** @return the position (from 1) of the first sub string in the string, 0 when there is none */
	public DbBigInt InStr(DbChar s, DbChar sub) {
		if (s.bNull || sub.bNull)
			return new DbBigInt();
		// indexOf's -1 becomes 0. An empty sub string is found at 1.
		return new DbBigInt(s.value.indexOf(sub.value) + 1);
	}

	/** @return the string with every occurrence of the text replaced by the other */
	public DbChar Replace(DbChar s, DbChar find, DbChar with) {
		if (s.bNull || find.bNull || with.bNull)
			return new DbChar();
		// Replacing an empty text would insert the other text between every character, so the
		// string is returned as it is.
		if (find.value.length() == 0)
			return new DbChar(s.value);
		return new DbChar(s.value.replace(find.value, with.value));
	}

	public DbChar Space(DbBigInt n) {
		if (n.bNull)
			return new DbChar();
		return new DbChar(ReplicateString(new DbChar(" "), n).value);
	}

	/** @return the string n times */
	public DbChar ReplicateString(DbChar s, DbBigInt n) {
		if (s.bNull || n.bNull)
			return new DbChar();
		StringBuffer sb = new StringBuffer();
		// A count of 0 or less gives the empty string.
		for (long i = 0; i < n.value; i++)
			sb.append(s.value);
		return new DbChar(sb.toString());
	}

	/** @return the value as text, as it shows without a format */
	public DbChar ToText(DbValue v) {
		return v.bNull ? new DbChar() : new DbChar(v.toString());
	}

	/** @return the number as text in the pattern of java.text.DecimalFormat ("#,##0.00") */
	public DbChar ToText(DbNumber v, DbChar pattern) {
		if (v.bNull || pattern.bNull)
			return new DbChar();
		DecimalFormat f = new DecimalFormat(pattern.value);
		// An integer goes to the pattern as a long and any other number as a BigDecimal, so no
		// digits are lost to a double on the way.
		return new DbChar(v instanceof DbBigInt ? f.format(v.longValue()) : f.format(v.bigDecimalValue()));
	}

	/** @return the date, time or date-time as text in the pattern of java.text.SimpleDateFormat */
	public DbChar ToText(DbDateTime v, DbChar pattern) {
		if (v.bNull || pattern.bNull)
			return new DbChar();
		// A format is made for each call, as the pattern changes from call to call and a
		// SimpleDateFormat is not to be shared between threads.
		return new DbChar(new SimpleDateFormat(pattern.value).format(v.toUtilDate()));
	}

	/** @return the number the text gives, null when it is no number */
	public DbDouble ToNumber(DbChar s) {
		if (s.bNull)
			return new DbDouble();
		try {
			// parseDouble also takes "NaN", "Infinity", "1e3" and a trailing "d" or "f", so these
			// give numbers.
			return new DbDouble(Double.parseDouble(s.value.trim()));
		} catch (NumberFormatException e) {
			return new DbDouble();
		}
	}

	public DbBit IsNumeric(DbChar s) {
		if (s.bNull)
			return new DbBit();
		// The test is the same parse ToNumber makes, so ToNumber never gives null for a string
		// this calls numeric.
		try {
			Double.parseDouble(s.value.trim());
			return new DbBit(true);
		} catch (NumberFormatException e) {
			return new DbBit(false);
		}
	}

	// ---------------------------------------------------------------- numbers

	public DbBigInt Abs(DbBigInt n) {
		return n.bNull ? new DbBigInt() : new DbBigInt(Math.abs(n.value));
	}

	public DbDouble Abs(DbDouble n) {
		return n.bNull ? new DbDouble() : new DbDouble(Math.abs(n.value));
	}

	public DbDecimal Abs(DbDecimal n) {
		return n.bNull ? new DbDecimal() : new DbDecimal(n.bigDecimalValue().abs());
	}

	public DbDouble Round(DbDouble n) {
		return Round(n, new DbBigInt(0));
	}

	/** @return the number rounded to the digits after the point (before it when negative), halves away from zero */
	public DbDouble Round(DbDouble n, DbBigInt digits) {
		// BigDecimal cannot hold NaN or an infinity, so these pass through unchanged. Round(2.5)
		// is 3.0, Round(-2.5) is -3.0 and Round(1250.0, -2) is 1300.0.
		if (n.bNull || digits.bNull || Double.isNaN(n.value) || Double.isInfinite(n.value))
			return n.bNull || digits.bNull ? new DbDouble() : new DbDouble(n.value);
		// valueOf goes through the shortest decimal text of the double, so 2.675 rounds to 2.68 at
		// 2 digits, not 2.67.
		return new DbDouble(BigDecimal.valueOf(n.value).setScale((int) digits.value, BigDecimal.ROUND_HALF_UP).doubleValue());
	}

	public DbDecimal Round(DbDecimal n, DbBigInt digits) {
		if (n.bNull || digits.bNull)
			return new DbDecimal();
		return new DbDecimal(n.bigDecimalValue().setScale((int) digits.value, BigDecimal.ROUND_HALF_UP));
	}

	public DbDouble Truncate(DbDouble n) {
		return Truncate(n, new DbBigInt(0));
	}

	/** @return the number cut to the digits after the point, toward zero */
	public DbDouble Truncate(DbDouble n, DbBigInt digits) {
		if (n.bNull || digits.bNull)
			return new DbDouble();
		if (Double.isNaN(n.value) || Double.isInfinite(n.value))
			return new DbDouble(n.value);
		// ROUND_DOWN cuts toward zero: -1.79 at 1 digit gives -1.7.
		return new DbDouble(BigDecimal.valueOf(n.value).setScale((int) digits.value, BigDecimal.ROUND_DOWN).doubleValue());
	}

	/** @return the remainder of a divided by b, of the sign of a; null when b is 0 */
	public DbBigInt Remainder(DbBigInt a, DbBigInt b) {
		if (a.bNull || b.bNull || b.value == 0)
			return new DbBigInt();
		// Java's % takes the sign of a: -7 and 3 give -1.
		return new DbBigInt(a.value % b.value);
	}

	public DbDouble Remainder(DbDouble a, DbDouble b) {
		if (a.bNull || b.bNull || b.value == 0)
			return new DbDouble();
		// A double % by 0 would give NaN; the check above gives null instead.
		return new DbDouble(a.value % b.value);
	}

	/** @return the square root, null for a negative number */
	public DbDouble Sqrt(DbDouble n) {
		if (n.bNull || n.value < 0)
			return new DbDouble();
		return new DbDouble(Math.sqrt(n.value));
	}

	public DbDouble Exp(DbDouble n) {
		return n.bNull ? new DbDouble() : new DbDouble(Math.exp(n.value));
	}

	/** @return the natural logarithm, null for a number that is not above 0 */
	public DbDouble Log(DbDouble n) {
		if (n.bNull || n.value <= 0)
			return new DbDouble();
		return new DbDouble(Math.log(n.value));
	}

	public DbDouble Sin(DbDouble n) {
		return n.bNull ? new DbDouble() : new DbDouble(Math.sin(n.value));
	}

	public DbDouble Cos(DbDouble n) {
		return n.bNull ? new DbDouble() : new DbDouble(Math.cos(n.value));
	}

	public DbDouble Tan(DbDouble n) {
		return n.bNull ? new DbDouble() : new DbDouble(Math.tan(n.value));
	}

	public DbDouble Pi() {
		return new DbDouble(Math.PI);
	}

	// ---------------------------------------------------------------- dates and times

	/** @return today, its time of day 0 */
	public DbDate CurrentDate() {
		// The time fields are cleared in the default time zone, so today starts at local midnight.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return new DbDate(new java.sql.Date(c.getTimeInMillis()));
	}

	/** @return the time of day now, in whole seconds */
	public DbTime CurrentTime() {
		long now = System.currentTimeMillis();
		// floorMod drops the milliseconds, also before 1970: 12345 ms becomes 12000.
		return new DbTime(new Time(now - Math.floorMod(now, 1000L)));
	}

	public DbTimestamp CurrentDateTime() {
		return new DbTimestamp(new Timestamp(System.currentTimeMillis()));
	}

	public DbBigInt Year(DbDateTime d) {
		return field(d, Calendar.YEAR, 0);
	}

	/** @return the month, 1 for January */
	public DbBigInt Month(DbDateTime d) {
		// Calendar counts months from 0.
		return field(d, Calendar.MONTH, 1);
	}

	/** @return the day of the month */
	public DbBigInt Day(DbDateTime d) {
		return field(d, Calendar.DAY_OF_MONTH, 0);
	}

	/** @return the day of the week, 1 for Sunday to 7 for Saturday */
	public DbBigInt DayOfWeek(DbDateTime d) {
		return field(d, Calendar.DAY_OF_WEEK, 0);
	}

	public DbBigInt Hour(DbDateTime d) {
		return field(d, Calendar.HOUR_OF_DAY, 0);
	}

	public DbBigInt Minute(DbDateTime d) {
		return field(d, Calendar.MINUTE, 0);
	}

	public DbBigInt Second(DbDateTime d) {
		return field(d, Calendar.SECOND, 0);
	}

	/** @return the date of the year, month (1 to 12) and day; a month or day out of range rolls over */
	public DbDate Date(DbBigInt year, DbBigInt month, DbBigInt day) {
		if (year.bNull || month.bNull || day.bNull)
			return new DbDate();
		Calendar c = Calendar.getInstance();
		// clear sets the time fields to 0 rather than leaving them at now. The lenient calendar
		// rolls over, so month 13 gives January of the next year and day 0 gives the last day of
		// the month before.
		c.clear();
		c.set((int) year.value, (int) month.value - 1, (int) day.value);
		return new DbDate(new java.sql.Date(c.getTimeInMillis()));
	}

	/** @return the date of a date-time */
	public DbDate Date(DbTimestamp dt) {
		if (dt.bNull)
			return new DbDate();
		// The date is rebuilt from its fields, so the time of day is dropped.
		return Date(Year(dt), Month(dt), Day(dt));
	}

	public DbTime Time(DbBigInt hour, DbBigInt minute, DbBigInt second) {
		if (hour.bNull || minute.bNull || second.bNull)
			return new DbTime();
		Calendar c = Calendar.getInstance();
		c.clear();
		// A time of day is held on 1 January 1970 in the default time zone.
		c.set(1970, 0, 1, (int) hour.value, (int) minute.value, (int) second.value);
		return new DbTime(new Time(c.getTimeInMillis()));
	}

	/** @return the time of day of a date-time */
	public DbTime Time(DbTimestamp dt) {
		if (dt.bNull)
			return new DbTime();
		return Time(Hour(dt), Minute(dt), Second(dt));
	}

	/** @return the date-time of a date and a time of day */
	public DbTimestamp DateTime(DbDate d, DbTime t) {
		if (d.bNull || t.bNull)
			return new DbTimestamp();
		Calendar c = Calendar.getInstance();
		c.clear();
		// The milliseconds of the time are lost, as Second gives whole seconds.
		c.set(Year(d).intValue(), Month(d).intValue() - 1, Day(d).intValue(), Hour(t).intValue(), Minute(t).intValue(), Second(t).intValue());
		return new DbTimestamp(new Timestamp(c.getTimeInMillis()));
	}

	// ---------------------------------------------------------------- values and records

	/** @return whether the value is null; never null itself */
	public DbBit IsNull(DbValue v) {
		return new DbBit(v.bNull);
	}

	/** @return whether the query of the data source returned no record */
	public DbBit IsNoRecord() {
		return new DbBit(formula.noRecord);
	}

	/**
	 * @param field the name of the field
	 * @return the value of the field in the record after the current one; null on the last record
	 */
	public DbValue Next(DbChar field) {
		return neighbour(field, 1);
	}

	/**
	 * @param field the name of the field
	 * @return the value of the field in the record before the current one; null on the first record
	 */
	public DbValue Prev(DbChar field) {
		return neighbour(field, -1);
	}

	/**
	 * Reads the field of the record the step away from the current one; the record is moved back
	 * with its values as they were (formulas computed for it may not be written back yet).
	 */
	private DbValue neighbour(DbChar field, int step) {
		Record r = formula.getRecord();
		// With no record, or no field name, the type of the field cannot be known, so the null is
		// a string.
		if (r == null || field.bNull)
			return new DbChar();
		// The clone takes the type of the field, so when there is no neighbour Next and Prev give
		// a null of that type rather than a null string.
		DbValue result = (DbValue) r.getCell(field.value).clone();
		result.setNull();
		int index = r.getRecordIndex();
		int target = index + step;
		// A negative index has no record. For a JRecord the row must also be in its cursor
		// already, so Prev on the first row and Next past the rows read so far give the typed null
		// without moving the record.
		if (target < 0 || (r instanceof JRecord && !inCursor((JRecord) r, target)))
			return result;
		DbValue[] cells = r.getValueArray();
		// Every cell is copied before the move because refresh overwrites the cells with the
		// neighbour's values. The current record's own formula values may exist only in these
		// cells.
		DbValue[] saved = new DbValue[cells.length];
		for (int i = 0; i < cells.length; i++)
			saved[i] = (DbValue) cells[i].clone();
		try {
			r.setRecordIndex(target);
			r.refresh(false);
			// set copies the value into result, so it survives the cells being put back below.
			result.set(r.getCell(field.value));
		} catch (RuntimeException e) {
			// no record there
			result.setNull();
		} finally {
			// The index is restored before the values. The array is fetched again, since refresh
			// may have replaced it, and the bound on saved keeps a changed length from
			// overrunning.
			r.setRecordIndex(index);
			cells = r.getValueArray();
			for (int i = 0; i < cells.length && i < saved.length; i++)
				cells[i].set(saved[i]);
		}
		return result;
	}

	/**
	 * @return whether the cursor of the record has the row of the position (from 1) now: the pages
	 *         fill the cursor as they go, so a row to come is not there yet
	 */
	private static boolean inCursor(JRecord r, int position) {
		if (position < 1)
			return false;
		JDbBufferCursor cursor = r.getDependCursor();
		return cursor == null || position <= cursor.getCurrentEnd();
	}

	// ----------------------------------------------------------------

	private static int clip(long n, int max) {
		// The cast comes only once n is within 0 to max, so it cannot wrap.
		return n < 0 ? 0 : (n > max ? max : (int) n);
	}

	private static DbBigInt field(DbDateTime d, int field, int offset) {
		if (d.bNull)
			return new DbBigInt();
		Calendar c = Calendar.getInstance();
		// The fields are read in the default time zone, the zone Date, Time and DateTime build in.
		c.setTime(d.toUtilDate());
		return new DbBigInt(c.get(field) + offset);
	}
}

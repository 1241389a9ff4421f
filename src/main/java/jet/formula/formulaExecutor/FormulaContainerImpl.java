/*
 * Parses and evaluates a parameter-value expression in a single pass. executeFormulaByExp runs a
 * recursive-descent Parser whose methods nest by precedence: expr handles + and -, term handles *
 * and /, then unary, then primary. Each method computes a Java value (Long, Double, Boolean,
 * String, java.sql.Date, Time or Timestamp) while it reads. The parser's pos is state shared by
 * all of its methods, and each method moves it forward. toDbValue then wraps the final value in
 * the DbValue class of the matching formula type.
 */
package jet.formula.formulaExecutor;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Vector;

import jet.connect.DbBigInt;
import jet.connect.DbBit;
import jet.connect.DbChar;
import jet.connect.DbDate;
import jet.connect.DbDouble;
import jet.connect.DbTime;
import jet.connect.DbTimestamp;
import jet.connect.DbValue;
import jet.exception.ParseFormulaFailedException;
import jet.formula.DataType;
import jet.parameter.runtime.ExternalInfoProviderImpl;

/**
 * Runs the expressions of parameter values (a value given as an expression, such as a date
 * relative to today). An expression is a formula expression: numbers, "texts", true and false,
 * parentheses, the operators + - * /, and the functions CurrentDate(), CurrentTime() and
 * CurrentDateTime(), which give the baseline of the info provider. As in compiled formulas, a
 * number added to or taken from a date counts days, from a time or date-time seconds; the
 * difference of two dates is in days, of two times or date-times in seconds.
 */
public class FormulaContainerImpl {
	/**
	 * The length of a day in milliseconds, used to turn the difference of two dates into days.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	public FormulaContainerImpl() {
	}

	/**
	 * @return the value of the expression
	 * @throws ParseFormulaFailedException when the expression is not well formed
	 * @throws ExecFormulaFailedException when it cannot be run, as for a date added to a date
	 */
	public DbValue executeFormulaByExp(String exp, ExternalInfoProviderImpl infoProvider) throws ExecFormulaFailedException,
			ParseFormulaFailedException {
		if (exp == null)
			throw new ParseFormulaFailedException("no expression");
		Parser p = new Parser(exp, infoProvider);
		Object v = p.expr();
		// Trailing spaces are skipped so that "1 + 2 " is accepted; any text still left after
		// that, such as the "2" of "1 2", is an error.
		p.skipSpace();
		if (p.pos < exp.length())
			throw new ParseFormulaFailedException("unexpected \"" + exp.substring(p.pos) + "\" in " + exp);
		return toDbValue(v);
	}

	private static DbValue toDbValue(Object v) {
		if (v instanceof Long)
			return new DbBigInt(DataType.toDbColDesc(1, -1, -1), ((Long) v).longValue());
		if (v instanceof Double)
			return new DbDouble(DataType.toDbColDesc(2, -1, -1), ((Double) v).doubleValue());
		if (v instanceof Boolean)
			return new DbBit(DataType.toDbColDesc(4, -1, -1), ((Boolean) v).booleanValue());
		if (v instanceof java.sql.Date) {
			DbDate d = new DbDate(DataType.toDbColDesc(6, -1, -1));
			d.set(((java.sql.Date) v).getTime());
			return d;
		}
		if (v instanceof Time) {
			DbTime t = new DbTime(DataType.toDbColDesc(7, -1, -1));
			t.set(((Time) v).getTime());
			return t;
		}
		if (v instanceof Timestamp) {
			DbTimestamp ts = new DbTimestamp(DataType.toDbColDesc(8, -1, -1));
			ts.set((Timestamp) v);
			return ts;
		}
		// Text is the only kind of value the parser can still produce here, so the cast holds.
		return new DbChar(DataType.toDbColDesc(5, -1, -1), (String) v);
	}

	/** reads and runs an expression at once, operand by operand */
	private static class Parser {
		final String s;
		final ExternalInfoProviderImpl info;
		/**
		 * The index of the next unread character.
		 */
		int pos = 0;

		Parser(String s, ExternalInfoProviderImpl info) {
			this.s = s;
			this.info = info;
		}

		void skipSpace() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
				pos++;
		}

		/**
		 * Spaces are skipped first, so operators may stand between spaces; on a mismatch pos stays
		 * after those spaces.
		 */
		boolean take(char c) {
			skipSpace();
			if (pos < s.length() && s.charAt(pos) == c) {
				pos++;
				return true;
			}
			return false;
		}

		Object expr() throws ParseFormulaFailedException, ExecFormulaFailedException {
			// The loop makes the operators left-associative: "10 - 2 - 3" is (10 - 2) - 3, which
			// gives 5.
			Object v = term();
			while (true) {
				if (take('+'))
					v = add(v, term(), 1);
				else if (take('-'))
					v = add(v, term(), -1);
				else
					return v;
			}
		}

		Object term() throws ParseFormulaFailedException, ExecFormulaFailedException {
			// Each operand of expr is a whole term, so * and / bind tighter than + and -.
			Object v = unary();
			while (true) {
				if (take('*'))
					v = arith(v, unary(), '*');
				else if (take('/'))
					v = arith(v, unary(), '/');
				else
					return v;
			}
		}

		Object unary() throws ParseFormulaFailedException, ExecFormulaFailedException {
			if (take('-'))
				return arith(new Long(0), unary(), '-');
			if (take('+'))
				return unary();
			return primary();
		}

		Object primary() throws ParseFormulaFailedException, ExecFormulaFailedException {
			skipSpace();
			if (pos >= s.length())
				throw new ParseFormulaFailedException("unexpected end of " + s);
			char c = s.charAt(pos);
			if (c == '(') {
				pos++;
				Object v = expr();
				if (!take(')'))
					throw new ParseFormulaFailedException("\")\" expected in " + s);
				return v;
			}
			if (c == '"') {
				StringBuffer sb = new StringBuffer();
				pos++;
				while (true) {
					if (pos >= s.length())
						throw new ParseFormulaFailedException("unclosed text in " + s);
					char ch = s.charAt(pos++);
					// A doubled quote inside a text stands for one quote: "a""b" gives a"b.
					if (ch == '"') {
						if (pos < s.length() && s.charAt(pos) == '"') {
							sb.append('"');
							pos++;
						} else
							return sb.toString();
					} else
						sb.append(ch);
				}
			}
			// A run of digits and points is read as one number: a Double if it has a point,
			// otherwise a Long. "1.2.3" or a value too large for a long gives "bad number".
			if (Character.isDigit(c) || c == '.') {
				int start = pos;
				while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.'))
					pos++;
				String num = s.substring(start, pos);
				try {
					if (num.indexOf('.') >= 0)
						return new Double(num);
					return new Long(num);
				} catch (NumberFormatException e) {
					throw new ParseFormulaFailedException("bad number " + num + " in " + s);
				}
			}
			if (Character.isJavaIdentifierStart(c)) {
				int start = pos;
				while (pos < s.length() && Character.isJavaIdentifierPart(s.charAt(pos)))
					pos++;
				String name = s.substring(start, pos);
				if (name.equalsIgnoreCase("true"))
					return Boolean.TRUE;
				if (name.equalsIgnoreCase("false"))
					return Boolean.FALSE;
				// Any name other than true or false must be followed by "(". The arguments are
				// evaluated before call rejects them, because every function here takes no
				// arguments.
				if (!take('('))
					throw new ParseFormulaFailedException("unknown name " + name + " in " + s);
				Vector args = new Vector();
				if (!take(')')) {
					do
						args.addElement(expr());
					while (take(','));
					if (!take(')'))
						throw new ParseFormulaFailedException("\")\" expected in " + s);
				}
				return call(name, args);
			}
			throw new ParseFormulaFailedException("unexpected \"" + c + "\" in " + s);
		}

		Object call(String name, Vector args) throws ParseFormulaFailedException {
			if (args.size() != 0)
				throw new ParseFormulaFailedException(name + " takes no arguments");
			// The provider's baseline stands for now when there is a provider, otherwise the
			// system clock. CurrentDateTime keeps the milliseconds.
			long now = info == null ? System.currentTimeMillis() : info.getBaseline().getTime();
			if (name.equalsIgnoreCase("CurrentDateTime"))
				return new Timestamp(now);
			// The calendar uses the default time zone, so CurrentDate is midnight in that zone.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(now);
			if (name.equalsIgnoreCase("CurrentDate")) {
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				return new java.sql.Date(cal.getTimeInMillis());
			}
			if (name.equalsIgnoreCase("CurrentTime")) {
				// CurrentTime keeps the time of day but moves it to 1 January 1970 and drops the
				// milliseconds.
				cal.set(1970, Calendar.JANUARY, 1);
				cal.set(Calendar.MILLISECOND, 0);
				return new Time(cal.getTimeInMillis());
			}
			throw new ParseFormulaFailedException("unknown function " + name);
		}

		/** a + b, or a - b for sign -1 */
		Object add(Object a, Object b, int sign) throws ExecFormulaFailedException {
			// Only a date on the left may take a number. A Time or Timestamp adds seconds rounded
			// to milliseconds, so +1.5 adds 1500 ms. A Date adds whole days with the fraction cut
			// off, so +1.9 adds 1 day. A number plus a date reaches arith and fails.
			if (a instanceof java.util.Date && b instanceof Number) {
				double n = ((Number) b).doubleValue() * sign;
				long t = ((java.util.Date) a).getTime();
				if (a instanceof Time)
					return new Time(t + Math.round(n * 1000));
				if (a instanceof Timestamp)
					return new Timestamp(t + Math.round(n * 1000));
				return dayAdd((java.sql.Date) a, (long) n);
			}
			// Only two values of the same class can be subtracted. For dates the day count is
			// rounded, so a 23-hour day still counts as 1. For times and date-times the seconds
			// are floored, so -1500 ms gives -2.
			if (sign < 0 && a instanceof java.util.Date && b instanceof java.util.Date && a.getClass() == b.getClass()) {
				long d = ((java.util.Date) a).getTime() - ((java.util.Date) b).getTime();
				if (a instanceof java.sql.Date)
					return new Long(Math.round((double) d / DAY));
				return new Long(Math.floorDiv(d, 1000L));
			}
			// Text plus text joins the two; any other use of text reaches arith and fails.
			if (sign > 0 && a instanceof String && b instanceof String)
				return (String) a + b;
			return arith(a, b, sign > 0 ? '+' : '-');
		}

		/**
		 * Calendar.add moves by calendar days, so the local time of day is kept across
		 * daylight-saving changes.
		 */
		private java.sql.Date dayAdd(java.sql.Date d, long days) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			cal.add(Calendar.DATE, (int) days);
			return new java.sql.Date(cal.getTimeInMillis());
		}

		Object arith(Object a, Object b, char op) throws ExecFormulaFailedException {
			if (!(a instanceof Number) || !(b instanceof Number))
				throw new ExecFormulaFailedException("can not apply " + op + " to " + a + " and " + b);
			// Two Longs stay a Long for +, - and *, and an overflow wraps. Division always gives a
			// Double, so 7 / 2 is 3.5.
			if (a instanceof Long && b instanceof Long && op != '/') {
				long x = ((Long) a).longValue(), y = ((Long) b).longValue();
				return new Long(op == '+' ? x + y : op == '-' ? x - y : x * y);
			}
			double x = ((Number) a).doubleValue(), y = ((Number) b).doubleValue();
			// The zero check applies only to division, and 0.0 counts as zero too.
			if (op == '/' && y == 0)
				throw new ExecFormulaFailedException("division by zero");
			return new Double(op == '+' ? x + y : op == '-' ? x - y : op == '*' ? x * y : x / y);
		}
	}
}

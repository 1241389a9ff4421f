package jet.formula;

import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbBigInt;
import jet.connect.DbDouble;
import jet.connect.DbNumber;
import jet.connect.DbValue;

/**
 * An aggregate of a formula or summary: the function of its AggDesc over the values of a field
 * in a group. mapCode makes the aggregates of an aggregate function given by its name.
 */
public class Aggregation implements Cloneable, java.io.Serializable {
	private static final long serialVersionUID = 1L;

	/** the aggregate functions, by their code (AggDesc.aggCode) */
	public static final String[] FUNCTIONS = {"None", "Count", "Sum", "Min", "Max", "DistinctCount", "Average",
			"PopulationStdDev", "PopulationVariance", "StdDev", "Variance"};

	/**
	 * Each code is the index of its name in FUNCTIONS, and codeOf relies on that, so the two must
	 * change together.
	 */
	public static final int NONE = 0;
	public static final int COUNT = 1;
	public static final int SUM = 2;
	public static final int MIN = 3;
	public static final int MAX = 4;
	public static final int DISTINCTCOUNT = 5;
	public static final int AVERAGE = 6;
	public static final int POPSTDDEV = 7;
	public static final int POPVARIANCE = 8;
	public static final int STDDEV = 9;
	public static final int VARIANCE = 10;

	protected AggDesc aggDesc;

	public Aggregation(AggDesc aggDesc) {
		this.aggDesc = aggDesc;
	}

	public AggDesc getAggDesc() {
		return aggDesc;
	}

	/** @return the code of the function of the name (any case; "Avg" is Average), -1 for an unknown name */
	public static int codeOf(String function) {
		if (function == null)
			return -1;
		// "Avg" is checked apart because FUNCTIONS holds only "Average".
		if (function.equalsIgnoreCase("Avg"))
			return AVERAGE;
		for (int i = 0; i < FUNCTIONS.length; i++)
			if (FUNCTIONS[i].equalsIgnoreCase(function))
				return i;
		return -1;
	}

	/**
	 * @param onFml whether the field is a formula
	 * @return the aggregates of the function over the field for the group
	 * @throws IllegalArgumentException for an unknown function
	 */
	public static Aggregation[] mapCode(String function, String field, String group, boolean onFml) {
		int code = codeOf(function);
		if (code < 0)
			throw new IllegalArgumentException("unknown aggregate function " + function);
		AggDesc desc = new AggDesc(field, group, code);
		desc.onFml = onFml;
		// This always gives one aggregate, with the group kept as given.
		return new Aggregation[] {new Aggregation(desc)};
	}

	/**
	 * @param values the values of the field in the group, nulls included
	 * @return the aggregate of the values; Count and DistinctCount count the values that are not
	 *         null, the others leave nulls out and give null when no value is left
	 */
	public DbValue compute(Vector values) {
		int code = aggDesc.aggCode;
		Vector v = new Vector();
		for (int i = 0; i < values.size(); i++) {
			DbValue d = (DbValue) values.elementAt(i);
			// Nulls and SQL nulls are dropped before any function, so they never count or take
			// part.
			if (d != null && !d.isNull())
				v.addElement(d);
		}
		if (code == COUNT)
			return new DbBigInt(DataType.toDbColDesc(1, -1, -1), v.size());
		if (code == DISTINCTCOUNT) {
			Hashtable seen = new Hashtable();
			for (int i = 0; i < v.size(); i++)
				seen.put(v.elementAt(i), Boolean.TRUE);
			return new DbBigInt(DataType.toDbColDesc(1, -1, -1), seen.size());
		}
		if (code == MIN || code == MAX || code == NONE) {
			DbValue best = null;
			for (int i = 0; i < v.size(); i++) {
				DbValue d = (DbValue) v.elementAt(i);
				// The strict comparison keeps the first of equal values; None takes the first
				// non-null value and stops.
				if (best == null || code == NONE || (code == MIN ? d.compareTo(best) < 0 : d.compareTo(best) > 0))
					best = d;
				if (code == NONE)
					break;
			}
			// With no value left, the result is a fresh DbDouble of the Number type, not of the
			// field's type.
			return best == null ? new DbDouble(DataType.toDbColDesc(2, -1, -1)) : best;
		}
		DbDouble result = new DbDouble(DataType.toDbColDesc(2, -1, -1));
		int n = v.size();
		if (n == 0)
			return result;
		double sum = 0;
		for (int i = 0; i < n; i++) {
			// Every value must be a DbNumber here, and any other raises ClassCastException.
			double x = ((DbNumber) v.elementAt(i)).doubleValue();
			sum += x;
		}
		double mean = sum / n;
		// Deviations are summed in a second pass over the mean, which loses less precision than
		// subtracting the squared sum from the sum of squares.
		double dev = 0;
		for (int i = 0; i < n; i++) {
			double d = ((DbNumber) v.elementAt(i)).doubleValue() - mean;
			dev += d * d;
		}
		double popVar = dev / n;
		switch (code) {
		case SUM:
			result.set(sum);
			break;
		case AVERAGE:
			result.set(mean);
			break;
		case POPVARIANCE:
			result.set(popVar);
			break;
		case POPSTDDEV:
			result.set(Math.sqrt(popVar));
			break;
		default:
			// The sample variance divides by n - 1, so it needs two values. Example: 2, 4, 6 give
			// mean 4, squared deviations 8, population variance 8/3, variance 4 and StdDev 2.
			if (n < 2)
				return result;
			double var = popVar * n / (n - 1);
			result.set(code == VARIANCE ? var : Math.sqrt(var));
		}
		return result;
	}

	/** a copy with its own AggDesc */
	public Object clone() {
		try {
			Aggregation a = (Aggregation) super.clone();
			a.aggDesc = (AggDesc) aggDesc.clone();
			return a;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}

package jet.formula;

import java.util.Vector;

import jet.connect.DbBit;
import jet.connect.DbValue;
import jet.util.DbValueComparer;

/**
 * An aggregate of a group filter over the records of a group: RECMIN and RECMAX take the record
 * where the target field is least or greatest and tell whether it meets the condition;
 * RECSATISFY tells whether some record meets it, RECNOTSATISFY whether none does.
 */
public class RecAggregation extends Aggregation {
	private static final long serialVersionUID = 1L;

	/**
	 * The order is part of the codes: each function's code is RECMIN plus its index here, so
	 * RECMAX is RECMIN + 1, RECSATISFY RECMIN + 2 and RECNOTSATISFY RECMIN + 3.
	 */
	public static final String[] REC_FUNCTIONS = {"RECMIN", "RECMAX", "RECSATISFY", "RECNOTSATISFY"};
	/** the code of RECMIN; the others follow it in the order of REC_FUNCTIONS */
	public static final int RECMIN = FUNCTIONS.length;

	/** the condition on the records */
	private DbValueComparer condition;
	/** for RECMIN and RECMAX: whether the record must meet the condition (false: must not) */
	private boolean satisfy;
	/** whether the result of the filter is negated */
	private boolean negated;

	public RecAggregation(AggDesc aggDesc, DbValueComparer condition, boolean satisfy, boolean negated) {
		super(aggDesc);
		this.condition = condition;
		this.satisfy = satisfy;
		this.negated = negated;
	}

	public DbValueComparer getCondition() {
		return condition;
	}

	public boolean isSatisfy() {
		return satisfy;
	}

	public boolean isNegated() {
		return negated;
	}

	/**
	 * @param code RECMIN, RECMAX, RECSATISFY or RECNOTSATISFY
	 * @param target the field RECMIN and RECMAX look for the least or greatest value of
	 * @param satisfy for RECMIN and RECMAX, whether that record must meet the condition
	 * @param negated whether the result is negated
	 */
	public static Aggregation[] mapCode(String code, String target, String group, boolean onFml, DbValueComparer condition,
			boolean satisfy, boolean negated) {
		// The match ignores case ("recmax" finds RECMAX); a name that matches none leaves c at -1
		// and throws.
		int c = -1;
		for (int i = 0; i < REC_FUNCTIONS.length; i++)
			if (REC_FUNCTIONS[i].equalsIgnoreCase(code))
				c = RECMIN + i;
		if (c < 0)
			throw new IllegalArgumentException("unknown record aggregate " + code);
		AggDesc desc = new AggDesc(target, group, c);
		desc.onFml = onFml;
		return new Aggregation[] {new RecAggregation(desc, condition, satisfy, negated)};
	}

	/**
	 * @param values pairs of DbValues a record: the value of the target field and the value of
	 *        the condition's column
	 * @return whether the group passes the filter, as a boolean value
	 */
	public DbValue compute(Vector values) {
		int code = aggDesc.aggCode;
		boolean result;
		if (code == RECMIN || code == RECMIN + 1) {
			DbValue[] best = null;
			for (int i = 0; i < values.size(); i++) {
				DbValue[] pair = (DbValue[]) values.elementAt(i);
				// Records with no target value are skipped. Because the comparison is strict, ties
				// keep the first record met.
				if (pair[0] == null || pair[0].isNull())
					continue;
				int c = best == null ? 0 : pair[0].compareTo(best[0]);
				if (best == null || (code == RECMIN ? c < 0 : c > 0))
					best = pair;
			}
			// When no record has a target value, the result is false before negation.
			result = best != null && condition.compare(best[1]) == satisfy;
		} else {
			boolean any = false;
			// Stops at the first record that meets the condition. For an empty group RECSATISFY
			// gives false and RECNOTSATISFY gives true.
			for (int i = 0; i < values.size() && !any; i++)
				any = condition.compare(((DbValue[]) values.elementAt(i))[1]);
			result = code == RECMIN + 2 ? any : !any;
		}
		// Negation is applied last, to every function alike.
		return new DbBit(DataType.toDbColDesc(4, -1, -1), negated ? !result : result);
	}
}

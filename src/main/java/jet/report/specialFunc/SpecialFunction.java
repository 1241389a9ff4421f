package jet.report.specialFunc;

/**
 * A function a group applies to its group-by values before grouping, kept as a child of the
 * group. Function type 1 is grouping by range (GroupByRange).
 */
public interface SpecialFunction {

	public static final int GROUP_BY_RANGE = 1;

	/**
	 * Which kind of function this is; GROUP_BY_RANGE for range grouping.
	 */
	public int getFunctionType();
}

/*
 * Holds the information kind codes 1 to 7 and exact-match tests for three of them. These codes are
 * plain sequential numbers, not bit flags like OperatorTypes, so each test is a simple equality
 * comparison.
 */
package jet.dataengine.api.expression;

/**
 * Kinds of the information an operator carries (IOperatorInformation.informationType()).
 */
public class OperatorInfoToolkit {
	/**
	 * Each value must stay distinct, because the tests compare with == and do not mask bits.
	 */
	public static final int SORT_INFORMATION = 1;
	public static final int SORT_INFORMATION_COLLECTOR = 2;
	public static final int TOPN_INFORMATION = 3;
	public static final int JOIN_INFORMATION = 4;
	public static final int PROJECT_INFORMATION = 5;
	public static final int EXTEND_INFORMATION = 6;
	public static final int SELECT_INFORMATION = 7;

	/**
	 * All members are static, and the private constructor prevents instances.
	 */
	private OperatorInfoToolkit() {
	}

	public static boolean isSortInformation(int informationType) {
		return informationType == SORT_INFORMATION;
	}

	public static boolean isSortInformationCollector(int informationType) {
		return informationType == SORT_INFORMATION_COLLECTOR;
	}

	public static boolean isTopNInformation(int informationType) {
		return informationType == TOPN_INFORMATION;
	}
}

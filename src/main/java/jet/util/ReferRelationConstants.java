package jet.util;

/** The kinds of catalog objects that the cross-reference store keeps relations of. */
public class ReferRelationConstants {
	public static final int DIMENSION = 12;
	public static final int MEASURE = 13;
	public static final int DETAIL_INFO = 14;
	public static final int CATEGORY = 16;

	/** @return a readable name of the kind of object */
	public static String refTypeDesc(int type) {
		switch (type) {
			case DIMENSION: return "Dimension";
			case MEASURE: return "Measure";
			case DETAIL_INFO: return "DetailInfo";
			case CATEGORY: return "Category";
			// A kind without a constant, such as 15, reads as "Type15" instead of failing.
			default: return "Type" + type;
		}
	}
}

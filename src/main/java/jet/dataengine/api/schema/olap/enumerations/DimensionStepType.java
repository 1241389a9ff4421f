package jet.dataengine.api.schema.olap.enumerations;

/**
 * The kinds of step a dimension view's step manager creates.
 */
public final class DimensionStepType {
	/** A filter that keeps the members of a member list. */
	public static final DimensionStepType MEMBERLISTFILTER = new DimensionStepType("MemberListFilter");

	private final String name;

	/**
	 * The constructor is private, so MEMBERLISTFILTER is the only instance and types compare with
	 * ==.
	 */
	private DimensionStepType(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}

package jet.universe.businesslogic;

/**
 * A node of a business logic of the catalog: the business logic or view itself, a category, or
 * a data element (dimension, measure or detail). A node is named within its business logic by its
 * qualified name.
 */
public interface BLNode {

	/** Element types of the nodes. */
	public static final int BUSINESS_LOGIC = 0;
	public static final int BUSINESS_VIEW = 1;
	public static final int DIMENSION = 4;
	public static final int MEASURE = 5;
	public static final int DETAIL = 7;

	/**
	 * One of the constants above; Category gives its own CATEGORY.
	 */
	public int getElementType();

	/**
	 * The name JBusinessLogic.get looks a node up by.
	 */
	public String getBLQualifyName();

	public String getDisplayName();

	public String getQualifyDisplayName();

	/** The business logic the node belongs to. */
	public JBusinessLogic getBusinessLogic();
}

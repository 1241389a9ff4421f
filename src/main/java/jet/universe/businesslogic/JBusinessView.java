package jet.universe.businesslogic;

/**
 * A business view: a business logic that shows only some of the nodes of the query's business
 * logic.
 */
public interface JBusinessView extends JBusinessLogic {

	/** The mapping names of the resources the view makes available. */
	public String[] getAllAvailableNodes();
}

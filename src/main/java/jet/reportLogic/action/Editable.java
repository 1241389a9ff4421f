package jet.reportLogic.action;

/**
 * An action that changes objects in place.
 */
public interface Editable {

	/**
	 * Applies the prepared change to the objects in place.
	 */
	void edit();
}

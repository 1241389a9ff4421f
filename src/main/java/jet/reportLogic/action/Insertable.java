package jet.reportLogic.action;

/**
 * An action that puts an object into a container.
 */
public interface Insertable {

	/**
	 * Puts the prepared object into its container.
	 */
	void insert();
}

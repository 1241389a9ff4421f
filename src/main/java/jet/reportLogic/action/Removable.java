package jet.reportLogic.action;

/**
 * An action that takes an object out of its container.
 */
public interface Removable {

	/**
	 * Takes the prepared object out of its container.
	 */
	void remove();
}

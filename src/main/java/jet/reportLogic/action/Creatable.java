package jet.reportLogic.action;

/**
 * An action that makes an object.
 */
public interface Creatable {

	/**
	 * Makes the object, which getCreation then returns.
	 */
	void create();

	/**
	 * The object the last create made.
	 */
	Object getCreation();
}

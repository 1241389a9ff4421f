package jet.controls;

/** A report object that user-defined objects can stand for. */
public interface UDOObject {

	/**
	 * The name by which user-defined objects refer to this object.
	 */
	public String getUDOName();
}

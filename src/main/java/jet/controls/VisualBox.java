package jet.controls;

/** An object that can be hidden: made invisible, or suppressed with its space. */
public interface VisualBox {
	/**
	 * Invisible keeps the object's space, while suppressed gives it up too.
	 */
	public JetBoolean getInvisible();

	public JetBoolean getSuppressed();
}

package jet.cs.ui.schedule;

/** Is told when an item of a check list is checked or unchecked. */
public interface CheckListSelectionListener {
	/**
	 * The same call is made for checking and for unchecking; it does not say which one happened.
	 */
	public void checkListValueChanged(Object value);
}

package jet.controls;

/** An object attached to another one (a guideline) instead of being its child. */
public interface JetAttachable {
	public void setRefObj(JetObject obj);

	public JetObject getRefObj();
}

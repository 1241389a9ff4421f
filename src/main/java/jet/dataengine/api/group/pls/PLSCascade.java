package jet.dataengine.api.group.pls;

/**
 * Whether the row-level security values of a group level are passed down to the levels below
 * it: a fixed flag, or the name of a formula whose value in the group's first record gives it.
 */
public class PLSCascade {
	private boolean controlByFML;
	private String casString;
	private boolean casBoolean;

	/** A cascade given by the formula of the name. */
	public PLSCascade(String casString) {
		// casBoolean stays false here, so read getCasBoolean only when isControlByFML is false.
		this.controlByFML = true;
		this.casString = casString;
	}

	/** A fixed cascade flag. */
	public PLSCascade(boolean casBoolean) {
		// casString stays null for a fixed flag.
		this.controlByFML = false;
		this.casBoolean = casBoolean;
	}

	public boolean isControlByFML() {
		return controlByFML;
	}

	/** The name of the formula giving the flag. */
	public String getCasString() {
		return casString;
	}

	/** The fixed flag. */
	public boolean getCasBoolean() {
		return casBoolean;
	}
}

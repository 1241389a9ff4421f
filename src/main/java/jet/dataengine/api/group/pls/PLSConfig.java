package jet.dataengine.api.group.pls;

/**
 * One row-level security setting of a group level (the grant, group or role names that may see
 * a group): either fixed names, or the name of a formula whose value in the group's first record
 * gives them. Several names are separated by '|'.
 */
public class PLSConfig {
	private boolean controlByFML;
	private String value;

	/**
	 * The flag decides how value is read: as a formula name when true, as '|'-separated names when
	 * false.
	 */
	public PLSConfig(boolean controlByFML, String value) {
		this.controlByFML = controlByFML;
		this.value = value;
	}

	/** True when the value is the name of a formula to read, false when it holds the names. */
	public boolean isControlByFML() {
		return controlByFML;
	}

	public String getValue() {
		return value;
	}
}

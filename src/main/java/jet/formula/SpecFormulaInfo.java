package jet.formula;

import java.io.Serializable;

/**
 * How a special group (group by range) puts values into groups: the settings common to all
 * kinds of ranges. Values that fall in no range go to one group of their own when keepNullGroup
 * is set, named otherGroupName.
 */
public abstract class SpecFormulaInfo implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/**
	 * Off by default, so a record with no key gets a null group name.
	 */
	private boolean keepNullGroup = false;
	private String otherGroupName;

	public boolean isKeepNullGroup() {
		return keepNullGroup;
	}

	public void setKeepNullGroup(boolean keep) {
		keepNullGroup = keep;
	}

	public String getOtherGroupName() {
		return otherGroupName;
	}

	public void setOtherGroupName(String name) {
		otherGroupName = name;
	}

	/** A copy of the settings. */
	public SpecFormulaInfo clone() {
		try {
			// Object.clone copies fields, not the objects they refer to, so subclass values such
			// as SpecFormulaNum's Numbers are shared with the copy.
			return (SpecFormulaInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen while the class implements Cloneable.
			throw new InternalError(e.toString());
		}
	}
}

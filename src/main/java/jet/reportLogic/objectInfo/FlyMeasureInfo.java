package jet.reportLogic.objectInfo;

/**
 * What the public API tells of a measure defined in a report on the fly: a function over a field.
 */
public class FlyMeasureInfo extends BusinessEntityInfo {

	private String aggFunction;
	/**
	 * This stays null until set.
	 */
	private String basedQualifyDisplayName;

	/**
	 * rcName is the resource the measure is defined on; the measure's own name is its qualified
	 * name.
	 */
	public FlyMeasureInfo(String rcName, int type, String blQualifyName, String displayName, String aggFunction) {
		// The superclass takes the qualified name first and the resource name third, a different
		// order from this constructor.
		super(blQualifyName, type, rcName, displayName);
		this.aggFunction = aggFunction;
	}

	public String getAggFunction() {
		return aggFunction;
	}

	/**
	 * The qualified display name of the field the measure is taken over.
	 */
	public String getBasedQualifyDisplayName() {
		return basedQualifyDisplayName;
	}

	public void setBasedQualifyDisplayName(String basedQualifyDisplayName) {
		this.basedQualifyDisplayName = basedQualifyDisplayName;
	}
}

package jet.universe.businesslogic.impl;

import jet.controls.JetString;
import jet.universe.businesslogic.MeasureInfo;

/**
 * A measure of a business logic: the values of a field summed up by an aggregate function.
 */
public class Measure extends DataElement implements MeasureInfo {
	public JetString aggFunction = new JetString(this, "AggFunction");

	public Measure() {
	}

	public Measure(String name, String displayName, String refMappingName, String aggFunction) {
		super(name, displayName, refMappingName);
		// The function name is stored as given, with no check against Sum, Count, Avg or any
		// other.
		this.aggFunction.set(aggFunction);
	}

	public int getElementType() {
		// MEASURE from BLNode; Category.getMeasures finds this class through MeasureInfo.
		return MEASURE;
	}

	public String getAggFunction() {
		return aggFunction.get();
	}

	public String getInstancePrefix() {
		return "Measure";
	}
}

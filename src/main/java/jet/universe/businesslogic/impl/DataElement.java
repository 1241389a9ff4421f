package jet.universe.businesslogic.impl;

import jet.controls.JetString;
import jet.universe.businesslogic.DataElementInfo;

/**
 * A data element of a business logic: it gives the values of a field or formula of the query,
 * named by its mapping name.
 */
public abstract class DataElement extends BLNodeImpl implements DataElementInfo {
	public JetString refMappingName = new JetString(this, "RefMappingName");

	public DataElement() {
	}

	public DataElement(String name, String displayName, String refMappingName) {
		super(name, displayName);
		// Kept as given; nothing here checks that the query has such a field or formula.
		this.refMappingName.set(refMappingName);
	}

	public String getRefMappingName() {
		return refMappingName.get();
	}
}

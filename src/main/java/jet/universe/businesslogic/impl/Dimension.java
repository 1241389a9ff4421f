/*
 * A data element of the DIMENSION type, with Dimension as its instance prefix; DataElement keeps
 * its names and mapping name.
 */
package jet.universe.businesslogic.impl;

import jet.universe.businesslogic.DimensionInfo;

/**
 * A dimension of a business logic.
 */
public class Dimension extends DataElement implements DimensionInfo {

	public Dimension() {
	}

	public Dimension(String name, String displayName, String refMappingName) {
		super(name, displayName, refMappingName);
	}

	public int getElementType() {
		return DIMENSION;
	}

	public String getInstancePrefix() {
		return "Dimension";
	}
}

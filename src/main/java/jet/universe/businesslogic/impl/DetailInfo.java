/*
 * A data element of the DETAIL type, with Detail as its instance prefix; DataElement keeps its
 * names and referred mapping name.
 */
package jet.universe.businesslogic.impl;

import jet.universe.businesslogic.DetailInformation;

/**
 * A detail of a business logic.
 */
public class DetailInfo extends DataElement implements DetailInformation {

	public DetailInfo() {
	}

	public DetailInfo(String name, String displayName, String refMappingName) {
		super(name, displayName, refMappingName);
	}

	public int getElementType() {
		return DETAIL;
	}

	public String getInstancePrefix() {
		return "Detail";
	}
}

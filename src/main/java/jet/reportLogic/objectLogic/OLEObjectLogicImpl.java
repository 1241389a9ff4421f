package jet.reportLogic.objectLogic;

import java.util.Hashtable;

import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.report.ole.JetRptOLEObject;

/**
 * The parameters of an OLE object: its string properties beyond its own (class id, code, archive),
 * each a parameter passed to the object.
 */
class OLEObjectLogicImpl implements OLEObjectLogic {

	/** The parameters, name to property. */
	public Hashtable getOLEObjectParameters(JetRptOLEObject object) {
		Hashtable params = new Hashtable();
		for (int i = 0; i < object.getExtraParamSize(); i++) {
			JetString p = object.getExtraParamToJetString(i);
			// A later parameter with the same name replaces an earlier one in the table.
			params.put(p.getName(), p);
		}
		return params;
	}

	/**
	 * Sets the parameter, made when the object has none of that name; with changeByOther the value
	 * names the object (column) the parameter takes its value from.
	 */
	public void setOLEObjectParameter(JetRptOLEObject object, String name, Object value, boolean changeByOther) {
		JetProperty p = object.nameToProperty(name);
		if (p == null)
			p = new JetString(object, name);
		if (changeByOther) {
			p.setChangeByObject(value);
		} else {
			// The source link is cleared so that the fixed value set next is the one used. A null
			// value stays null, and any other value is stored as its toString.
			p.setChangeByObject(null);
			p.setUnitValue(value == null ? null : value.toString());
		}
	}
}

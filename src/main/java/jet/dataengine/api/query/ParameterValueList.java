package jet.dataengine.api.query;

import java.util.Vector;

import jet.connect.DbValue;
import jet.formula.ParamDesc;

/**
 * The parameters of a query with their values, in the order they were added. Names are matched
 * ignoring case.
 */
public class ParameterValueList {
	/** The list of a query that has no parameter. */
	public static final ParameterValueList NULL_ParameterList = new ParameterValueList();

	/**
	 * ParamDesc elements. Adding never checks names, so a name may appear twice.
	 */
	private Vector descs = new Vector();

	public void addParameterValue(ParamDesc desc) {
		descs.addElement(desc);
	}

	public int size() {
		return descs.size();
	}

	public ParamDesc[] getParameterDescriptions() {
		ParamDesc[] result = new ParamDesc[descs.size()];
		// A new array on each call, but the ParamDesc objects in it are the list's own.
		descs.copyInto(result);
		return result;
	}

	/** The parameter of the given name, null when there is none. */
	public ParamDesc getParameterDescription(String name) {
		for (int i = 0; i < descs.size(); i++) {
			ParamDesc desc = (ParamDesc) descs.elementAt(i);
			// The first of duplicate names wins. A description with a null name never matches.
			if (desc.getName() != null && desc.getName().equalsIgnoreCase(name))
				return desc;
		}
		return null;
	}

	/** The value of the parameter. */
	public DbValue getValue(ParamDesc desc) {
		return desc.getValue();
	}

	/** The value of the named parameter, null when there is none. */
	public DbValue getValue(String name) {
		ParamDesc desc = getParameterDescription(name);
		return desc == null ? null : desc.getValue();
	}
}

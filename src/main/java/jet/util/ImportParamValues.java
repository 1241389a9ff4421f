package jet.util;

import java.util.Hashtable;

/**
 * A class of the user that gives values of report parameters, named in the report. It has a
 * public constructor without arguments.
 */
public interface ImportParamValues {
	/**
	 * @return parameter name to the Vector of its values, for the named parameters it has values
	 *         for
	 */
	public Hashtable promptValues(String[] paramNames);
}

package jet.parameter.util;

import jet.formula.ParamDesc;

/** Reads the texts of a parameter's values in the parameter's type and format. */
public class ValueParser {
	private ParamDesc param;

	/**
	 * Keeps the given parameter as is; a null parameter is not rejected here.
	 */
	public ValueParser(ParamDesc param) {
		this.param = param;
	}
}

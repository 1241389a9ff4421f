package jet.rptservice.util;

import java.util.Enumeration;
import java.util.Hashtable;

import jet.formula.ParamDesc;

/**
 * Helpers on the parameter buffers of the engines (ParamDesc by parameter name).
 */
public class ParameterTools
{
	private ParameterTools()
	{
	}

	/**
	 * A copy of the buffer with a copy of each parameter, so that an engine can set values
	 * without changing those of the report set engine.
	 */
	public static Hashtable cloneParamsBuffer(Hashtable paramsBuffer)
	{
		Hashtable copy = new Hashtable();
		for (Enumeration en = paramsBuffer.keys(); en.hasMoreElements();)
		{
			Object name = en.nextElement();
			Object param = paramsBuffer.get(name);
			// Only ParamDesc values are cloned; other values and all keys are shared with the
			// source.
			copy.put(name, param instanceof ParamDesc ? ((ParamDesc) param).clone() : param);
		}
		return copy;
	}
}

package jet.dataservice.api;

import jet.dataengine.api.query.JRawDataQuery;

/**
 * Asks for the values of a parameter of a catalog: its name and the query its values come from.
 */
public class ParameterInfo {

	private String paraName;

	private JRawDataQuery rawQuery;

	/**
	 * Both values are kept as given.
	 */
	public ParameterInfo(String paraName, JRawDataQuery rawQuery) {
		this.paraName = paraName;
		this.rawQuery = rawQuery;
	}

	public String getParaName() {
		return paraName;
	}

	public JRawDataQuery getRawQuery() {
		return rawQuery;
	}
}

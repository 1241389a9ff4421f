package jet.dataengine.api.query;

import jet.formula.JetRptFormula;

/**
 * A raw data query whose source is described at run time (a connection, SQL or a result set).
 */
public interface JDynamicQuery extends JRawDataQuery {
	/**
	 * The description's type tells whether rows come from a connection, a URL, JNDI, a runner, a
	 * result set or the formulas alone.
	 */
	DataDescription getDataDescription();

	void setDataDescription(DataDescription description);

	JetRptFormula[] getPass1Formulas();

	void setPass1Formulas(JetRptFormula[] formulas);
}

package jet.dataengine.api.query;

import com.mirevo.api.objectmanager.CatalogKey;

import jet.datasource.InputStreamFactory;
import jet.formula.JetRptFormula;
import jet.universe.JetUUniverse;

/**
 * A raw data query over a query of a catalog's data source, with an added where portion and
 * security policy.
 */
public interface JDataSourceQuery extends JRawDataQuery {
	/**
	 * The catalog is named either by this object or by its key.
	 */
	JetUUniverse getCatalog();

	void setCatalog(JetUUniverse catalog);

	/** The key of the catalog the query reads, null when the catalog is set directly. */
	CatalogKey getCatalogID();

	String getDataSourceName();

	String getQueryName();

	/**
	 * These name the data source and the query inside the catalog.
	 */
	void setDataSourceName(String dataSourceName);

	void setQueryName(String queryName);

	/** The formulas computed before the rows are filtered. */
	JetRptFormula[] getPass1Formulas();

	void setPass1Formulas(JetRptFormula[] formulas);

	/** The record security policy, null for none. */
	String getPolicy();

	void setPolicy(String policy);

	String getWherePortion();

	void setWherePortion(String wherePortion);

	/** The factory the data of an XML source is read from instead of its file, or null. */
	void setInputStreamFactory(InputStreamFactory factory);

	/**
	 * Check hasInputStreamFactory before relying on this.
	 */
	InputStreamFactory getInputStremFactory();

	boolean hasInputStreamFactory();
}

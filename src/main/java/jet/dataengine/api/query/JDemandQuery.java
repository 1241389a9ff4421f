package jet.dataengine.api.query;

import com.mirevo.api.objectmanager.CatalogKey;

import jet.datasource.InputStreamFactory;
import jet.universe.JetUUniverse;

/**
 * A raw data query built on demand from catalog columns and the joins between their tables.
 */
public interface JDemandQuery extends JRawDataQuery {
	JetUUniverse getCatalog();

	void setCatalog(JetUUniverse catalog);

	/** The key of the catalog the query reads, null when the catalog is set directly. */
	CatalogKey getCatalogID();

	String getDataSourceName();

	String getQueryName();

	void setDataSourceName(String dataSourceName);

	void setQueryName(String queryName);

	/**
	 * See DataDescription for which connection fields each type sets.
	 */
	DataDescription getDataDescription();

	void setDataDescription(DataDescription description);

	/** The names of the joins used. */
	String[] getJoinList();

	/**
	 * Join names as the catalog knows them.
	 */
	void setJoinList(String[] joinList);

	boolean hasInputStreamFactory();

	/** The factory the data of an XML source is read from instead of its file, or null. */
	void setInputStreamFactory(InputStreamFactory factory);

	InputStreamFactory getInputStremFactory();
}

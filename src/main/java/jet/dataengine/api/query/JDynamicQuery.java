package jet.dataengine.api.query;

/**
 * A raw data query whose source is described at run time (a connection, SQL or a result set).
 */
public interface JDynamicQuery extends JRawDataQuery {
	DataDescription getDataDescription();

	void setDataDescription(DataDescription description);
}

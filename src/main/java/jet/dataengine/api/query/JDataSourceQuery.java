package jet.dataengine.api.query;

public interface JDataSourceQuery extends JRawDataQuery {
}

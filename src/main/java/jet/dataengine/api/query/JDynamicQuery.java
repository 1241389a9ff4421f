package jet.dataengine.api.query;

public interface JDynamicQuery extends JRawDataQuery {
}

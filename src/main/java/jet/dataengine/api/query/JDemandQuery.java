package jet.dataengine.api.query;

public interface JDemandQuery extends JRawDataQuery {
}

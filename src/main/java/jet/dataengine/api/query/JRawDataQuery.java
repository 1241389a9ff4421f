package jet.dataengine.api.query;

public interface JRawDataQuery extends JQuery {
}

package jet.dataengine.api.query;

public interface JGroupQuery extends JQuery {
}

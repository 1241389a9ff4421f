package jet.dataengine.api.query;

public interface JComponentFilterQuery extends JGroupQuery {
}

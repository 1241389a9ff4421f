package jet.dataengine.api.query;

public interface JCrossTableQuery extends JQuery {
}

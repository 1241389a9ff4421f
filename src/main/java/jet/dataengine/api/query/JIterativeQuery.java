package jet.dataengine.api.query;

public interface JIterativeQuery extends JQuery {
}

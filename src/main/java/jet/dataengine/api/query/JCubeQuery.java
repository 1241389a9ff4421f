package jet.dataengine.api.query;

public interface JCubeQuery extends JQuery {
}

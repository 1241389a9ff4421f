package jet.dataengine.api.query;

public interface JHDSQuery extends JGroupQuery {
}

package jet.universe;

import jet.universe.psql.RptPsqlQuery;

/**
 * A query the catalog builds for a parameter: it gives the values a user picks the parameter's
 * value from (and, for a cascading parameter, those of the whole chain).
 */
public class JetUParamBuildInUQuery extends JetUQuery {

    public JetUParamBuildInUQuery() {
        super();
    }

    public JetUParamBuildInUQuery(String resourceName, RptPsqlQuery psqlQuery) {
        super(resourceName, psqlQuery);
    }

    public String getInstancePrefix() {
        return "ParamBuildInQuery";
    }
}

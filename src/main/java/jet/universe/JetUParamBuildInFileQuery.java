package jet.universe;

import jet.universe.psql.FileQuery;

/**
 * A file query the catalog builds for a parameter from the parameter's SQL file: it gives the
 * values a user picks the parameter's value from.
 */
public class JetUParamBuildInFileQuery extends JetUFileQuery {

    public JetUParamBuildInFileQuery() {
        super();
    }

    public JetUParamBuildInFileQuery(String resourceName, String desc, FileQuery fileQuery) {
        // The superclass constructor takes no description, so it is set afterwards.
        super(resourceName, fileQuery);
        setDesc(desc);
    }

    public String getInstancePrefix() {
        return "ParamBuildInFileQuery";
    }
}

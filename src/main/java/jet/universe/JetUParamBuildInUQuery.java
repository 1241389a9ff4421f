package jet.universe;

import java.util.Vector;

import jet.universe.psql.RptPsqlQuery;
import toolkit.db.PsqlSelColumn;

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
        // the fields of the model's selected columns, in their order: the parameter binds its value
        // and display columns by position
        Vector cols = psqlQuery.getSelColsVector();
        for (int i = 0; i < cols.size(); i++) {
            PsqlSelColumn col = (PsqlSelColumn) cols.get(i);
            // Each field is named by its column's mapping name and gets an empty description.
            add(new JetUFldQueryField(col.getMappingName(), "", col));
        }
    }

    public String getInstancePrefix() {
        return "ParamBuildInQuery";
    }
}

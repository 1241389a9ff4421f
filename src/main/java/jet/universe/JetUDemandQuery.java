package jet.universe;

import java.util.Vector;

import jet.universe.psql.RptPsqlQuery;
import toolkit.db.PsqlJoin;

/**
 * A query built on demand: its tables are joined at run time by the joins a report names, out of
 * the named joins of its SQL model.
 */
public class JetUDemandQuery extends JetUQuery {

    public JetUDemandQuery() {
        super();
    }

    public JetUDemandQuery(String resourceName, RptPsqlQuery psqlQuery) {
        super(resourceName, psqlQuery);
    }

    /**
     * The join of the SQL model with the name, or null.
     */
    public PsqlJoin getJoin(String joinName) {
        if (getPsqlQuery() == null || joinName == null)
            return null;
        Vector joins = getPsqlQuery().getPsqlJoinsVector();
        for (int i = 0; i < joins.size(); i++) {
            PsqlJoin join = (PsqlJoin) joins.elementAt(i);
            if (joinName.equals(join.name))
                return join;
        }
        return null;
    }

    public String getInstancePrefix() {
        return "DemandQuery";
    }
}

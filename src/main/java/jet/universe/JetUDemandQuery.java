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
    /** The tables (PsqlTable) of the SQL model of the query. */
    public Vector getTables() {
        // Unlike getJoin, this needs the query to have an SQL model.
        return getPsqlQuery().getPsqlTablesVector();
    }

    /**
     * The join of the SQL model with the name, or null when there is no model or no name.
     */
    public PsqlJoin getJoin(String joinName) {
        if (getPsqlQuery() == null || joinName == null)
            return null;
        Vector joins = getPsqlQuery().getPsqlJoinsVector();
        for (int i = 0; i < joins.size(); i++) {
            PsqlJoin join = (PsqlJoin) joins.elementAt(i);
            // Names match case-sensitively, and the first of several joins with the same name
            // wins.
            if (joinName.equals(join.name))
                return join;
        }
        return null;
    }

    /**
     * The join path of the query with the name (a JetUJoinPath child), or null.
     */
    public JetUJoinPath getJoinPath(String pathName) {
        Vector v = getChildren();
        for (int i = 0; v != null && i < v.size(); i++) {
            Object o = v.elementAt(i);
            // Children that are not join paths are skipped, and a null name matches nothing.
            if (o instanceof JetUJoinPath && pathName != null
                    && pathName.equals(((JetUJoinPath) o).getPathName()))
                return (JetUJoinPath) o;
        }
        return null;
    }

    public String getInstancePrefix() {
        return "DemandQuery";
    }
}

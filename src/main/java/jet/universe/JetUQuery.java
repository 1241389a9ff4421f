package jet.universe;

import java.util.Vector;

import jet.controls.JetBoolean;
import jet.universe.psql.RptPsqlQuery;

/**
 * A query of the catalog, built over the tables of one connection. Its SQL
 * model is a RptPsqlQuery; its fields are the query fields made from the
 * model's selected columns.
 */
public class JetUQuery extends JetUQueriable {
    public JetBoolean enableSQLStmtCreator;

    private RptPsqlQuery psqlQuery = null;

    public JetUQuery() {
        super();
    }

    public JetUQuery(String resourceName, RptPsqlQuery psqlQuery) {
        super(resourceName, "");
        this.psqlQuery = psqlQuery;
    }

    void initProperties() {
        super.initProperties();
        enableSQLStmtCreator = new JetBoolean(this, "EnableSQLStmtCreator");
    }

    public RptPsqlQuery getPsqlQuery() {
        return psqlQuery;
    }

    public void setPsqlQuery(RptPsqlQuery psqlQuery) {
        this.psqlQuery = psqlQuery;
    }

    /**
     * The query fields that come from table columns or computed columns.
     */
    public Vector getDBFields() {
        Vector all = getFields();
        Vector v = new Vector();
        for (int i = 0; i < all.size(); i++)
            if (all.elementAt(i) instanceof JetUQueryField && !(all.elementAt(i) instanceof JetUFmlQueryField))
                v.addElement(all.elementAt(i));
        return v;
    }

    /**
     * Drops what the SQL model holds from its last run.
     */
    public void clearMem() {
        if (psqlQuery != null)
            psqlQuery.clearMem();
    }
}

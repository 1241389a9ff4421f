package jet.universe;

import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetObject;
import jet.universe.psql.JetRptPsqlQuery;
import jet.universe.psql.RptPsqlQuery;

/**
 * A query of the catalog, built over the tables of one connection. Its SQL
 * model is a RptPsqlQuery; its fields are the query fields made from the
 * model's selected columns.
 */
public class JetUQuery extends JetUQueriable {
    public JetBoolean enableSQLStmtCreator;

    /**
     * Null until set by the constructor or setPsqlQuery, or loaded from the saved form; the
     * initializer runs before the constructor body.
     */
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

    /**
     * The SQL model of the query. A query read from a catalog file has its model in its saved form
     * (a JetRptPsqlQuery child); the model is made from it the first time it is asked for, once the
     * query is in a database of a universe.
     */
    public RptPsqlQuery getPsqlQuery() {
        // A null result is not kept, so the load is tried again on the next call, for example once
        // the query is in a universe.
        if (psqlQuery == null)
            psqlQuery = loadSavedForm();
        return psqlQuery;
    }

    /** The SQL statement of the query, or null when the query has no SQL model. */
    public String getSQLString() {
        RptPsqlQuery query = getPsqlQuery();
        return query == null ? null : query.getSQL();
    }

    /** The columns of the query with their conditions, as the SQL model gives them; null without a model. */
    public UMapTable getMapTable() {
        RptPsqlQuery query = getPsqlQuery();
        return query == null ? null : query.getMapTable();
    }

    /** The where formula of the query: the first JetUWhereFormula among its resources, or null. */
    public JetUFormula getWhereFormula() {
        for (int i = 0; i < children.size(); i++) {
            if (children.elementAt(i) instanceof JetUWhereFormula)
                return (JetUFormula) children.elementAt(i);
        }
        return null;
    }

    private RptPsqlQuery loadSavedForm() {
        JetRptPsqlQuery saved = getSavedForm();
        if (saved == null)
            return null;
        JetUDatabase db = getDatabase();
        JetUUniverse universe = getUniverse();
        // Without a database or universe nothing is made yet; the saved form stays and is read on
        // a later call.
        if (db == null || universe == null)
            return null;
        RptPsqlQuery q = new RptPsqlQuery(getResourceName());
        // The universe and database are set before the saved form is read and resolved, so both
        // run against that database.
        q.setUniverse(universe, db.getResourceName());
        q.getFromJetObject(saved);
        q.resolveAll();
        return q;
    }

    /** The saved form of the SQL model (a JetRptPsqlQuery child), or null. */
    public JetRptPsqlQuery getSavedForm() {
        for (int i = 0; i < children.size(); i++)
            if (children.elementAt(i) instanceof JetRptPsqlQuery)
                return (JetRptPsqlQuery) children.elementAt(i);
        return null;
    }

    /**
     * Writes the SQL model into the saved form before the catalog is saved: the JetRptPsqlQuery
     * child is replaced by the one the model makes. A query whose model was never made keeps the
     * saved form it was read with.
     */
    public void prepareForSave() {
        // Nothing to write; the saved form the query was read with is kept as it is.
        if (psqlQuery == null)
            return;
        JetObject saved = psqlQuery.createJetObject();
        JetRptPsqlQuery old;
        // Every other JetRptPsqlQuery child is removed. When the model hands back the child
        // already present, that child stays. A null result removes all saved forms and adds none.
        while ((old = getSavedForm()) != null && old != saved)
            remove(old);
        if (saved != null && !children.contains(saved))
            add(saved);
    }

    public void setPsqlQuery(RptPsqlQuery psqlQuery) {
        // Setting null makes the next getPsqlQuery load the model again from the saved form.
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

package jet.universe;

import java.util.Vector;

import jet.controls.JetString;
import jet.controls.JetVector;

import toolkit.db.PsqlJoin;

/**
 * A named join path of a query built on demand (a child of its JetUDemandQuery): the names of
 * the joins of the query's SQL model that the path takes, in order. "Path1" is the path used when
 * no join path can be found for what a report refers to.
 */
public class JetUJoinPath extends JetUTreeNode {
    public JetString pathName = new JetString(this, "PathName");
    public JetVector joinNames = new JetVector(this, "JoinNames");

    public JetUJoinPath() {
    }

    public JetUJoinPath(String name, String[] joins) {
        pathName.set(name);
        Vector v = new Vector();
        // A null array gives a path with no joins.
        for (int i = 0; joins != null && i < joins.length; i++)
            v.addElement(joins[i]);
        joinNames.set(v);
    }

    public String getPathName() {
        return pathName.get();
    }

    /** The names of the joins of the path, in order. */
    public String[] getJoinNames() {
        // A path never given join names yields an empty array, not null.
        Vector v = joinNames.get();
        if (v == null)
            return new String[0];
        String[] names = new String[v.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = String.valueOf(v.elementAt(i));
        return names;
    }

    /**
     * The joins of the path, taken by name from the SQL model of the demand query the path belongs
     * to; names the query has no join of are left out. Empty for a path of no demand query.
     */
    public PsqlJoin[] getJoins() {
        Object parent = getParent();
        // A path outside a demand query has no SQL model to take joins from.
        if (!(parent instanceof JetUDemandQuery))
            return new PsqlJoin[0];
        JetUDemandQuery query = (JetUDemandQuery) parent;
        String[] names = getJoinNames();
        Vector v = new Vector();
        for (int i = 0; i < names.length; i++) {
            PsqlJoin join = query.getJoin(names[i]);
            // Names the query has no join for are dropped. The result keeps the path's order but
            // can be shorter than getJoinNames().
            if (join != null)
                v.addElement(join);
        }
        PsqlJoin[] joins = new PsqlJoin[v.size()];
        v.copyInto(joins);
        return joins;
    }

    public String getInstancePrefix() {
        return "JoinPath";
    }
}

package jet.universe.businesslogic.joinpathtools;

import jet.universe.JetUDemandQuery;
import jet.universe.JetUQueriable;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLException;

/** Makes the join path finder of a query built on demand. */
public class JoinPathFinderFactory {
    /** The message key of a query that is not a query built on demand. */
    public static final int NOT_A_DEMAND_QUERY = 1;

    private JoinPathFinderFactory() {
    }

    /**
     * The finder over the joins of the demand query of the data source.
     *
     * @throws BLException when the data source has no such demand query
     */
    public static JoinPathFinder createJoinPathFinder(JetUUniverse catalog, String aliasName, String queryName)
            throws BLException {
        // A null catalog ends in the same BLException as an unknown name, not in a
        // NullPointerException.
        JetUQueriable q = catalog == null ? null : catalog.getQueriableByResourceName(aliasName, queryName);
        // instanceof is false for null too, so a missing query and a query of another kind both
        // throw here.
        if (!(q instanceof JetUDemandQuery))
            throw new BLException(NOT_A_DEMAND_QUERY, new Object[] { aliasName, queryName });
        return new JoinPathFinder((JetUDemandQuery) q);
    }
}

package jet.universe.businesslogic.joinpathtools;

import java.util.Hashtable;
import java.util.Vector;

import jet.universe.JetUDemandQuery;
import jet.universe.JetUFormula;
import jet.universe.JetUQueryField;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUResourceField;
import jet.universe.ReferTool;
import jet.universe.businesslogic.BLException;
import prejoin.Join;
import prejoin.Path;
import prejoin.PathFinder;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlQuery;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;

/**
 * Finds the joins of a query built on demand that connect the tables of what a report refers
 * to: the tables of the query fields named (and of the fields the named formulas refer to) are
 * connected by a smallest set of the query's joins (see prejoin.PathFinder), taken from the joins
 * named in joinList, or from all the query's joins when joinList is empty.
 */
public class JoinPathFinder {
    /** The message key of tables the joins can not connect. */
    public static final int TABLES_NOT_JOINED = 2;

    private final JetUDemandQuery query;

    public JoinPathFinder(JetUDemandQuery query) {
        this.query = query;
    }

    /** The joins needed, as one section; no section when fewer than two tables are referred to. */
    public JoinPathSetAPI findJoinPaths(String[] joinList, String[] refNames) throws BLException {
        // Computed once, when asked; the returned set does not follow later changes to the query.
        final String[] joins = find(joinList, refNames);
        return new JoinPathSetAPI() {
            public int getSectionCount() {
                // At most one section: all the joins needed form a single set.
                return joins.length == 0 ? 0 : 1;
            }

            public JoinPathSectionAPI getSections(int index) {
                // Only index 1 names the section; any other index, or an empty result, throws.
                if (index != 1 || joins.length == 0)
                    throw new IndexOutOfBoundsException("section " + index);
                return new JoinPathSectionAPI() {
                    public String[] getJoins() {
                        // A copy, so callers can not change the joins of the set.
                        return joins.clone();
                    }
                };
            }
        };
    }

    /** The names of the joins needed. */
    public String[] getCandidateJoinPathsQualifyName(String[] joinList, String[] refNames) throws BLException {
        return find(joinList, refNames);
    }

    private String[] find(String[] joinList, String[] refNames) throws BLException {
        PsqlQuery psql = query.getPsqlQuery();
        // A query with no parsed SQL needs no joins.
        if (psql == null)
            return new String[0];
        Vector tables = new Vector();
        Vector seen = new Vector();
        // seen is shared by all names, so each field or formula is visited once, even when
        // formulas refer to each other.
        for (int i = 0; refNames != null && i < refNames.length; i++)
            addTables(refNames[i], psql, tables, seen);
        // One table or none needs no join.
        if (tables.size() < 2)
            return new String[0];

        Vector allowed = new Vector();
        for (int i = 0; joinList != null && i < joinList.length; i++)
            allowed.addElement(joinList[i]);
        Vector joins = new Vector();
        Hashtable names = new Hashtable();
        Vector psqlJoins = psql.getPsqlJoinsVector();
        for (int i = 0; i < psqlJoins.size(); i++) {
            PsqlJoin pj = (PsqlJoin) psqlJoins.elementAt(i);
            // An empty joinList allows every join of the query. A join without a name is skipped,
            // as a Hashtable can not hold it as a value.
            if (pj == null || pj.name == null || (!allowed.isEmpty() && !allowed.contains(pj.name)))
                continue;
            String from = tableName(psql, pj.getTableFrom(), pj.getIndexOfTableFrom());
            String to = tableName(psql, pj.getTableTo(), pj.getIndexOfTableTo());
            // A join whose tables can not be resolved is left out.
            if (from == null || to == null)
                continue;
            Join j = new Join(from, pj.getColumnFrom() == null ? null : pj.getColumnFrom().getName(),
                    pj.getOperator(), to, pj.getColumnTo() == null ? null : pj.getColumnTo().getName(),
                    pj.getOuterJoin(), pj.isSql92());
            joins.addElement(j);
            // Maps each Join back to the name given to callers.
            names.put(j, pj.name);
        }
        String[] tableNames = new String[tables.size()];
        tables.copyInto(tableNames);
        Path[] paths = new PathFinder().getPaths(joins, tableNames);
        // Only the first path is used.
        Join[] found = paths.length == 0 ? new Join[0] : paths[0].getJoins();
        if (found.length == 0)
            throw new BLException(TABLES_NOT_JOINED, tableNames);
        Vector result = new Vector();
        for (int i = 0; i < found.length; i++) {
            Object name = names.get(found[i]);
            // A name is listed once, in the order the path gives.
            if (name != null && !result.contains(name))
                result.addElement(name);
        }
        String[] s = new String[result.size()];
        result.copyInto(s);
        return s;
    }

    /** Adds the mapping names of the tables the named field (or formula) needs. */
    private void addTables(String name, PsqlQuery psql, Vector tables, Vector seen) {
        // Names compare ignoring case; the uppercase form is what is remembered.
        if (name == null || seen.contains(name.toUpperCase()))
            return;
        seen.addElement(name.toUpperCase());
        JetUResourceField field = query.getFieldByResourceName(name);
        if (field instanceof JetUQueryField) {
            PsqlSelColumn col = ((JetUQueryField) field).getPsqlSelColumn();
            String t = col == null ? null : tableName(psql, col.table, col.tableIndex);
            if (t != null && !tables.contains(t))
                tables.addElement(t);
            // A query field gives its own table and is not looked up as a formula.
            return;
        }
        JetUResourceEntity e = query.getDatabase() == null ? null : query.getDatabase().getResourceByName(name);
        if (e instanceof JetUFormula) {
            // A formula adds the tables of every name its expression refers to, recursively.
            Vector refs = ReferTool.referencedNames(((JetUFormula) e).getExpression());
            for (int i = 0; i < refs.size(); i++)
                addTables((String) refs.elementAt(i), psql, tables, seen);
        }
    }

    private static String tableName(PsqlQuery psql, PsqlTable table, int index) {
        // The table object is preferred; its index into the query's tables is the fallback, and an
        // index out of range gives no table.
        if (table == null && index >= 0 && index < psql.vTables.size())
            table = (PsqlTable) psql.vTables.elementAt(index);
        return table == null ? null : table.getMappingName();
    }
}

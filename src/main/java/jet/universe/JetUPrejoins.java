package jet.universe;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetRootable;

/**
 * The prejoins of one database of a catalog, as the prejoins editor shows them: the tables
 * (JetUTableInfo) with their place, the joins offered between them (JetUPrejoin) and the named
 * join paths (JetUPath), all as children; and the place and size of the editor. It is the root
 * of its own file, so it names its children.
 */
public class JetUPrejoins extends JetUTreeNode implements JetRootable {
    public JetNumber x = new JetNumber(this, "X");
    public JetNumber y = new JetNumber(this, "Y");
    public JetNumber width = new JetNumber(this, "Width");
    public JetNumber height = new JetNumber(this, "Height");

    /** The layout of new tables: the first place, the size, the space between and the width. */
    private static final int START = 10, SIZE = 100, MARGIN = 20, CANVAS_WIDTH = 600;

    private Hashtable namingTable = new Hashtable();
    private Hashtable namingCount = new Hashtable();
    private int buildVersion;
    private int refCount = 0;

    public JetUPrejoins() {
    }

    public Hashtable getNamingTable() {
        return namingTable;
    }

    public void setNamingTable(Hashtable table) {
        namingTable = table;
    }

    public Hashtable getNamingCount() {
        return namingCount;
    }

    public void setNamingCount(Hashtable count) {
        namingCount = count;
    }

    public int getVersion() {
        return buildVersion;
    }

    public void setVersion(int version) {
        buildVersion = version;
    }

    public void refer() {
        refCount++;
    }

    /**
     * Never goes below zero, however often free() is called.
     */
    public void free() {
        if (refCount > 0)
            refCount--;
    }

    public int getRefCount() {
        return refCount;
    }

    public void clearMem() {
        // Only the naming table is cleared; the naming counts stay.
        namingTable.clear();
    }

    public String getInstancePrefix() {
        return "Prejoins";
    }

    private Vector childrenOf(Class c) {
        Vector v = new Vector();
        for (int i = 0; i < children.size(); i++)
            if (c.isInstance(children.elementAt(i)))
                v.addElement(children.elementAt(i));
        return v;
    }

    /** The joins offered between the tables, not those of the paths. */
    public Vector getPrejoins() {
        return childrenOf(JetUPrejoin.class);
    }

    public Vector getPaths() {
        return childrenOf(JetUPath.class);
    }

    /** The tables, by table name. */
    public Hashtable getTables() {
        Hashtable tables = new Hashtable();
        Vector v = childrenOf(JetUTableInfo.class);
        for (int i = 0; i < v.size(); i++) {
            JetUTableInfo info = (JetUTableInfo) v.elementAt(i);
            // When two tables share a name, the later child wins.
            tables.put(info.tableName.get(), info);
        }
        return tables;
    }

    /** Puts the paths in place of the present ones. */
    public void setPaths(Vector paths) {
        Vector old = getPaths();
        // A null Vector removes every path.
        for (int i = 0; i < old.size(); i++)
            remove((JetObject) old.elementAt(i));
        for (int i = 0; paths != null && i < paths.size(); i++)
            add((JetObject) paths.elementAt(i));
    }

    /**
     * Adds the table with its columns, in the place after the last table: tables go in rows of
     * the editor's width, as when the prejoins are first made.
     */
    public void addTableView(JetUTableView tableView) {
        JetUTableInfo tableInfo = new JetUTableInfo();
        tableInfo.tableName.set(tableView.tableName.get());
        Vector fields = tableView.getFields();
        for (int i = 0; i < fields.size(); i++) {
            JetUColumnInfo columnInfo = new JetUColumnInfo();
            columnInfo.columnName.set(((JetUField) fields.elementAt(i)).colName.get());
            tableInfo.add(columnInfo);
        }

        // The position follows the last table in child order, with the width and height that table
        // has now, which the editor may have changed.
        int nextX = START, nextY = START;
        Vector tables = childrenOf(JetUTableInfo.class);
        if (tables.size() > 0) {
            JetUTableInfo last = (JetUTableInfo) tables.lastElement();
            nextX = last.x.get() + last.width.get() + MARGIN;
            nextY = last.y.get();
            if (nextX + SIZE > CANVAS_WIDTH) {
                nextX = START;
                nextY += last.height.get() + MARGIN;
            }
        }
        tableInfo.x.set(nextX);
        tableInfo.y.set(nextY);
        tableInfo.width.set(SIZE);
        tableInfo.height.set(SIZE);
        add(tableInfo);
    }

    /** Removes the table and every join, of the prejoins or of a path, that uses it. */
    public void removeTableView(String tableName) {
        // Walks backwards so that removals do not shift children not yet visited.
        for (int i = children.size() - 1; i >= 0; i--) {
            Object child = children.elementAt(i);
            if (child instanceof JetUTableInfo && tableName.equals(((JetUTableInfo) child).tableName.get()))
                remove((JetObject) child);
            else if (child instanceof JetUPrejoin && ((JetUPrejoin) child).uses(tableName))
                remove((JetObject) child);
            else if (child instanceof JetUPath) {
                Vector joins = ((JetUPath) child).getChildren();
                for (int j = joins.size() - 1; j >= 0; j--)
                    if (((JetUPrejoin) joins.elementAt(j)).uses(tableName))
                        ((JetUPath) child).remove((JetObject) joins.elementAt(j));
            }
        }
    }

    /**
     * Applies what the editor gives back: its joins (JetUPrejoin) take the place of the offered
     * joins, and each path named in pathsInfo gets the joins (a Vector of JetUPrejoin) the name
     * maps to, a path being made for a name not yet here. Returns whether a path changed.
     */
    public boolean update(Hashtable pathsInfo, Vector prejoins) {
        // The offered joins are replaced even when pathsInfo is null, and a null prejoins removes
        // them all. The return value reports only path changes.
        Vector old = getPrejoins();
        for (int i = 0; i < old.size(); i++)
            remove((JetObject) old.elementAt(i));
        for (int i = 0; prejoins != null && i < prejoins.size(); i++)
            add((JetObject) prejoins.elementAt(i));

        boolean changed = false;
        if (pathsInfo == null)
            return false;
        // Paths not named in pathsInfo are left as they are.
        Vector paths = getPaths();
        for (Enumeration e = pathsInfo.keys(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            Vector joins = (Vector) pathsInfo.get(name);
            JetUPath path = null;
            for (int i = 0; i < paths.size() && path == null; i++)
                if (name.equals(((JetUPath) paths.elementAt(i)).pathName.get()))
                    path = (JetUPath) paths.elementAt(i);
            if (path == null) {
                path = new JetUPath();
                path.pathName.set(name);
                add(path);
                // A new path counts as a change even when it gets no joins.
                changed = true;
            }
            // The comparison follows the order of the joins, so the same joins in a new order
            // replace the old ones.
            if (!sameJoins(path.getChildren(), joins)) {
                path.removeAll();
                for (int i = 0; joins != null && i < joins.size(); i++)
                    path.add((JetObject) joins.elementAt(i));
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Adds to the offered joins those of the given ones that are not offered yet (the same tables,
     * columns, operator and kind).
     */
    public void mergePrejoin(JetUPrejoin[] prejoins) {
        for (int i = 0; prejoins != null && i < prejoins.length; i++) {
            // Each join is wrapped in a one-element Vector so that sameJoins() can compare it.
            Vector one = new Vector(1);
            one.addElement(prejoins[i]);
            // Read again on each turn, so a join repeated in the array is added only once.
            Vector present = getPrejoins();
            boolean found = false;
            for (int j = 0; j < present.size() && !found; j++) {
                Vector other = new Vector(1);
                other.addElement(present.elementAt(j));
                found = sameJoins(other, one);
            }
            if (!found)
                add(prejoins[i]);
        }
    }

    private static boolean sameJoins(Vector a, Vector b) {
        // A null b counts as empty; a must not be null.
        int sizeB = b == null ? 0 : b.size();
        if (a.size() != sizeB)
            return false;
        for (int i = 0; i < sizeB; i++) {
            String[] x = ((JetUPrejoin) a.elementAt(i)).getJoinInfo(), y = ((JetUPrejoin) b.elementAt(i)).getJoinInfo();
            for (int k = 0; k < x.length; k++)
                if (x[k] == null ? y[k] != null : !x[k].equals(y[k]))
                    return false;
        }
        return true;
    }
}

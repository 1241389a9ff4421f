package jet.universe;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetObject;
import jet.report.JetRptDataContainer;
import jet.reportset.DataSet;
import jet.reportset.JetRptReportSet;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.CategoryInfo;
import jet.universe.businesslogic.FilterInfo;
import jet.universe.businesslogic.JBusinessLogic;
import jet.universe.businesslogic.impl.BLNodeImpl;
import jet.universe.businesslogic.impl.BusinessLogic;
import jet.universe.businesslogic.impl.Category;
import jet.universe.businesslogic.impl.DataElement;
import jet.universe.businesslogic.impl.DetailInfo;
import jet.universe.businesslogic.impl.Dimension;
import jet.universe.businesslogic.impl.Measure;
import jet.util.CrossRefManager;
import jet.util.ReferObject;
import jet.util.ReferRelationConstants;

import toolkit.db.DbTools;
import toolkit.db.PsqlTable;

/**
 * What reference tracking (ReferenceResource) needs to know of the objects of a catalog and of
 * reports: the kind (type number) each object is kept under in the cross-reference store, the
 * objects each object refers to, and how report files are named and found.
 *
 * The type numbers 11 (report) and 12 to 16 (dimension, measure, detail, category) are the ones
 * the store and ReferenceResource use; 0 is the data source, and the other numbers are given here
 * to the remaining kinds of objects.
 */
public class ReferTool {
    /**
     * No object is tracked under -1; isRequired turns it down whatever types holds.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_DATABASE = 0;
    public static final int TYPE_TABLE = 1;
    public static final int TYPE_FIELD = 2;
    public static final int TYPE_QUERY = 3;
    public static final int TYPE_PROCEDURE = 4;
    public static final int TYPE_FILE_QUERY = 5;
    public static final int TYPE_USER_DATA_SOURCE = 6;
    public static final int TYPE_HIER_DATA_SOURCE = 7;
    public static final int TYPE_FORMULA = 8;
    public static final int TYPE_SUMMARY = 9;
    public static final int TYPE_PARAMETER = 10;
    public static final int TYPE_REPORT = 11;
    /**
     * Taken from ReferRelationConstants so the store and this class agree. TYPE_DIMENSION to
     * TYPE_FILTER must stay the run 12 to 17, because convertReferObjectToJetObject tests the
     * range.
     */
    public static final int TYPE_DIMENSION = ReferRelationConstants.DIMENSION;
    public static final int TYPE_MEASURE = ReferRelationConstants.MEASURE;
    public static final int TYPE_DETAIL_INFO = ReferRelationConstants.DETAIL_INFO;
    public static final int TYPE_BUSINESS_LOGIC = 15;
    public static final int TYPE_CATEGORY = ReferRelationConstants.CATEGORY;
    public static final int TYPE_FILTER = 17;

    /** The endings of the names of report files, compared without case. */
    public static final String[] supportReportType = { ".cls", ".cls.xml", ".rpt" };

    /**
     * The tool holds no state, so all callers share one instance.
     */
    private static final ReferTool INSTANCE = new ReferTool();

    private ReferTool() {
    }

    public static ReferTool getInstance() {
        return INSTANCE;
    }

    // report files

    /** The text without its last tail.length() characters; the text itself when it is shorter. */
    public String cutStringTail(String text, String tail) {
        // Cuts by length only; the tail is not compared. For example, ("a.cls", ".cls") gives "a",
        // but ("abcd", "xy") gives "ab".
        if (text == null || tail == null || tail.length() > text.length())
            return text;
        return text.substring(0, text.length() - tail.length());
    }

    /** Whether the name ends with one of the report file endings, without case. */
    public boolean isSupportReportType(String name) {
        if (name == null)
            return false;
        String lower = name.toLowerCase();
        for (int i = 0; i < supportReportType.length; i++)
            if (lower.endsWith(supportReportType[i].toLowerCase()))
                return true;
        return false;
    }

    /**
     * Whether the cross-reference store of the catalog was created before: its database files
     * (path + name + "_ref.script") exist. The path ends with a separator.
     */
    public boolean isEverCreatedDB(String path, String name) {
        if (name == null)
            return false;
        // The path and name are joined as they are, so the path needs its own trailing separator.
        // A null path looks in the working directory.
        return new File((path == null ? "" : path) + name + CrossRefManager.DATABASE_SYMBOL_SUFFIX).isFile();
    }

    /**
     * The names of the report files in the folder of the catalog (not in its subfolders), in the
     * order of their names.
     */
    public Vector searchReportByCatPath(String catalogPath) {
        Vector v = new Vector();
        if (catalogPath == null)
            return v;
        // File.list gives null when the path is not a folder or cannot be read; both give an empty
        // result.
        String[] names = new File(catalogPath).list();
        if (names == null)
            return v;
        // Sorted because File.list gives names in no fixed order.
        java.util.Arrays.sort(names);
        for (int i = 0; i < names.length; i++)
            if (isSupportReportType(names[i]) && new File(catalogPath, names[i]).isFile())
                v.addElement(names[i]);
        return v;
    }

    // types

    /** The type number the object is kept under in the store, or TYPE_UNKNOWN. */
    public int getType(Object obj) {
        // The first test that matches wins, so reordering can change the type of an object that
        // passes more than one test. JetUWhereFormula, for example, is a JetUFormula and gets
        // TYPE_FORMULA.
        if (obj instanceof RefReport)
            return TYPE_REPORT;
        if (obj instanceof JetUDatabase)
            return TYPE_DATABASE;
        if (obj instanceof JetUTableView)
            return TYPE_TABLE;
        if (obj instanceof JetUQuery)
            return TYPE_QUERY;
        if (obj instanceof JetUProcedure)
            return TYPE_PROCEDURE;
        if (obj instanceof JetUFileQuery)
            return TYPE_FILE_QUERY;
        if (obj instanceof JetUUserDataSource)
            return TYPE_USER_DATA_SOURCE;
        if (obj instanceof JetUHierDataSource)
            return TYPE_HIER_DATA_SOURCE;
        if (obj instanceof JetUSummary)
            return TYPE_SUMMARY;
        if (obj instanceof JetUFormula)
            return TYPE_FORMULA;
        if (obj instanceof JetUParameter)
            return TYPE_PARAMETER;
        // Queriable fields and database fields share one type number.
        if (obj instanceof JetUQueriableField || obj instanceof JetUDBField)
            return TYPE_FIELD;
        if (obj instanceof BusinessLogic)
            return TYPE_BUSINESS_LOGIC;
        if (obj instanceof Category)
            return TYPE_CATEGORY;
        if (obj instanceof Dimension)
            return TYPE_DIMENSION;
        if (obj instanceof Measure)
            return TYPE_MEASURE;
        if (obj instanceof DetailInfo)
            return TYPE_DETAIL_INFO;
        if (obj instanceof FilterInfo)
            return TYPE_FILTER;
        return TYPE_UNKNOWN;
    }

    /** Whether objects of the type are tracked: the type is one of types (Integers). */
    public boolean isRequired(int type, Vector types) {
        // contains compares with equals, so types must hold Integer values: a Long 1 does not
        // match TYPE_TABLE.
        return type != TYPE_UNKNOWN && types != null && types.contains(new Integer(type));
    }

    /** Whether the object is tracked: its type is one of types (Integers). */
    public boolean isRequired(JetObject obj, Vector types) {
        return obj != null && isRequired(getType(obj), types);
    }

    // nodes of a business logic

    /** The dimensions of the business logic or category and of its categories, at every depth. */
    public Vector getDimension(Object logic) {
        Vector v = new Vector();
        getDimension(logic, v);
        return v;
    }

    public void getDimension(Object logic, Vector out) {
        collect(logic, out, TYPE_DIMENSION);
    }

    /** The measures of the business logic or category and of its categories, at every depth. */
    public Vector getMeasure(Object logic) {
        Vector v = new Vector();
        getMeasure(logic, v);
        return v;
    }

    public void getMeasure(Object logic, Vector out) {
        collect(logic, out, TYPE_MEASURE);
    }

    /** The details of the business logic or category and of its categories, at every depth. */
    public Vector getDetailInfo(Object logic) {
        Vector v = new Vector();
        getDetailInfo(logic, v);
        return v;
    }

    public void getDetailInfo(Object logic, Vector out) {
        collect(logic, out, TYPE_DETAIL_INFO);
    }

    /** The categories below the business logic or category, at every depth. */
    public Vector getCategory(Object logic) {
        Vector v = new Vector();
        getCategory(logic, v);
        return v;
    }

    public void getCategory(Object logic, Vector out) {
        collect(logic, out, TYPE_CATEGORY);
    }

    private void collect(Object logic, Vector out, int type) {
        // Anything that is not a CategoryInfo, null included, adds nothing.
        if (!(logic instanceof CategoryInfo))
            return;
        CategoryInfo cat = (CategoryInfo) logic;
        BLNode[] nodes;
        if (type == TYPE_DIMENSION)
            nodes = cat.getDimensions();
        else if (type == TYPE_MEASURE)
            nodes = cat.getMeasures();
        else if (type == TYPE_DETAIL_INFO)
            nodes = cat.getDetailInfos();
        else
            nodes = cat.getCategories();
        // Null entries are skipped, and a node reached twice is listed once, where it was first
        // found.
        for (int i = 0; nodes != null && i < nodes.length; i++)
            if (nodes[i] != null && !out.contains(nodes[i]))
                out.addElement(nodes[i]);
        // Depth first: the nodes of a level come before those of its subcategories. Categories
        // must form a tree, because nothing tracks what was already visited.
        CategoryInfo[] subs = cat.getCategories();
        for (int i = 0; subs != null && i < subs.length; i++)
            collect(subs[i], out, type);
    }

    // references

    /**
     * The objects the object refers to:
     * a report (RefReport, or the report set given) the data sources and queries of its data sets;
     * a component of a report (a chart, crosstab, query float, subreport) the data source and
     * query of its data set; a query the table views of its tables; a formula or summary the
     * resources its expression refers to (@name); a parameter the queriable its values are taken
     * from; a data element of a business logic the resource of its mapping name; a filter the
     * resources and data elements it refers to. Other objects refer to nothing.
     */
    public Vector getReferringObj(JetObject obj, JetUUniverse universe, JetRptReportSet plf)
            throws RefResourceException {
        Vector v = new Vector();
        if (obj == null)
            return v;
        if (obj instanceof RefReport) {
            // A given report set comes before the one the RefReport holds. The report is loaded
            // from file only when neither is there and a universe is given.
            JetRptReportSet rs = plf != null ? plf : ((RefReport) obj).getReport();
            if (rs == null && universe != null)
                rs = ((RefReport) obj).loadReport(universe);
            if (rs != null) {
                String[] ids = rs.getDataSetIds();
                for (int i = 0; ids != null && i < ids.length; i++)
                    addDataSet(v, rs.getDataSet(ids[i]), universe);
            }
        } else if (obj instanceof JetRptDataContainer) {
            // A container with no data set, or one whose value is not a DataSet, refers to
            // nothing.
            Object ds = ((JetRptDataContainer) obj).dataSet == null ? null
                    : ((JetRptDataContainer) obj).dataSet.getObject();
            if (ds instanceof DataSet)
                addDataSet(v, (DataSet) ds, universe);
        } else if (obj instanceof JetUQuery) {
            JetUQuery q = (JetUQuery) obj;
            JetUDatabase db = q.getDatabase();
            JetUConnection con = db == null ? null : db.getConnection();
            // A query with no connection or no parsed query refers to nothing.
            if (con != null && q.getPsqlQuery() != null) {
                Vector tables = q.getPsqlQuery().vTables;
                for (int i = 0; i < tables.size(); i++) {
                    PsqlTable t = (PsqlTable) tables.elementAt(i);
                    if (t != null)
                        addOnce(v, con.GetTableOrViewByResourceName(t.getMappingName()));
                }
            }
        } else if (obj instanceof JetUFormula) {
            JetUFormula f = (JetUFormula) obj;
            JetUDatabase db = f.getDatabase();
            if (db != null) {
                Vector names = referencedNames(f.getExpression());
                for (int i = 0; i < names.size(); i++) {
                    JetUResourceEntity e = db.getResourceByName((String) names.elementAt(i));
                    // A formula that names itself is not listed among its own references.
                    if (e != f)
                        addOnce(v, e);
                }
            }
        } else if (obj instanceof JetUParameter) {
            JetUParameter p = (JetUParameter) obj;
            JetUDatabase db = p.getDatabase();
            // A parameter refers to the query bound to its name, if there is one.
            if (db != null)
                addOnce(v, db.getBindQueryWithParamName(p.getResourceName()));
        } else if (obj instanceof DataElement) {
            JetUDatabase db = databaseOf(obj);
            if (db != null)
                addOnce(v, db.getResourceByName(null, ((DataElement) obj).getRefMappingName()));
        } else if (obj instanceof FilterInfo) {
            FilterInfo f = (FilterInfo) obj;
            addAllOnce(v, f.getReferredResourceEntities());
            addAllOnce(v, f.getReferredDataElements());
        }
        return v;
    }

    private static void addDataSet(Vector v, DataSet ds, JetUUniverse universe) {
        // Without a universe, no data set adds anything.
        if (ds == null || universe == null)
            return;
        String dsName = ds.getDataSourceName();
        addOnce(v, universe.getDatabase(dsName));
        String queryName = ds.getQueryName();
        // A data set with an empty query name refers only to its data source.
        if (queryName != null && queryName.length() > 0)
            addOnce(v, universe.getQueriableByResourceName(dsName, queryName));
    }

    private static void addOnce(Vector v, Object o) {
        // contains compares with equals; the first occurrence keeps its place.
        if (o != null && !v.contains(o))
            v.addElement(o);
    }

    private static void addAllOnce(Vector v, Vector items) {
        for (int i = 0; items != null && i < items.size(); i++)
            addOnce(v, items.elementAt(i));
    }

    /** The names of the @ references of the text, without quotes, each once. */
    public static Vector referencedNames(String text) {
        Vector names = new Vector();
        if (text == null)
            return names;
        StringBuffer rest = new StringBuffer(text);
        StringBuffer split = new StringBuffer();
        String name;
        // Each call must take the found name out of rest, or the loop would never end.
        while ((name = DbTools.getFirstParameterNameInString(rest, split)) != null) {
            // Surrounding quotes are dropped, so @"Total Sales" gives Total Sales, and the quoted
            // and plain forms of a name count once. A lone '"' is left as it is.
            if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\""))
                name = name.substring(1, name.length() - 1);
            if (!names.contains(name))
                names.addElement(name);
        }
        return names;
    }

    private static JetUDatabase databaseOf(JetObject obj) {
        if (obj instanceof JetUDBTreeNode)
            return ((JetUDBTreeNode) obj).getDatabase();
        if (obj instanceof BLNodeImpl) {
            JBusinessLogic bl = ((BLNodeImpl) obj).getBusinessLogic();
            // A business logic that is not a BusinessLogic has no query, so the node has no
            // database.
            Object q = bl instanceof BusinessLogic ? ((BusinessLogic) bl).getQuery() : null;
            if (q instanceof JetUDBTreeNode)
                return ((JetUDBTreeNode) q).getDatabase();
        }
        return null;
    }

    // the store's objects

    /**
     * The objects of the catalog (or the reports) the store's objects (ReferObject) name, looked up
     * in the database: a report by its file name in the folder of the catalog, a demand query by
     * "database.query", a node of a business logic by "database.query.qualified name", anything
     * else by its resource name. Names that are no longer found are left out.
     */
    public Vector convertReferObjectToJetObject(Vector referObjects, JetUDatabase db) {
        Vector v = new Vector();
        if (referObjects == null || db == null)
            return v;
        // Without a universe, report names are skipped.
        JetUUniverse universe = db.getUniverse();
        for (int i = 0; i < referObjects.size(); i++) {
            Object o = referObjects.elementAt(i);
            if (!(o instanceof ReferObject))
                continue;
            ReferObject ro = (ReferObject) o;
            String name = ro.getName();
            if (name == null)
                continue;
            Object found = null;
            int type = ro.getType();
            if (type == TYPE_REPORT) {
                // The report is not looked up: a RefReport is made for the name whether or not its
                // file exists.
                if (universe != null)
                    found = new RefReport(universe.getFilePath(), name);
            } else if (type >= TYPE_DIMENSION && type <= TYPE_FILTER) {
                found = findBLNode(db, name);
            } else {
                String local = name;
                String prefix = db.getResourceName() + ".";
                // Query names are stored as "database.query", so "Sales.Orders" in database Sales
                // is looked up as "Orders". Other types are looked up by their full stored name.
                if (type == TYPE_QUERY && name.startsWith(prefix))
                    local = name.substring(prefix.length());
                found = db.getResourceByName(local);
                // A stored name equal to the database's own name finds the database, but only when
                // no resource has that name.
                if (found == null && type == TYPE_DATABASE && name.equals(db.getResourceName()))
                    found = db;
            }
            addOnce(v, found);
        }
        return v;
    }

    private static Object findBLNode(JetUDatabase db, String name) {
        // "Sales.Orders.Cat1.Region" splits into the query "Orders" and the qualified name
        // "Cat1.Region"; the query part ends at the first dot.
        String prefix = db.getResourceName() + ".";
        if (!name.startsWith(prefix))
            return null;
        String rest = name.substring(prefix.length());
        int dot = rest.indexOf('.');
        if (dot < 0)
            return null;
        JetUQueriable q = db.getQueriableByResourceName(rest.substring(0, dot));
        if (q == null)
            return null;
        String qualifyName = rest.substring(dot + 1);
        // The business logic is searched before the business view, and the first match wins.
        JBusinessLogic[] logics = { ReferenceResource.getBusinessLogic(q), ReferenceResource.getBusinessView(q) };
        for (int i = 0; i < logics.length; i++) {
            if (logics[i] == null)
                continue;
            // The logic itself matches its qualified name before any of its nodes is tried.
            if (qualifyName.equals(logics[i].getBLQualifyName()))
                return logics[i];
            BLNode node = logics[i].get(qualifyName);
            if (node != null)
                return node;
        }
        return null;
    }

    // renaming

    /**
     * Rewrites the objects that refer to the object being renamed from oldName to newName: the
     * @ references of formulas, and the mapping names of data elements of business logics. The
     * pairs of replacePair (old name to new name) are rewritten the same way. Reports are not
     * rewritten. Gives the objects that were changed.
     */
    public Vector renameReferredEntities(JetObject refObj, Vector referredObjects, String newName, String oldName,
            JetUDatabase db, Hashtable replacePair) {
        Vector updated = new Vector();
        if (referredObjects == null)
            return updated;
        // Works on a copy so the caller's table is not changed. oldName to newName is put last, so
        // it wins over a pair with the same key.
        Hashtable pairs = new Hashtable();
        if (replacePair != null)
            pairs.putAll(replacePair);
        if (oldName != null && newName != null)
            pairs.put(oldName, newName);
        for (int i = 0; i < referredObjects.size(); i++) {
            Object o = referredObjects.elementAt(i);
            boolean changed = false;
            // Every pair is applied to each object in turn.
            for (Enumeration e = pairs.keys(); e.hasMoreElements();) {
                Object key = e.nextElement();
                String from = String.valueOf(key);
                String to = String.valueOf(pairs.get(key));
                if (o instanceof JetUFormula) {
                    JetUFormula f = (JetUFormula) o;
                    // A non-null result is taken as a change and written back.
                    String expr = UniverseUtil.replaceName(f.getExpression(), from, to);
                    if (expr != null) {
                        f.setExpression(expr);
                        changed = true;
                    }
                } else if (o instanceof DataElement) {
                    DataElement d = (DataElement) o;
                    // Mapping names are compared without case, and the whole name must match.
                    if (from.equalsIgnoreCase(d.getRefMappingName())) {
                        d.refMappingName.set(to);
                        changed = true;
                    }
                }
            }
            // Each changed object is listed once, however many pairs changed it.
            if (changed && !updated.contains(o))
                updated.addElement(o);
        }
        return updated;
    }
}

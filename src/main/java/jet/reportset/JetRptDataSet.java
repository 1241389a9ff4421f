/*
 * Keeps a data set's binding as named properties and resolves everything else through the tree it
 * sits in. The report set at the root supplies the universe, where resources, business view
 * elements and ACLs are looked up by the data source name. Filters, column attributes, record
 * security and DHTML views are children in one vector, found by scanning for their class. Filters
 * are stored as typed filter children and converted to IExpression on every read; setting one
 * replaces the child of that type.
 */
package jet.reportset;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.acl.JetAcl;
import jet.controls.JetContainable;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.controls.JetVector;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.rcdsecurity.JetRecordSecurity;
import jet.report.JetRptColumns;
import jet.report.JetRptObject;
import jet.report.dhtmlView.JetRptDHTMLView;
import jet.report.filter.JetFilterExpression;
import jet.report.filter.JetRptTypedFilterExpression;
import jet.reportLogic.objectLogic.JetFilterExpressionFactory;
import jet.reportLogic.objectLogic.JetFilterExpressionToolKit;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.universe.JetUAcl;
import jet.universe.JetUDatabase;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;

/**
 * Common part of the data sets of a report set. A data set names the catalog, the data
 * source and the query or business view its reports run on, limits the records fetched and
 * holds its filter, its column attributes, its record security and its DHTML views as
 * children.
 */
public abstract class JetRptDataSet extends JetRptObject implements DataSet, JetContainable {

    /** Mapping list source: the fields of the catalog query. */
    public static final int MAPPING_SRC_QUERY = 1;

    /** Mapping list source: the fields of a hierarchical data source. */
    public static final int MAPPING_SRC_HDS = 3;

    /** Filter type of the data set filter, as the data containers use it. */
    public static final int FILTER = 17;

    /** Filter type of the filter applied before the data set filter (the security filter). */
    public static final int PRE_FILTER = 33;

    /**
     * Holds every child object, of any kind. The getters below pick out filters, columns, record
     * security and DHTML views by class, taking the first match where one is expected.
     */
    Vector children = new Vector(2);

    public JetString catalogName;
    public JetString dataSourceName;
    public JetString queryName;
    public JetString blName;
    public JetNumber dataResourceType;
    public JetNumber mappingListSrc;
    public JetNumber mappingListType;
    public JetVector additionMappingNames;
    public JetNumber maxRecords;
    public JetNumber maxPageNumber;
    public JetNumber recordsPerPage;
    public JetString dataDriver;
    public JetString secuName;

    public JetRptDataSet() {
        catalogName = new JetString(this, "CatalogName");
        dataSourceName = new JetString(this, "DataSourceName");
        queryName = new JetString(this, "QueryName");
        blName = new JetString(this, "BLName");
        // Starts at 0, RESOURCE_QUERY, so a new data set runs on a query until the type is set to
        // RESOURCE_BUSINESS_VIEW.
        dataResourceType = new JetNumber(this, "DataResourceType", 0);
        mappingListSrc = new JetNumber(this, "MappingListSrc", MAPPING_SRC_QUERY);
        mappingListType = new JetNumber(this, "MappingListType", 0);
        additionMappingNames = new JetVector(this, "AdditionMappingNames");
        maxRecords = new JetNumber(this, "MaxRecords", -1);
        maxPageNumber = new JetNumber(this, "MaxPageNumber", -1);
        recordsPerPage = new JetNumber(this, "RecordsPerPage", -1);
        dataDriver = new JetString(this, "DataDriver");
        secuName = new JetString(this, "SecurityName");
    }

    public String getInstancePrefix() {
        return "DataSet";
    }

    public String getName() {
        return getInstName();
    }

    public String getCatalogName() {
        return catalogName.get();
    }

    public void setCatalogName(String name) {
        catalogName.set(name);
    }

    public String getDataSourceName() {
        return dataSourceName.get();
    }

    public void setDataSourceName(String name) {
        dataSourceName.set(name);
    }

    public String getQueryName() {
        return queryName.get();
    }

    public void setQueryName(String name) {
        queryName.set(name);
    }

    public String getBlName() {
        return blName.get();
    }

    public void setBlName(String name) {
        blName.set(name);
    }

    public int getDataResourceType() {
        return dataResourceType.get();
    }

    public void setDataResourceType(int type) {
        dataResourceType.set(type);
    }

    public int getMappingListSrc() {
        return mappingListSrc.get();
    }

    public int getMappingListType() {
        return mappingListType.get();
    }

    public void setMappingListType(int type) {
        mappingListType.set(type);
    }

    /** The names mapped beside the query fields; null when there are none. */
    public Vector getAdditionMappingNames() {
        // Both empty and absent give null here. getAdditionalNames below gives an empty Vector for
        // absent but passes an empty stored vector through.
        Vector v = additionMappingNames.get();
        return v == null || v.size() == 0 ? null : v;
    }

    public List getAdditionalNames() {
        Vector v = additionMappingNames.get();
        return v == null ? new Vector() : v;
    }

    public boolean isExtends() {
        return false;
    }

    public boolean isHDS() {
        return false;
    }

    /** The report set holding this data set, or null when it is not in one. */
    public JetRptReportSet getReportSet() {
        // Null whenever the root of the tree is not a JetRptReportSet, such as for a data set not
        // yet added under one; every universe lookup below then gives null too.
        JetObject root = getRoot(this);
        return root instanceof JetRptReportSet ? (JetRptReportSet) root : null;
    }

    public JetUUniverse getCurrentUniverse() {
        JetRptReportSet rs = getReportSet();
        return rs == null ? null : rs.getUniverse();
    }

    public String getUniversePath() {
        JetUUniverse universe = getCurrentUniverse();
        return universe == null ? null : universe.getFilePath();
    }

    /**
     * The lookup is scoped by passing this data set's data source name along with the resource
     * name; null when no universe is reachable.
     */
    public JetUResourceEntity getResourceByName(String name) {
        JetUUniverse universe = getCurrentUniverse();
        if (universe == null)
            return null;
        return universe.getMaterialByName(getDataSourceName(), name);
    }

    /** The business view element of the given name, null for a data set on a query. */
    public BLNode getRefDataElement(String name) {
        // Type 0 is RESOURCE_QUERY: a query has no business view elements, so no universe lookup
        // is made. Any other type passes the data source, query, business view name and type to
        // the data set logic.
        if (getDataResourceType() == 0)
            return null;
        return ObjectLogicFactory.getDataSetLogic().getRefDataElementByBLQualifyName(getCurrentUniverse(), null,
                getDataSourceName(), getQueryName(), getBlName(), getDataResourceType(), name);
    }

    /** The mapping name a business view element refers to; a query field is its own mapping name. */
    public String getRefMappingName(String name) {
        // For a query data set getRefDataElement gives null, so the name comes back unchanged;
        // only a DataElementInfo node yields a different mapping name.
        BLNode node = getRefDataElement(name);
        if (node instanceof DataElementInfo)
            return ((DataElementInfo) node).getRefMappingName();
        return name;
    }

    /** The column attributes (display names) of the data set, null when it has none. */
    public Vector getResourceAttrs() {
        // Only the first JetRptColumns child counts. Its children vector is returned and can be
        // empty, which is why hasDisplayName checks the size as well as null.
        for (int i = 0; i < children.size(); i++) {
            if (children.elementAt(i) instanceof JetRptColumns)
                return ((JetRptColumns) children.elementAt(i)).getChildren();
        }
        return null;
    }

    public boolean hasDisplayName() {
        Vector v = getResourceAttrs();
        return v != null && v.size() > 0;
    }

    /**
     * Four steps can each end in null: no universe, no database for the data source, a null or
     * blank security name, or no ACL of that name in the database.
     */
    public JetAcl getAcl() {
        JetUUniverse universe = getCurrentUniverse();
        if (universe == null)
            return null;
        JetUDatabase database = universe.getDatabase(getDataSourceName());
        String name = secuName.get();
        if (database == null || name == null || name.trim().length() == 0)
            return null;
        JetUAcl uAcl = database.getAclByResourceName(name);
        return uAcl == null ? null : uAcl.getAcl();
    }

    /** Whether the data set has record security: a security name or a non-empty record security. */
    public boolean hasRecSec() {
        // Unlike getAcl this needs no universe, so it can be true while getAcl is null; a name of
        // only spaces counts as none after trim.
        String name = secuName.get();
        if (name != null && name.trim().length() > 0)
            return true;
        for (int i = 0; i < children.size(); i++) {
            Object obj = children.elementAt(i);
            if (obj instanceof JetRecordSecurity && !((JetRecordSecurity) obj).isEmpty())
                return true;
        }
        return false;
    }

    public Vector getDHTMLViews() {
        Vector v = new Vector();
        for (int i = 0; i < children.size(); i++) {
            if (children.elementAt(i) instanceof JetRptDHTMLView)
                v.addElement(children.elementAt(i));
        }
        return v;
    }

    /**
     * Matches by isSearchedType, so FILTER (17) and PRE_FILTER (33) filters live side by side as
     * separate children.
     */
    private JetRptTypedFilterExpression getTypedFilter(int type) {
        for (int i = 0; i < children.size(); i++) {
            Object o = children.elementAt(i);
            if (o instanceof JetRptTypedFilterExpression && ((JetRptTypedFilterExpression) o).isSearchedType(type))
                return (JetRptTypedFilterExpression) o;
        }
        return null;
    }

    private IExpression getFilter(int type, boolean withDataSet) throws ConditionException {
        JetRptTypedFilterExpression jtf = getTypedFilter(type);
        // Null both when no child of the type exists and when the child holds no expression.
        if (jtf == null || jtf.getJetFilterExpression() == null)
            return null;
        // Passes this data set to the converter, so the filter's names are resolved against it, as
        // getIExpression documents.
        if (withDataSet)
            return JetFilterExpressionToolKit.convertToIExpression(this, jtf.getJetFilterExpression());
        return JetFilterExpressionToolKit.convertToIExpression(jtf.getJetFilterExpression());
    }

    /** Replaces the filter of the type; null removes it. Returns the previous filter. */
    private IExpression setFilter(int type, IExpression ie) throws ConditionException {
        // The old filter is read before its child is removed, since getFilter would find nothing
        // afterwards; it is returned unresolved (withDataSet false).
        IExpression old = getFilter(type, false);
        JetRptTypedFilterExpression jtf = getTypedFilter(type);
        if (jtf != null)
            remove(jtf);
        // A null ie leaves the type with no filter. Otherwise a new typed child wrapping the
        // converted expression is added through add, which sets its parent.
        if (ie != null) {
            JetFilterExpression jfe = JetFilterExpressionFactory.createFromIExression(ie);
            jtf = JetFilterExpressionFactory.createTypedFilterExpression(type);
            jtf.add(jfe);
            add(jtf);
        }
        return old;
    }

    /** The filter of the data set, its names resolved against the data set. */
    public IExpression getIExpression() throws ConditionException {
        return getFilter(FILTER, true);
    }

    /**
     * The filter of the data set.
     * @param withDataSet resolve the names of the filter against the data set
     */
    public IExpression getIExpression(boolean withDataSet) throws ConditionException {
        return getFilter(FILTER, withDataSet);
    }

    public IExpression setIExpression(IExpression ie) throws ConditionException {
        return setFilter(FILTER, ie);
    }

    public IExpression getPreIExpression(boolean withDataSet) throws ConditionException {
        return getFilter(PRE_FILTER, withDataSet);
    }

    /**
     * The pre-filter is kept apart from the data set filter under type PRE_FILTER; setting one
     * never touches the other.
     */
    public IExpression setPreIExpression(IExpression ie) throws ConditionException {
        return setFilter(PRE_FILTER, ie);
    }

    public JetObject add(JetObject child) {
        // Adding a child already present does nothing. Any other child is first removed from its
        // old parent, so it never sits in two containers.
        if (!children.contains(child)) {
            JetContainable parent = child.getParent();
            if (parent != null)
                parent.remove(child);
            children.addElement(child);
            child.setParent(this);
        }
        return child;
    }

    public JetObject remove(JetObject child) {
        if (children.contains(child)) {
            // beforeRemoved runs while the child still has this parent; a child not held here is
            // left alone and null is returned.
            child.beforeRemoved();
            child.setParent(null);
            children.removeElement(child);
            return child;
        }
        return null;
    }

    public void broadcast(JetObject root, int type) {
    }

    public Vector getChildren() {
        // Returns the live vector: changing it directly skips the parent bookkeeping of add and
        // remove.
        return children;
    }

    /**
     * Static, so one map is shared by every instance of this class and of subclasses that do not
     * override getIndecialMap.
     */
    private static HashMap indecialMapCache = null;

    public HashMap getIndecialMap() {
        // Built once under the class lock; the second null check stops a thread that waited on the
        // lock from building it again.
        if (indecialMapCache == null) {
            synchronized (JetRptDataSet.class) {
                if (indecialMapCache == null) {
                    HashMap h = new HashMap();
                    HashMap superMap = super.getIndecialMap();
                    h.putAll(superMap);
                    // Indices continue after the superclass entries: with n of them, CatalogName
                    // gets n and SecurityName n + 12, one per property in constructor order and
                    // under the same names.
                    int n = superMap.size();
                    h.put("CatalogName", new Integer(n++));
                    h.put("DataSourceName", new Integer(n++));
                    h.put("QueryName", new Integer(n++));
                    h.put("BLName", new Integer(n++));
                    h.put("DataResourceType", new Integer(n++));
                    h.put("MappingListSrc", new Integer(n++));
                    h.put("MappingListType", new Integer(n++));
                    h.put("AdditionMappingNames", new Integer(n++));
                    h.put("MaxRecords", new Integer(n++));
                    h.put("MaxPageNumber", new Integer(n++));
                    h.put("RecordsPerPage", new Integer(n++));
                    h.put("DataDriver", new Integer(n++));
                    h.put("SecurityName", new Integer(n++));
                    indecialMapCache = h;
                }
            }
        }
        return indecialMapCache;
    }
}

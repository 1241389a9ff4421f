/*
 * Provides the shared base for report objects: display name, style name and table-of-contents
 * anchor properties, view and form bookkeeping strings, and recursive walks over the containment
 * tree. initFields runs in the constructor. afterInit resolves each reference property once the
 * object sits under a report set or a report, then hands on to the parent's afterInit.
 * setNewDataSource and getNeededColumns both handle the object's own properties first and then
 * recurse into children that are report objects. getIndecialMap appends four names after the
 * parent's indices, in a static cache built once for this class.
 */
package jet.report;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetColumnName;
import jet.controls.JetColumnable;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetReference;
import jet.controls.JetString;
import jet.controls.JetVector;
import jet.ireport.IReport;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReportSet;

/**
 * RptObject:
 *   Parent of all report objects, for common property & behavior
 */

public class JetRptObject extends JetObject{


    private  String  viewComponentName;


    private String belongFormInstName;


    //AFN:JetString, name of the style.
    public JetString styleName;


    public String getBelongFormInstName() {
        return belongFormInstName;
    }

    public void setBelongFormInstName(String belongFormInstName) {
        this.belongFormInstName = belongFormInstName;
    }
    /**
     * &Function: get tag name
     */
    public String getPrefix(){
        // Uses the upgrade tag for this object and falls back to the full class name when the tag
        // is null or empty.
        String s = UpgradeName.getInstancePrefixTag(this);
        if (s == null || s.length() == 0) {
            return getClass().getName();
        } else {
            return s;
        }
    }

    public String getRptObjectDisplayName(){
        return getDisplayName();
    }

    public void setRptObjectDisplayName(String name){
        setDisplayName(name);
    }
    public String getViewComponentName() {
        return viewComponentName;
    }
    public void setViewComponentName(String viewComponentName) {
        this.viewComponentName = viewComponentName;
    }

    public int getIndexInChildren(){
        // Stays -1 when there is no parent, the parent has no children vector, or this object is
        // not in it.
        int n = -1;
        JetContainable parentCon = this.getParent();
        if(parentCon != null){
            Vector v = parentCon.getChildren();
            if(v != null){
                n = v.indexOf(this);
            }
        }
        return n;
    }

    //AFN:Constructor
    public JetRptObject(){
        initFields();
    }

    //AFN:Find out whether this report object is viewable
    public boolean isViewableObject() {
        // The base report object reports itself as not viewable.
        return false;
    }

    private Object edMethod;
    public final void setEdMethod(Object edMethod){
        this.edMethod=edMethod;
    }
    public Object getEdMethod(){
        return this.edMethod;
    }

    //AFN:adjust reference when the object has been created
    public void afterInit() {
        // Reference resolution is skipped once isAfterInit is true, but the parent afterInit is
        // still called every time.
        if (!isAfterInit()) {
            JetObject root = getRoot(this);
            // Either condition is enough: a root that is a report set, or a report found for this
            // object through the component logic.
            IReport parent = ObjectLogicFactory.getBasicComponentLogic().getIReportOf(this);
            //Adjust the reference only when the object is in report or a SectionPanel is in a PageReport
            if ((root instanceof JetRptReportSet) || (parent != null)) {
                //Set Reference First
                Hashtable prop = getProperties();
                Enumeration e = prop.keys();
                while(e.hasMoreElements()){
                    JetProperty p = (JetProperty) prop.get(e.nextElement());
                    if (p instanceof JetReference) {
                        JetReference ur = (JetReference)p;
                        // The result is discarded, so the call is made only for what getObject
                        // does to the reference itself.
                        ur.getObject();
                    }
                }
            }
        }
        super.afterInit();
    }

    //AFN:Get datasource property from ReportPanel
    public JetRptDataSource getRptDataSource() {
        // Returns null unless the topmost object is a report panel.
        JetObject root = getRoot(this);

        if (root instanceof JetRptReportPanel) {
            return ((JetRptReportPanel)root).getDataSource();
        } else
            return null;
    }

    //AFN:Change the datasource of the object with a new one
    public void setNewDataSource(JetRptDataSource ds) {
        // Objects without a DataSource property only pass the new source on to their children.
        JetReference dsRef = (JetReference)nameToProperty("DataSource");

        if (dsRef != null) {
            dsRef.setObject(ds);
        }

        // Children that are not report objects are skipped, but the recursion reaches every report
        // object in the subtree.
        if (this instanceof JetContainable) {
            Vector children = ((JetContainable)this).getChildren();
            int len = children.size();
            for(int i = 0; i < len; i ++){
                if (children.elementAt(i) instanceof JetRptObject) {
                    JetRptObject fld = (JetRptObject)children.elementAt(i);
                    fld.setNewDataSource(ds);
                }
            }
        }
    }

    //Function: recusively find out all columns needed by the object or its children
    public final void getNeededColumns(Vector v) {
        // Each property feeds at most one branch: a bound property adds its source name, otherwise
        // a non-empty column name adds its text, otherwise a column vector adds every element.
        Hashtable prop = getProperties();
        Enumeration e = prop.keys();
        while(e.hasMoreElements()){
            JetProperty p = (JetProperty) prop.get(e.nextElement());
            if (p.isChangeByOther()) {
                // The bound value is cast to String and uppercased, so a property bound to
                // orders.id adds ORDERS.ID.
                v.addElement(((String)p.getChangeByObject()).toUpperCase());
            }else if (p instanceof JetColumnable) {
                if ((p instanceof JetColumnName) && (p.toString() != null) && (p.toString().length() != 0)) {
// 修改CalcField为列名时解析错误问题。不去除双引号。
                    v.addElement(p.toString());
                } else if (p instanceof JetVector) {
                    Vector pv  = ((JetVector) p).get();
                   for(int i=0;i<pv.size();i++){
                       // Each vector element is added as its string form in upper case.
                       v.addElement(pv.elementAt(i).toString().toUpperCase());
                   }
                }
            }
        }
        // The same vector gathers names from the whole subtree, and duplicates are not filtered.
        if (this instanceof JetContainable) {
            Vector children = ((JetContainable)this).getChildren();
            int len = children.size();
            for(int i = 0; i < len; i ++){
                if (children.elementAt(i) instanceof JetRptObject) {
                    JetRptObject fld = (JetRptObject)children.elementAt(i);
                    fld.getNeededColumns(v);
                }
            }
        }

    }

    //AFN:Prepare to be destroyed
    public void delete(){
        // Parent cleanup runs first, and then the edit method reference is dropped.
        super.delete();
        //Delete the Property
        edMethod = null;
    }
    //AFN:get all prim-prop
    public Hashtable getPrimProp(){
        // Base objects have no primary properties and return null.
        return null;
    }
    //AFN:Property to save/remove the object name
    public JetString displayName;

    //AFN:sign property TOC anchor value
    public JetString anchorDispValue;

    public JetBoolean anchor;

    /**
     * &Function: get display name
     */
    public String getDisplayName() {
        return displayName.get();
    }

    /**
     * &Function: set display name
     */
    public void setDisplayName(String displayName) {
        this.displayName.set(displayName);
    }

    public JetBoolean getTocAnchorProperty() {
        return anchor;
    }



    public JetProperty nameToProperty(String s) {
        JetProperty jetProperty=super.nameToProperty(s);
        // Any property other than the anchor is returned as found; the anchor goes through
        // getTocAnchorProperty, so an override of that method decides what is returned.
        if(jetProperty!=anchor) return jetProperty;
        return getTocAnchorProperty();
    }





    private static HashMap indecialMapCache = null;
    public HashMap getIndecialMap() {
        if (indecialMapCache == null) {
            synchronized(getClass()) {
                if (indecialMapCache == null) {
                    HashMap h = new HashMap();
                    HashMap superMap = super.getIndecialMap();

                    h.putAll(superMap);
                    // With 10 parent entries, DisplayName gets 10, AnchorDispValue 11, TOCAnchor
                    // 12 and StyleName 13.
                    int n = superMap.size();
                    h.put("DisplayName", new Integer(n++));
                    h.put("AnchorDispValue", new Integer(n++));
                    h.put("TOCAnchor", new Integer(n++));

                    h.put("StyleName", new Integer(n++));
                    indecialMapCache = h;
                }
            }
        }
        return indecialMapCache;
    }

    private void initFields(){
        // Each property is owned by this object under the name used by the indecial map and
        // nameToProperty.
        styleName       = new JetString(this, "StyleName");

        anchor    	= new JetBoolean(this,  "TOCAnchor" );

        anchorDispValue = new JetString(this, "AnchorDispValue");
        displayName = new JetString(this, "DisplayName");

        // StyleName is the only one of these four properties made transient.
        styleName.setTransient(true);
    }
}

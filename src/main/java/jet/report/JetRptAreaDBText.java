/*
 * A database-bound text placed inside a map area that also keeps its own ordered list of child
 * objects. Its defaults come from the JetRptMapDBField in the area's parent map whose column
 * matches: business-logic column names are compared first, otherwise plain column names. With
 * UseDefault set, afterInit locks the properties that such a map field controls. Property groups
 * and the index map are cached in static fields separate from JetRptArea's.
 */
package jet.report;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.datastream.DSTemplatible;
import jet.util.HashVector;

//////////////////////////////////////////////////////
// JetRptAreaDBText
//////////////////////////////////////////////////////
public class JetRptAreaDBText extends JetRptDBField implements JetContainable {
    /**
     * Child order follows insertion and explicit indexes given to add.
     */
    Vector children = new Vector();

    private JetBoolean autoConnector;
    private JetBoolean useDefault;

    public Vector getChildren() {
        return children;
    }

    public JetObject add(JetObject obj) {
        return add(obj, -1);
    }

    /**
     * Detaches obj from any previous parent first, so it is listed by only one container. An index
     * of -1 appends; any other value inserts at that position, which Vector rejects when it is out
     * of range.
     */
    public JetObject add(JetObject obj, int index) {
        if (obj.getParent() != null) {
            obj.getParent().remove(obj);
        }
        if (index == -1) {
            children.addElement(obj);
        } else {
            children.insertElementAt(obj, index);
        }
        obj.setParent(this);

        return obj;
    }

    /**
     * Empty body, so broadcasts reaching this object go nowhere.
     */
    public void broadcast(JetObject obj, int type) {};

    /**
     * Propagates beforeRemoved to every child after this object's own handling.
     */
    public void beforeRemoved() {

        super.beforeRemoved();
        int size = children.size();
        for (int i = 0; i < size; i++) {
            ((JetObject)children.elementAt(i)).beforeRemoved();
        }
    }

    /**
     * Only acts on an actual child, calling beforeRemoved before clearing its parent; obj is
     * returned either way.
     */
    public JetObject remove(JetObject obj) {
        if (children.contains(obj)) {
            obj.beforeRemoved();
            obj.setParent(null);
            children.removeElement(obj);
        }
        return obj;
    }

    public String getInstancePrefix() {
        return  "AreaDBText";
    }

    /**
     * The business-logic column starts empty and refuses changes from business logic, formatting
     * and other sources. This sends getBasedMapDBField to the plain column comparison unless it is
     * set through setBasedDBBLColumn.
     */
    public JetRptAreaDBText() {
        setObjectType(393514);

        autoConnector = new JetBoolean(this, "AutoConnector");
        useDefault = new JetBoolean(this, "UseDefault");
        useDefault.setCanChangeByBL(false);
        useDefault.setCanChangeByFmtt(false);
        useDefault.setCanChangeByOthers(false);

        blColumnName.set("");
        blColumnName.setCanChangeByBL(false);
        blColumnName.setCanChangeByFmtt(false);
        blColumnName.setCanChangeByOthers(false);
    }

    public void setBasedDBColumn(String s){
        columnName.set(s);
    }

    public void setBasedDBBLColumn(String s){
        blColumnName.set(s);
    }

    public String getBasedDBColumn(){
        return columnName.get();
    }

    public String getBasedDBBLColumn(){
        return blColumnName.get();
    }

    /**
     * Needs a parent area, otherwise the second getParent call fails. The first match wins: both
     * business-logic names must be non-blank to compare them ignoring case, and otherwise plain
     * column names are compared. For example, with this BL name empty and column "CUSTOMER", a
     * field with column "customer" matches.
     */
    public DSTemplatible getBasedMapDBField(){
        JetObject obj = (JetObject)getParent();
        obj = (JetObject)obj.getParent();
        if(obj instanceof JetRptMap){
            Vector children = obj.getChildren();
            for(int i=0;i<children.size();i++){
                if(children.elementAt(i) instanceof JetRptMapDBField){
                    JetRptMapDBField field = (JetRptMapDBField)children.elementAt(i);
                    String blBaseName = field.blColumnName.get();
                    String blThisName = blColumnName.get();
                    if(blBaseName.trim().length()>0 && blThisName.trim().length()>0){
                        if(blBaseName.equalsIgnoreCase(blThisName))
                            return field;
                    } else {
                        String baseName = field.columnName.get();
                        String thisName = columnName.get();
                        if(baseName.trim().length()>0 && baseName.equalsIgnoreCase(thisName)){
                            return field;
                        }
                    }
                }
            }
        }
        return null;
    }

    public Hashtable getDefaultProperties() {
        JetRptMapDBField basedField = (JetRptMapDBField)getBasedMapDBField();

        if(basedField == null)
            return null;
        else
            return basedField.getAreaDBTextDefSettings();
    }

    public void afterInit(){
        super.afterInit();
        if(!bAfterInited){
            forbidenEditOnProps();
            bAfterInited = true;
        }
    }

    /**
     * Unlike JetRptArea, only UseDefault is checked, so every instance with it set is locked.
     */
    public void forbidenEditOnProps(){
        if(!useDefault.booleanValue())
            return;
        List left = getUseDefaultCtrlPropNames();
        Iterator i = left.iterator();
        while(i.hasNext()){
            String key = (String)i.next();
            nameToProperty(key).setEditFlag(0);
        }
    }

    // Builds the shared property groups through a temporary instance when needed
    public static List getUseDefaultCtrlPropNames(){
        List left = new Vector();

        if(propGroups == null){
            JetRptAreaDBText  tmpObj = new JetRptAreaDBText();
            tmpObj.setEditable();
            tmpObj.getPropGrpsDescDirectly();
            tmpObj.fullDestory();
        }
        for(int i=0;i<propGroups.size();i++){
            String grp = (String)propGroups.get(i);
            if(!grp.equals("General") ){
                List props = (List)propGroups.get(grp);
                for(int j=0;j<props.size();j++){
                    String prop = (String)props.get(j);
                    if(JetRptMapDBField.unDefPropKeys.contains(prop))
                        continue;
                    left.add(prop);
                }
            }
        }
        Collections.sort(left);
        return left;
    }

    /////////////////////////////////////////////////////////////////////////
    private static HashVector propGroups = null;

    public HashVector getPropGrpsDesc(){
        return getPropGrpsDescDirectly();
    }

    /**
     * The parent's groups must contain Others, TextFormat and Accessibility. Others is replaced by
     * six fixed entries, TransWhileToHtml is removed, and CSS, TOC and Excel are dropped.
     * Accessibility is re-inserted after the edits, and General holds UseDefault.
     */
    public HashVector getPropGrpsDescDirectly(){
        if(!this.bEditable){
            return null;
        }
        if(propGroups != null){
            return propGroups;
        }
        propGroups = duplicatePropGrpsDesc(super.getPropGrpsDescDirectly());
        if(propGroups==null)
            propGroups = new HashVector();

        List ls= (List) propGroups.get("Others");
        ls.clear();
        ls.add("Invisible");
        ls.add("DataMappingFile");
        ls.add("DisplayNull");
        ls.add("ColumnName");
        ls.add("CacheValue");
        ls.add("AutoConnector");

        ls = (List) propGroups.get("TextFormat");
        ls.remove("TransWhileToHtml");

        propGroups.remove("CSS");
        propGroups.remove("TOC");
        propGroups.remove("Excel");
        
        String key = "Accessibility";
        ls = (List) propGroups.get("Accessibility");
        propGroups.remove("Accessibility");
        propGroups.put("Accessibility", ls);
        
        key = "General";
        List general = new Vector(1);
        general.add("UseDefault");
        propGroups.put(key, general);

        return propGroups;
    }

    private static HashMap indexMap = null;
    /**
     * Appends AutoConnector and UseDefault after the parent's indexes. For example, with 50 parent
     * entries they become 50 and 51. The second null check inside the class lock stops a double
     * build.
     */
    public HashMap getIndecialMap(){
    	if(indexMap == null) {
    		synchronized(getClass()){
    			if(indexMap==null){
		    		HashMap map = new HashMap();
		    		HashMap superMap = super.getIndecialMap();
		    		map.putAll(superMap);
		    		int startIndex = superMap.size();
		    		map.put("AutoConnector",startIndex++);
		    		map.put("UseDefault",startIndex++);
			        indexMap = map;			        
    			}
    		}
    	}  
        return indexMap;
    }

}

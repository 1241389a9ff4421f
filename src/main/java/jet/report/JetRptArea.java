/*
 * Models one clickable region of a map: it holds the shape type, coordinate text, boundary style,
 * link, drill-down and sub-report settings as named property objects. parseShapeInUnit hands the
 * type, Coordinates and CoordParts to MapUtil, and parseShape turns that result into pixels. An
 * area whose Type is 0 acts as the default area of its parent JetRptMap. Sibling areas reach it
 * through getBasedArea and getDefaultProperties, and when their UseDefault is set, afterInit locks
 * the properties it controls. Property groups and the name-to-index map are cached in static
 * fields shared by every instance, so the first editable instance builds them for all.
 */
package jet.report;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetBigString;
import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetColumnName;
import jet.controls.JetColumnVector;
import jet.controls.JetEnumeration;
import jet.controls.JetMappingTable;
import jet.controls.JetMultiValue;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.controls.JetVector;
import jet.datastream.DSTemplatible;
import jet.util.DbValueComparer;
import jet.util.HashVector;
import jet.util.JStringToolKit;
import jet.util.LinkPar;
import jet.util.MapUtil;

//////////////////////////////////////////////////////
// JetRptArea
//////////////////////////////////////////////////////
public class JetRptArea extends JetRptDataContainer {
    /**
     * Shape codes stored in the Type property. Value 0 has no constant here but marks the default
     * area (see isDefaultTypeArea).
     */
    public static final int RECTANGLE = 1;
    public static final int CIRCLE = 2;
    public static final int POLYGON = 3;
    public static final int EDIT_CANRECOORD = 0;

    private static final int INIT_FLAG = 1,
            SHAPE_FLAG = 2,
            LINK_FLAG = 3,
            ADD_FLAG = 4;

    //////////////////////////////////////////
    // Properties for RptArea
    public JetString name,
            alt;
    public JetColor fillColor;

    public JetEnumeration type;
    /**
     * Coordinate text for the shape, read together with type and coordParts by
     * MapUtil.parseAreaShapeCoordinate.
     */
    public JetBigString coords;

    public JetRptLineWidth boundaryWidth;
    public JetColor boundaryColor;
    public JetRptBorderStyle boundaryStyle;
	
	private JetString externalAccessKey;
	private JetString hrefLang;	
	private JetNumber extTabIndex;		
	private JetString externalTitle;
	
    protected JetLink link;  // jump to page,  & DrillDown Link
    /**
     * Each entry is a ';'-separated list of target component names. Entry i is paired with the key
     * String.valueOf(i) in linkTargetCompCondition by getSubLinkContainers.
     */
    protected JetVector linkTargetCompInst;
    
    public JetVector detailTargetCompInst;
    
    public JetBoolean transferStyle;

    /**
     * Maps an index string such as "0" to a list of parameter strings, each parsed by LinkPar into
     * one JetRptSubLink.
     */
    private JetMappingTable linkTargetCompCondition;

    private JetString linkDefTargetCompInst;

    public JetEnumeration linkURLTargetFrame;

    // sub report
    public JetBoolean sameEnc;
    public JetString detailJoin;
    public JetString joinOp;
    public JetColumnName masterJoin;
    public JetString detailRpt;
    public JetVector detailCols;
    public JetVector ops,logics;
    public JetVector paraInDetail;
    public JetColumnVector masterCols;
    public JetColumnVector paraValInMaster;

    /**
     * When true on a non-default area, afterInit sets edit flag 0 on every property listed by
     * getUseDefaultCtrlPropNames.
     */
    private JetBoolean useDefault;
    public JetString cusTargetFrame;

    /**
     * Starts as "0" and is passed to MapUtil alongside the coordinate text.
     */
    public JetString coordParts;

    /**
     * Holds parts 0 to 4, all selected at construction, so getCoordinateEditable returns true for
     * each of them until changed.
     */
    private JetMultiValue coordEditable;

    /**
     * All property objects are created before the object type is set to 41.
     */
    public JetRptArea() {
        initFields();
        setObjectType(41);
    }

    /**
     * The bAfterInited guard makes the edit lock run at most once per instance, even if afterInit
     * is called again.
     */
    public void afterInit(){
        super.afterInit();
        if(!bAfterInited){
            forbidenEditOnProps();
            bAfterInited = true;
        }
    }

    /**
     * Uses the Name property when it is non-empty, for example "Zone1", and falls back to "Area"
     * when Name is empty.
     */
    public String getInstancePrefix(){
        if(name.get().length()>0)
            return name.get();
        else
            return "Area";
    }

    public String getPrefix(){
        return JResource.getMessage("Area");
    }

    /**
     * Converts the unit array in place, so the returned array holds pixels. Callers that need unit
     * values must use parseShapeInUnit instead.
     */
    public int[][] parseShape() {
        int[][] coords = parseShapeInUnit();

        for (int i = 0; i < coords.length; i++) {
            for (int j = 0; j < coords[i].length; j++) {
                coords[i][j] = Unit.convertUnitToPixel(coords[i][j]);
            }
        }
        return coords;
    }

    public int[][] parseShapeInUnit() {
        return MapUtil.parseAreaShapeCoordinate(type.intValue(),coords.get(),coordParts.get());
    }

    /**
     * part indexes the items added in initFields, which are 0 to 4.
     */
    public boolean getCoordinateEditable(int part){
        return coordEditable.isSelected(part);
    }

    /**
     * Each property is constructed with this object and a name, and those names are the keys used
     * by getIndecialMap, buildPropGroups and nameToProperty. A renamed property must be renamed in
     * all three places.
     */
    private void initFields() {

        name = new JetString(this, "Name");
        alt = new JetString(this, "Alt");

        fillColor = new JetColor(this, "FillColor", null, true);
        type = new JetEnumeration(this, "Type", 8);
        coords = new JetBigString(this, "Coordinates");

        boundaryWidth = new JetRptLineWidth(this, "BoundaryWidth");
        boundaryColor = new JetColor(this, "BoundaryColor", Color.black);
        boundaryStyle = new JetRptBorderStyle(this, "BoundaryStyle");

        externalAccessKey = new JetString(this,"ExternalAccessKey");
        hrefLang = new JetString(this,"HrefLang");        
        extTabIndex = new JetNumber(this,"ExternalTabIndex");
        externalTitle = new JetString(this,"ExternalTitle");

        // New areas start as rectangles, so an area is not the default area until its Type is set
        // to 0.
        type.set(new Integer(RECTANGLE));
        boundaryStyle.set(new Integer(1));
        boundaryWidth.setCanChangeByOthers(true);
        boundaryStyle.setCanChangeByOthers(true);
        // Edit flag 0 is the same value forbidenEditOnProps uses to lock properties. Coordinates,
        // Type, CoordParts and CoordEditable all receive it here.
        coords.setEditFlag(0);
        // link
        link = new JetLink(this,"Link");

        // subrpt
        detailRpt = new JetString(this,"DetailReport");
        detailJoin = new JetString(this,"DetailJoin");
        joinOp = new JetString(this,"JoinOP");
        masterJoin = new JetColumnName(this,"MasterJoin");
        detailCols = new JetVector(this,"DetailCols");
        ops = new JetVector(this,"Operators");
        masterCols = new JetColumnVector(this,"MasterCols");
        logics = new JetVector(this,"Logics");
        paraValInMaster = new JetColumnVector(this,"ParaValueInMaster");
        sameEnc = new JetBoolean(this,"SameEncode",true);

        // other
        paraInDetail = new JetVector(this,"ParaInDetail");
        linkTargetCompInst = new JetVector(this,"LinkTargetComponent");
        
        detailTargetCompInst = new JetVector(this,"DetailTargetComponent");
        
        linkURLTargetFrame = new JetEnumeration(this,"LinkURLTargetFrame",65);
        transferStyle = new JetBoolean(this, "TransferStyle");
        detailRpt.setEditorType(JetString.DETAIL_REPORT_EDITOR);
        linkURLTargetFrame.set(new Integer(4));

        linkTargetCompCondition = new JetMappingTable(this, "LinkTargetCompCondition");

        linkDefTargetCompInst = new JetString(this,"LinkDefTargetCompInst");

        type.setEditFlag(0);

        useDefault = new JetBoolean(this, "UseDefault");
        // UseDefault, CoordParts and CoordEditable refuse changes from business logic, formatting
        // and other sources alike.
        useDefault.setCanChangeByBL(false);
        useDefault.setCanChangeByFmtt(false);
        useDefault.setCanChangeByOthers(false);

        cusTargetFrame = new JetString(this,"CusTargetFrame");

        coordParts = new JetString(this,"CoordParts","0");
        coordParts.setCanChangeByBL(false);
        coordParts.setCanChangeByFmtt(false);
        coordParts.setCanChangeByOthers(false);
        coordParts.setEditFlag(0);

        coordEditable = new JetMultiValue(this, "CoordEditable");
        coordEditable.addItem(0, true);
        coordEditable.addItem(1, true);
        coordEditable.addItem(2, true);
        coordEditable.addItem(3, true);
        coordEditable.addItem(4, true);
        coordEditable.setCanChangeByBL(false);
        coordEditable.setCanChangeByFmtt(false);
        coordEditable.setCanChangeByOthers(false);
        coordEditable.setEditFlag(0);
    }

    /**
     * Returns null when the area is not editable. For the default area (Type 0), it drops Name
     * from the Area group and removes the General and Shape groups. It works on the result of
     * duplicatePropGrpsDesc rather than on the cached propGroups directly.
     */
    public HashVector getPropGrpsDesc(){
        if(this.bEditable){
            if(type.intValue() == 0 ){
                HashVector hvModified = duplicatePropGrpsDesc(buildPropGroups());
                List lstProps = (List)hvModified.get("Area");
                lstProps.remove("Name");
                hvModified.remove("General");
                hvModified.remove("Shape");
                return hvModified;
            } else {
                return buildPropGroups();
            }
        }
        return null;
    }

    // Properties that are never controlled by the default area
    private static HashSet excludedPropNames = new HashSet();
    static{
        excludedPropNames.add("Name");
        excludedPropNames.add("Coordinates");
        excludedPropNames.add("UseDefault");
        excludedPropNames.add("Type");
    }

    private static HashMap indexMap = null;

    /**
     * Static cache shared by all areas, filled once by buildPropGroups and read by
     * getUseDefaultCtrlPropNames.
     */
    private static HashVector propGroups = null;

    /**
     * Starts from the parent's groups and removes six inherited groups. It adds Area, Shape and
     * Boundary, extends Accessibility and appends General. Later calls return the cached object
     * unchanged.
     */
    private HashVector buildPropGroups(){
        if(! this.bEditable){
            return null;
        }
        if(propGroups != null){
            return propGroups;
        }
        propGroups = duplicatePropGrpsDesc(super.getPropGrpsDesc());
        if(propGroups==null)
            propGroups = new HashVector();
        // Replace inherited groups with rpt area specific groups
        propGroups.remove("CSS");
        propGroups.remove("Others");
        propGroups.remove("Geometry");
        propGroups.remove("Color");
        propGroups.remove("Excel");
        propGroups.remove("Border");
        String key = "Area";
        List area = new Vector(4);
        area.add("Name");
        area.add("Alt");
        area.add("DetailReport");
        area.add("Link");
        area.add("FillColor");
        propGroups.put(key ,area);
        key = "Shape";
        List shape = new Vector(2);
        shape.add("Type");
        shape.add("Coordinates");
        propGroups.put(key, shape);
        key = "Boundary";
        List boundary = new Vector(3);
        boundary.add("BoundaryWidth");
        boundary.add("BoundaryColor");
        boundary.add("BoundaryStyle");
        propGroups.put(key,boundary);
        //////////////////////////////////////////
        key = "Accessibility";
        // The parent's groups must contain Accessibility, otherwise ls is null here. The remove
        // and put that follow re-insert it after the groups just added.
        List ls = (List) propGroups.get("Accessibility");
        ls.add("ExternalAccessKey");
        ls.add("HrefLang");
        ls.add("ExternalTabIndex");
        ls.add("ExternalTitle");
        propGroups.remove("Accessibility");
        propGroups.put("Accessibility", ls);
        
        key = "General";
        List general = new Vector(1);
        general.add("UseDefault");
        propGroups.put(key, general);
        return propGroups;
    }

    /**
     * Copies the parent's map and numbers this class's 33 property names consecutively from the
     * parent map's size. For example, if the parent has 40 entries, Name gets 40, Alt 41 and
     * LinkDefTargetCompInst 72. Inserting a name in the middle shifts every later index. The
     * second null check inside the class lock stops two threads from both building the map, and
     * the map is stored only once filled.
     */
    public HashMap getIndecialMap(){
    	if(indexMap == null) {
    		synchronized(getClass()){
    			if(indexMap==null){
		    		HashMap map = new HashMap();
		    		HashMap superMap = super.getIndecialMap();
		    		map.putAll(superMap);
		    		int startIndex = superMap.size();
    		 
			        map.put("Name",new Integer(startIndex++));
			        map.put("Alt",new Integer(startIndex++));
			        map.put("Link",new Integer(startIndex++));

			        map.put("FillColor",new Integer(startIndex++));
			        map.put("Type",new Integer(startIndex++));
			        map.put("Coordinates",new Integer(startIndex++));
			        map.put("BoundaryWidth",new Integer(startIndex++));
			        map.put("BoundaryColor",new Integer(startIndex++));
			        map.put("BoundaryStyle",new Integer(startIndex++));
			        
			        map.put("ExternalAccessKey",new Integer(startIndex++));
			        map.put("HrefLang",new Integer(startIndex++));
			        map.put("ExternalTabIndex",new Integer(startIndex++));
			        map.put("ExternalTitle",new Integer(startIndex++));


			        map.put("DetailReport",new Integer(startIndex++));
			        map.put("DetailJoin",new Integer(startIndex++));
			        map.put("JoinOP",new Integer(startIndex++));
			        map.put("MasterJoin",new Integer(startIndex++));
			        map.put("DetailCols",new Integer(startIndex++));
			        map.put("Operators",new Integer(startIndex++));
			        map.put("MasterCols",new Integer(startIndex++));
			        map.put("Logics",new Integer(startIndex++));
			        map.put("ParaValueInMaster",new Integer(startIndex++));
			        map.put("SameEncode",new Integer(startIndex++));
			        map.put("ParaInDetail",new Integer(startIndex++));

			        map.put("LinkTargetComponent",new Integer(startIndex++));
			        map.put("DetailTargetComponent",new Integer(startIndex++));
			        map.put("LinkURLTargetFrame",new Integer(startIndex++));
			        map.put("TransferStyle",new Integer(startIndex++));
			        map.put("CusTargetFrame",new Integer(startIndex++));

			        map.put("CoordParts",new Integer(startIndex++));
			        map.put("CoordEditable",new Integer(startIndex++));

			        map.put("LinkTargetCompCondition",new Integer(startIndex++));
			        map.put("LinkDefTargetCompInst", new Integer(startIndex++));
			        
			        indexMap = map;			        
    			}
    		}
    	}    	
        return indexMap;
    }

    /////////////////////////////////////////////////////////////////
    // Accessory methods
    /////////////////////////////////////////////////////////////////

    public boolean isLinkable() {
        return !link.isEmpty();
    }

    public JetLink getLinkProperty() {
        return link;
    }

    public boolean isDefaultTypeArea(){
        return type.intValue() == 0;
    }

    /**
     * Scans the parent map's children and returns the first area with Type 0, which may be this
     * area itself. Returns null when the parent is not a JetRptMap or when no default area exists.
     */
    public DSTemplatible getBasedArea(){
        JetObject obj = (JetObject)getParent();
        if(obj instanceof JetRptMap){
            Vector children = obj.getChildren();
            for(int i=0;i<children.size();i++){
                if(children.elementAt(i) instanceof JetRptArea){
                    JetRptArea area = (JetRptArea)children.elementAt(i);
                    if(area.type.intValue() == 0){
                        return area;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A default area reads its own settings; any other area reads those of its map's default area.
     * Returns null when there is none.
     */
    public Hashtable getDefaultProperties() {
        JetRptArea basedArea = null;
        if(isDefaultTypeArea()){
            basedArea = this;
        } else{
            basedArea = (JetRptArea)getBasedArea();
        }
        if(basedArea == null)
            return null;
        else
            return basedArea.getAreaDefSettings();
    }

    /**
     * Only valid on the default area; on any other area it throws IllegalAccessError. It maps each
     * controlled property name to this area's property object for that name.
     */
    public Hashtable getAreaDefSettings(){
        if(isDefaultTypeArea()){
            Hashtable defSet = new Hashtable(getProperties().size());
            List left = getUseDefaultCtrlPropNames();
            Iterator i = left.iterator();
            while(i.hasNext()){
                String key = (String)i.next();
                defSet.put(key,nameToProperty(key));
            }
            return defSet;
        } else
            throw new IllegalAccessError();
    }

    /**
     * Does nothing on the default area or when UseDefault is false. Every name in the list must
     * resolve through nameToProperty.
     */
    public void forbidenEditOnProps(){
        if(isDefaultTypeArea() || !useDefault.booleanValue())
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
            JetRptArea  tmpArea = new JetRptArea();
            tmpArea.setEditable();
            tmpArea.buildPropGroups();
            tmpArea.fullDestory();
        }
        for(int i=0;i<propGroups.size();i++){
            // get with an int position yields a group name; get with that name yields the group's
            // property list.
            String grp = (String)propGroups.get(i);
            if(!grp.equals("Shape") && !grp.equals("General") ){
                List props = (List)propGroups.get(grp);
                for(int j=0;j<props.size();j++){
                    String prop = (String)props.get(j);
                    if(excludedPropNames.contains(prop))
                        continue;
                    left.add(prop);
                }
            }
        }
        Collections.sort(left);
        return left;
    }

    /**
     * Returns the first JetRptAreaText child, or null if there is none.
     */
    public JetRptAreaText getAreaText(){
        Vector vec = getChildren();
        for(int i=0;i<vec.size();i++){
            if(vec.elementAt(i) instanceof JetRptAreaText){
                JetRptAreaText areaText =
                        (JetRptAreaText)vec.elementAt(i);
                return areaText;
            }
        }
        return null;
    }

    /**
     * Keeps child order and returns an empty array when no child is a JetRptAreaDBText.
     */
    public JetRptAreaDBText[] getAllAreaDBTexts(){
        Vector dbTexts = new Vector();
        Vector vec = getChildren();
        for(int i=0;i<vec.size();i++){
            if(vec.elementAt(i) instanceof JetRptAreaDBText){
                JetRptAreaDBText dbText =
                        (JetRptAreaDBText)vec.elementAt(i);
                dbTexts.add(dbText);
            }
        }
        return (JetRptAreaDBText[])dbTexts.toArray(new JetRptAreaDBText[0]);
    }

    public List getParameterLinks() {
        return link.getLink().links;
    }

    /**
     * Builds a new editable container for each target list entry on every call. For example,
     * entries "A;B" and "C" give two containers: the first targets A and B and takes its sub links
     * from mapping key "0".
     */
    public List getSubLinkContainers() {
        List targetCompNameList = (List)linkTargetCompInst.get();
        Map map = linkTargetCompCondition.getMappingHash();
        List containers = new Vector();
        for(int i = 0; i < targetCompNameList.size(); i++){
            //获取子链接容器
            JetRptSubLinkContainer subLinkContainer = new JetRptSubLinkContainer();
            subLinkContainer.setEditable();
            //设 置目标引用组件名称列表
            addTargetCompNames(subLinkContainer, (String)targetCompNameList.get(i));
            //设 置子链接列表
            List subLinks = (List) map.get(String.valueOf(i));
            addSubLinks(subLinkContainer,subLinks);
            containers.add(subLinkContainer);
        }
        return containers;
    }

    /**
     * Names are added in the order they appear in the ';'-separated text.
     */
    private void addTargetCompNames(JetRptSubLinkContainer subLinkContainer,
                                    String targetCompNames)
    {
        String[] targetCompNameArray = JStringToolKit.splitString(
            targetCompNames,
            String.valueOf(";"));
        for(int j = 0; j < targetCompNameArray.length; j++)
            //设 置目标引用组件名称
            subLinkContainer.addTargetComponetInstName(targetCompNameArray[j]);
    }

    /**
     * A null list adds nothing, and blank strings are skipped. The LinkPar operator value is an
     * index into DbValueComparer.strOper, which supplies the operator text.
     */
    private void addSubLinks(JetRptSubLinkContainer subLinkContainer, List subLinks){
        if(subLinks == null)
            return;
        Iterator it = subLinks.listIterator();
        while(it.hasNext()){
            String parStr = (String)it.next();
            if(parStr == null || parStr.trim().length() == 0)
                continue;
            //获取子链接
            LinkPar clPar = new LinkPar(parStr);
            JetRptSubLink subLink = new JetRptSubLink();
            subLink.blMainColumn.set(clPar.blLeft);
            subLink.blSubColumn.set(clPar.blRight);
            subLink.mainColumn.set(clPar.left);
            subLink.subColumn.set(clPar.right);
            subLink.operator.set(DbValueComparer.strOper[clPar.oper]);
            subLinkContainer.add(subLink);
        }
    }
    //========
    public String getDefaultTargetCompInst(){
        return this.linkDefTargetCompInst.get();
    }

    // for clear param links
    public void clearLinkToReportRelative(){
        if(link.getLinkType() == 0)
            link.set("");
        linkTargetCompCondition.clearMapping();
        linkTargetCompInst.clear();
        linkDefTargetCompInst.set("");
    }
}

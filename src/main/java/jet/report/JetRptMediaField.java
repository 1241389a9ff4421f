/*
 * Defines a report field that shows media rather than text, built on the database field type. The
 * constructor sets the object type, creates the media type enumeration and two Excel position
 * numbers, and registers the media field style. It then creates the alternative text and replaces
 * the inherited size defaults. getIndecialMap extends the parent's name-to-index map with four
 * entries placed after the parent's indices. getPropGrpsDescDirectly builds a copy of the parent's
 * property groups adjusted for media. Both results are held in static fields, so all instances
 * share them once built.
 */
package jet.report;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.util.HashVector;
import jet.util.MediaType;

/**
 * MediaField
 */

public class JetRptMediaField extends JetRptDBField implements MediaType {

    //ACR:Alternative string of the media
    public JetString alt;
    //ACR:Type of the media
    public JetEnumeration type;

    //ACR:Internal number of column in EXCEL
    public JetNumber columnNumber;
    //ACR:Internal number of row in EXCEL
    public JetNumber rowNumber;


    //AFN:Constructor
    public JetRptMediaField() {

        //Set Object Type
        setObjectType(129);

        //Init Style
        initStyle();

		// Runs after initStyle and relies on displayNull, width, height and autoFit already
		// existing from the parent constructors.
		initAltAndSizes();


    }

    public String getInstancePrefix() {
        return "MediaField";
    }

    //AFN:Get the GUI display name
    public String getPrefix() {
        return JResource.getMessage("MediaField");
    }

    //AFN: Get the index map of the text label
    private static HashMap indecialMapCache = null;
    public HashMap getIndecialMap() {
        // Lazy build with a second check under the class lock: the first caller copies the parent
        // map and appends the new keys, and later calls return the cached map.
        if (indecialMapCache == null) {
            synchronized(getClass()) {
                if (indecialMapCache == null) {
                    HashMap h = new HashMap();
                    HashMap superMap = super.getIndecialMap();

                    h.putAll(superMap);
                    // New indices continue from the parent map's size: with 20 parent entries,
                    // ColumnNumber gets 20, RowNumber 21, Alt 22 and MediaType 23.
                    int n = superMap.size();
                    h.put("ColumnNumber", new Integer(n++));
                    h.put("RowNumber",    new Integer(n++));
                    h.put("Alt",          new Integer(n++));
                    h.put("MediaType",	  new Integer(n++));
                    indecialMapCache = h;
                }
            }
        }
        return indecialMapCache;
    }
    //AFN:Init Style
    private void initStyle() {

        type = new JetEnumeration(this, "MediaType", 68);
        columnNumber = new JetNumber(this, "ColumnNumber", 0);
        rowNumber = new JetNumber(this, "RowNumber", 0);

        // The media type starts at value 2.
        type.set(new Integer(2));
        //for style cache
        style.setDefault(MEDIAFIELD_STL);
        // Creates the style list when absent, and otherwise inserts the media style at the front
        // only if it is missing, so repeated construction never adds it twice.
        if(style.getList()==null){
            Vector v = new Vector();
            v.add(MEDIAFIELD_STL);
            style.setList(v);
        }else if(!style.getList().contains(MEDIAFIELD_STL)){
            style.getList().insertElementAt(MEDIAFIELD_STL,0);
        }

        // The Excel positions cannot be bound to another object's value, so getNeededColumns never
        // reads them as bound column names.
        columnNumber.setCanChangeByOthers(false);
        rowNumber.setCanChangeByOthers(false);

    }

    private void initAltAndSizes(){

        alt = new JetString(this, "Alt");

        // This matches getPropGrpsDescDirectly, which drops DisplayNull from the Others group.
        displayNull.setTransient(true);

        // The default size of 60 by 30 goes through convertSize before being stored as unit
        // values.
        width.setUnitValue(convertSize(60));
        height.setUnitValue(convertSize(30));

		// autoFit is made non-transient, and AutoFit is also listed in the Others group.
		autoFit.setTransient(false);

    }

    //AFN:Create the property groups
    private static HashVector mediaFieldPropGrpsDesc=null;
    public HashVector getPropGrpsDescDirectly() {
        // Non-editable instances get null and never touch the cache.
        if (!bEditable) return null;
        // The first editable caller builds the groups, and every later call returns that same
        // static object.
        if(mediaFieldPropGrpsDesc != null) return mediaFieldPropGrpsDesc;
        mediaFieldPropGrpsDesc = duplicatePropGrpsDesc(super.getPropGrpsDescDirectly());
        if(mediaFieldPropGrpsDesc == null) mediaFieldPropGrpsDesc = new HashVector();


        //Add Property "MediaType" to "Others"
        List lst = (List)mediaFieldPropGrpsDesc.get("Others");
        lst.add("MediaType");
        lst.add("AutoFit");
        lst.add("Alt");

        lst.remove("DisplayNull");

        List excLst = (List)mediaFieldPropGrpsDesc.get("Excel");
        excLst.add("ColumnNumber");
        excLst.add("RowNumber");

        mediaFieldPropGrpsDesc.remove("Color");
        mediaFieldPropGrpsDesc.remove("TextFormat");
        mediaFieldPropGrpsDesc.remove("TOC");

		// Removing and then re-putting Accessibility re-inserts it as the newest entry, after the
		// groups changed above.
		String accessibilityGroup="Accessibility";
		List accessibilityList = (List)mediaFieldPropGrpsDesc.get(accessibilityGroup);
		mediaFieldPropGrpsDesc.remove(accessibilityGroup);
		mediaFieldPropGrpsDesc.put(accessibilityGroup,accessibilityList);


        return mediaFieldPropGrpsDesc;
    }
    /**
     * Goes straight to getPropGrpsDescDirectly, so the parent's getPropGrpsDesc is not consulted
     * for this field.
     */
    public HashVector getPropGrpsDesc() {
    	return getPropGrpsDescDirectly();
    }
}

/*
 * Turns the box geometry object into an oval shape. The constructor sets the object type, makes
 * the oval style the default and the first entry of the style list, and then turns off property
 * binding on the geometry. getPropGrpsDesc builds a cached copy of the parent groups in which the
 * box group is replaced by an oval group of three border properties.
 */
package jet.report;

import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.util.HashVector;

/**
 * OvalShape
 *
 */
public class JetRptOvalShape extends JetRptGTBox {



    //AFN:Constructor
    public JetRptOvalShape() {
        setObjectType(19);
        style.setDefault(OVALSHAPE_STL);
        // The style is inserted at the front only when missing, so the list never holds it twice.
        if(style.getList()==null){
            Vector v = new Vector();
            v.add(OVALSHAPE_STL);
            style.setList(v);
        }else if(!style.getList().contains(OVALSHAPE_STL)){
            style.getList().insertElementAt(OVALSHAPE_STL,0);
    	}
        //close property changed by
        closeAllPropertyChangeByOfGeometryObject();
    }
    //AFN:Get the instance name
    public String getInstancePrefix() {
        return "OvalShape";
    }

    //AFN:Get the GUI Display Name
    public String getPrefix() {
        return JResource.getMessage("OvalShape");
    }

    //AFN:Get PropGroupsDesc
    private static HashVector propGrpsDescCache = null;
    public HashVector getPropGrpsDesc() {
        if (!bEditable) return null;
        // The static cache is built by the first editable caller and then shared by every
        // instance.
        if (propGrpsDescCache != null) return propGrpsDescCache;
        propGrpsDescCache = duplicatePropGrpsDesc(super.getPropGrpsDesc());
        if(propGrpsDescCache == null) propGrpsDescCache = new HashVector();
        //Delete the Box Property
        propGrpsDescCache.remove("BoxProperty");
        //Add the OvalProperty
        List planeProp = new Vector(3);
        // The oval group holds only border color, style and width.
        planeProp.add("BorderColor");
        planeProp.add("BorderStyle");
        planeProp.add("BorderWidth");
        propGrpsDescCache.put("OvalProperty", planeProp);

		// Removing and then re-putting Accessibility re-inserts it as the newest entry, after the
		// new OvalProperty group.
		String accessibilityGroup="Accessibility";
		List accessibilityList = (List)propGrpsDescCache.get(accessibilityGroup);
		propGrpsDescCache.remove(accessibilityGroup);
		propGrpsDescCache.put(accessibilityGroup,accessibilityList);

        return propGrpsDescCache;
    }
}

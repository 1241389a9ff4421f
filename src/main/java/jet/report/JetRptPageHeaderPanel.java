/*
 * Defines the page header band as a header panel with its own object type and style. The
 * no-argument constructor also sets width's edit flag to 0 unless the runtime class is exactly the
 * section page header. The typed constructor leaves width alone. getPropGrpsDesc caches one copy
 * of the parent's groups with page-flow options removed from Others.
 */
package jet.report;

import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.util.HashVector;

/**
 * RptPageHeaderPanel.java
 */


public class JetRptPageHeaderPanel extends JetRptHeaderPanel {


    //AFN:Constructor
    public JetRptPageHeaderPanel() {
        setObjectType(514);
        //width is not editable except for section page headers
        if(getClass()!=JetRptSectionPageHeader.class){
            width.setEditFlag(0);
        }

        style.setDefault(PAGEHEADERPANEL_STL);
        if(style.getList()==null){
        	Vector v = new Vector();
        	v.add(PAGEHEADERPANEL_STL);
        	style.setList(v);
        }else if(!style.getList().contains(PAGEHEADERPANEL_STL)){
        	style.getList().insertElementAt(PAGEHEADERPANEL_STL,0);
        }
    }

    /**
     * Unlike the no-argument constructor, this one leaves the width edit flag unchanged.
     */
    public JetRptPageHeaderPanel(int fieldType) {
        setObjectType(fieldType);
        style.setDefault(PAGEHEADERPANEL_STL);
        if(style.getList()==null){
	        	Vector v = new Vector();
	        	v.add(PAGEHEADERPANEL_STL);
	        	style.setList(v);
	    }else if(!style.getList().contains(PAGEHEADERPANEL_STL)){
	        	style.getList().insertElementAt(PAGEHEADERPANEL_STL,0);
	    }
    }

    //AFN:Get the instance name
    public String getInstancePrefix() {
        return "PageHeaderPanel";
    }

    //AFN:Get the GUI display name
    public String getPrefix() {
        return JResource.getMessage("PageHeaderPanel");
    }

    //AFN:Create the property groups
    private static HashVector propGrpsDescCache=null;
    public HashVector getPropGrpsDesc() {
        // Non-editable instances get null; the first editable call fills the static cache for
        // every instance.
        if (!bEditable) return null;
        if(propGrpsDescCache != null) return propGrpsDescCache;
        propGrpsDescCache = duplicatePropGrpsDesc(super.getPropGrpsDesc());
        if(propGrpsDescCache == null) propGrpsDescCache = new HashVector();


        //ACR:Remove previous property
        List lst = (List)propGrpsDescCache.get("Others");
        lst.remove("OnNewPage");
        lst.remove("CanCrossPage");
        lst.remove("FillWholePage");
        lst.remove("MergeToNextPanel");
        lst.remove("Label");
        return propGrpsDescCache;
    }
}

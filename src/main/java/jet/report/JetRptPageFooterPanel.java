/*
 * Defines the page footer band: a footer panel with a SuppressInLastPage flag. The no-argument
 * constructor creates that flag, locks width editing except for section page footers, sets the
 * object type and registers the footer style. The constructor taking a field type only sets that
 * type and the style. getIndecialMap and getPropGrpsDesc each build one static cache from the
 * parent's result on first use.
 */
package jet.report;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetBoolean;
import jet.util.HashVector;

/**
 * RptPageFooterPanel.java
 */


public class JetRptPageFooterPanel extends JetRptFooterPanel {

    public JetBoolean suppressInLastPage;

    //AFN:Constructor
    public JetRptPageFooterPanel() {
        // Fields are created before the object type and style are set.
        initPageFooterFields();
        setObjectType(517);
        //for stylecache
        style.setDefault(PAGEFOOTERPANEL_STL);
        if(style.getList()==null){
        	Vector v = new Vector();
        	v.add(PAGEFOOTERPANEL_STL);
        	style.setList(v);
        }else if(!style.getList().contains(PAGEFOOTERPANEL_STL)){
        	style.getList().insertElementAt(PAGEFOOTERPANEL_STL,0);
        }
    }

    /**
     * Used with a caller-chosen type; it does not call initPageFooterFields, so it neither creates
     * SuppressInLastPage nor changes width editing.
     */
    public JetRptPageFooterPanel(int fieldType) {
        setObjectType(fieldType);
        //for stylecache
        style.setDefault(PAGEFOOTERPANEL_STL);
        if(style.getList()==null){
        	Vector v = new Vector();
        	v.add(PAGEFOOTERPANEL_STL);
        	style.setList(v);
        }else if(!style.getList().contains(PAGEFOOTERPANEL_STL)){
        	style.getList().insertElementAt(PAGEFOOTERPANEL_STL,0);
        }
    }

    //AFN:Get the instance name
    public String getInstancePrefix() {
        return "PageFooterPanel";
    }

    //AFN:Get the GUI display name
    public String getPrefix() {
        return JResource.getMessage("PageFooterPanel");
    }

    //AFN: Get the index map of the text label
    private static HashMap indecialMapCache = null;
    public HashMap getIndecialMap() {
        if (indecialMapCache == null) {
            synchronized(getClass()) {
                if (indecialMapCache == null) {
                    HashMap h = new HashMap();
                    HashMap superMap = super.getIndecialMap();

                    h.putAll(superMap);
                    int n = superMap.size();
                    // With n parent entries, SuppressInLastPage takes index n.
                    h.put("SuppressInLastPage", new Integer(n++));

                    indecialMapCache = h;
                }
            }
        }
        return indecialMapCache;
    }
    //AFN:Init Fields
    private void initPageFooterFields() {
        suppressInLastPage = new JetBoolean(this, "SuppressInLastPage", false);
        // The class comparison is exact, so any subclass other than the section page footer also
        // gets width edit flag 0.
        if(getClass()!=JetRptSectionPageFooter.class){
            width.setEditFlag(0);
        }
    }

    //AFN:Create the property groups
    private static HashVector pageFooterPropGrpsDesc=null;
    public HashVector getPropGrpsDesc() {
        // Non-editable instances get null; otherwise the first call fills the static cache for all
        // instances.
        if (!bEditable) return null;
        if(pageFooterPropGrpsDesc != null) return pageFooterPropGrpsDesc;
        pageFooterPropGrpsDesc = duplicatePropGrpsDesc(super.getPropGrpsDesc());
        if(pageFooterPropGrpsDesc == null) pageFooterPropGrpsDesc = new HashVector();


        //ACR:Remove previous property
        List othersLst = (List)pageFooterPropGrpsDesc.get("Others");
        othersLst.remove("OnNewPage");
        othersLst.remove("CanCrossPage");
        othersLst.remove("FillWholePage");
        othersLst.remove("MergeToNextPanel");
        othersLst.remove("Label");


        //ACR:Add suppressInLastPage to "Others"
        othersLst.add("SuppressInLastPage");

        return pageFooterPropGrpsDesc;
    }
}

/*
 * Models one page of a report panel: paper type, orientation, size, margins and page usage, with
 * helpers that derive the printable area. Sizes are read as pixels through get and as unit values
 * through getUnit, and each helper pair does the same subtraction in one scale or the other. The
 * constructor sets A4 portrait defaults in pixels. afterInit then replaces width and height with
 * the unit paper size looked up from the chosen type and orientation. getPageMinWidth walks the
 * owning report panel to find the largest x used by its geometry objects and section children.
 */
package jet.report;

import guitools.toolkit.Unit;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetEnumeration;
import jet.controls.JetObject;
import jet.controls.JetUnitNumber;
import jet.util.HashVector;

/**
 * A Page in a JetRptReportPanel
 */

public class JetRptPagePanel extends JetRptBreakContainer {
    //AFN:Separate Properties
    public JetEnumeration pageType;
    public JetEnumeration pageOrient;

    //AFN:Page usage.
    public JetEnumeration pageUsage;

    //ACR:Properties of the PagePanel
    public JetUnitNumber width;
    public JetUnitNumber height;
    //Properties of Page Margins
    public JetUnitNumber leftmargin;
    public JetUnitNumber topmargin;
    public JetUnitNumber rightmargin;
    public JetUnitNumber bottommargin;

    //Page Width:Page Width except margins
    public int getPageWidth() {
        // Subtracts both horizontal margins: a width of 800 with 48 on each side gives 704. There
        // is no lower bound, so margins wider than the page give a negative result.
        return width.get() - rightmargin.get() - leftmargin.get();

    }
    //Page Height:Page Height except margins
    public int getPageHeight() {
        // Same subtraction for the vertical margins: a height of 1100 with 48 at top and bottom
        // gives 1004.
        return height.get() - topmargin.get() - bottommargin.get();
    }
    //Next group methods work on unit values instead of pixels
    public int getUnitPageWidth() {
        // Same calculation as getPageWidth, but in unit values.
        return width.getUnit() - rightmargin.getUnit() - leftmargin.getUnit();

    }
    //Page Height:Page Height except margins
    public int getUnitPageHeight() {
        return height.getUnit() - topmargin.getUnit() - bottommargin.getUnit();
    }

    public Rectangle getUnitBounds(){
        // Covers the whole paper from the origin, in units.
        return new Rectangle(0, 0, width.getUnit(), height.getUnit());
    }

    public Rectangle getUnitClientBounds(){
        // Starts at the left and top margins: a 1000 by 1400 unit page with margins of 50 gives x
        // 50, y 50, width 900 and height 1300.
        return new Rectangle(leftmargin.getUnit(),
                             topmargin.getUnit(),
                             width.getUnit()-leftmargin.getUnit()-rightmargin.getUnit(),
                             height.getUnit()-topmargin.getUnit()-bottommargin.getUnit()
                             );
    }

    public Dimension getSize() {
        // Full paper size in pixels, margins included.
        return new Dimension(width.get(), height.get());
    }

    //AFN:Constructor
    public JetRptPagePanel() {

        //Create Properties to Store Paper Setting
        initPaperAndMargins();

        //Create Props for Page Usage
        initPageUsage();
    }

    //AFN:Get the instance name
    public String getInstancePrefix() {
        return "PagePanel";
    }

    //AFN:Get the GUI display name
    public String getPrefix() {
        return JResource.getMessage("PagePanel");
    }

    public void afterInit(){
        // The parent afterInit runs first. If no paper size is found for the type and orientation,
        // width and height keep their current values.
        super.afterInit();

        Dimension size = Unit.getUnitPaperSize(pageType.intValue(), pageOrient.intValue());
        if (size!=null) {
            width.setUnitValue(size.width);
            height.setUnitValue(size.height);
        }
    }

    //Largest x position of the report's geometry objects and of the sections' children
    public int getPageMinWidth(){
        int maxX=0;
        // Requires a report panel above this page, since its children are read without a null
        // check.
        JetRptReportPanel parent = JetRptReportPanel.getReportPanel(this);
        Vector comps = parent.getChildren();
        int nCompCount = comps.size();
        for (int i = 0; i < nCompCount; i++) {
            JetObject comp = (JetObject) comps.elementAt(i);
            // Geometry objects add both attach x values, top and bottom, to the maximum.
            if(comp instanceof JetRptGeometryObject){
                JetUnitNumber topAttachPosX = (JetUnitNumber)comp.nameToProperty("TopAttachPosX");
                int x = topAttachPosX.get();
                if(x>maxX){
                    maxX = x;
                }
                JetUnitNumber bottomAttachPosX = (JetUnitNumber)comp.nameToProperty("BottomAttachPosX");
                x = bottomAttachPosX.get();
                if(x>maxX){
                    maxX = x;
                }
            }
        }
        // Sections are gathered recursively from the report panel, including those nested inside
        // break containers.
        Vector sections = new Vector(10);
        collectSections(sections,parent);
        for(int i=0,n=sections.size();i<n;i++){
            Vector children = ((JetRptSection)sections.elementAt(i)).getChildren();
            for(int j=0;j<children.size();j++){
                JetObject obj = (JetObject)children.elementAt(j);
                // Every section child must expose an X property that is a unit number.
                JetUnitNumber x = (JetUnitNumber)obj.nameToProperty("X");
                int m = x.get();
                if(m>maxX){
                    maxX = m;
                }
            }
        }
        // Returns 0 when nothing has a positive x.
        return maxX;
    }

    /**
     * Depth first: sections are added in child order and their contents are not searched, while
     * other break containers are descended into.
     */
    private void collectSections(Vector v, JetRptBreakContainer container){
        Vector children = container.getChildren();
        int i=0,n=children.size();
        for(;i<n;i++){
            Object obj = children.elementAt(i);
            if(obj instanceof JetRptSection){
                v.addElement((JetRptSection)obj);
            }else if(obj instanceof JetRptBreakContainer){
                collectSections(v, (JetRptBreakContainer)obj);
            }
        }
    }

    public Vector getDetails(){
        // Only direct children are checked, so detail panels nested deeper are not collected.
        Vector children = getChildren();
        Vector v = new Vector();
        for(int i=0;i<children.size();i++){
            Object obj = children.elementAt(i);
            if(obj instanceof JetRptDetailPanel){
                v.add((JetRptDetailPanel)obj);
            }
        }
        return v;
    }

    //Now we not allow PagePanel pop to Browser
    public boolean canBeBrowse() {
        return false;
    }

    //AFN: Get the index map of the text label
    private static HashMap pagePanelIndecialMap = null;
    public HashMap getIndecialMap() {
        if (pagePanelIndecialMap == null) {
            synchronized(getClass()) {
                if (pagePanelIndecialMap == null) {
                    HashMap h = new HashMap();
                    HashMap superMap = super.getIndecialMap();

                    h.putAll(superMap);
                    // With n parent entries, BottomMargin takes n and the others follow in order,
                    // up to PageUsage at n plus 8.
                    int n = superMap.size();
                    h.put("BottomMargin", new Integer(n++));
                    h.put("LeftMargin", new Integer(n++));
                    h.put("PageType", new Integer(n++));
                    h.put("TopMargin", new Integer(n++));
                    h.put("Width", new Integer(n++));
                    h.put("Height", new Integer(n++));
                    h.put("RightMargin", new Integer(n++));
                    h.put("Orientation", new Integer(n++));
                    h.put("PageUsage", new Integer(n++));

                    pagePanelIndecialMap = h;
                }
            }
        }
        return pagePanelIndecialMap;
    }


    //AFN: Init Paper Setting and Margins
    private void initPaperAndMargins() {
        //Create JetEnumerations for type and orientation
        //ACR:Page Type
        pageType = new JetEnumeration(this, "PageType", 74);
        //ACR:Page Orientation
        pageOrient = new JetEnumeration(this, "Orientation", 72);

        //ACR:Width and Height
        width =  new JetUnitNumber(this, "Width");
        height =  new JetUnitNumber(this, "Height");

        //Init Margins
        leftmargin =  new JetUnitNumber(this, "LeftMargin", Unit.convertInchToUnit(0.5) );
        // Like leftmargin, every margin defaults to half an inch converted to units.
        topmargin =  new JetUnitNumber(this, "TopMargin", Unit.convertInchToUnit(0.5) );
        rightmargin =  new JetUnitNumber(this, "RightMargin", Unit.convertInchToUnit(0.5) );
        bottommargin =  new JetUnitNumber(this, "BottomMargin", Unit.convertInchToUnit(0.5) );

        //ACR:A4 paper is default
        pageType.set("A4");
        pageOrient.set("Portrait");

        //ACR:Width and Height of the paper are set of the default
        Dimension dim = Unit.getPixelPaperSize(Unit.getPaperType("A4"), 0);
        // Width and height start as pixel values for A4 with orientation argument 0, and afterInit
        // later resets them as unit values.
        width.set(dim.width);
        height.set(dim.height);

        // None of the paper or margin properties can be bound to another object.
        pageType.setCanChangeByOthers(false);
        pageOrient.setCanChangeByOthers(false);
        width.setCanChangeByOthers(false);
        height.setCanChangeByOthers(false);
        leftmargin.setCanChangeByOthers(false);
        topmargin.setCanChangeByOthers(false);
        rightmargin.setCanChangeByOthers(false);
        bottommargin.setCanChangeByOthers(false);



    }

    private void initPageUsage() {
        pageUsage = new JetEnumeration(this, "PageUsage", 122);
        // PageUsage starts at 1 and, unlike the paper properties, is not locked against binding.
        pageUsage.setValue(new Integer(1));
    }

    //AFN:PropGrps Descriptions
    private static final HashVector paperPropGrpsDesc;
    static {
        // Built once when the class loads. PageUsage is in the indecial map but in neither of
        // these groups.
        paperPropGrpsDesc = new HashVector(3);
        Vector paperGrp = null, marginGrp = null;
        //Paper Group Desc
        paperGrp = new Vector(4);
        paperGrp.add("PageType");
        paperGrp.add("Orientation");
        paperGrp.add("Width");
        paperGrp.add("Height");
        paperPropGrpsDesc.put("Paper", paperGrp);

        //Margin Group Desc
        marginGrp = new Vector(4);
        marginGrp.add("TopMargin");
        marginGrp.add("LeftMargin");
        marginGrp.add("BottomMargin");
        marginGrp.add("RightMargin");
        paperPropGrpsDesc.put("Margin", marginGrp);
    }

    public HashVector getPropGrpsDesc() {
        // Returns the static groups without copying them or calling the parent, so no inherited
        // groups are shown.
        if (!bEditable)
            return null;
        else
            return paperPropGrpsDesc;
    }


}

package jet.report;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetColumnVector;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.controls.JetVector;

/**
 * A banded section object: a data component laid out like a report of its own, with a
 * page panel (JetRptSectionPagePanel) holding its headers, groups, details and footers,
 * the shapes attached to its sections and an optional column layout.
 */
public class JetRptSectionObject extends JetRptDataContainer {

    public JetBoolean horizontal;
    public JetBoolean cache;
    public JetBoolean suppressEmpty;
    public JetVector sortBy;
    public JetVector sortOrder;
    public JetVector branch;
    public JetEnumeration selectType;
    public JetNumber selectN;
    public JetNumber selectStartPosition;
    public JetString styleFile;
    public JetBoolean styleInherit;
    public JetVector styleList;

    public JetRptSectionObject() {
        super();
        horizontal = new JetBoolean(this, "Horizontal");
        cache = new JetBoolean(this, "Cache", true);
        suppressEmpty = new JetBoolean(this, "SuppressEmpty", false);
        sortBy = new JetColumnVector(this, "SortBy");
        sortOrder = new JetVector(this, "SortOrder");
        branch = new JetVector(this, "Branch");
        selectType = new JetEnumeration(this, "SelectType", 87);
        selectN = new JetNumber(this, "SelectN", -1);
        selectStartPosition = new JetNumber(this, "SelectStartPosition", 1);
        styleFile = new JetString(this, "StyleFile");
        styleInherit = new JetBoolean(this, "StyleInherit", true);
        styleList = new JetVector(this, "StyleList");
        // Unlike JetRptMap, the select type starts at 0 here.
        selectType.set(new Integer(0));
        styleFile.setCanChangeByOthers(false);
        horizontal.setCanChangeByOthers(false);
        // the type the logic and the exports tell a section object by
        setObjectType(45);
    }

    public String getInstancePrefix() {
        return "SectionObject";
    }

    /** The page panel of the section object, or null. */
    public JetRptSectionPagePanel getPage() {
        Vector v = getChildren();
        for (int i = 0; i < v.size(); i++) {
            if (v.elementAt(i) instanceof JetRptSectionPagePanel)
                return (JetRptSectionPagePanel) v.elementAt(i);
        }
        return null;
    }

    /** The group panels in sequence, following the nesting of the groups. */
    public Vector getGroupPanels() {
        // Follows one chain: after each group panel is found, the scan moves into its children and
        // the rest of that level is dropped, so only the first group panel of each level is
        // returned. Example: a page [G1[G2], G3] gives G1, G2.
        Vector vec = new Vector();
        JetRptPagePanel page = getPage();
        if (page == null)
            return vec;
        Enumeration children = page.getChildren().elements();
        while (children.hasMoreElements()) {
            Object po = children.nextElement();
            if (po instanceof JetRptGroupPanel) {
                vec.addElement(po);
                children = ((JetRptGroupPanel) po).getChildren().elements();
            }
        }
        return vec;
    }

    /** Whether a group panel of the section object is in security status. */
    public boolean isSecurity() {
        Vector vec = getGroupPanels();
        // A single group panel in security status is enough.
        for (int i = vec.size(); --i >= 0;) {
            if (((JetRptGroupPanel) vec.elementAt(i)).isSecurity())
                return true;
        }
        return false;
    }

    /**
     * All sections in layout order: headers, then details and nested groups, then footers. The
     * section headers and footers stand directly under the section object, around the sections
     * of its page panel.
     */
    public Vector getSections() {
        // Direct headers and footers of the section object come from here. A detail panel directly
        // under the section object is not included; only those reached through the page panel are.
        Vector vec = new Vector();
        Vector v = getChildren();
        for (int i = 0; i < v.size(); i++) {
            if (v.elementAt(i) instanceof JetRptHeaderPanel)
                vec.addElement(v.elementAt(i));
        }
        JetRptPagePanel page = getPage();
        if (page != null)
            collectSections(page, vec);
        for (int i = 0; i < v.size(); i++) {
            if (v.elementAt(i) instanceof JetRptFooterPanel)
                vec.addElement(v.elementAt(i));
        }
        return vec;
    }

    /**
     * Three passes over the same children, so each level lists its headers, then details and
     * nested containers in child order, then footers, whatever order they are stored in. Example:
     * children [D, F, H] give H, D, F.
     */
    private static void collectSections(JetRptBreakContainer breaker, Vector list) {
        Vector vec = breaker.getChildren();
        int size = vec.size();
        for (int i = 0; i < size; ++i) {
            if (vec.elementAt(i) instanceof JetRptHeaderPanel)
                list.addElement(vec.elementAt(i));
        }
        for (int i = 0; i < size; ++i) {
            Object po = vec.elementAt(i);
            // Break containers are tested first, so an object that is also a detail panel is
            // recursed into rather than listed.
            if (po instanceof JetRptBreakContainer)
                collectSections((JetRptBreakContainer) po, list);
            else if (po instanceof JetRptDetailPanel)
                list.addElement(po);
        }
        for (int i = 0; i < size; ++i) {
            if (vec.elementAt(i) instanceof JetRptFooterPanel)
                list.addElement(vec.elementAt(i));
        }
    }

    /** The shapes attached to the sections of the section object. */
    public Vector getGeometryObjects() {
        // Only direct children; shapes inside the sections are not included.
        Vector vec = new Vector();
        Vector v = getChildren();
        for (int i = 0; i < v.size(); i++) {
            if (v.elementAt(i) instanceof JetRptGeometryObject)
                vec.addElement(v.elementAt(i));
        }
        return vec;
    }

    /** The column layout of the section object, or null. */
    public JetRptSectionColumnInfo getSectionColumnInfo() {
        Vector v = getChildren();
        for (int i = 0; i < v.size(); i++) {
            if (v.elementAt(i) instanceof JetRptSectionColumnInfo)
                return (JetRptSectionColumnInfo) v.elementAt(i);
        }
        return null;
    }

    private static HashMap indecialMapCache = null;

    /**
     * Locks on JetRptSectionObject.class. The 12 properties take the indices after the inherited
     * ones, in constructor order. Example: with 20 inherited entries, Horizontal is 20 and
     * StyleList is 31. Append new properties at the end so the existing indices stay the same.
     */
    public HashMap getIndecialMap() {
        if (indecialMapCache == null) {
            synchronized (JetRptSectionObject.class) {
                if (indecialMapCache == null) {
                    HashMap h = new HashMap();
                    HashMap superMap = super.getIndecialMap();
                    h.putAll(superMap);
                    int n = superMap.size();
                    h.put("Horizontal", new Integer(n++));
                    h.put("Cache", new Integer(n++));
                    h.put("SuppressEmpty", new Integer(n++));
                    h.put("SortBy", new Integer(n++));
                    h.put("SortOrder", new Integer(n++));
                    h.put("Branch", new Integer(n++));
                    h.put("SelectType", new Integer(n++));
                    h.put("SelectN", new Integer(n++));
                    h.put("SelectStartPosition", new Integer(n++));
                    h.put("StyleFile", new Integer(n++));
                    h.put("StyleInherit", new Integer(n++));
                    h.put("StyleList", new Integer(n++));
                    indecialMapCache = h;
                }
            }
        }
        return indecialMapCache;
    }
}

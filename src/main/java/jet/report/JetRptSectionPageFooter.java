/*
 * Adds a RemoveBlankRow flag to the page footer panel, sets object type 2564 and makes the section
 * page footer style the default. getIndecialMap extends the inherited property-name-to-index map
 * by one entry. That map is built once, under a lock on the class, and shared by every instance.
 */
package jet.report;

import java.util.HashMap;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.naming.ClassType;

/**
 * The page footer of a banded section object: printed at the bottom of each page the
 * section object fills.
 */
public class JetRptSectionPageFooter extends JetRptPageFooterPanel {

    public JetBoolean removeBlankRow;

    public JetRptSectionPageFooter() {
        removeBlankRow = new JetBoolean(this, "RemoveBlankRow", false);
        setObjectType(2564);
        style.setDefault(SECTIONPAGEFOOTER_STL);
        // With no style list, a new list holds just this style. An existing list gets it inserted
        // at index 0 only when it is missing, so building many footers adds no duplicate.
        if (style.getList() == null) {
            Vector vList = new Vector();
            vList.add(SECTIONPAGEFOOTER_STL);
            style.setList(vList);
        } else if (!style.getList().contains(SECTIONPAGEFOOTER_STL)) {
            style.getList().insertElementAt(SECTIONPAGEFOOTER_STL, 0);
        }
    }

    public String getInstancePrefix() {
        return ClassType.getClassTagByClassName(getClass().getName());
    }

    private static HashMap indecialMapCache = null;

    public HashMap getIndecialMap() {
        if (indecialMapCache == null) {
            synchronized (getClass()) {
                if (indecialMapCache == null) {
                    HashMap ret = new HashMap();
                    HashMap map = super.getIndecialMap();
                    ret.putAll(map);
                    // The new index follows the inherited ones: with 10 inherited entries (0 to
                    // 9), RemoveBlankRow gets 10.
                    int i = map.size();
                    ret.put("RemoveBlankRow", new Integer(i++));
                    indecialMapCache = ret;
                }
            }
        }
        return indecialMapCache;
    }
}

package jet.report;

import java.util.Vector;

/**
 * The footer of a banded section object: printed after its last record, at the bottom of
 * the page when ToBottom is set.
 */
public class JetRptSectionFooter extends JetRptReportFooterPanel {

    public JetRptSectionFooter() {
        setObjectType(2562);
        style.setDefault(SECTIONFOOTER_STL);
        // A missing list is created with the footer style alone; otherwise the style is put in
        // front unless it is already listed, in which case it keeps its place.
        if (style.getList() == null) {
            Vector vList = new Vector();
            vList.add(SECTIONFOOTER_STL);
            style.setList(vList);
        } else if (!style.getList().contains(SECTIONFOOTER_STL)) {
            style.getList().insertElementAt(SECTIONFOOTER_STL, 0);
        }
    }

    public String getInstancePrefix() {
        return jet.naming.ClassType.getClassTagByClassName(getClass().getName());
    }
}

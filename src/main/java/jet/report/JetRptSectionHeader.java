/*
 * Banded section header; its constructor runs after the report header's and replaces that object
 * type and default style.
 */
package jet.report;

import java.util.Vector;

/**
 * The header of a banded section object: printed before its first record.
 */
public class JetRptSectionHeader extends JetRptReportHeaderPanel {

    public JetRptSectionHeader() {
        setObjectType(2561);
        style.setDefault(SECTIONHEADER_STL);
        // The report header constructor has already left a list, so SECTIONHEADER_STL is inserted
        // ahead of RPTHEADERPANEL_STL unless present.
        if (style.getList() == null) {
            Vector vList = new Vector();
            vList.add(SECTIONHEADER_STL);
            style.setList(vList);
        } else if (!style.getList().contains(SECTIONHEADER_STL)) {
            style.getList().insertElementAt(SECTIONHEADER_STL, 0);
        }
    }

    public String getInstancePrefix() {
        return jet.naming.ClassType.getClassTagByClassName(getClass().getName());
    }
}

/*
 * Report header section that sets its object type and default style and keeps that style in the
 * style list.
 */
package jet.report;

import java.util.Vector;

import jet.JResource;

/**
 * The report header: printed once, before the first record of the report.
 */
public class JetRptReportHeaderPanel extends JetRptHeaderPanel {

    public JetRptReportHeaderPanel() {
        setObjectType(512);
        style.setDefault(RPTHEADERPANEL_STL);
        // With no list, a new one holds only this style; otherwise the style is put first unless
        // it is already present.
        if (style.getList() == null) {
            Vector vList = new Vector();
            vList.add(RPTHEADERPANEL_STL);
            style.setList(vList);
        } else if (!style.getList().contains(RPTHEADERPANEL_STL)) {
            style.getList().insertElementAt(RPTHEADERPANEL_STL, 0);
        }
    }

    public String getInstancePrefix() {
        return "ReportHeaderPanel";
    }

    public String getPrefix() {
        return JResource.getMessage("ReportHeaderPanel");
    }
}

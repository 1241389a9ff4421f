/*
 * Sets up a data component footer panel with object type 516 and the data object footer style as
 * its default.
 */
package jet.report;

import java.util.Vector;

import jet.JResource;

/**
 * The footer of a data component (table, section): printed after its last record.
 */
public class JetRptCompFooterPanel extends JetRptFooterPanel {

    public JetRptCompFooterPanel() {
        super(true);
        setObjectType(516);
        style.setDefault(DATAOBJFOOTERPANEL_STL);
        // Makes sure the style list offers the default. When no list exists, a new one holds only
        // it. Otherwise it is put first unless it is already listed.
        if (style.getList() == null) {
            Vector list = new Vector();
            list.add(DATAOBJFOOTERPANEL_STL);
            style.setList(list);
        } else if (!style.getList().contains(DATAOBJFOOTERPANEL_STL)) {
            style.getList().insertElementAt(DATAOBJFOOTERPANEL_STL, 0);
        }
    }

    public String getPrefix() {
        return JResource.getMessage("DataObjectFooterPanel");
    }
}

package jet.report;

import jet.naming.ClassType;

/**
 * Common parent of the footer panels of a report: the sections printed after what they
 * close.
 */
public class JetRptFooterPanel extends JetRptSection {

    public JetRptFooterPanel() {
        super();
    }

    /**
     * @param duplicatePropGrpsDesc as for JetRptSection(boolean)
     */
    public JetRptFooterPanel(boolean duplicatePropGrpsDesc) {
        super(duplicatePropGrpsDesc);
    }

    /**
     * The tag comes from the runtime class name, so a subclass gets its own tag without overriding
     * this.
     */
    public String getInstancePrefix() {
        return ClassType.getClassTagByClassName(getClass().getName());
    }
}

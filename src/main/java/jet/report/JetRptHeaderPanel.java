package jet.report;

import jet.naming.ClassType;

/**
 * Common parent of the header panels of a report: the sections printed before what they
 * head.
 */
public class JetRptHeaderPanel extends JetRptSection {

    public JetRptHeaderPanel() {
        super();
    }

    /**
     * @param duplicatePropGrpsDesc as for JetRptSection(boolean): the data component headers
     *        take the lighter set of section properties
     */
    public JetRptHeaderPanel(boolean duplicatePropGrpsDesc) {
        super(duplicatePropGrpsDesc);
    }

    /**
     * The tag comes from the runtime class name, so a subclass that does not override this gets
     * its own tag.
     */
    public String getInstancePrefix() {
        return ClassType.getClassTagByClassName(getClass().getName());
    }
}

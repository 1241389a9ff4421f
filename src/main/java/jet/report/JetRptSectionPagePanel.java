package jet.report;

/**
 * The page panel of a banded section object: holds its page header and footer and the
 * group and detail panels of the section object.
 */
public class JetRptSectionPagePanel extends JetRptPagePanel {

    public JetRptSectionPagePanel() {
        super();
    }

    public String getInstancePrefix() {
        // A fixed prefix, not the registered class tag the page footer uses.
        return "SectionPagePanel";
    }
}

package jet.report;

import jet.controls.JetQualifyReference;

/**
 * A flow mark in a report body: the components after a page start and before the next page
 * end (or page breaker) are laid out on the pages of the page panel it refers to.
 */
public class JetRptPageEnd extends JetRptObject {

    /**
     * A qualified reference to the page panel whose pages end at this mark.
     */
    public JetQualifyReference pagePanel;

    public JetRptPageEnd() {
        pagePanel = new JetQualifyReference(this, "PagePanel");
    }

    public String getInstancePrefix() {
        return "PageEnd";
    }

    /**
     * The referenced object cast to JetRptPagePanel; any other type throws ClassCastException.
     */
    public JetRptPagePanel getPagePanel() {
        return (JetRptPagePanel) pagePanel.getObject();
    }

    public void setPagePanel(JetRptPagePanel panel) {
        pagePanel.setObject(panel);
    }
}

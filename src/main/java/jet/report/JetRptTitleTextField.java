package jet.report;

import jet.controls.JetQualifyReference;

/**
 * The title of a data component (a table, a chart, a crosstab): a text field that belongs
 * to the component and is removed and copied with it.
 */
public class JetRptTitleTextField extends JetRptTextField {

    public JetQualifyReference belongTo;

    public JetRptTitleTextField() {
        super();
        belongTo = new JetQualifyReference(this, "BelongTo");
    }

    public String getInstancePrefix() {
        return "TitleTextField";
    }

    /**
     * The owner is what the title is removed and copied with.
     */
    public void setBelongTo(JRObjectTemplate owner) {
        belongTo.setObject(owner);
    }

    public JRObjectTemplate getBelongedTo() {
        return (JRObjectTemplate) belongTo.getObject();
    }

    /**
     * Narrows the type of the copy; the copying itself is inherited.
     */
    public JetRptTitleTextField dup() {
        return (JetRptTitleTextField) super.dup();
    }
}

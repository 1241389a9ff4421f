package jet.report;

/**
 * The column layout of a banded section object: its JetRptColumn children, between the
 * sections its top and bottom are attached to.
 */
public class JetRptSectionColumnInfo extends JetRptTable {

    public JetRptSectionColumnInfo() {
        super();
    }

    /**
     * A fixed prefix, the same for every section column layout.
     */
    public String getInstancePrefix() {
        return "SectionColumnInfo";
    }
}

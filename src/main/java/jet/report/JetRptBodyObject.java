package jet.report;

/**
 * The stand-in a section holds for a report object attached to it (a shape's or a table's
 * top or bottom end), so the section knows which objects reach into it.
 */
public class JetRptBodyObject extends JetRptObject {

    private JetRptObject owner;

    public JetRptBodyObject() {
        super();
    }

    public JetRptBodyObject(JetRptObject owner) {
        super();
        this.owner = owner;
    }

    public JetRptObject getOwner() {
        return owner;
    }

    public boolean canBeBrowse() {
        return false;
    }
}

package jet.report;

import jet.controls.JetObject;
import jet.controls.JetUnitNumber;

/**
 * The width of a line or border, in units.
 */
public class JetRptLineWidth extends JetUnitNumber {

    public JetRptLineWidth() {
        super();
    }

    public JetRptLineWidth(JetObject owner, String name) {
        super(owner, name);
    }

    public JetRptLineWidth(JetObject owner, String name, int defUnit) {
        super(owner, name, defUnit);
    }
}

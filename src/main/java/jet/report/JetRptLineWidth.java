package jet.report;

import jet.controls.JetObject;
import jet.controls.JetUnitNumber;
import guitools.toolkit.Unit;

/**
 * The width of a line or border, in units.
 */
public class JetRptLineWidth extends JetUnitNumber {

    /** One point (1/72 inch) in units. */
    public static final int ONE_POINT = Unit.convertInchToUnit(1 / 72.0);

    /**
     * Each constructor only passes its arguments on to JetUnitNumber; this class adds the
     * ONE_POINT constant.
     */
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

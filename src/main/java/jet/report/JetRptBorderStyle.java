package jet.report;

import jet.controls.JetEnumeration;
import jet.controls.JetObject;
import jet.naming.EnumerationConstant;

/**
 * The style of a border: none, solid, dash, dot, dash dot, dash dot dot, double or thick.
 */
public class JetRptBorderStyle extends JetEnumeration {

    public JetRptBorderStyle() {
        super();
    }

    public JetRptBorderStyle(JetObject owner, String name) {
        // The allowed names are those in EnumerationConstant.BORDERSTYLE_STR_NAMES.
        super(owner, name, EnumerationConstant.BORDERSTYLE_STR_NAMES);
    }
}

package jet.report;

import jet.controls.JetEnumeration;
import jet.controls.JetObject;
import jet.naming.EnumerationConstant;

/**
 * The style of a line: the border styles, or those of the enumeration given by its id.
 */
public class JetRptLineStyle extends JetEnumeration {

    public JetRptLineStyle() {
        super();
    }

    public JetRptLineStyle(JetObject owner, String name) {
        super(owner, name, EnumerationConstant.LINESTYLE_ALL_STR_NAMES);
    }

    public JetRptLineStyle(JetObject owner, String name, int enumId) {
        super(owner, name, enumId);
        // An enumeration id that yields no names falls back to the full line style set, so the
        // names are set after construction.
        if (getNames() == null)
            setEnumerationSet(EnumerationConstant.LINESTYLE_ALL_STR_NAMES);
    }
}

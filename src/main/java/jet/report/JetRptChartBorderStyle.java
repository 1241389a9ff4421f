package jet.report;

import jet.controls.JetEnumeration;
import jet.controls.JetObject;
import jet.naming.EnumerationConstant;

/**
 * The border style of a chart part: none, solid, raised, lowered or shadow.
 */
public class JetRptChartBorderStyle extends JetEnumeration {

    public JetRptChartBorderStyle() {
        super();
    }

    public JetRptChartBorderStyle(JetObject owner, String name) {
        // The allowed names are those in EnumerationConstant.CHARTBORDERSTYLE_STR_NAMES.
        super(owner, name, EnumerationConstant.CHARTBORDERSTYLE_STR_NAMES);
    }
}

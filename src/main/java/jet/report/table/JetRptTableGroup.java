package jet.report.table;

import jet.report.JetRptObject;
import jet.controls.JetContainable;

public class JetRptTableGroup extends JetRptObject implements JetContainable {
}

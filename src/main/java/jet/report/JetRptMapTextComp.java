/*
 * Empty JetRptTextField subclass, so JetRptMap.getMapLabels would return such children.
 */
package jet.report;

public class JetRptMapTextComp extends JetRptTextField {
}

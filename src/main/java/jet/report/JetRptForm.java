/*
 * Adds nothing to JetRptDataContainer and inherits its properties unchanged.
 */
package jet.report;

public class JetRptForm extends JetRptDataContainer {
}

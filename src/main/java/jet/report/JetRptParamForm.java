/*
 * Adds nothing to JetRptForm and inherits its behaviour unchanged.
 */
package jet.report;

public class JetRptParamForm extends JetRptForm {
}

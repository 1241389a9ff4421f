/*
 * A JetRptMapTextField subclass that declares no members of its own.
 */
package jet.report;

public class JetRptMapAddTextField extends JetRptMapTextField {
}

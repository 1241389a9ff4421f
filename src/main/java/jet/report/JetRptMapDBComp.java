/*
 * Empty JetRptDBField subclass; JetRptMapDBField builds the map's data fields on it.
 */
package jet.report;

public class JetRptMapDBComp extends JetRptDBField {
}

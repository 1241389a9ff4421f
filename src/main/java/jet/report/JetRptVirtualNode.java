/*
 * An empty subclass of JetRptObject that adds no properties or methods.
 */
package jet.report;

public class JetRptVirtualNode extends JetRptObject {
}

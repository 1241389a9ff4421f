package jet.report.filter;

import jet.report.JetRptObject;

/**
 * Common parent of the nodes of a saved filter: logic (and/or/not) nodes, conditions and the
 * variables (constants, references, formulas) they compare.
 */
public abstract class JetFilterExpression extends JetRptObject {

    /**
     * The class is abstract, so only the concrete node kinds are placed in a filter tree.
     */
    public JetFilterExpression() {
        super();
    }
}

package jet.report;

import jet.controls.JetObject;
import jet.controls.JetReference;

/**
 * A reference to the JetRptDataSource a component takes its data from.
 */
public class JetRptDataSourceProperty extends JetReference {

    public JetRptDataSourceProperty() {
        super();
    }

    public JetRptDataSourceProperty(JetObject owner, String name) {
        super(owner, name);
    }

    /**
     * The referenced object cast to JetRptDataSource; any other referenced type throws
     * ClassCastException.
     */
    public JetRptDataSource get() {
        return (JetRptDataSource) getObject();
    }
}

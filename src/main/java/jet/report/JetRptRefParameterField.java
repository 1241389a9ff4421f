package jet.report;

import jet.controls.JetString;

/**
 * A parameter field showing a parameter of a data source other than that of its container.
 */
public class JetRptRefParameterField extends JetRptParameterField {

    public JetString dataSourceName;

    public JetRptRefParameterField() {
        super();
        dataSourceName = new JetString(this, "DataSourceName");
    }

    public String getInstancePrefix() {
        return "RefParameterField";
    }

    /**
     * The data source is kept as a plain name, not as a reference.
     */
    public void setDataSourceName(String name) {
        dataSourceName.set(name);
    }
}

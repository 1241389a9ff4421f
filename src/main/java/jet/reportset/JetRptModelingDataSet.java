package jet.reportset;

import jet.controls.JetString;

/**
 * A data set on a data model of the catalog.
 */
public class JetRptModelingDataSet extends JetRptDataSet {

    public JetString modelingName;

    public JetRptModelingDataSet() {
        super();
        modelingName = new JetString(this, "ModelingName");
    }

    public String getInstancePrefix() {
        return "ModelingDataSet";
    }

    public String getModelingName() {
        return modelingName.get();
    }

    public void setModelingName(String name) {
        modelingName.set(name);
    }

    /** The model stands for the query of the data set. */
    public String getQueryName() {
        return getModelingName();
    }
}

package jet.report.conditionalFormatting;

import jet.controls.JetString;
import jet.universe.JetUDatabase;
import jet.universe.JetUFormula;

/**
 * A formula built from the conditional formats of a report, kept in the report for the data
 * source it works on.
 */
public class JetRptUFormula extends JetUFormula {

    public JetString dataSourceName;

    public JetRptUFormula() {
        super();
        dataSourceName = new JetString(this, "DataSourceName");
    }

    public JetRptUFormula(String name, String desc, String expression, String dataSourceName) {
        super(name, desc, expression);
        // super(name, desc, expression) is called instead of this(), so the property is made here
        // as well. Its name must match the one in the no-argument constructor.
        this.dataSourceName = new JetString(this, "DataSourceName");
        this.dataSourceName.set(dataSourceName);
    }

    public String getDataSourceName() {
        return dataSourceName.get();
    }

    /** None: the formula is kept in its report, not in a database of the catalog. */
    public JetUDatabase getDatabase() {
        return null;
    }
}

package jet.reportset;

/**
 * A data set on a query of a catalog data source, or on a business view when its data
 * resource type says so.
 */
public class JetRptQueryDataSet extends JetRptDataSet {

    public JetRptQueryDataSet() {
        super();
    }

    /** The name of the catalog data source the query belongs to. */
    public String getDsName() {
        // Same value as getDataSourceName, including any subclass override.
        return getDataSourceName();
    }
}

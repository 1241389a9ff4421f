package jet.reportset;

import java.util.Hashtable;
import java.util.Vector;

import jet.report.JetRptHDSDataSource;

/**
 * A data set on a hierarchical data store query; the store's branches and formulas are held
 * by a JetRptHDSDataSource child.
 */
public class JetRptHDSDataSet extends JetRptQueryDataSet {

    public JetRptHDSDataSet() {
        super();
        // Set after the super constructor, which sets the query source.
        mappingListSrc.set(MAPPING_SRC_HDS);
    }

    public String getInstancePrefix() {
        return "HDSDataSet";
    }

    public boolean isHDS() {
        return true;
    }

    public JetRptHDSDataSource getHDSDataSource() {
        Vector v = getChildren();
        for (int i = 0; i < v.size(); i++) {
            if (v.elementAt(i) instanceof JetRptHDSDataSource)
                return (JetRptHDSDataSource) v.elementAt(i);
        }
        return null;
    }

    /** Formula name to branch of the store; null without a store definition. */
    public Hashtable getFormulaWheres() {
        JetRptHDSDataSource hds = getHDSDataSource();
        if (hds == null)
            return null;
        // With one branch, the table is built from formulaName, holding that single branch under
        // it. With more branches, the store's own formula table is returned.
        if (hds.getBranchs().size() == 1) {
            Hashtable ret = new Hashtable();
            String name = hds.formulaName.toString();
            // An empty formula name gives an empty table, not null.
            if (name.length() > 0)
                ret.put(name, hds.getBranchs().elementAt(0));
            return ret;
        }
        return hds.getFormulas();
    }

    /** Mapping name to the branch it comes from; null without a store definition. */
    public Hashtable getFields() {
        JetRptHDSDataSource hds = getHDSDataSource();
        return hds == null ? null : hds.getFields();
    }
}

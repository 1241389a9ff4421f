package jet.reportset;

import java.util.Vector;

import jet.controls.JetNumber;
import jet.controls.JetQualifyReference;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;

/**
 * A data set extending another one for a single data container: it takes catalog, data
 * source and query of the data set it is based on and adds its own filter and column
 * attributes. The based type tells how the container held the based data set:
 * 1 inherited from its parent container, 2 owned.
 */
public class JetRptExtendsDataSet extends JetRptDataSet {

    public JetQualifyReference basedDataSet;
    public JetNumber basedType;

    public JetRptExtendsDataSet() {
        super();
        basedDataSet = new JetQualifyReference(this, "BasedDataSet");
        // A new extending data set counts as owned (2) until setBasedOnDataSet says otherwise.
        basedType = new JetNumber(this, "BasedType", 2);
    }

    public String getInstancePrefix() {
        return "ExtendsDataSet";
    }

    /**
     * Values are copied only from a JetRptDataSet, and the getters below prefer the based data
     * set. The copies are used only when the reference resolves to nothing.
     */
    public void setBasedOnDataSet(DataSet ds, int type) {
        basedDataSet.setObject(ds);
        basedType.set(type);
        if (ds instanceof JetRptDataSet) {
            JetRptDataSet based = (JetRptDataSet) ds;
            setCatalogName(based.getCatalogName());
            setDataSourceName(based.getDataSourceName());
            setQueryName(based.getQueryName());
            setBlName(based.getBlName());
            setDataResourceType(based.getDataResourceType());
        }
    }

    public DataSet getBasedDataSet() {
        return (DataSet) basedDataSet.getObject();
    }

    public int getBasedType() {
        return basedType.get();
    }

    /**
     * The extends type is the based type.
     */
    public int getExtendsType() {
        return getBasedType();
    }

    public boolean isExtends() {
        return true;
    }

    public boolean isHDS() {
        // Without a based data set it is never HDS, whatever it stores.
        DataSet based = getBasedDataSet();
        return based != null && based.isHDS();
    }

    /**
     * Each of these getters asks the based data set first and falls back to the stored value.
     */
    public String getCatalogName() {
        DataSet based = getBasedDataSet();
        return based != null ? based.getCatalogName() : super.getCatalogName();
    }

    public String getDataSourceName() {
        DataSet based = getBasedDataSet();
        return based != null ? based.getDataSourceName() : super.getDataSourceName();
    }

    public String getQueryName() {
        DataSet based = getBasedDataSet();
        return based != null ? based.getQueryName() : super.getQueryName();
    }

    public String getBlName() {
        DataSet based = getBasedDataSet();
        return based != null ? based.getBlName() : super.getBlName();
    }

    public int getDataResourceType() {
        DataSet based = getBasedDataSet();
        return based != null ? based.getDataResourceType() : super.getDataResourceType();
    }

    public JetUUniverse getCurrentUniverse() {
        DataSet based = getBasedDataSet();
        return based != null ? based.getCurrentUniverse() : super.getCurrentUniverse();
    }

    public JetUResourceEntity getResourceByName(String name) {
        DataSet based = getBasedDataSet();
        return based != null ? based.getResourceByName(name) : super.getResourceByName(name);
    }

    /** Its own column attributes, else those of the based data set. */
    public Vector getResourceAttrs() {
        // An empty list of its own counts as none and defers to the based data set.
        Vector v = super.getResourceAttrs();
        DataSet based = getBasedDataSet();
        if ((v == null || v.size() == 0) && based != null)
            return based.getResourceAttrs();
        return v;
    }
}

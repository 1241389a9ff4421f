package jet.reportset;

import java.util.List;
import java.util.Vector;

import jet.acl.JetAcl;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;

/**
 * A data set of a report set: the catalog, data source and query (or business view) that
 * the data containers of the reports are bound to.
 */
public interface DataSet {

    /** Data resource type of a data set on a catalog query. */
    public static final int RESOURCE_QUERY = 0;

    /** Data resource type of a data set on a business view. */
    public static final int RESOURCE_BUSINESS_VIEW = 1;

    public String getName();

    /**
     * The instance name of the data set object.
     */
    public String getInstName();

    public String getCatalogName();

    public String getDataSourceName();

    public String getQueryName();

    public void setQueryName(String queryName);

    public String getBlName();

    public int getDataResourceType();

    /**
     * True only for a data set extending another one.
     */
    public boolean isExtends();

    /**
     * True for a data set on a hierarchical data store.
     */
    public boolean isHDS();

    public JetUUniverse getCurrentUniverse();

    public String getUniversePath();

    public JetUResourceEntity getResourceByName(String name);

    /** The element of the business logic the name stands for, null when it stands for none. */
    public BLNode getRefDataElement(String name);

    /**
     * The mapping name the given name refers to; a name that is no business view element maps to
     * itself.
     */
    public String getRefMappingName(String name);

    /**
     * Never null in the data sets here, only empty when there are no names.
     */
    public List getAdditionalNames();

    public Vector getResourceAttrs();

    public boolean hasDisplayName();

    public JetAcl getAcl();
}

package jet.rptengine;

import java.util.Hashtable;

/**
 * The filters of one data container by their type, with the mapping names each filter uses.
 * A filter type is known once createFilterInfo is called for it.
 */
public class RptFilterInfoContainer {

    /** The filter of the report. */
    public static final int TYPE_REPORT_FILTER = 0;
    /** The filter expression of the container itself. */
    public static final int TYPE_CONTAINER_FILTER_IEXPRESSION = 1;
    /** The filter a drill down adds. */
    public static final int TYPE_CONTAINER_FILTER_DRILL = 2;
    /** The filter of a subreport link. */
    public static final int TYPE_CONTAINER_FILTER_SUBLINK = 3;
    /** The filter the viewer (on-screen filter controls) adds. */
    public static final int TYPE_CONTAINER_FILTER_BROWSER = 4;

    /**
     * getFilterTypes returns all five in this order, whether createFilterInfo was called for a
     * type or not.
     */
    private static final int[] TYPES = { TYPE_REPORT_FILTER, TYPE_CONTAINER_FILTER_IEXPRESSION,
            TYPE_CONTAINER_FILTER_DRILL, TYPE_CONTAINER_FILTER_SUBLINK, TYPE_CONTAINER_FILTER_BROWSER };

    /** Filter type to its mapping names; a type without names maps to an empty array. */
    private Hashtable mappingNames = new Hashtable();

    public RptFilterInfoContainer() {
    }

    /** Makes the filter type known, with no mapping names yet. */
    public void createFilterInfo(int type) {
        Integer key = new Integer(type);
        // Calling it again for a known type keeps the names already set.
        if (!mappingNames.containsKey(key)) {
            mappingNames.put(key, new String[0]);
        }
    }

    /** Sets the mapping names of the filter type; null means the filter uses none. */
    public void setMappingNames(int type, String[] names) {
        // This also makes the type known. A null array is stored as an empty one, so
        // getMappingNames answers null for it.
        mappingNames.put(new Integer(type), names == null ? new String[0] : names);
    }

    /** @return the mapping names of the filter type, or null when it has none */
    public String[] getMappingNames(int type) {
        String[] names = (String[]) mappingNames.get(new Integer(type));
        // A type never made known also gives null, so callers cannot tell it from a type without
        // names.
        return names == null || names.length == 0 ? null : names;
    }

    /** @return every filter type */
    public int[] getFilterTypes() {
        // A copy, so a caller changing the array leaves TYPES as it is.
        return TYPES.clone();
    }
}

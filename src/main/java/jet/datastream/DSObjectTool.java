package jet.datastream;

import jet.dataengine.api.DSException;
import jet.dataengine.api.group.GroupInfo;

/**
 * Helpers over result objects for the exporters.
 */
public class DSObjectTool {

    /**
     * the names of the groups the section (or table row) of the field is
     * made for, outermost first; null when there are none.
     */
    public static String[] getGroupNamesFromSectionOrTable(DSDBField field) throws DSException {
        GroupInfo[] chain = field.getGroupInfoChain();
        // An empty chain also gives null rather than an empty array, so callers only need to check
        // for null.
        if (chain == null || chain.length == 0)
            return null;
        String[] names = new String[chain.length];
        for (int i = 0; i < chain.length; i++)
            names[i] = chain[i].getMappingName();
        return names;
    }
}

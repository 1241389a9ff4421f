package jet.report;

import java.util.List;

import jet.controls.JetStringList;
import jet.report.specialFunc.SpecialFunction;

/**
 * A report object that filters the data of the components it applies to on screen, by the
 * columns its entries name.
 */
public interface OnScreenFilter {

    /**
     * One column an on-screen filter works on: where it comes from (catalog, data source,
     * query or business view) and its names.
     */
    public interface OSFEntry {

        /**
         * The catalog is the only source an entry lets callers change.
         */
        public void setCatalogName(String catalogName);

        public String getCatalogName();

        public String getDataSourceName();

        public String getQueryName();

        public String getBLName();

        public String getColumnName();

        public String getBLColumnName();

        /**
         * Tells which of the sources named above the column is taken from.
         */
        public int getDataResourceType();

        /**
         * Kept apart from getColumnName, with its own setter.
         */
        public String getRuntimeColumnName();

        public void setRuntimeColumnName(String newVal);

        /** Whether the other entry names the same column. */
        public boolean equalsAs(Object another);
    }

    /**
     * The OSFEntry objects, one for each filtered column.
     */
    public List getFilterEntries();

    /** Whether the filter applies to every data container of the report. */
    public boolean isApplyToAllDataContainer();

    /** The instance names of the components the filter applies to, for one ident. */
    public List getApplyToInstNames(String ident);

    /** Whether the filter offers the custom value list instead of the column's values. */
    public boolean isUseCustomValue();

    /**
     * The values offered when isUseCustomValue is true.
     */
    public List getCustomValueList();

    /**
     * The flag and the list are set in one call, so they are changed together.
     */
    public void setCustomValue(boolean isUse, List list);

    /** The values selected now. */
    public String[] getCurrentSelects();

    public void setCurrentSelects(String[] currSelects);

    public SpecialFunction getSpecialFunction();

    /** Sets the special function and returns the one it replaces. */
    public SpecialFunction setSpecialFunction(SpecialFunction specialFunc);

    /** The format the values are shown in. */
    public JetStringList getFormatProperty();
}

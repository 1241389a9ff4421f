package jet.report;

import java.util.List;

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

        public void setCatalogName(String catalogName);

        public String getCatalogName();

        public String getDataSourceName();

        public String getQueryName();

        public String getBLName();

        public String getColumnName();

        public String getBLColumnName();

        public int getDataResourceType();

        public String getRuntimeColumnName();

        public void setRuntimeColumnName(String newVal);

        /** Whether the other entry names the same column. */
        public boolean equalsAs(Object another);
    }

    public List getFilterEntries();
}

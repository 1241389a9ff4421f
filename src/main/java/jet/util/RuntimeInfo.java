package jet.util;

/**
 * How a report view is to be run, as the caller asks: its layout type, whether positions are
 * computed with high precision, and the style group its exports take.
 */
public interface RuntimeInfo {
	/** @return the layout type of the result; 2 lays the report out as one page without page breaks */
	public int getLayoutType();

	public boolean isHighPrecision();

	public void setHighPrecision(boolean highPrecision);

	/** @return the style group of exports, null or "" for the report's own, "None" for none */
	public String getExportStyleGroup();

	public void setExportStyleGroup(String styleGroup);
}

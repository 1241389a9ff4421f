package jet.export.excel.api;

/**
 * A picture to put on a sheet, made by the factory from the image, with its link and border.
 */
public interface ExcelImageInfo
{
	/**
	 * Clicking the picture follows this link; see HyperLink for its types.
	 */
	void setLink(HyperLink link);

	void setBorderStyle(LineStyle lineStyle);
}

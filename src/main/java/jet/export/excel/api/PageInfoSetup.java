package jet.export.excel.api;

/**
 * The page setup of a sheet: whether grid lines are printed and the page header and footer.
 */
public interface PageInfoSetup
{
	/**
	 * This governs printing only; grid lines on screen belong to the window options.
	 */
	void setIsPrintGridlines(boolean printGridlines);

	void setPrinterHeader(String header);

	void setPrinterFooter(String footer);
}

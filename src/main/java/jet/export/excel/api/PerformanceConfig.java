package jet.export.excel.api;

/**
 * How much of an xlsx workbook is kept in memory: the count of links and of merged areas of a
 * sheet held in memory before the rest goes to the temporary file.
 */
public class PerformanceConfig
{
	/**
	 * Defaults: up to 1000 links and 1000 merged areas of a sheet stay in memory.
	 */
	private int maxLinksInMem = 1000;
	private int maxMergesInMem = 1000;

	public int getMaxLinksInMem()
	{
		return maxLinksInMem;
	}

	public int getMaxMergesInMem()
	{
		return maxMergesInMem;
	}
}

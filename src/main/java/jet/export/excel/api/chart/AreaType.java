package jet.export.excel.api.chart;

/**
 * An area chart; sub type 2 plain, 6 stacked, 7 stacked to 100%.
 */
public interface AreaType extends Series1VType
{
	/**
	 * Stacked sub types add each series' values on top of those before it.
	 */
	void setSubType(byte subType);

	byte getSubType();

	void addSeries(Series1VInfo series);
}

package jet.export.excel.api.chart;

/**
 * A bar (horizontal) or column chart; sub type 2 side by side, 6 stacked, 7 stacked to 100%.
 */
public interface BarColumnType extends Series1VType
{
	void setSubType(byte subType);

	byte getSubType();

	/**
	 * This is fixed when the factory makes the type; true draws bars, false columns.
	 */
	boolean isHorizontal();

	void addSeries(Series1VInfo series);
}

package jet.export.excel.api.chart;

/**
 * A scatter chart; sub type 0 shows markers only, the others join the points with lines.
 */
public interface ScatterType extends Series2VType
{
	/**
	 * Series have x and y values, not categories; see Series2VInfo.
	 */
	void addSeries(Series2VInfo series);

	void setSubType(byte subType);

	byte getSubType();
}

package jet.export.excel.api.chart;

/**
 * A series of a 3D bar or column chart, with the shape of its bars (0 box, 1 cylinder, 4 pyramid...).
 */
public interface BarColumn3DTypeSeriesInfo extends Series1VInfo
{
	/**
	 * This applies to the whole series; there is no form of it for a single point.
	 */
	void setShape(byte shape);
}

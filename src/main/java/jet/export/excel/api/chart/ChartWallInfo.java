package jet.export.excel.api.chart;

/**
 * The wall of a 3D chart.
 */
public interface ChartWallInfo extends RectInfo
{
}

package jet.export.excel.api.chart;

/**
 * A series of a bubble chart: x and y values and bubble sizes.
 */
public interface BubbleTypeSeriesInfo extends Series3VInfo
{
}

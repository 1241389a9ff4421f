package jet.export.excel.api.chart;

/**
 * A bubble chart; the sizes give the bubbles' area (1) or width (2).
 */
public interface BubbleType extends Series3VType
{
	void addSeries(Series3VInfo series);

	/**
	 * With 2 the size is the width, so a bubble's area grows with its size squared.
	 */
	void setSizeRepresents(byte represents);
}

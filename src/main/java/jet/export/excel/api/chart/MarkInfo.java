package jet.export.excel.api.chart;

import java.awt.Color;

/**
 * The marker of the points of a line, scatter or radar series, made by the factory from its
 * style, with its colours and size in points.
 */
public interface MarkInfo
{
	void setForeColor(Color color);

	void setBackColor(Color color);

	/**
	 * The style is fixed by the factory; only the colours and size change here.
	 */
	void setSize(int size);
}

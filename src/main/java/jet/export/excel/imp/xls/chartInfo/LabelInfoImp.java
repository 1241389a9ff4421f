package jet.export.excel.imp.xls.chartInfo;

import jet.export.excel.api.ExcelFont;
import jet.export.excel.api.chart.LabelInfo;
import jet.export.excel.imp.xls.ChartFont;

/**
 * The look of the data labels of a series: their font.
 */
public class LabelInfoImp implements LabelInfo
{
	private ChartFont font;

	public void setFont(ExcelFont font)
	{
		// The font must be a ChartFont, else the cast throws; null is kept and means the default
		// font.
		this.font = (ChartFont)font;
	}

	ChartFont getFont()
	{
		return font;
	}
}

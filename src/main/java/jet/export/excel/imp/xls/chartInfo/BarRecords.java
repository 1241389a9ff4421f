package jet.export.excel.imp.xls.chartInfo;

import jet.export.excel.imp.xls.chart.Bar;

/**
 * The chart group records of the stacking sub types: 2 plain, 6 stacked, 7 stacked to 100%.
 */
class BarRecords
{
	/** the options of LINE and AREA: 0x1 stacked, 0x2 to 100% */
	static short stackOptions(byte subType)
	{
		short options = 0;
		if ((subType & 4) != 0)
			options |= 0x1;
		if ((subType & 1) != 0)
			options |= 0x2;
		return options;
	}

	/** BAR: 0x1 horizontal bars, 0x2 stacked, 0x4 to 100%; stacked bars overlap fully */
	static Bar bar(boolean horizontal, byte subType)
	{
		Bar bar = new Bar();
		bar.options = (short)((horizontal ? 0x1 : 0) | stackOptions(subType) << 1);
		if ((subType & 4) != 0)
			bar.overlap = -100;
		return bar;
	}
}

package jet.export.excel.imp.xls.chartInfo;

import java.util.List;

import jet.export.excel.api.chart.BarColumn3DTypeSeriesInfo;
import jet.export.excel.imp.xls.GlobalWorksheet;
import jet.export.excel.imp.xls.chart.Unknown1;

/**
 * A series of a 3D bar or column chart with the shape of its bars: the low bit is the base
 * (0 box, 1 cylinder), the rest how the bars taper (0 none, 1 to the top of each, 2 to the
 * maximum).
 */
class Bar3DSeriesImp extends SeriesInfoImp implements BarColumn3DTypeSeriesInfo
{
	private byte shape;

	Bar3DSeriesImp(String name, GlobalWorksheet worksheet)
	{
		super(name, worksheet);
	}

	public void setShape(byte shape)
	{
		this.shape = shape;
	}

	/** CHART3DBARSHAPE: the base, then the taper */
	protected void appendShape(List list)
	{
		list.add(new Unknown1(new byte[] {(byte)(shape & 1), (byte)(shape >> 1)}));
	}
}

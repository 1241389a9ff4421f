package jet.export.excel.imp.xls.chartInfo;

import jet.export.excel.api.chart.ChartFloorInfo;
import jet.export.excel.api.chart.ChartWallInfo;
import jet.export.excel.api.chart.SeriesAxisInfo;
import jet.export.excel.api.chart.TitleInfo;
import jet.export.excel.api.chart.Type3DInfo;
import jet.export.excel.imp.xls.GlobalWorksheet;
import jet.export.excel.imp.xls.chart.Chart3D;

/**
 * A 3D chart type: its view and proportions in CHART3D, its wall and floor, and its series
 * axis with its title. 3D types are never combined with another.
 */
public abstract class Type3D extends BaseChartType implements Type3DInfo
{
	private Chart3D chart3D = new Chart3D();
	private AreaInfo wall;
	private AreaInfo floor;
	private SeriesAxisInfoImp seriesAxis;
	private TitleInfoImp seriesAxisTitle;

	protected Type3D(GlobalWorksheet worksheet)
	{
		super(worksheet);
	}

	public boolean is3D()
	{
		return true;
	}

	boolean combinable()
	{
		// A 3D type never shares a chart with another type.
		return false;
	}

	public void setRotation(short rotation)
	{
		chart3D.rotation = rotation;
	}

	public void setElevation(short elevation)
	{
		chart3D.elevation = elevation;
	}

	/** the distance of the eye, 0 to 100; a perspective view is drawn */
	public void setPerspective(short perspective)
	{
		chart3D.distance = perspective;
		// The perspective bit is only ever set here; nothing in this class clears it again.
		chart3D.options |= 0x1;
	}

	public void setHeight(short height)
	{
		chart3D.height = height;
	}

	public void setDepth(short depth)
	{
		chart3D.depth = depth;
	}

	public void setGap(short gap)
	{
		chart3D.gap = gap;
	}

	public void setWallInfo(ChartWallInfo wall)
	{
		// The wall must be an AreaInfo, else the cast throws; it stays null until set.
		this.wall = (AreaInfo)wall;
	}

	public AreaInfo getWall()
	{
		return wall;
	}

	public void setFloorInfo(ChartFloorInfo floor)
	{
		// The floor must be an AreaInfo, else the cast throws; it stays null until set.
		this.floor = (AreaInfo)floor;
	}

	public AreaInfo getFloor()
	{
		return floor;
	}

	public void setSeriesAxis(SeriesAxisInfo axis)
	{
		// The axis must be a SeriesAxisInfoImp, else the cast throws; it stays null until set.
		seriesAxis = (SeriesAxisInfoImp)axis;
	}

	public SeriesAxisInfoImp getSeriesAxis()
	{
		return seriesAxis;
	}

	public void setSeriesAxisTitle(TitleInfo title)
	{
		// The title must be a TitleInfoImp, else the cast throws; it stays null until set.
		seriesAxisTitle = (TitleInfoImp)title;
	}

	public TitleInfoImp getSeriesAxisTitle()
	{
		return seriesAxisTitle;
	}

	public Chart3D get3DInfo()
	{
		return chart3D;
	}
}

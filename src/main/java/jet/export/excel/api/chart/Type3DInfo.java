package jet.export.excel.api.chart;

/**
 * A 3D chart type: its view (rotation, elevation, perspective), proportions, wall, floor and
 * series axis.
 */
public interface Type3DInfo extends TypeInfo
{
	void setRotation(short rotation);

	void setElevation(short elevation);

	void setPerspective(short perspective);

	void setHeight(short height);

	void setDepth(short depth);

	void setGap(short gap);

	void setWallInfo(ChartWallInfo wall);

	void setFloorInfo(ChartFloorInfo floor);

	/**
	 * The depth axis that labels the series of a 3D chart.
	 */
	void setSeriesAxis(SeriesAxisInfo axis);
}

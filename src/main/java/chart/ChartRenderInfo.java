package chart;

/**
 * How a chart is laid out: its primary and secondary layers, each with its coordinate type, and
 * whether it is drawn with a 3D effect. A layer is null until it is created.
 */
public class ChartRenderInfo
{
	public ChartLayerRenderInfo primLayer;
	public ChartLayerRenderInfo secLayer;
	public boolean is3DEffect;

	public void createPrimaryLayer()
	{
		// Replaces any earlier primary layer with a fresh one.
		primLayer = new ChartLayerRenderInfo();
	}

	public void createSecondLayer()
	{
		secLayer = new ChartLayerRenderInfo();
	}

	/**
	 * The coordinate of one layer: its type and whether its categories run along the axis.
	 */
	public static class ChartLayerRenderInfo
	{
		/**
		 * -1 means no coordinate type has been set.
		 */
		private int coordinateType = -1;
		private boolean categoryOriented;

		public int getCoordinateType()
		{
			return coordinateType;
		}

		public void setCoordinateType(int coordinateType)
		{
			this.coordinateType = coordinateType;
		}

		public boolean isCategoryOriented()
		{
			return categoryOriented;
		}

		public void setCategoryOriented(boolean categoryOriented)
		{
			this.categoryOriented = categoryOriented;
		}
	}
}

/*
 * Holds the paper settings as plain fields with getters and setters. No method here computes
 * anything or checks its input. The nested settings objects (background, hint text style, wall,
 * floor, the four axes, graph settings) start as fresh defaults. The rotation matrix, value label
 * positions and value messages start as null. Setters keep the objects and arrays they are given,
 * not copies, and getters hand back the stored ones, so changes made through either reference show
 * up here.
 */
package chart.properties;

import java.util.Vector;

import chart.graphics.ChartBackground;
import chart.graphics.ChartTextStyle;

/**
 * The settings of the paper of a chart, where its graphs are drawn: margins and background,
 * scale (fractions of the paper) and rotation (angles in degrees and the rotation matrix made of
 * them), perspective, where the graph goes, painting order, interaction, value label positions,
 * the hint (tips) text, the wall and floor, the four axes and the graph settings, and the
 * messages of the values.
 */
public class ChartCoordinatePaperProperties
{
	/**
	 * The four margins start at 0. No setter clamps or checks them, so negative values are kept as
	 * given.
	 */
	private int topMargin;

	private int leftMargin;

	private int rightMargin;

	private int bottomMargin;

	private ChartBackground background = new ChartBackground();

	/**
	 * The scales start at 1, meaning the whole paper along each axis; 0.5 would mean half of it.
	 * Values above 1 or below 0 are stored unchanged.
	 */
	private float scaleX = 1;

	private float scaleY = 1;

	private float scaleZ = 1;

	/**
	 * The angles start at 0 degrees. They are ints, so fractions of a degree cannot be set.
	 */
	private int angleX;

	private int angleY;

	private int angleZ;

	/**
	 * Null until setRotationMatrix is called. Nothing here derives it from angleX, angleY and
	 * angleZ, and the angle setters leave it as it was.
	 */
	private float[] rotationMatrix;

	private int graphPosition;

	private boolean reversePaintingOrder;

	/**
	 * Starts at -1, while the other int settings of this class start at 0.
	 */
	private int perspective = -1;

	private boolean interactive = true;

	/**
	 * Null until set, and kept as the caller's own array.
	 */
	private int[] valueLabelPositionList;

	private ChartTextStyle hintTextStyle = new ChartTextStyle();

	private boolean showTips = true;

	private boolean showCategoryAndSeries;

	private boolean shadowContents;

	private boolean showWall = true;

	/**
	 * The wall and the floor each get their own ChartWallProperties, so editing one leaves the
	 * other as it is.
	 */
	private ChartWallProperties wallProperties = new ChartWallProperties();

	private boolean showFloor = true;

	private ChartWallProperties floorProperties = new ChartWallProperties();

	private boolean showAxisX = true;

	private ChartAxisProperties axisXProperties = new ChartAxisProperties();

	private boolean showAxisY = true;

	/**
	 * Both Y axes use ChartNumericAxisProperties, while X and Z use ChartAxisProperties. Each axis
	 * gets its own object and is shown by default.
	 */
	private ChartNumericAxisProperties axisYProperties = new ChartNumericAxisProperties();

	private boolean showAxisY2 = true;

	private ChartNumericAxisProperties axisY2Properties = new ChartNumericAxisProperties();

	private boolean showAxisZ = true;

	private ChartAxisProperties axisZProperties = new ChartAxisProperties();

	private ChartGraphProperties graphProperties = new ChartGraphProperties();

	/**
	 * No default value, so getValueMessages returns null until one of the two setters has run.
	 */
	private Vector valueMessages;

	public int getTopMargin()
	{
		return topMargin;
	}

	public void setTopMargin(int topMargin)
	{
		this.topMargin = topMargin;
	}

	public int getLeftMargin()
	{
		return leftMargin;
	}

	public void setLeftMargin(int leftMargin)
	{
		this.leftMargin = leftMargin;
	}

	public int getRightMargin()
	{
		return rightMargin;
	}

	public void setRightMargin(int rightMargin)
	{
		this.rightMargin = rightMargin;
	}

	public int getBottomMargin()
	{
		return bottomMargin;
	}

	public void setBottomMargin(int bottomMargin)
	{
		this.bottomMargin = bottomMargin;
	}

	public ChartBackground getBackground()
	{
		return background;
	}

	public void setBackground(ChartBackground background)
	{
		this.background = background;
	}

	public float getScaleX()
	{
		return scaleX;
	}

	public void setScaleX(float scaleX)
	{
		this.scaleX = scaleX;
	}

	public float getScaleY()
	{
		return scaleY;
	}

	public void setScaleY(float scaleY)
	{
		this.scaleY = scaleY;
	}

	public float getScaleZ()
	{
		return scaleZ;
	}

	public void setScaleZ(float scaleZ)
	{
		this.scaleZ = scaleZ;
	}

	public int getAngleX()
	{
		return angleX;
	}

	public void setAngleX(int angleX)
	{
		this.angleX = angleX;
	}

	public int getAngleY()
	{
		return angleY;
	}

	public void setAngleY(int angleY)
	{
		this.angleY = angleY;
	}

	public int getAngleZ()
	{
		return angleZ;
	}

	public void setAngleZ(int angleZ)
	{
		this.angleZ = angleZ;
	}

	/**
	 * Returns the stored array itself, so writing into it changes these settings directly.
	 */
	public float[] getRotationMatrix()
	{
		return rotationMatrix;
	}

	/**
	 * Keeps the caller's array; the three angle fields are neither read nor updated.
	 */
	public void setRotationMatrix(float[] rotationMatrix)
	{
		this.rotationMatrix = rotationMatrix;
	}

	public int getGraphPosition()
	{
		return graphPosition;
	}

	public void setGraphPosition(int graphPosition)
	{
		this.graphPosition = graphPosition;
	}

	public boolean isReversePaintingOrder()
	{
		return reversePaintingOrder;
	}

	public void setReversePaintingOrder(boolean reversePaintingOrder)
	{
		this.reversePaintingOrder = reversePaintingOrder;
	}

	public int getPerspective()
	{
		return perspective;
	}

	public void setPerspective(int perspective)
	{
		this.perspective = perspective;
	}

	public boolean isInteractive()
	{
		return interactive;
	}

	public void setInteractive(boolean interactive)
	{
		this.interactive = interactive;
	}

	public int[] getValueLabelPositionList()
	{
		return valueLabelPositionList;
	}

	/**
	 * The array is kept by reference, and its length is not checked.
	 */
	public void setValueLabelPositionList(int[] valueLabelPositionList)
	{
		this.valueLabelPositionList = valueLabelPositionList;
	}

	public ChartTextStyle getHintTextStyle()
	{
		return hintTextStyle;
	}

	public void setHintTextStyle(ChartTextStyle hintTextStyle)
	{
		this.hintTextStyle = hintTextStyle;
	}

	public boolean isShowTips()
	{
		return showTips;
	}

	public void setShowTips(boolean showTips)
	{
		this.showTips = showTips;
	}

	public boolean isShowCategoryAndSeries()
	{
		return showCategoryAndSeries;
	}

	public void setShowCategoryAndSeries(boolean showCategoryAndSeries)
	{
		this.showCategoryAndSeries = showCategoryAndSeries;
	}

	public boolean isShadowContents()
	{
		return shadowContents;
	}

	public void setShadowContents(boolean shadowContents)
	{
		this.shadowContents = shadowContents;
	}

	public boolean isShowWall()
	{
		return showWall;
	}

	public void setShowWall(boolean showWall)
	{
		this.showWall = showWall;
	}

	public ChartWallProperties getWallProperties()
	{
		return wallProperties;
	}

	public void setWallProperties(ChartWallProperties wallProperties)
	{
		this.wallProperties = wallProperties;
	}

	public boolean isShowFloor()
	{
		return showFloor;
	}

	public void setShowFloor(boolean showFloor)
	{
		this.showFloor = showFloor;
	}

	public ChartWallProperties getFloorProperties()
	{
		return floorProperties;
	}

	public void setFloorProperties(ChartWallProperties floorProperties)
	{
		this.floorProperties = floorProperties;
	}

	public boolean isShowAxisX()
	{
		return showAxisX;
	}

	public void setShowAxisX(boolean showAxisX)
	{
		this.showAxisX = showAxisX;
	}

	/**
	 * Returns the live axis settings, so label, tick and grid changes made on the result apply
	 * here without calling a setter.
	 */
	public ChartAxisProperties getAxisXProperties()
	{
		return axisXProperties;
	}

	public void setAxisXProperties(ChartAxisProperties axisXProperties)
	{
		this.axisXProperties = axisXProperties;
	}

	public boolean isShowAxisY()
	{
		return showAxisY;
	}

	public void setShowAxisY(boolean showAxisY)
	{
		this.showAxisY = showAxisY;
	}

	/**
	 * Typed as ChartNumericAxisProperties, unlike the X and Z getters.
	 */
	public ChartNumericAxisProperties getAxisYProperties()
	{
		return axisYProperties;
	}

	public void setAxisYProperties(ChartNumericAxisProperties axisYProperties)
	{
		this.axisYProperties = axisYProperties;
	}

	public boolean isShowAxisY2()
	{
		return showAxisY2;
	}

	public void setShowAxisY2(boolean showAxisY2)
	{
		this.showAxisY2 = showAxisY2;
	}

	public ChartNumericAxisProperties getAxisY2Properties()
	{
		return axisY2Properties;
	}

	public void setAxisY2Properties(ChartNumericAxisProperties axisY2Properties)
	{
		this.axisY2Properties = axisY2Properties;
	}

	public boolean isShowAxisZ()
	{
		return showAxisZ;
	}

	public void setShowAxisZ(boolean showAxisZ)
	{
		this.showAxisZ = showAxisZ;
	}

	public ChartAxisProperties getAxisZProperties()
	{
		return axisZProperties;
	}

	public void setAxisZProperties(ChartAxisProperties axisZProperties)
	{
		this.axisZProperties = axisZProperties;
	}

	public ChartGraphProperties getGraphProperties()
	{
		return graphProperties;
	}

	public void setGraphProperties(ChartGraphProperties graphProperties)
	{
		this.graphProperties = graphProperties;
	}

	public Vector getValueMessages()
	{
		// May be null when neither setValueMessages nor setValueMessage has been called.
		return valueMessages;
	}

	public void setValueMessages(Vector valueMessages)
	{
		this.valueMessages = valueMessages;
	}

	/** Sets the messages of the values, one ChartMessageProperties per chart type. */
	public void setValueMessage(Vector valueMessages)
	{
		// Writes the same field as setValueMessages, so whichever of the two runs last wins.
		this.valueMessages = valueMessages;
	}

}

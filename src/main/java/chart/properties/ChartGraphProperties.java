/*
 * Holds graph settings as plain fields with getters and setters. Apart from setGuagePatterns, each
 * setter stores its argument as given and each getter returns the stored value, with no checks on
 * ranges or order. Every field starts at the Java default (0, false or null) except guagePatterns,
 * which starts as an array of three null slots. Pens, colors, lists and the other arrays are null
 * until set, so code reading them must allow for null. Arrays and lists are kept by reference, not
 * copied.
 */
package chart.properties;

import java.awt.Color;
import java.util.List;

import chart.graphics.ChartFillPattern;
import chart.graphics.ChartPenStyle;

/**
 * The settings of the graphs drawn on a chart paper: bars (width and gap as fractions, depth,
 * style), lines (thickness, styles, nodes), areas, radar, stock, gauges (value ranges with their
 * fills, dial and bar settings), threshold and mean lines, pies, value labels, 3D effect, bubbles
 * and motion, bullet charts and the painting direction. Transparencies are fractions.
 */
public class ChartGraphProperties
{
	/**
	 * contour starts false and contourPen starts null. Setting one does not set the other, so
	 * turning contour on leaves the pen null until setContourPen is called.
	 */
	private boolean contour;

	private ChartPenStyle contourPen;

	private boolean useDropline;

	/**
	 * Both barWidth and barGap start at 0. No setter clamps them to 0..1, so a value such as 1.5
	 * is stored as is.
	 */
	private float barWidth;

	/**
	 * depth, useDepth and depthDirection are independent. Setting a depth leaves useDepth false
	 * until setUseDepth(true) is called.
	 */
	private int depth;

	private boolean useDepth;

	private int depthDirection;

	private boolean varyColorbyValues;

	private float barGap;

	private int barStyle;

	private int lineThickness;

	/**
	 * Null until set. The array is stored as given, so any null slots it contains stay in place.
	 */
	private ChartFillPattern[] areaPatternList;

	/**
	 * Kept as one String; this class neither parses nor checks its contents.
	 */
	private String lineStyleList;

	private int lineNodeStyle;

	private int lineNodeWidth;

	private int lineNodeHeight;

	/**
	 * A plain java.awt.Color, unlike the ChartFillPattern arrays, and null until set.
	 */
	private Color lineNodeColor;

	/**
	 * Starts null, unlike the pens of ChartAxisProperties, which start as new ChartPenStyle
	 * objects.
	 */
	private ChartPenStyle lineNodePen;

	private float lineNodeFillTransparency;

	/**
	 * A raw List with no element type. Whatever is stored comes back unchanged from
	 * getLineNodeList.
	 */
	private List lineNodeList;

	private boolean radarIsFill;

	private float radarFillTransparence;

	private boolean radarIsShowColumnName;

	private int radarArrowStyle;

	private Color stockUpBarColor;

	private Color stockDownBarColor;

	private Color stockLineColor;

	/**
	 * The gauge ranges come as three min/max pairs: normal, alert and error. Nothing checks that
	 * each min is at most its max or that the ranges do not overlap. For example, a normal range
	 * of 50 to 10 is stored as is.
	 */
	private double gaugeNormalValueMin;

	private double gaugeNormalValueMax;

	private double gaugeAlertValueMin;

	private double gaugeAlertValueMax;

	private double gaugeErrorValueMin;

	private double gaugeErrorValueMax;

	/**
	 * Both angles are ints starting at 0, so when left unset they are equal. No order between
	 * start and stop is enforced.
	 */
	private int gaugeDialStartAngle;

	private int gaugeDialStopAngle;

	private int gaugeDialLineStyle;

	private int gaugeDialLineArrowStyle;

	private boolean gaugeDialCurveIsFill;

	private int gaugeDialOuterInnerGap;

	private int gaugeDialCurveStyle;

	/**
	 * These two margins are fields of their own and are separate from the paper margins in
	 * ChartCoordinatePaperProperties. Both start at 0.
	 */
	private int horizonalMargin;

	private int verticalMargin;

	private int gaugeBarLayout;

	/**
	 * Null until set, like the other pens of this class.
	 */
	private ChartPenStyle gaugeBarPen;

	/**
	 * The first threshold has four fields: a show flag, a value, a color and a fill flag. The
	 * second threshold below has a matching set of four.
	 */
	private boolean showThresholdLine;

	private double thresholdValue;

	private Color thresholdLineColor;

	private boolean fillThreshold;

	private boolean showThresholdLine2;

	private double thresholdValue2;

	private Color thresholdLineColor2;

	private boolean fillThreshold2;

	/**
	 * thresholdLineStyle and thresholdFillTransparency have no second copy, so both thresholds
	 * share them.
	 */
	private int thresholdLineStyle;

	private float thresholdFillTransparency;

	/**
	 * The mean line has a show flag, a color, a node style and a type, but no value field, so the
	 * mean itself is not stored here.
	 */
	private boolean showMeanLine;

	private Color meanLineColor;

	private int meanLineNodeStyle;

	private int meanLineType;

	/**
	 * pieExplodeDistance, pieGap and donutWidth are ints starting at 0. They are not checked
	 * against each other.
	 */
	private int pieExplodeDistance;

	private int pieGap;

	/**
	 * valueLabelType is an int code and suppressZeroLabel is a separate flag, so the two are set
	 * independently.
	 */
	private int valueLabelType;

	private boolean suppressZeroLabel;

	private boolean showPieName;

	private int donutWidth;

	private boolean use3DEffect;

	/**
	 * This flag and the two motion flags below are read through get-prefixed accessors rather than
	 * is-prefixed ones.
	 */
	private boolean cutBubble;

	private boolean showMotionBubble;

	private boolean showMotionLine;

	private int motionControlSpeed;

	/**
	 * A float starting at 0; setRadiusRange accepts any value, including negatives.
	 */
	private float radiusRange;

	/**
	 * Held as a String; this class does not turn it into numbers.
	 */
	private String bulletDataSize;

	/**
	 * Read and written through getIsHorizontal and setIsHorizontal, and false by default.
	 */
	private boolean isHorizontal;

	private int specialFeatureMeasureType;

	private int specialFeatureMeasureWidth;

	private Color featureMeasureColor;

	private int comparativeMeasureWidth;

	/**
	 * Two fill arrays used for bullet charts. Both are null until set, kept by reference, and
	 * their lengths are not compared.
	 */
	private ChartFillPattern[] qualitativeRangesColorList;

	private ChartFillPattern[] comparativeMeasureColorList;

	private int qualitativeRangesWidth;

	private int paintDirection;

	/**
	 * The only field with a non-null default: three slots in the order normal, alert, error, each
	 * null until filled.
	 */
	private ChartFillPattern[] guagePatterns = new ChartFillPattern[3];

	public boolean isContour()
	{
		return contour;
	}

	public void setContour(boolean contour)
	{
		this.contour = contour;
	}

	public ChartPenStyle getContourPen()
	{
		return contourPen;
	}

	public void setContourPen(ChartPenStyle contourPen)
	{
		this.contourPen = contourPen;
	}

	public boolean isUseDropline()
	{
		return useDropline;
	}

	public void setUseDropline(boolean useDropline)
	{
		this.useDropline = useDropline;
	}

	public float getBarWidth()
	{
		return barWidth;
	}

	public void setBarWidth(float barWidth)
	{
		this.barWidth = barWidth;
	}

	public int getDepth()
	{
		return depth;
	}

	public void setDepth(int depth)
	{
		this.depth = depth;
	}

	public boolean isUseDepth()
	{
		return useDepth;
	}

	public void setUseDepth(boolean useDepth)
	{
		this.useDepth = useDepth;
	}

	public int getDepthDirection()
	{
		return depthDirection;
	}

	public void setDepthDirection(int depthDirection)
	{
		this.depthDirection = depthDirection;
	}

	public boolean isVaryColorbyValues()
	{
		return varyColorbyValues;
	}

	public void setVaryColorbyValues(boolean varyColorbyValues)
	{
		this.varyColorbyValues = varyColorbyValues;
	}

	public float getBarGap()
	{
		return barGap;
	}

	public void setBarGap(float barGap)
	{
		this.barGap = barGap;
	}

	public int getBarStyle()
	{
		return barStyle;
	}

	public void setBarStyle(int barStyle)
	{
		this.barStyle = barStyle;
	}

	public int getLineThickness()
	{
		return lineThickness;
	}

	public void setLineThickness(int lineThickness)
	{
		this.lineThickness = lineThickness;
	}

	public ChartFillPattern[] getAreaPatternList()
	{
		// Returns the stored array or null, never a copy.
		return areaPatternList;
	}

	public void setAreaPatternList(ChartFillPattern[] areaPatternList)
	{
		this.areaPatternList = areaPatternList;
	}

	public String getLineStyleList()
	{
		return lineStyleList;
	}

	public void setLineStyleList(String lineStyleList)
	{
		this.lineStyleList = lineStyleList;
	}

	public int getLineNodeStyle()
	{
		return lineNodeStyle;
	}

	public void setLineNodeStyle(int lineNodeStyle)
	{
		this.lineNodeStyle = lineNodeStyle;
	}

	public int getLineNodeWidth()
	{
		return lineNodeWidth;
	}

	public void setLineNodeWidth(int lineNodeWidth)
	{
		this.lineNodeWidth = lineNodeWidth;
	}

	public int getLineNodeHeight()
	{
		return lineNodeHeight;
	}

	public void setLineNodeHeight(int lineNodeHeight)
	{
		this.lineNodeHeight = lineNodeHeight;
	}

	public Color getLineNodeColor()
	{
		return lineNodeColor;
	}

	public void setLineNodeColor(Color lineNodeColor)
	{
		this.lineNodeColor = lineNodeColor;
	}

	public ChartPenStyle getLineNodePen()
	{
		return lineNodePen;
	}

	public void setLineNodePen(ChartPenStyle lineNodePen)
	{
		this.lineNodePen = lineNodePen;
	}

	public float getLineNodeFillTransparency()
	{
		return lineNodeFillTransparency;
	}

	public void setLineNodeFillTransparency(float lineNodeFillTransparency)
	{
		this.lineNodeFillTransparency = lineNodeFillTransparency;
	}

	public List getLineNodeList()
	{
		// Returns the same List object that was set, so the caller shares it with these settings.
		return lineNodeList;
	}

	public void setLineNodeList(List lineNodeList)
	{
		this.lineNodeList = lineNodeList;
	}

	public boolean isRadarIsFill()
	{
		return radarIsFill;
	}

	public void setRadarIsFill(boolean radarIsFill)
	{
		this.radarIsFill = radarIsFill;
	}

	public float getRadarFillTransparence()
	{
		return radarFillTransparence;
	}

	public void setRadarFillTransparence(float radarFillTransparence)
	{
		this.radarFillTransparence = radarFillTransparence;
	}

	public boolean isRadarIsShowColumnName()
	{
		return radarIsShowColumnName;
	}

	public void setRadarIsShowColumnName(boolean radarIsShowColumnName)
	{
		this.radarIsShowColumnName = radarIsShowColumnName;
	}

	public int getRadarArrowStyle()
	{
		return radarArrowStyle;
	}

	public void setRadarArrowStyle(int radarArrowStyle)
	{
		this.radarArrowStyle = radarArrowStyle;
	}

	public Color getStockUpBarColor()
	{
		return stockUpBarColor;
	}

	public void setStockUpBarColor(Color stockUpBarColor)
	{
		this.stockUpBarColor = stockUpBarColor;
	}

	public Color getStockDownBarColor()
	{
		return stockDownBarColor;
	}

	public void setStockDownBarColor(Color stockDownBarColor)
	{
		this.stockDownBarColor = stockDownBarColor;
	}

	public Color getStockLineColor()
	{
		return stockLineColor;
	}

	public void setStockLineColor(Color stockLineColor)
	{
		this.stockLineColor = stockLineColor;
	}

	public double getGaugeNormalValueMin()
	{
		// The six gauge getters return their stored values directly; no min or max is derived from
		// the other pairs.
		return gaugeNormalValueMin;
	}

	public void setGaugeNormalValueMin(double gaugeNormalValueMin)
	{
		this.gaugeNormalValueMin = gaugeNormalValueMin;
	}

	public double getGaugeNormalValueMax()
	{
		return gaugeNormalValueMax;
	}

	public void setGaugeNormalValueMax(double gaugeNormalValueMax)
	{
		this.gaugeNormalValueMax = gaugeNormalValueMax;
	}

	public double getGaugeAlertValueMin()
	{
		return gaugeAlertValueMin;
	}

	public void setGaugeAlertValueMin(double gaugeAlertValueMin)
	{
		this.gaugeAlertValueMin = gaugeAlertValueMin;
	}

	public double getGaugeAlertValueMax()
	{
		return gaugeAlertValueMax;
	}

	public void setGaugeAlertValueMax(double gaugeAlertValueMax)
	{
		this.gaugeAlertValueMax = gaugeAlertValueMax;
	}

	public double getGaugeErrorValueMin()
	{
		return gaugeErrorValueMin;
	}

	public void setGaugeErrorValueMin(double gaugeErrorValueMin)
	{
		this.gaugeErrorValueMin = gaugeErrorValueMin;
	}

	public double getGaugeErrorValueMax()
	{
		return gaugeErrorValueMax;
	}

	public void setGaugeErrorValueMax(double gaugeErrorValueMax)
	{
		this.gaugeErrorValueMax = gaugeErrorValueMax;
	}

	public int getGaugeDialStartAngle()
	{
		return gaugeDialStartAngle;
	}

	public void setGaugeDialStartAngle(int gaugeDialStartAngle)
	{
		// Stored unchanged; values outside 0..360 or below the stop angle are not adjusted.
		this.gaugeDialStartAngle = gaugeDialStartAngle;
	}

	public int getGaugeDialStopAngle()
	{
		return gaugeDialStopAngle;
	}

	public void setGaugeDialStopAngle(int gaugeDialStopAngle)
	{
		this.gaugeDialStopAngle = gaugeDialStopAngle;
	}

	public int getGaugeDialLineStyle()
	{
		return gaugeDialLineStyle;
	}

	public void setGaugeDialLineStyle(int gaugeDialLineStyle)
	{
		this.gaugeDialLineStyle = gaugeDialLineStyle;
	}

	public int getGaugeDialLineArrowStyle()
	{
		return gaugeDialLineArrowStyle;
	}

	public void setGaugeDialLineArrowStyle(int gaugeDialLineArrowStyle)
	{
		this.gaugeDialLineArrowStyle = gaugeDialLineArrowStyle;
	}

	public boolean isGaugeDialCurveIsFill()
	{
		return gaugeDialCurveIsFill;
	}

	public void setGaugeDialCurveIsFill(boolean gaugeDialCurveIsFill)
	{
		this.gaugeDialCurveIsFill = gaugeDialCurveIsFill;
	}

	public int getGaugeDialOuterInnerGap()
	{
		return gaugeDialOuterInnerGap;
	}

	public void setGaugeDialOuterInnerGap(int gaugeDialOuterInnerGap)
	{
		this.gaugeDialOuterInnerGap = gaugeDialOuterInnerGap;
	}

	public int getGaugeDialCurveStyle()
	{
		return gaugeDialCurveStyle;
	}

	public void setGaugeDialCurveStyle(int gaugeDialCurveStyle)
	{
		this.gaugeDialCurveStyle = gaugeDialCurveStyle;
	}

	public int getHorizonalMargin()
	{
		return horizonalMargin;
	}

	public void setHorizonalMargin(int horizonalMargin)
	{
		this.horizonalMargin = horizonalMargin;
	}

	public int getVerticalMargin()
	{
		return verticalMargin;
	}

	public void setVerticalMargin(int verticalMargin)
	{
		this.verticalMargin = verticalMargin;
	}

	public int getGaugeBarLayout()
	{
		return gaugeBarLayout;
	}

	public void setGaugeBarLayout(int gaugeBarLayout)
	{
		this.gaugeBarLayout = gaugeBarLayout;
	}

	public ChartPenStyle getGaugeBarPen()
	{
		return gaugeBarPen;
	}

	public void setGaugeBarPen(ChartPenStyle gaugeBarPen)
	{
		this.gaugeBarPen = gaugeBarPen;
	}

	public boolean isShowThresholdLine()
	{
		return showThresholdLine;
	}

	public void setShowThresholdLine(boolean showThresholdLine)
	{
		// Only the flag changes. thresholdValue and thresholdLineColor keep what they held, so a
		// line shown without a color has a null color here.
		this.showThresholdLine = showThresholdLine;
	}

	public double getThresholdValue()
	{
		return thresholdValue;
	}

	public void setThresholdValue(double thresholdValue)
	{
		this.thresholdValue = thresholdValue;
	}

	public Color getThresholdLineColor()
	{
		return thresholdLineColor;
	}

	public void setThresholdLineColor(Color thresholdLineColor)
	{
		this.thresholdLineColor = thresholdLineColor;
	}

	public boolean isFillThreshold()
	{
		return fillThreshold;
	}

	public void setFillThreshold(boolean fillThreshold)
	{
		this.fillThreshold = fillThreshold;
	}

	public boolean isShowThresholdLine2()
	{
		return showThresholdLine2;
	}

	public void setShowThresholdLine2(boolean showThresholdLine2)
	{
		this.showThresholdLine2 = showThresholdLine2;
	}

	public double getThresholdValue2()
	{
		return thresholdValue2;
	}

	public void setThresholdValue2(double thresholdValue2)
	{
		this.thresholdValue2 = thresholdValue2;
	}

	public Color getThresholdLineColor2()
	{
		return thresholdLineColor2;
	}

	public void setThresholdLineColor2(Color thresholdLineColor2)
	{
		this.thresholdLineColor2 = thresholdLineColor2;
	}

	public boolean isFillThreshold2()
	{
		return fillThreshold2;
	}

	public void setFillThreshold2(boolean fillThreshold2)
	{
		this.fillThreshold2 = fillThreshold2;
	}

	public int getThresholdLineStyle()
	{
		return thresholdLineStyle;
	}

	public void setThresholdLineStyle(int thresholdLineStyle)
	{
		this.thresholdLineStyle = thresholdLineStyle;
	}

	public float getThresholdFillTransparency()
	{
		return thresholdFillTransparency;
	}

	public void setThresholdFillTransparency(float thresholdFillTransparency)
	{
		// Also applies to the second threshold, which has no transparency field of its own.
		this.thresholdFillTransparency = thresholdFillTransparency;
	}

	public boolean isShowMeanLine()
	{
		return showMeanLine;
	}

	public void setShowMeanLine(boolean showMeanLine)
	{
		this.showMeanLine = showMeanLine;
	}

	public Color getMeanLineColor()
	{
		return meanLineColor;
	}

	public void setMeanLineColor(Color meanLineColor)
	{
		this.meanLineColor = meanLineColor;
	}

	public int getMeanLineNodeStyle()
	{
		return meanLineNodeStyle;
	}

	public void setMeanLineNodeStyle(int meanLineNodeStyle)
	{
		this.meanLineNodeStyle = meanLineNodeStyle;
	}

	public int getMeanLineType()
	{
		return meanLineType;
	}

	public void setMeanLineType(int meanLineType)
	{
		this.meanLineType = meanLineType;
	}

	public int getPieExplodeDistance()
	{
		return pieExplodeDistance;
	}

	public void setPieExplodeDistance(int pieExplodeDistance)
	{
		this.pieExplodeDistance = pieExplodeDistance;
	}

	public int getPieGap()
	{
		return pieGap;
	}

	public void setPieGap(int pieGap)
	{
		this.pieGap = pieGap;
	}

	public int getValueLabelType()
	{
		return valueLabelType;
	}

	public void setValueLabelType(int valueLabelType)
	{
		// The code is stored without a check against any known set of values.
		this.valueLabelType = valueLabelType;
	}

	public boolean isSuppressZeroLabel()
	{
		return suppressZeroLabel;
	}

	public void setSuppressZeroLabel(boolean suppressZeroLabel)
	{
		this.suppressZeroLabel = suppressZeroLabel;
	}

	public boolean isShowPieName()
	{
		return showPieName;
	}

	public void setShowPieName(boolean showPieName)
	{
		this.showPieName = showPieName;
	}

	public int getDonutWidth()
	{
		return donutWidth;
	}

	public void setDonutWidth(int donutWidth)
	{
		this.donutWidth = donutWidth;
	}

	public boolean isUse3DEffect()
	{
		return use3DEffect;
	}

	public void setUse3DEffect(boolean use3DEffect)
	{
		this.use3DEffect = use3DEffect;
	}

	public boolean getCutBubble()
	{
		return cutBubble;
	}

	public void setCutBubble(boolean cutBubble)
	{
		this.cutBubble = cutBubble;
	}

	public boolean getShowMotionBubble()
	{
		return showMotionBubble;
	}

	public void setShowMotionBubble(boolean showMotionBubble)
	{
		this.showMotionBubble = showMotionBubble;
	}

	public boolean getShowMotionLine()
	{
		return showMotionLine;
	}

	public void setShowMotionLine(boolean showMotionLine)
	{
		this.showMotionLine = showMotionLine;
	}

	public int getMotionControlSpeed()
	{
		return motionControlSpeed;
	}

	public void setMotionControlSpeed(int motionControlSpeed)
	{
		// No range check, so zero and negative speeds are stored as given.
		this.motionControlSpeed = motionControlSpeed;
	}

	public float getRadiusRange()
	{
		return radiusRange;
	}

	public void setRadiusRange(float radiusRange)
	{
		this.radiusRange = radiusRange;
	}

	public String getBulletDataSize()
	{
		return bulletDataSize;
	}

	public void setBulletDataSize(String bulletDataSize)
	{
		this.bulletDataSize = bulletDataSize;
	}

	public boolean getIsHorizontal()
	{
		return isHorizontal;
	}

	public void setIsHorizontal(boolean isHorizontal)
	{
		this.isHorizontal = isHorizontal;
	}

	public int getSpecialFeatureMeasureType()
	{
		return specialFeatureMeasureType;
	}

	public void setSpecialFeatureMeasureType(int specialFeatureMeasureType)
	{
		this.specialFeatureMeasureType = specialFeatureMeasureType;
	}

	public int getSpecialFeatureMeasureWidth()
	{
		return specialFeatureMeasureWidth;
	}

	public void setSpecialFeatureMeasureWidth(int specialFeatureMeasureWidth)
	{
		this.specialFeatureMeasureWidth = specialFeatureMeasureWidth;
	}

	public Color getFeatureMeasureColor()
	{
		return featureMeasureColor;
	}

	/**
	 * A plain Color, while the qualitative range and comparative measure fills below are
	 * ChartFillPattern arrays.
	 */
	public void setFeatureMeasureColor(Color featureMeasureColor)
	{
		this.featureMeasureColor = featureMeasureColor;
	}

	public int getComparativeMeasureWidth()
	{
		return comparativeMeasureWidth;
	}

	public void setComparativeMeasureWidth(int comparativeMeasureWidth)
	{
		this.comparativeMeasureWidth = comparativeMeasureWidth;
	}

	public ChartFillPattern[] getQualitativeRangesColorList()
	{
		return qualitativeRangesColorList;
	}

	public void setQualitativeRangesColorList(ChartFillPattern[] qualitativeRangesColorList)
	{
		// Keeps the caller's array; later changes to its slots show through the getter.
		this.qualitativeRangesColorList = qualitativeRangesColorList;
	}

	public ChartFillPattern[] getComparativeMeasureColorList()
	{
		return comparativeMeasureColorList;
	}

	public void setComparativeMeasureColorList(ChartFillPattern[] comparativeMeasureColorList)
	{
		this.comparativeMeasureColorList = comparativeMeasureColorList;
	}

	public int getQualitativeRangesWidth()
	{
		return qualitativeRangesWidth;
	}

	public void setQualitativeRangesWidth(int qualitativeRangesWidth)
	{
		this.qualitativeRangesWidth = qualitativeRangesWidth;
	}

	public int getPaintDirection()
	{
		return paintDirection;
	}

	public void setPaintDirection(int paintDirection)
	{
		// Stored as given; the int is not checked here.
		this.paintDirection = paintDirection;
	}

	/** The fills of the normal, alert and error ranges of a gauge. */
	public ChartFillPattern[] getGuagePatterns()
	{
		// Returns the stored array itself, so a caller can replace one slot in place. For example,
		// getGuagePatterns()[1] = p sets the alert fill and leaves the other two alone.
		return guagePatterns;
	}

	/**
	 * Replaces the array with a new one of exactly three slots, so an array taken from an earlier
	 * getGuagePatterns call no longer reflects these settings. Null arguments become null slots.
	 */
	public void setGuagePatterns(ChartFillPattern normal, ChartFillPattern alert, ChartFillPattern error)
	{
		guagePatterns = new ChartFillPattern[] {normal, alert, error};
	}
}

/*
 * Holds the settings of a chart's two-dimensional coordinate paper as named property objects and
 * turns them into chart drawing objects. The settings cover the paper border and fill, grid lines,
 * walls, the X, Y1 and Y2 axes, threshold and mean lines, bar, stock, radar and gauge options, the
 * contour pen and hint text. The constructor first runs initProperties to create the property
 * fields, then sets sizes through convertSize, picks enumeration entries by name and marks some
 * flags with setCanChangeByOthers(false). The pen, pattern and text-style getters read a fixed
 * group of fields on each call and build new ChartPenStyle, ChartFillPattern or ChartTextStyle
 * objects, dividing transparency and position numbers by 100 to get floats. getPropertiesForAdhoc,
 * getIndecialMap and getPropGrpsDesc expose the same property keys as a numeric snapshot, a
 * key-to-index map and editor groups; the last two are built once and kept in static caches shared
 * by all instances.
 */
package jet.report;

import chart.graphics.ChartColorPattern;
import chart.graphics.ChartCustomizedPattern;
import chart.graphics.ChartFillPattern;
import chart.graphics.ChartGradientPattern;
import chart.graphics.ChartPenStyle;
import chart.graphics.ChartTextStyle;
import chart.graphics.ChartTexturePattern;

import java.awt.Color;
import java.awt.Component;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetDoubleNumber;
import jet.controls.JetEnumeration;
import jet.controls.JetFont;
import jet.controls.JetFontStyle;
import jet.controls.JetImgProperty;
import jet.controls.JetNumber;
import jet.controls.JetUnitNumber;
import jet.reportset.DataSet;
import jet.rptservice.util.ReportTools;
import jet.util.HashVector;

/**
 * Extends JRObjectTemplate. The members convertSize, setObjectType, getProperties, getParent,
 * bEditable and duplicatePropGrpsDesc, and the x, y, width and height fields used below, are not
 * declared in this class, so they come from that superclass chain.
 */
public class JetRptChart2DCoordinatepaper extends JRObjectTemplate
{
  /**
   * Each public field is a property object created in initProperties with this object as its owner
   * and a key string. That key, not the field name, is what getIndecialMap, getPropGrpsDesc and
   * getPropertiesForAdhoc use, so a key and its field name can differ. xscale and yscale hold
   * whole numbers that getPropertiesForAdhoc turns into fractions: 100 becomes 1.0F and 150
   * becomes 1.5F.
   */
  public JetBoolean showwall;
  public JetNumber xscale;
  public JetNumber yscale;
  public JetBoolean contour;
  public JetBoolean staticHint;
  public JetEnumeration staticHintType;
  public JetEnumeration lineNodeStyle;
  /**
   * The only field of type JetRptChartBorderStyle. getPropertiesForAdhoc stores its int value
   * under the key BorderStyle, and the CoordinatePaper editor group lists it.
   */
  public JetRptChartBorderStyle borderStyle;
  /**
   * Border pen of the paper, which getPaperPen assembles from these fields. borderTrans is divided
   * by 100 and set as the alpha of the pen colour, so 30 gives 0.3F. The constructor marks
   * outlined and variabledDash with setCanChangeByOthers(false).
   */
  public JetEnumeration penStyle;
  public JetColor penColor;
  public JetUnitNumber penThickness;
  public JetEnumeration endCaps;
  public JetEnumeration lineJoint;
  public JetBoolean outlined;
  public JetBoolean variabledDash;
  public JetNumber borderTrans;
  /**
   * The int value of fillPattern picks the branch in getPaperPattern. 0 gives no fill, 1 a solid
   * bgColor, 2 a texture from textureStyle, tForeColor and tBackColor, 3 a gradient from
   * gradientStyle, startColor, endColor and the gradX/gradY points, and 4 the image fields.
   * bgTrans divided by 100 is the alpha in branches 1 to 4.
   */
  public JetEnumeration fillPattern;
  public JetNumber bgTrans;
  /**
   * Four plain numbers created without a value. The constructor marks each with
   * setCanChangeByOthers(false), and they sit in the CoordinatePaper editor group between
   * BackgroundTransparency and BackgroundColor.
   */
  public JetNumber top;
  public JetNumber left;
  public JetNumber right;
  public JetNumber bottom;
  public JetColor bgColor;
  public JetEnumeration textureStyle;
  public JetColor tForeColor;
  public JetColor tBackColor;
  public JetEnumeration gradientStyle;
  public JetColor startColor;
  public JetColor endColor;
  /**
   * Gradient end points in hundredths of the filled area. getPaperPattern divides X by 100 and
   * maps Y to 1 minus Y/100. The values the fields are built with, (0,0) and (100,100), therefore
   * become the points (0.0,1.0) and (1.0,0.0).
   */
  public JetNumber gradX1;
  public JetNumber gradY1;
  public JetNumber gradX2;
  public JetNumber gradY2;
  /**
   * Image name used when fillPattern selects branch 4. getPaperPattern uses a name containing ':'
   * unchanged and joins any other name to a universe path. An empty or null name yields no fill at
   * all.
   */
  public JetImgProperty image;
  public JetEnumeration layout;
  /**
   * Image rectangle in hundredths. getPaperPattern flips Y the same way as the gradient points and
   * shortens width and height so the rectangle ends at 1.0 at most on each axis.
   */
  public JetNumber imgX;
  public JetNumber imgY;
  public JetNumber imgWidth;
  public JetNumber imgHeight;
  public JetBoolean interactivable;
  /**
   * Data label options. labelvalue and labelposition are enumerations whose entries the
   * constructor picks by name and whose int values getPropertiesForAdhoc exports under LabelValue
   * and LabelPosition.
   */
  public JetEnumeration labelvalue;
  public JetNumber labelscale;
  public JetNumber labelprecise;
  public JetEnumeration labelposition;
  public JetNumber linethickness;
  /**
   * Grid-line pens for X, Y1 and Y2: three groups with the same shape, read by getGridXPen,
   * getGridY1Pen and getGridY2Pen. In each group the Trans field divided by 100 is the alpha of
   * that pen. Of the three show flags, only showGridlineY1 is created true.
   */
  public JetBoolean showGridlineX;
  public JetEnumeration xPenStyle;
  public JetColor xPenColor;
  public JetUnitNumber xPenThickness;
  public JetEnumeration xEndCaps;
  public JetEnumeration xLineJoint;
  public JetBoolean xOutlined;
  public JetBoolean xVariabledDash;
  public JetNumber gridXTrans;
  public JetBoolean showGridlineY1;
  public JetEnumeration y1PenStyle;
  public JetColor y1PenColor;
  public JetUnitNumber y1PenThickness;
  public JetEnumeration y1EndCaps;
  public JetEnumeration y1LineJoint;
  public JetBoolean y1Outlined;
  public JetBoolean y1VariabledDash;
  public JetNumber gridY1Trans;
  public JetBoolean showGridlineY2;
  public JetEnumeration y2PenStyle;
  public JetColor y2PenColor;
  public JetUnitNumber y2PenThickness;
  public JetEnumeration y2EndCaps;
  public JetEnumeration y2LineJoint;
  public JetBoolean y2Outlined;
  public JetBoolean y2VariabledDash;
  public JetNumber gridY2Trans;
  /**
   * Fill of the XY wall, read by getXYWallPattern. It has the same choices 0 to 3 as the paper
   * fill but no image branch, and xyBgTrans divided by 100 is the alpha.
   */
  public JetEnumeration xyFillPattern;
  public JetNumber xyBgTrans;
  public JetColor xyBgColor;
  public JetEnumeration xyTextureStyle;
  public JetColor xyForeColor;
  public JetColor xyBackColor;
  public JetEnumeration xyGradientStyle;
  public JetColor xyStartColor;
  public JetColor xyEndColor;
  public JetNumber xyGradX1;
  public JetNumber xyGradY1;
  public JetNumber xyGradX2;
  public JetNumber xyGradY2;
  /**
   * Second wall fill, read by getWallBoundFillPattern in the same way as the XY wall.
   * wallBoundFillBgTrans divided by 100 is its alpha.
   */
  public JetEnumeration wallBoundFillPattern;
  public JetNumber wallBoundFillBgTrans;
  public JetColor wallBoundFillBgColor;
  public JetEnumeration wallBoundFillTextureStyle;
  public JetColor wallBoundFillForeColor;
  public JetColor wallBoundFillBackColor;
  public JetEnumeration wallBoundFillGradientStyle;
  public JetColor wallBoundFillStartColor;
  public JetColor wallBoundFillEndColor;
  public JetNumber wallBoundFillGradX1;
  public JetNumber wallBoundFillGradY1;
  public JetNumber wallBoundFillGradX2;
  public JetNumber wallBoundFillGradY2;
  /**
   * X axis settings, in this order: visibility, label and tick counts, label gap, tick type and
   * length, placement, label scale and precision, and range and increment. Then come three style
   * groups: the axis pen for getAxisXPen, the tick pen for getTickXPen, and the label font, font
   * pen and fill for getLabelXStyle.
   */
  public JetBoolean showXAxis;
  public JetBoolean showXTickLabels;
  public JetNumber numOfXLabels;
  public JetNumber labelEveryNTickMarksX;
  public JetNumber labelAxisGapX;
  public JetEnumeration tickTypeX;
  public JetNumber tickMarkLengthX;
  public JetEnumeration axisXPlace;
  public JetNumber labelscaleX;
  public JetNumber labelprecisionX;
  public JetDoubleNumber maxXValue;
  public JetDoubleNumber minXValue;
  public JetNumber numOfTickMarksX;
  public JetDoubleNumber axisIncrementX;
  public JetEnumeration axisXPenStyle;
  public JetColor axisXPenColor;
  public JetUnitNumber axisXPenThickness;
  public JetEnumeration axisXEndCaps;
  public JetEnumeration axisXLineJoint;
  public JetBoolean axisXOutlined;
  public JetBoolean axisXVariabledDash;
  public JetNumber axisXTrans;
  public JetEnumeration tickXPenStyle;
  public JetColor tickXPenColor;
  public JetUnitNumber tickXPenThickness;
  public JetEnumeration tickXEndCaps;
  public JetEnumeration tickXLineJoint;
  public JetBoolean tickXOutlined;
  public JetBoolean tickXVariabledDash;
  public JetNumber tickXTrans;
  /**
   * Label text of the X axis. getLabelXStyle converts axisXFontRotation from degrees to radians,
   * divides axisXFontShearing by 100 and maps the two effect enumerations onto style toggles. It
   * builds a font pen from the axisXFontPen fields and uses the fill built from the axisX fill
   * fields as the font colour.
   */
  public JetFont axisXFontName;
  public JetFontStyle axisXFontStyle;
  public JetEnumeration axisXUnderline;
  public JetEnumeration axisXStrikeThrough;
  public JetUnitNumber axisXFontSize;
  public JetNumber axisXFontShearing;
  public JetNumber axisXFontRotation;
  public JetEnumeration axisXFontEffect1;
  public JetEnumeration axisXFontEffect2;
  public JetEnumeration axisXFontPenStyle;
  public JetColor axisXFontPenColor;
  public JetEnumeration axisXFontPenEndCaps;
  public JetEnumeration axisXFontPenLineJoint;
  public JetBoolean axisXFontPenOutlined;
  public JetBoolean axisXFontPenVariabledDash;
  public JetNumber axisXFontPenTrans;
  public JetUnitNumber axisXLabelWidth;
  public JetBoolean drawtickXbesteffort;
  public JetEnumeration axisXFillPattern;
  public JetNumber axisXBgTrans;
  public JetColor axisXColor;
  public JetEnumeration axisXTextureStyle;
  public JetColor axisXForeColor;
  public JetColor axisXBackColor;
  public JetEnumeration axisXGradientStyle;
  public JetColor axisXStartColor;
  public JetColor axisXEndColor;
  public JetNumber axisXGradX1;
  public JetNumber axisXGradY1;
  public JetNumber axisXGradX2;
  public JetNumber axisXGradY2;
  /**
   * Y1 axis settings, laid out like the X axis. Some fields leave the 1 out of their names yet
   * carry Y1 keys: maxValue is Y1MaxValue, minValue is Y1MinValue, labelAxisGapY is LabelAxisGapY1
   * and axisYPlace is AxisY1Placement. axisYUnderline and axisYStrikeThrough are
   * AxisY1FontUnderline and AxisY1FontStrikeThrough, while axisYLabelWidth keeps the key
   * AxisYLabelWidth.
   */
  public JetBoolean showY1Axis;
  public JetNumber labelscaleY1;
  public JetNumber labelpreciseY1;
  public JetBoolean showY1TickLabels;
  public JetDoubleNumber maxValue;
  public JetDoubleNumber minValue;
  public JetNumber labelAxisGapY;
  public JetEnumeration tickTypeY1;
  public JetNumber tickMarkLengthY1;
  public JetNumber numOfTickMarksY1;
  public JetDoubleNumber axisIncrementY1;
  public JetEnumeration axisYPlace;
  public JetEnumeration axisY1PenStyle;
  public JetColor axisY1PenColor;
  public JetUnitNumber axisY1PenThickness;
  public JetEnumeration axisY1EndCaps;
  public JetEnumeration axisY1LineJoint;
  public JetBoolean axisY1Outlined;
  public JetBoolean axisY1VariabledDash;
  public JetNumber axisY1Trans;
  public JetEnumeration tickY1PenStyle;
  public JetColor tickY1PenColor;
  public JetUnitNumber tickY1PenThickness;
  public JetEnumeration tickY1EndCaps;
  public JetEnumeration tickY1LineJoint;
  public JetBoolean tickY1Outlined;
  public JetBoolean tickY1VariabledDash;
  public JetNumber tickY1Trans;
  public JetFont axisY1FontName;
  public JetFontStyle axisY1FontStyle;
  public JetEnumeration axisYUnderline;
  public JetEnumeration axisYStrikeThrough;
  public JetUnitNumber axisY1FontSize;
  public JetNumber axisY1FontShearing;
  public JetNumber axisY1FontRotation;
  public JetEnumeration axisY1FontEffect1;
  public JetEnumeration axisY1FontEffect2;
  public JetEnumeration axisY1FontPenStyle;
  public JetColor axisY1FontPenColor;
  public JetEnumeration axisY1FontPenEndCaps;
  public JetEnumeration axisY1FontPenLineJoint;
  public JetBoolean axisY1FontPenOutlined;
  public JetBoolean axisY1FontPenVariabledDash;
  public JetNumber axisY1FontPenTrans;
  public JetUnitNumber axisYLabelWidth;
  public JetBoolean drawtickYbesteffort;
  public JetEnumeration axisY1FillPattern;
  public JetNumber axisY1BgTrans;
  public JetColor axisY1Color;
  public JetEnumeration axisY1TextureStyle;
  public JetColor axisY1ForeColor;
  public JetColor axisY1BackColor;
  public JetEnumeration axisY1GradientStyle;
  public JetColor axisY1StartColor;
  public JetColor axisY1EndColor;
  public JetNumber axisY1GradX1;
  public JetNumber axisY1GradY1;
  public JetNumber axisY1GradX2;
  public JetNumber axisY1GradY2;
  /**
   * Y2 axis settings in the same layout as Y1, with labelEveryNTickMarksY2 added. getAxisY2Pen,
   * getTickY2Pen and getLabelY2Style read them.
   */
  public JetNumber labelscaleY2;
  public JetNumber labelpreciseY2;
  public JetBoolean showY2Axis;
  public JetDoubleNumber maxY2Value;
  public JetDoubleNumber minY2Value;
  public JetBoolean showY2TickLabels;
  public JetNumber numOfTickMarksY2;
  public JetNumber labelEveryNTickMarksY2;
  public JetNumber labelAxisGapY2;
  public JetEnumeration tickTypeY2;
  public JetNumber tickMarkLengthY2;
  public JetDoubleNumber axisIncrementY2;
  public JetEnumeration axisY2PenStyle;
  public JetColor axisY2PenColor;
  public JetUnitNumber axisY2PenThickness;
  public JetEnumeration axisY2EndCaps;
  public JetEnumeration axisY2LineJoint;
  public JetBoolean axisY2Outlined;
  public JetBoolean axisY2VariabledDash;
  public JetNumber axisY2Trans;
  public JetEnumeration tickY2PenStyle;
  public JetColor tickY2PenColor;
  public JetUnitNumber tickY2PenThickness;
  public JetEnumeration tickY2EndCaps;
  public JetEnumeration tickY2LineJoint;
  public JetBoolean tickY2Outlined;
  public JetBoolean tickY2VariabledDash;
  public JetNumber tickY2Trans;
  public JetFont axisY2FontName;
  public JetFontStyle axisY2FontStyle;
  public JetEnumeration axisY2Underline;
  public JetEnumeration axisY2StrikeThrough;
  public JetUnitNumber axisY2FontSize;
  public JetNumber axisY2FontShearing;
  public JetNumber axisY2FontRotation;
  public JetEnumeration axisY2FontEffect1;
  public JetEnumeration axisY2FontEffect2;
  public JetEnumeration axisY2FontPenStyle;
  public JetColor axisY2FontPenColor;
  public JetEnumeration axisY2FontPenEndCaps;
  public JetEnumeration axisY2FontPenLineJoint;
  public JetBoolean axisY2FontPenOutlined;
  public JetBoolean axisY2FontPenVariabledDash;
  public JetNumber axisY2FontPenTrans;
  public JetUnitNumber axisY2LabelWidth;
  public JetBoolean drawtickY2besteffort;
  public JetEnumeration axisY2FillPattern;
  public JetNumber axisY2BgTrans;
  public JetColor axisY2Color;
  public JetEnumeration axisY2TextureStyle;
  public JetColor axisY2ForeColor;
  public JetColor axisY2BackColor;
  public JetEnumeration axisY2GradientStyle;
  public JetColor axisY2StartColor;
  public JetColor axisY2EndColor;
  public JetNumber axisY2GradX1;
  public JetNumber axisY2GradY1;
  public JetNumber axisY2GradX2;
  public JetNumber axisY2GradY2;
  /**
   * Threshold and mean line options. There are two thresholds, built with 60 and 20 and coloured
   * red and blue, each with its own fill flag created true. The mean line's node style and type
   * are set to Star2 and Line by name in the constructor.
   */
  public JetBoolean showThreshold;
  public JetBoolean showMean;
  public JetDoubleNumber thresholdValue;
  public JetColor thresholdLineColor;
  public JetColor meanLineColor;
  public JetEnumeration meanLineNodeStyle;
  public JetEnumeration meanLineType;
  public JetBoolean showThreshold2;
  public JetDoubleNumber thresholdValue2;
  public JetColor thresholdLineColor2;
  public JetEnumeration thresholdLineStyle;
  public JetBoolean isFillThreshold;
  public JetBoolean isFillThreshold2;
  /**
   * Bar and stock colours and width: bar width 80, up bars red, down bars green and the stock line
   * black.
   */
  public JetNumber barWidth;
  public JetColor upBarColor;
  public JetColor downBarColor;
  public JetColor StockLineColor;
  /**
   * Radar options: the fill is off, FillTransparent is 40 and column names are shown. The
   * constructor sets the arrow style to Arrow1 by name.
   */
  public JetBoolean FillRadar;
  public JetNumber FillTransparent;
  public JetBoolean ShowRadarColumnName;
  public JetEnumeration RadarArrowStyle;
  /**
   * Label start values for Y1 and Y2, kept under the keys LabelStartValueY1 and LabelStartValueY2.
   * Each is paired with a use flag under UseLabelStartValueY1 or UseLabelStartValueY2. The values
   * are built with 0 and the flags with false.
   */
  public JetDoubleNumber startMinY1;
  public JetDoubleNumber startMinY2;
  public JetBoolean useLabelSY1;
  public JetBoolean useLabelSY2;
  public JetNumber barDepth;
  public JetBoolean isShadow;
  /**
   * Gauge value ranges and their colours. The normal, alert and error bounds are all built with 0
   * and coloured green, orange and red.
   */
  public JetDoubleNumber normalValueMin;
  public JetDoubleNumber normalValueMax;
  public JetDoubleNumber alertValueMin;
  public JetDoubleNumber alertValueMax;
  public JetDoubleNumber errorValueMin;
  public JetDoubleNumber errorValueMax;
  public JetColor normalColor;
  public JetColor alertColor;
  public JetColor errorColor;
  /**
   * Gauge dial start and stop, built with -45 and 225, a difference of 225 - (-45) = 270. The dial
   * line, arrow and curve styles are set by name in the constructor to Diamond, Arrow1 and OutIn.
   */
  public JetNumber startAngle;
  public JetNumber stopAngle;
  public JetEnumeration guageLineStyle;
  public JetEnumeration guageLineArrowStyle;
  public JetBoolean isFillGuageCurve;
  public JetNumber outerInnerGap;
  public JetEnumeration guageCurveStyle;
  /**
   * Contour pen, which getContourPen assembles with contourPenTrans divided by 100 as its alpha.
   * The constructor gives it a Round line joint, unlike the Miter joint of the other pens.
   */
  public JetEnumeration contourPenStyle;
  public JetColor contourPenColor;
  public JetUnitNumber contourPenThickness;
  public JetEnumeration contourPenEndCaps;
  public JetEnumeration contourPenLineJoint;
  public JetBoolean contourPenOutlined;
  public JetBoolean contourPenVariabledDash;
  public JetNumber contourPenTrans;
  /**
   * Hint text style. getHintTextStyle combines these fields in the same way getLabelXStyle
   * combines the X axis label fields, and the hint fill becomes the hint font colour.
   */
  public JetFont hintFontName;
  public JetFontStyle hintFontStyle;
  public JetEnumeration hintUnderline;
  public JetEnumeration hintStrikeThrough;
  public JetUnitNumber hintFontSize;
  public JetNumber hintFontShearing;
  public JetNumber hintFontRotation;
  public JetEnumeration hintFontEffect1;
  public JetEnumeration hintFontEffect2;
  public JetEnumeration hintFontPenStyle;
  public JetColor hintFontPenColor;
  public JetEnumeration hintFontPenEndCaps;
  public JetEnumeration hintFontPenLineJoint;
  public JetBoolean hintFontPenOutlined;
  public JetBoolean hintFontPenVariabledDash;
  public JetNumber hintFontPenTrans;
  public JetEnumeration hintFillPattern;
  public JetNumber hintBgTrans;
  public JetColor hintColor;
  public JetEnumeration hintTextureStyle;
  public JetColor hintForeColor;
  public JetColor hintBackColor;
  public JetEnumeration hintGradientStyle;
  public JetColor hintStartColor;
  public JetColor hintEndColor;
  public JetNumber hintGradX1;
  public JetNumber hintGradY1;
  public JetNumber hintGradX2;
  public JetNumber hintGradY2;
  /**
   * wordWrap is listed in the AxisX editor group and reversePaintingOrder last in CoordinatePaper.
   * keepOldLayout is created without a value and listed first in CoordinatePaper.
   */
  public JetBoolean wordWrap;
  public JetBoolean reversePaintingOrder;
  public JetBoolean keepOldLayout;

  /**
   * Creates the property fields in one pass, each with this object as owner and the key used in
   * the index map, the editor groups and the ad hoc table. The constructor calls it before
   * anything else, because each later step dereferences these fields and would throw
   * NullPointerException otherwise. Where a third argument is given, it is the value the boolean,
   * colour or number is built with, or an integer passed to the JetEnumeration constructor.
   * Enumeration entries are chosen afterwards by name in the constructor.
   */
  private void initProperties() {
    showwall = new JetBoolean(this, "ShowWalls", true);
    xscale = new JetNumber(this, "ScaleX", 100);
    yscale = new JetNumber(this, "ScaleY", 100);
    contour = new JetBoolean(this, "Contour", true);
    staticHint = new JetBoolean(this, "StaticHint", false);
    // staticHintType is later set to Value by name. lineNodeStyle is built without a number, and
    // the constructor fills it with names paired with integers.
    staticHintType = new JetEnumeration(this, "StaticHintType", 24);
    lineNodeStyle = new JetEnumeration(this, "LineNodeStyle");
    borderStyle = new JetRptChartBorderStyle(this, "BorderStyle");
    // Paper border pen: black colour and transparency 0. Its thickness gets convertSize(1) in the
    // constructor, end caps Square and line joint Miter.
    penStyle = new JetEnumeration(this, "PenStyle", 18);
    penColor = new JetColor(this, "PenColor", Color.black, true);
    penThickness = new JetUnitNumber(this, "PenThickness");
    endCaps = new JetEnumeration(this, "EndCaps", 14);
    lineJoint = new JetEnumeration(this, "LineJoint", 57);
    outlined = new JetBoolean(this, "Outline", false);
    variabledDash = new JetBoolean(this, "VariabledDash", false);
    borderTrans = new JetNumber(this, "BorderTransparency", 0);
    // The paper fill is set to None by name in the constructor. bgColor is built with a null
    // colour and, unlike xyBgColor, is not given a colour later, and bgTrans has no value passed.
    fillPattern = new JetEnumeration(this, "FillPattern", 76);
    bgTrans = new JetNumber(this, "BackgroundTransparency");
    top = new JetNumber(this, "Top");
    left = new JetNumber(this, "Left");
    right = new JetNumber(this, "Right");
    bottom = new JetNumber(this, "Bottom");
    bgColor = new JetColor(this, "BackgroundColor", null, true);
    textureStyle = new JetEnumeration(this, "TextureStyle", 96);
    tForeColor = new JetColor(this, "TextureForeColor", Color.black, true);
    tBackColor = new JetColor(this, "TextureBackColor", Color.white, true);

    // The blue-to-red gradient colours are reused for the XY wall, the wall-bound fill, the three
    // axis label fills and the hint fill. Only the paper, XY wall and wall-bound gradient points
    // are built with 0 and 100; the axis and hint points are built without a value.
    gradientStyle = new JetEnumeration(this, "GradientStyle", 43); 

    startColor = new JetColor(this, "GradientStartColor", Color.blue, true);
    endColor = new JetColor(this, "GradientEndColor", Color.red, true);
    gradX1 = new JetNumber(this, "GradientStartX", 0);
    gradY1 = new JetNumber(this, "GradientStartY", 0);
    gradX2 = new JetNumber(this, "GradientEndX", 100);
    gradY2 = new JetNumber(this, "GradientEndY", 100);
    image = new JetImgProperty(this, "Image");
    layout = new JetEnumeration(this, "ImageLayout", 49);
    // imgY, imgWidth and imgHeight are built with 100 and imgX without a value. With imgY at 100,
    // the Y flip in getPaperPattern gives 1 - 1.0 = 0.0 for the rectangle's top.
    imgX = new JetNumber(this, "ImageX");
    imgY = new JetNumber(this, "ImageY", 100);
    imgWidth = new JetNumber(this, "ImageWidth", 100);
    imgHeight = new JetNumber(this, "ImageHeight", 100);

    // Interactive is on. labelscale is 2 and labelprecise 8, while the per-axis scales below are 2
    // and their precisions 6.
    interactivable = new JetBoolean(this, "Interactive", true);
    labelvalue = new JetEnumeration(this, "LabelValue", 54);
    labelscale = new JetNumber(this, "LabelScale", 2);
    labelprecise = new JetNumber(this, "LabelPrecision", 8);
    labelposition = new JetEnumeration(this, "LabelPosition", 53);
    linethickness = new JetNumber(this, "LineThickness", 3);

    // X and Y2 grid lines start hidden and Y1 grid lines shown. The three grid pens start black
    // with transparency 0, get convertSize(1) as thickness in the constructor, and are set to
    // Solid Line, Square and Miter by name.
    showGridlineX = new JetBoolean(this, "ShowXGrid", false);
    xPenStyle = new JetEnumeration(this, "GridXPenStyle", 18); 
    xPenColor = new JetColor(this, "GridXPenColor", Color.black, true);
    xPenThickness = new JetUnitNumber(this, "GridXPenThickness");

    xEndCaps = new JetEnumeration(this, "GridXEndCaps", 14); 

    xLineJoint = new JetEnumeration(this, "GridXLineJoint", 57);

    xOutlined = new JetBoolean(this, "GridXOutline", false);
    xVariabledDash = new JetBoolean(this, "GridXVariabledDash", false);
    gridXTrans = new JetNumber(this, "GridXTransparency", 0);
    showGridlineY1 = new JetBoolean(this, "ShowY1Grid", true);
    y1PenStyle = new JetEnumeration(this, "GridY1PenStyle", 18); 

    y1PenColor = new JetColor(this, "GridY1PenColor", Color.black, true);
    y1PenThickness = new JetUnitNumber(this, "GridY1PenThickness");

    y1EndCaps = new JetEnumeration(this, "GridY1EndCaps", 14); 

    y1LineJoint = new JetEnumeration(this, "GridY1LineJoint", 57);

    y1Outlined = new JetBoolean(this, "GridY1Outline", false);
    y1VariabledDash = new JetBoolean(this, "GridY1VariabledDash", false);
    gridY1Trans = new JetNumber(this, "GridY1Transparency", 0);
    showGridlineY2 = new JetBoolean(this, "ShowY2Grid", false);
    y2PenStyle = new JetEnumeration(this, "GridY2PenStyle", 18); 

    y2PenColor = new JetColor(this, "GridY2PenColor", Color.black, true);
    y2PenThickness = new JetUnitNumber(this, "GridY2PenThickness");

    y2EndCaps = new JetEnumeration(this, "GridY2EndCaps", 14);

    y2LineJoint = new JetEnumeration(this, "GridY2LineJoint", 57); 

    y2Outlined = new JetBoolean(this, "GridY2Outline", false);
    y2VariabledDash = new JetBoolean(this, "GridY2VariabledDash", false);
    gridY2Trans = new JetNumber(this, "GridY2Transparency", 0);

    // The XY wall fill is set to Color by the constructor and its null background is replaced
    // there by white; the wall-bound fill is set to None. Both keep their gradient points at 0 and
    // 100 like the paper.
    xyFillPattern = new JetEnumeration(this, "XYWallFillPattern", 77);
    xyBgTrans = new JetNumber(this, "XYWallBackgroundTransparency", 0);
    xyBgColor = new JetColor(this, "XYWallBackgroundColor", null, true);
    xyTextureStyle = new JetEnumeration(this, "XYWallTextureStyle", 96);
    xyForeColor = new JetColor(this, "XYWallTextureForeColor", Color.black, true);
    xyBackColor = new JetColor(this, "XYWallTextureBackColor", Color.white, true);

    xyGradientStyle = new JetEnumeration(this, "XYWallGradientStyle", 43);
    xyStartColor = new JetColor(this, "XYWallGradientStartColor", Color.blue, true);
    xyEndColor = new JetColor(this, "XYWallGradientEndColor", Color.red, true);
    xyGradX1 = new JetNumber(this, "XYWallGradientStartX", 0);
    xyGradY1 = new JetNumber(this, "XYWallGradientStartY", 0);
    xyGradX2 = new JetNumber(this, "XYWallGradientEndX", 100);
    xyGradY2 = new JetNumber(this, "XYWallGradientEndY", 100);
    wallBoundFillPattern = new JetEnumeration(this, "WallBoundFillPattern", 77);
    wallBoundFillBgTrans = new JetNumber(this, "WallBoundFillTransparency", 0);
    wallBoundFillBgColor = new JetColor(this, "WallBoundFillColor", null, true);
    wallBoundFillTextureStyle = new JetEnumeration(this, "WallBoundFillTextureStyle", 96);
    wallBoundFillForeColor = new JetColor(this, "WallBoundFillTextureForeColor", Color.black, true);
    wallBoundFillBackColor = new JetColor(this, "WallBoundFillTextureBackColor", Color.white, true);
    wallBoundFillGradientStyle = new JetEnumeration(this, "WallBoundFillGradientStyle", 43);
    wallBoundFillStartColor = new JetColor(this, "WallBoundFillGradientStartColor", Color.blue, true);
    wallBoundFillEndColor = new JetColor(this, "WallBoundFillGradientEndColor", Color.red, true);
    wallBoundFillGradX1 = new JetNumber(this, "WallBoundFillGradientStartX", 0);
    wallBoundFillGradY1 = new JetNumber(this, "WallBoundFillGradientStartY", 0);
    wallBoundFillGradX2 = new JetNumber(this, "WallBoundFillGradientEndX", 100);
    wallBoundFillGradY2 = new JetNumber(this, "WallBoundFillGradientEndY", 100);

    // X axis shown with tick labels, a label on every tick, a label gap of 16 and a tick length of
    // 6. The label count, tick count and increment are built with -1, and both ends of the X range
    // with 0. Placement is set to Bottom by name in the constructor.
    showXAxis = new JetBoolean(this, "ShowAxisX", true);
    showXTickLabels = new JetBoolean(this, "ShowTickMarkLabelsX", true);
    numOfXLabels = new JetNumber(this, "NumOfLabelsX", -1);
    labelEveryNTickMarksX = new JetNumber(this, "LabelEveryNTickMarksX", 1);
    labelAxisGapX = new JetNumber(this, "LabelAxisGapX", 16);
    tickTypeX = new JetEnumeration(this, "TickMarkTypeX", 97);
    tickMarkLengthX = new JetNumber(this, "TickMarkLengthX", 6);
    axisXPlace = new JetEnumeration(this, "AxisXPlacement", 19);
    labelscaleX = new JetNumber(this, "LabelScaleX", 2);
    labelprecisionX = new JetNumber(this, "LabelPrecisionX", 6);
    maxXValue = new JetDoubleNumber(this, "XMaxValue", 0);
    minXValue = new JetDoubleNumber(this, "XMinValue", 0);
    numOfTickMarksX = new JetNumber(this, "NumOfTickMarksX", -1);
    axisIncrementX = new JetDoubleNumber(this, "AxisIncrementX", -1);
    axisXPenStyle = new JetEnumeration(this, "AxisXPenStyle", 18); 

    axisXPenColor = new JetColor(this, "AxisXPenColor", Color.black, true);
    axisXPenThickness = new JetUnitNumber(this, "AxisXPenThickness");

    axisXEndCaps = new JetEnumeration(this, "AxisXPenEndCaps", 14);

    axisXLineJoint = new JetEnumeration(this, "AxisXPenLineJoint", 57); 

    axisXOutlined = new JetBoolean(this, "AxisXPenOutline", false);
    axisXVariabledDash = new JetBoolean(this, "AxisXPenVariabledDash", false);
    axisXTrans = new JetNumber(this, "AxisXTransparency", 0);
    tickXPenStyle = new JetEnumeration(this, "TickMarkXPenStyle", 18);

    tickXPenColor = new JetColor(this, "TickMarkXPenColor", Color.black, true);
    tickXPenThickness = new JetUnitNumber(this, "TickMarkXPenThickness");

    tickXEndCaps = new JetEnumeration(this, "TickMarkXPenEndCaps", 14); 

    tickXLineJoint = new JetEnumeration(this, "TickMarkXPenLineJoint", 57);

    tickXOutlined = new JetBoolean(this, "TickMarkXPenOutline", false);
    tickXVariabledDash = new JetBoolean(this, "TickMarkXPenVariabledDash", false);
    tickXTrans = new JetNumber(this, "TickMarkXTransparency", 0);
    // X axis label font. Face and style are built without a value, and the size is built with 12
    // and set again to convertSize(12) in the constructor. Underline, strike-through and both
    // effects are set to None by name later.
    axisXFontName = new JetFont(this, "AxisXFontFace");
    axisXFontStyle = new JetFontStyle(this, "AxisXFontStyle");
    axisXUnderline = new JetEnumeration(this, "AxisXFontUnderline", 29); 

    axisXStrikeThrough = new JetEnumeration(this, "AxisXFontStrikeThrough", 25); 

    axisXFontSize = new JetUnitNumber(this, "AxisXFontSize", 12);
    axisXFontShearing = new JetNumber(this, "AxisXFontShearing");
    axisXFontRotation = new JetNumber(this, "AxisXFontRotation");

    axisXFontEffect1 = new JetEnumeration(this, "AxisXFontSpecialEffect1", 22);

    axisXFontEffect2 = new JetEnumeration(this, "AxisXFontSpecialEffect2", 23);

    axisXFontPenStyle = new JetEnumeration(this, "AxisXFontPenStyle", 18);

    axisXFontPenColor = new JetColor(this, "AxisXFontPenColor", Color.black, true);

    axisXFontPenEndCaps = new JetEnumeration(this, "AxisXFontPenEndCaps", 14); 

    axisXFontPenLineJoint = new JetEnumeration(this, "AxisXFontPenLineJoint", 57); 

    axisXFontPenOutlined = new JetBoolean(this, "AxisXFontPenOutline", false);
    axisXFontPenVariabledDash = new JetBoolean(this, "AxisXFontPenVariabledDash", false);
    axisXFontPenTrans = new JetNumber(this, "AxisXFontPenTransparency", 0);
    // The label width is set to convertSize(-1) by the constructor, and drawtickXbesteffort is one
    // of the flags marked setCanChangeByOthers(false).
    axisXLabelWidth = new JetUnitNumber(this, "AxisXLabelWidth");
    drawtickXbesteffort = new JetBoolean(this, "DrawAxisXBestEffort", false);
    // Label fill of the X axis, set to Color by the constructor with axisXColor built black.
    // getLabelXStyle passes the resulting fill to setFontColor, so this fill colours the label
    // text itself.
    axisXFillPattern = new JetEnumeration(this, "AxisXFillPattern", 77);
    axisXBgTrans = new JetNumber(this, "AxisXBackgroundTransparency");
    axisXColor = new JetColor(this, "AxisXColor", Color.black, true);
    axisXTextureStyle = new JetEnumeration(this, "AxisXTextureStyle", 96);
    axisXForeColor = new JetColor(this, "AxisXTextureForeColor", Color.black, true);
    axisXBackColor = new JetColor(this, "AxisXTextureBackColor", Color.white, true);

    axisXGradientStyle = new JetEnumeration(this, "AxisXGradientStyle", 43);
    axisXStartColor = new JetColor(this, "AxisXGradientStartColor", Color.blue, true);
    axisXEndColor = new JetColor(this, "AxisXGradientEndColor", Color.red, true);
    axisXGradX1 = new JetNumber(this, "AxisXGradientStartX");
    axisXGradY1 = new JetNumber(this, "AxisXGradientStartY");
    axisXGradX2 = new JetNumber(this, "AxisXGradientEndX");
    axisXGradY2 = new JetNumber(this, "AxisXGradientEndY");
    // Y1 axis built with the same values as the X axis, except that there is no label count or
    // every-N setting. Its tick pen is built with thickness 1 before the constructor replaces it.
    showY1Axis = new JetBoolean(this, "ShowAxisY1", true);
    labelscaleY1 = new JetNumber(this, "LabelScaleY1", 2);
    labelpreciseY1 = new JetNumber(this, "LabelPrecisionY1", 6);
    showY1TickLabels = new JetBoolean(this, "ShowTickMarkLabelsY1", true);
    maxValue = new JetDoubleNumber(this, "Y1MaxValue", 0);
    minValue = new JetDoubleNumber(this, "Y1MinValue", 0);
    labelAxisGapY = new JetNumber(this, "LabelAxisGapY1", 16);
    tickTypeY1 = new JetEnumeration(this, "TickMarkTypeY1", 97);
    tickMarkLengthY1 = new JetNumber(this, "TickMarkLengthY1", 6);
    numOfTickMarksY1 = new JetNumber(this, "NumOfTickMarksY1", -1);
    axisIncrementY1 = new JetDoubleNumber(this, "AxisIncrementY1", -1);
    axisYPlace = new JetEnumeration(this, "AxisY1Placement", 19);
    axisY1PenStyle = new JetEnumeration(this, "AxisY1PenStyle", 18);

    axisY1PenColor = new JetColor(this, "AxisY1PenColor", Color.black, true);
    axisY1PenThickness = new JetUnitNumber(this, "AxisY1PenThickness");

    axisY1EndCaps = new JetEnumeration(this, "AxisY1PenEndCaps", 14); 

    axisY1LineJoint = new JetEnumeration(this, "AxisY1PenLineJoint", 57);

    axisY1Outlined = new JetBoolean(this, "AxisY1PenOutline", false);
    axisY1VariabledDash = new JetBoolean(this, "AxisY1PenVariabledDash", false);
    axisY1Trans = new JetNumber(this, "AxisY1Transparency", 0);
    tickY1PenStyle = new JetEnumeration(this, "TickMarkY1PenStyle", 18);

    tickY1PenColor = new JetColor(this, "TickMarkY1PenColor", Color.black, true);
    // Built with 1 and then replaced in the constructor by convertSize(2), the width given to
    // every axis and tick pen.
    tickY1PenThickness = new JetUnitNumber(this, "TickMarkY1PenThickness", 1);

    tickY1EndCaps = new JetEnumeration(this, "TickMarkY1PenEndCaps", 14);

    tickY1LineJoint = new JetEnumeration(this, "TickMarkY1PenLineJoint", 57);

    tickY1Outlined = new JetBoolean(this, "TickMarkY1PenOutline", false);
    tickY1VariabledDash = new JetBoolean(this, "TickMarkY1PenVariabledDash", false);
    tickY1Trans = new JetNumber(this, "TickMarkY1Transparency", 0);
    axisY1FontName = new JetFont(this, "AxisY1FontFace");
    axisY1FontStyle = new JetFontStyle(this, "AxisY1FontStyle");
    axisYUnderline = new JetEnumeration(this, "AxisY1FontUnderline", 29); 

    axisYStrikeThrough = new JetEnumeration(this, "AxisY1FontStrikeThrough", 25); 

    // The Y1 and Y2 label font sizes are built without a value and get convertSize(12) from the
    // constructor, which matches the X axis.
    axisY1FontSize = new JetUnitNumber(this, "AxisY1FontSize");
    axisY1FontShearing = new JetNumber(this, "AxisY1FontShearing");
    axisY1FontRotation = new JetNumber(this, "AxisY1FontRotation");

    axisY1FontEffect1 = new JetEnumeration(this, "AxisY1FontSpecialEffect1", 22);

    axisY1FontEffect2 = new JetEnumeration(this, "AxisY1FontSpecialEffect2", 23);

    axisY1FontPenStyle = new JetEnumeration(this, "AxisY1FontPenStyle", 18); 

    axisY1FontPenColor = new JetColor(this, "AxisY1FontPenColor", Color.black, true);

    axisY1FontPenEndCaps = new JetEnumeration(this, "AxisY1FontPenEndCaps", 14);

    axisY1FontPenLineJoint = new JetEnumeration(this, "AxisY1FontPenLineJoint", 57);

    axisY1FontPenOutlined = new JetBoolean(this, "AxisY1FontPenOutline", false);
    axisY1FontPenVariabledDash = new JetBoolean(this, "AxisY1FontPenVariabledDash", false);
    axisY1FontPenTrans = new JetNumber(this, "AxisY1FontPenTransparency", 0);
    axisYLabelWidth = new JetUnitNumber(this, "AxisYLabelWidth");
    drawtickYbesteffort = new JetBoolean(this, "DrawAxisYBestEffort", false);
    axisY1FillPattern = new JetEnumeration(this, "AxisY1FillPattern", 77);
    axisY1BgTrans = new JetNumber(this, "AxisY1BackgroundTransparency");
    axisY1Color = new JetColor(this, "AxisY1Color", Color.black, true);
    axisY1TextureStyle = new JetEnumeration(this, "AxisY1TextureStyle", 96);
    axisY1ForeColor = new JetColor(this, "AxisY1TextureForeColor", Color.black, true);
    axisY1BackColor = new JetColor(this, "AxisY1TextureBackColor", Color.white, true);

    axisY1GradientStyle = new JetEnumeration(this, "AxisY1GradientStyle", 43);
    axisY1StartColor = new JetColor(this, "AxisY1GradientStartColor", Color.blue, true);
    axisY1EndColor = new JetColor(this, "AxisY1GradientEndColor", Color.red, true);
    axisY1GradX1 = new JetNumber(this, "AxisY1GradientStartX");
    axisY1GradY1 = new JetNumber(this, "AxisY1GradientStartY");
    axisY1GradX2 = new JetNumber(this, "AxisY1GradientEndX");
    axisY1GradY2 = new JetNumber(this, "AxisY1GradientEndY");

    // Y2 axis, like Y1 plus labelEveryNTickMarksY2 built with 1. Both ends of its range also start
    // at 0, and its increment and tick count at -1.
    labelscaleY2 = new JetNumber(this, "LabelScaleY2", 2);
    labelpreciseY2 = new JetNumber(this, "LabelPrecisionY2", 6);
    showY2Axis = new JetBoolean(this, "ShowAxisY2", true);
    maxY2Value = new JetDoubleNumber(this, "Y2MaxValue", 0);
    minY2Value = new JetDoubleNumber(this, "Y2MinValue", 0);
    showY2TickLabels = new JetBoolean(this, "ShowTickMarkLabelsY2", true);
    numOfTickMarksY2 = new JetNumber(this, "NumOfTickMarksY2", -1);
    labelEveryNTickMarksY2 = new JetNumber(this, "LabelEveryNTickMarksY2", 1);
    labelAxisGapY2 = new JetNumber(this, "LabelAxisGapY2", 16);
    tickTypeY2 = new JetEnumeration(this, "TickMarkTypeY2", 97);
    tickMarkLengthY2 = new JetNumber(this, "TickMarkLengthY2", 6);
    axisIncrementY2 = new JetDoubleNumber(this, "AxisIncrementY2", -1);
    axisY2PenStyle = new JetEnumeration(this, "AxisY2PenStyle", 18);

    axisY2PenColor = new JetColor(this, "AxisY2PenColor", Color.black, true);
    axisY2PenThickness = new JetUnitNumber(this, "AxisY2PenThickness");
    axisY2EndCaps = new JetEnumeration(this, "AxisY2PenEndCaps", 14); 

    axisY2LineJoint = new JetEnumeration(this, "AxisY2PenLineJoint", 57); 

    axisY2Outlined = new JetBoolean(this, "AxisY2PenOutline", false);
    axisY2VariabledDash = new JetBoolean(this, "AxisY2PenVariabledDash", false);
    axisY2Trans = new JetNumber(this, "AxisY2Transparency", 0);
    tickY2PenStyle = new JetEnumeration(this, "TickMarkY2PenStyle", 18);

    tickY2PenColor = new JetColor(this, "TickMarkY2PenColor", Color.black, true);
    tickY2PenThickness = new JetUnitNumber(this, "TickMarkY2PenThickness");

    tickY2EndCaps = new JetEnumeration(this, "TickMarkY2PenEndCaps", 14);

    tickY2LineJoint = new JetEnumeration(this, "TickMarkY2PenLineJoint", 57);

    tickY2Outlined = new JetBoolean(this, "TickMarkY2PenOutline", false);
    tickY2VariabledDash = new JetBoolean(this, "TickMarkY2PenVariabledDash", false);
    tickY2Trans = new JetNumber(this, "TickMarkY2Transparency", 0);
    axisY2FontName = new JetFont(this, "AxisY2FontFace");
    axisY2FontStyle = new JetFontStyle(this, "AxisY2FontStyle");
    axisY2Underline = new JetEnumeration(this, "AxisY2FontUnderline", 29); 

    axisY2StrikeThrough = new JetEnumeration(this, "AxisY2FontStrikeThrough", 25);

    axisY2FontSize = new JetUnitNumber(this, "AxisY2FontSize");
    axisY2FontShearing = new JetNumber(this, "AxisY2FontShearing");
    axisY2FontRotation = new JetNumber(this, "AxisY2FontRotation");
    axisY2FontEffect1 = new JetEnumeration(this, "AxisY2FontSpecialEffect1", 22); 

    axisY2FontEffect2 = new JetEnumeration(this, "AxisY2FontSpecialEffect2", 23); 

    axisY2FontPenStyle = new JetEnumeration(this, "AxisY2FontPenStyle", 18); 

    axisY2FontPenColor = new JetColor(this, "AxisY2FontPenColor", Color.black, true);

    axisY2FontPenEndCaps = new JetEnumeration(this, "AxisY2FontPenEndCaps", 14); 

    axisY2FontPenLineJoint = new JetEnumeration(this, "AxisY2FontPenLineJoint", 57); 

    axisY2FontPenOutlined = new JetBoolean(this, "AxisY2FontPenOutline", false);
    axisY2FontPenVariabledDash = new JetBoolean(this, "AxisY2FontPenVariabledDash", false);
    axisY2FontPenTrans = new JetNumber(this, "AxisY2FontPenTransparency", 0);
    axisY2LabelWidth = new JetUnitNumber(this, "AxisY2LabelWidth");
    drawtickY2besteffort = new JetBoolean(this, "DrawAxisY2BestEffort", false);
    axisY2FillPattern = new JetEnumeration(this, "AxisY2FillPattern", 77); 

    axisY2BgTrans = new JetNumber(this, "AxisY2BackgroundTransparency");
    axisY2Color = new JetColor(this, "AxisY2Color", Color.black, true);
    axisY2TextureStyle = new JetEnumeration(this, "AxisY2TextureStyle", 96); 

    axisY2ForeColor = new JetColor(this, "AxisY2TextureForeColor", Color.black, true);
    axisY2BackColor = new JetColor(this, "AxisY2TextureBackColor", Color.white, true);
    axisY2GradientStyle = new JetEnumeration(this, "AxisY2GradientStyle", 43); 

    axisY2StartColor = new JetColor(this, "AxisY2GradientStartColor", Color.blue, true);
    axisY2EndColor = new JetColor(this, "AxisY2GradientEndColor", Color.red, true);
    axisY2GradX1 = new JetNumber(this, "AxisY2GradientStartX");
    axisY2GradY1 = new JetNumber(this, "AxisY2GradientStartY");
    axisY2GradX2 = new JetNumber(this, "AxisY2GradientEndX");
    axisY2GradY2 = new JetNumber(this, "AxisY2GradientEndY");

    // Both threshold lines and the mean line start hidden. The first threshold is built with 60 in
    // red and the second with 20 in blue; the mean line is yellow.
    showThreshold = new JetBoolean(this, "ShowThresholdLine", false);
    showMean = new JetBoolean(this, "ShowMeanLine", false);
    thresholdValue = new JetDoubleNumber(this, "ThresholdValue", 60);
    thresholdLineColor = new JetColor(this, "ThresholdLineColor", Color.red, true);
    meanLineColor = new JetColor(this, "MeanLineColor", Color.yellow, true);

    meanLineNodeStyle = new JetEnumeration(this, "MeanLineNodeStyle", 60); 

    meanLineType = new JetEnumeration(this, "MeanLineType", 16);
    showThreshold2 = new JetBoolean(this, "ShowThresholdLine2", false);
    thresholdValue2 = new JetDoubleNumber(this, "ThresholdValue2", 20);
    thresholdLineColor2 = new JetColor(this, "ThresholdLineColor2", Color.blue, true);
    thresholdLineStyle = new JetEnumeration(this, "ThresholdLineStyle", 63);

    isFillThreshold = new JetBoolean(this, "FillThreshold", true);
    isFillThreshold2 = new JetBoolean(this, "FillThreshold2", true);
    barWidth = new JetNumber(this, "BarWidth", 80);
    upBarColor = new JetColor(this, "UpBarColor", Color.red, true);
    downBarColor = new JetColor(this, "DownBarColor", Color.green, true);
    StockLineColor = new JetColor(this, "StockLineColor", Color.black, true);
    FillRadar = new JetBoolean(this, "FillRadar", false);
    FillTransparent = new JetNumber(this, "FillTransparent", 40);
    ShowRadarColumnName = new JetBoolean(this, "ShowRadarColumnName", true);
    RadarArrowStyle = new JetEnumeration(this, "RadarArrowStyle", 9); 

    // Start values are built with 0 and the flags that enable them with false, for Y1 and Y2
    // alike.
    startMinY1 = new JetDoubleNumber(this, "LabelStartValueY1", 0);
    startMinY2 = new JetDoubleNumber(this, "LabelStartValueY2", 0);
    useLabelSY1 = new JetBoolean(this, "UseLabelStartValueY1", false);
    useLabelSY2 = new JetBoolean(this, "UseLabelStartValueY2", false);
    barDepth = new JetNumber(this, "BarDepth", 0);
    isShadow = new JetBoolean(this, "IsShadow", false);
    // All six gauge bounds are built with 0. The normal, alert and error colours are green, orange
    // and red.
    normalValueMin = new JetDoubleNumber(this, "GaugeNormalValueMin", 0);
    normalValueMax = new JetDoubleNumber(this, "GaugeNormalValueMax", 0);
    alertValueMin = new JetDoubleNumber(this, "GaugeAlertValueMin", 0);
    alertValueMax = new JetDoubleNumber(this, "GaugeAlertValueMax", 0);
    errorValueMin = new JetDoubleNumber(this, "GaugeErrorValueMin", 0);
    errorValueMax = new JetDoubleNumber(this, "GaugeErrorValueMax", 0);
    normalColor = new JetColor(this, "GaugeNormalColor", Color.green, true);
    alertColor = new JetColor(this, "GaugeAlertColor", Color.orange, true);
    errorColor = new JetColor(this, "GaugeErrorColor", Color.red, true);
    // The dial runs from -45 to 225, a span of 270, with the curve filled and an outer-inner gap
    // of 6.
    startAngle = new JetNumber(this, "GaugeDialStartAngle", -45);
    stopAngle = new JetNumber(this, "GaugeDialStopAngle", 225);
    guageLineStyle = new JetEnumeration(this, "GaugeDialLineStyle", 62); 

    guageLineArrowStyle = new JetEnumeration(this, "GaugeDialLineArrowStyle", 9); 

    isFillGuageCurve = new JetBoolean(this, "IsFillGaugeDialCurve", true);
    outerInnerGap = new JetNumber(this, "GaugeDialOuterInnerGap", 6);
    guageCurveStyle = new JetEnumeration(this, "GaugeDialCurveStyle", 42); 

    // Contour pen: black colour and transparency 0, thickness convertSize(1) from the constructor,
    // style Solid Line, caps Square and joint Round.
    contourPenStyle = new JetEnumeration(this, "ContourPenStyle", 18);

    contourPenColor = new JetColor(this, "ContourPenColor", Color.black, true);
    contourPenThickness = new JetUnitNumber(this, "ContourPenThickness");
    contourPenEndCaps = new JetEnumeration(this, "ContourPenEndCaps", 14); 

    contourPenLineJoint = new JetEnumeration(this, "ContourPenLineJoint", 57); 

    contourPenOutlined = new JetBoolean(this, "ContourPenOutline", false);
    contourPenVariabledDash = new JetBoolean(this, "ContourPenVariabledDash", false);
    contourPenTrans = new JetNumber(this, "ContourPenTransparency", 0);
    // Hint font. Face and style are built without a value. Underline, strike-through and effects
    // are set to None later, and the hint fill to Color with hintColor black.
    hintFontName = new JetFont(this, "HintFontFace");
    hintFontStyle = new JetFontStyle(this, "HintFontStyle");
    hintUnderline = new JetEnumeration(this, "HintFontUnderline", 29); 

    hintStrikeThrough = new JetEnumeration(this, "HintFontStrikeThrough", 25); 

    // Built with 12. The constructor replaces it with convertSize(18), so hints start larger than
    // the axis labels at convertSize(12).
    hintFontSize = new JetUnitNumber(this, "HintFontSize", 12);
    hintFontShearing = new JetNumber(this, "HintFontShearing");
    hintFontRotation = new JetNumber(this, "HintFontRotation");
    hintFontEffect1 = new JetEnumeration(this, "HintFontSpecialEffect1", 22); 

    hintFontEffect2 = new JetEnumeration(this, "HintFontSpecialEffect2", 23); 

    hintFontPenStyle = new JetEnumeration(this, "HintFontPenStyle", 18); 

    hintFontPenColor = new JetColor(this, "HintFontPenColor", Color.black, true);
    hintFontPenEndCaps = new JetEnumeration(this, "HintFontPenEndCaps", 14); 

    hintFontPenLineJoint = new JetEnumeration(this, "HintFontPenLineJoint", 57); 

    hintFontPenOutlined = new JetBoolean(this, "HintFontPenOutline", false);
    hintFontPenVariabledDash = new JetBoolean(this, "HintFontPenVariabledDash", false);
    hintFontPenTrans = new JetNumber(this, "HintFontPenTransparency", 0);
    hintFillPattern = new JetEnumeration(this, "HintFontFillPattern", 77); 

    hintBgTrans = new JetNumber(this, "HintFontBackgroundTransparency");
    hintColor = new JetColor(this, "HintFontColor", Color.black, true);
    hintTextureStyle = new JetEnumeration(this, "HintFontTextureStyle", 96); 

    hintForeColor = new JetColor(this, "HintFontTextureForeColor", Color.black, true);
    hintBackColor = new JetColor(this, "HintFontTextureBackColor", Color.white, true);

    hintGradientStyle = new JetEnumeration(this, "HintFontGradientStyle", 43); 

    hintStartColor = new JetColor(this, "HintFontGradientStartColor", Color.blue, true);
    hintEndColor = new JetColor(this, "HintFontGradientEndColor", Color.red, true);
    hintGradX1 = new JetNumber(this, "HintFontGradientStartX");
    hintGradY1 = new JetNumber(this, "HintFontGradientStartY");
    hintGradX2 = new JetNumber(this, "HintFontGradientEndX");
    hintGradY2 = new JetNumber(this, "HintFontGradientEndY");
    // The last three flags: word wrap and reverse painting order are built false, and
    // keepOldLayout without a value.
    wordWrap = new JetBoolean(this, "WordWrap", false);
    reversePaintingOrder = new JetBoolean(this, "ReversePaintingOrder", false);
    keepOldLayout = new JetBoolean(this, "KeepOldLayout");
  }

  /**
   * Builds a coordinate paper with all its properties in place. It calls initProperties first,
   * then sets sizes, geometry, the object type, enumeration choices and edit flags, in that order.
   * Sizes pass through convertSize before setUnitValue, so the literal numbers here (label width
   * -1, fonts 12, hint 18, pens 1 or 2) are in the unit that convertSize accepts.
   */
  public JetRptChart2DCoordinatepaper() {
    initProperties();
    // All three label widths get convertSize(-1), and all three axis label font sizes
    // convertSize(12). The X size built with 12 in initProperties is therefore set a second time
    // here.
    this.axisXLabelWidth.setUnitValue(convertSize(-1));
    this.axisYLabelWidth.setUnitValue(convertSize(-1));
    this.axisY2LabelWidth.setUnitValue(convertSize(-1));
    this.axisXFontSize.setUnitValue(convertSize(12));
    this.axisY1FontSize.setUnitValue(convertSize(12));
    this.axisY2FontSize.setUnitValue(convertSize(12));
    // The paper border and the X, Y1 and Y2 grid pens get convertSize(1).
    this.penThickness.setUnitValue(convertSize(1));
    this.xPenThickness.setUnitValue(convertSize(1));
    this.y1PenThickness.setUnitValue(convertSize(1));
    this.y2PenThickness.setUnitValue(convertSize(1));
    // Axis lines and tick marks on all three axes get convertSize(2), twice the grid width.
    this.axisXPenThickness.setUnitValue(convertSize(2));
    this.axisY1PenThickness.setUnitValue(convertSize(2));
    this.axisY2PenThickness.setUnitValue(convertSize(2));
    this.tickXPenThickness.setUnitValue(convertSize(2));
    this.tickY1PenThickness.setUnitValue(convertSize(2));
    this.tickY2PenThickness.setUnitValue(convertSize(2));
    this.contourPenThickness.setUnitValue(convertSize(1));
    // The hint font size becomes convertSize(18).
    this.hintFontSize.setUnitValue(convertSize(18));
    this.labelvalue.set("Percent");
    this.labelposition.set("Sticker");
    this.RadarArrowStyle.set("Arrow1");

    // Position and size of the paper, using the inherited x, y, width and height: (0, 37), 390
    // wide and 335 high before convertSize.
    this.x.setUnitValue(convertSize(0));
    this.y.setUnitValue(convertSize(37));
    this.width.setUnitValue(convertSize(390));
    this.height.setUnitValue(convertSize(335));

    setObjectType(74);
    // The X and Y1 axis placements are both chosen by the name Bottom.
    this.axisXPlace.set("Bottom");
    this.axisYPlace.set("Bottom");
    this.labelvalue.set("Intact");
    this.labelposition.set("Sticker");
    // Twenty node-style names are paired with integers 0 to 11. The first twelve names take 0 to
    // 11 in order; the later names reuse those numbers. For example, Cross1, Plus1 and Cross all
    // pair with 7, Star1 and Star with 10, and Rectangle and Square1 with 0.
    this.lineNodeStyle.add("Rectangle", new Integer(0));
    this.lineNodeStyle.add("Diamond", new Integer(1));
    this.lineNodeStyle.add("TriangleUp", new Integer(2));
    this.lineNodeStyle.add("TriangleDown", new Integer(3));
    this.lineNodeStyle.add("TriangleLeft", new Integer(4));
    this.lineNodeStyle.add("TriangleRight", new Integer(5));
    this.lineNodeStyle.add("Circle", new Integer(6));
    this.lineNodeStyle.add("Cross1", new Integer(7));
    this.lineNodeStyle.add("Cross2", new Integer(8));
    this.lineNodeStyle.add("None", new Integer(9));
    this.lineNodeStyle.add("Star1", new Integer(10));
    this.lineNodeStyle.add("Star2", new Integer(11));
    this.lineNodeStyle.add("Plus1", new Integer(7));
    this.lineNodeStyle.add("Plus2", new Integer(8));
    this.lineNodeStyle.add("Triangle1", new Integer(2));
    this.lineNodeStyle.add("Triangle2", new Integer(3));
    this.lineNodeStyle.add("Square1", new Integer(0));
    this.lineNodeStyle.add("Square2", new Integer(1));
    this.lineNodeStyle.add("Cross", new Integer(7));
    this.lineNodeStyle.add("Star", new Integer(10));
    // None, paired with 9, is selected only after all the names have been added.
    this.lineNodeStyle.set("None");

    // From here on, enumerations are chosen by name: Solid Line pens with Square end caps and
    // Miter joints, Small Dot textures, Linear gradients and Outside tick marks.
    this.staticHintType.set("Value");
    this.penStyle.set("Solid Line");
    this.endCaps.set("Square");
    this.lineJoint.set("Miter");
    this.fillPattern.set("None");
    this.layout.set("Tile");
    this.textureStyle.set("Small Dot");
    this.gradientStyle.set("Linear");
    this.xPenStyle.set("Solid Line");
    this.y1PenStyle.set("Solid Line");
    this.y2PenStyle.set("Solid Line");
    this.xEndCaps.set("Square");
    this.xLineJoint.set("Miter");
    this.y1EndCaps.set("Square");
    this.y1LineJoint.set("Miter");
    this.y2EndCaps.set("Square");
    this.y2LineJoint.set("Miter");
    // The XY wall fill starts as Color, while the paper fill and the wall-bound fill start as
    // None.
    this.xyFillPattern.set("Color");
    this.xyTextureStyle.set("Small Dot");
    this.xyGradientStyle.set("Linear");
    this.wallBoundFillPattern.set("None");
    this.wallBoundFillTextureStyle.set("Small Dot");
    this.wallBoundFillGradientStyle.set("Linear");
    this.tickTypeX.set("Outside");
    this.tickTypeY1.set("Outside");
    this.tickTypeY2.set("Outside");
    this.axisXPenStyle.set("Solid Line");
    this.axisXEndCaps.set("Square");
    this.axisXLineJoint.set("Miter");
    this.axisY1PenStyle.set("Solid Line");
    this.axisY1EndCaps.set("Square");
    this.axisY1LineJoint.set("Miter");
    this.axisY2PenStyle.set("Solid Line");
    this.axisY2EndCaps.set("Square");
    this.axisY2LineJoint.set("Miter");
    this.tickXPenStyle.set("Solid Line");
    this.tickXEndCaps.set("Square");
    this.tickXLineJoint.set("Miter");
    this.tickY1PenStyle.set("Solid Line");
    this.tickY1EndCaps.set("Square");
    this.tickY1LineJoint.set("Miter");
    this.tickY2PenStyle.set("Solid Line");
    this.tickY2EndCaps.set("Square");
    this.tickY2LineJoint.set("Miter");
    this.axisXUnderline.set("None");
    this.axisYUnderline.set("None");
    this.axisY2Underline.set("None");
    this.axisXStrikeThrough.set("None");
    this.axisYStrikeThrough.set("None");
    this.axisY2StrikeThrough.set("None");
    this.axisXFontEffect1.set("None");
    this.axisXFontEffect2.set("None");
    this.axisY1FontEffect1.set("None");
    this.axisY1FontEffect2.set("None");
    this.axisY2FontEffect1.set("None");
    this.axisY2FontEffect2.set("None");
    this.axisXFontPenStyle.set("Solid Line");
    this.axisXFontPenEndCaps.set("Square");
    this.axisXFontPenLineJoint.set("Miter");
    this.axisY1FontPenStyle.set("Solid Line");
    this.axisY1FontPenEndCaps.set("Square");
    this.axisY1FontPenLineJoint.set("Miter");
    this.axisY2FontPenStyle.set("Solid Line");
    this.axisY2FontPenEndCaps.set("Square");
    this.axisY2FontPenLineJoint.set("Miter");
    // The three axis label fills start as Color, so the label text is filled with the axis colour,
    // built black.
    this.axisXFillPattern.set("Color");
    this.axisXTextureStyle.set("Small Dot");
    this.axisXGradientStyle.set("Linear");
    this.axisY1FillPattern.set("Color");
    this.axisY1TextureStyle.set("Small Dot");
    this.axisY1GradientStyle.set("Linear");
    this.axisY2FillPattern.set("Color");
    this.axisY2TextureStyle.set("Small Dot");
    this.axisY2GradientStyle.set("Linear");
    // The XY wall's background, built with a null colour, becomes white here.
    this.xyBgColor.set(Color.white);
    // Mean line Star2 and Line, threshold lines Style1, and gauge dial line Diamond with arrow
    // Arrow1 and curve OutIn.
    this.meanLineNodeStyle.set("Star2");
    this.meanLineType.set("Line");
    this.thresholdLineStyle.set("Style1");
    this.guageLineStyle.set("Diamond");
    this.guageLineArrowStyle.set("Arrow1");
    this.guageCurveStyle.set("OutIn");
    // Marks the outline and variable-dash flags of the paper, grid and axis pens, the tick outline
    // flags and the axis font pen outline flags with setCanChangeByOthers(false).
    this.outlined.setCanChangeByOthers(false);
    this.variabledDash.setCanChangeByOthers(false);
    this.xOutlined.setCanChangeByOthers(false);
    this.xVariabledDash.setCanChangeByOthers(false);
    this.y1Outlined.setCanChangeByOthers(false);
    this.y1VariabledDash.setCanChangeByOthers(false);
    this.y2Outlined.setCanChangeByOthers(false);
    this.y2VariabledDash.setCanChangeByOthers(false);
    this.axisXOutlined.setCanChangeByOthers(false);
    this.axisXVariabledDash.setCanChangeByOthers(false);
    this.axisY1Outlined.setCanChangeByOthers(false);
    this.axisY1VariabledDash.setCanChangeByOthers(false);
    this.axisY2Outlined.setCanChangeByOthers(false);
    this.axisY2VariabledDash.setCanChangeByOthers(false);
    this.tickXOutlined.setCanChangeByOthers(false);
    this.tickY1Outlined.setCanChangeByOthers(false);
    this.tickY2Outlined.setCanChangeByOthers(false);
    this.axisXFontPenOutlined.setCanChangeByOthers(false);
    this.axisY1FontPenOutlined.setCanChangeByOthers(false);
    this.axisY2FontPenOutlined.setCanChangeByOthers(false);

    // The four Top, Bottom, Left and Right numbers and the three best-effort tick flags get the
    // same setCanChangeByOthers(false) marking.
    this.top.setCanChangeByOthers(false);
    this.bottom.setCanChangeByOthers(false);
    this.left.setCanChangeByOthers(false);
    this.right.setCanChangeByOthers(false);
    this.drawtickXbesteffort.setCanChangeByOthers(false);
    this.drawtickYbesteffort.setCanChangeByOthers(false);
    this.drawtickY2besteffort.setCanChangeByOthers(false);
    this.contourPenOutlined.setCanChangeByOthers(false);
    this.contourPenVariabledDash.setCanChangeByOthers(false);
    // The contour pen uses a Round line joint, where the other pens use Miter.
    this.contourPenStyle.set("Solid Line");
    this.contourPenEndCaps.set("Square");
    this.contourPenLineJoint.set("Round");
    // The hint font pen flags get the same marking, and the hint text gets the same None effects,
    // Solid Line pen and Color fill as the axis labels.
    this.hintFontPenOutlined.setCanChangeByOthers(false);
    this.hintFontPenVariabledDash.setCanChangeByOthers(false);
    this.hintUnderline.set("None");
    this.hintFontPenStyle.set("Solid Line");
    this.hintFontPenEndCaps.set("Square");
    this.hintFontPenLineJoint.set("Miter");
    this.hintStrikeThrough.set("None");
    this.hintFontEffect1.set("None");
    this.hintFontEffect2.set("None");
    this.hintFillPattern.set("Color");
    this.hintTextureStyle.set("Small Dot");
    this.hintGradientStyle.set("Linear");
  }

  /**
   * Returns the fixed string Chart2DCoordinatepaper. getPrefix passes the same string to
   * JResource.getMessage, so this method gives the raw key and getPrefix the looked-up message.
   */
  @Override
  public String getInstancePrefix() {
    return "Chart2DCoordinatepaper";
  }

  /**
   * Returns the message that JResource.getMessage gives for the key Chart2DCoordinatepaper, not
   * the key itself.
   */
  @Override
  public String getPrefix() {
    return JResource.getMessage("Chart2DCoordinatepaper");
  }

  /**
   * Builds a new pen from the border fields on each call, so later property edits show in the next
   * pen. penColor's value is cast to Color, so it must be a Color or null, or the cast throws
   * ClassCastException. Example: borderTrans 30 and a penThickness whose intValue is 1 give alpha
   * 0.3F and width 1.
   */
  public ChartPenStyle getPaperPen() {
    ChartColorPattern ch = new ChartColorPattern((Color)this.penColor.getValue());
    ChartPenStyle pens = new ChartPenStyle();
    pens.setDashPattern(this.penStyle.intValue());
    // Dividing by 100.0F keeps the fraction. An int division by 100 would give 0 for every value
    // below 100.
    ch.setAlpha(this.borderTrans.intValue() / 100.0F);
    pens.setPenWidth(this.penThickness.intValue());
    pens.setEndCaps(this.endCaps.intValue());
    pens.setPenColor(ch);
    pens.setLineJoints(this.lineJoint.intValue());
    pens.setOutlined(this.outlined.booleanValue());
    pens.setVariabledDash(this.variabledDash.booleanValue());
    return pens;
  }

  /**
   * Builds the paper fill from fillPattern and the matching fields. It returns null for 0, for
   * branch 4 with a null or empty image name, and for any value outside 0 to 4. In branches 2 and
   * 3 exceptions are caught, and whatever fillpattern holds at that point is returned. The parent
   * argument is not read by any branch.
   */
  public ChartFillPattern getPaperPattern(Component parent) {
    ChartFillPattern fillpattern = null;
    switch (this.fillPattern.intValue()) {
    case 0:
      fillpattern = null;
      break;
    case 1:
      // Solid fill from bgColor, which is built with a null colour. bgTrans 50 gives alpha 0.5F.
      fillpattern = new ChartColorPattern((Color)this.bgColor.getValue());
      ((ChartColorPattern)fillpattern).setAlpha(this.bgTrans.intValue() / 100.0F);
      break;
    case 2:
      // If the ChartTexturePattern constructor throws, the empty catch leaves fillpattern null and
      // the method returns null. If only setAlpha throws, the texture is returned without that
      // alpha.
      try
      {
        fillpattern = new ChartTexturePattern(this.textureStyle.intValue(), new ChartColorPattern((Color)this.tForeColor.getValue()), new ChartColorPattern((Color)this.tBackColor.getValue()));

        ((ChartTexturePattern)fillpattern).setAlpha(this.bgTrans.intValue() / 100.0F);
      }
      catch (Exception err) {
      }
      break;
    // Gradient points are flipped on Y: gradX1 25 and gradY1 10 give the start point (0.25, 0.9).
    // If a step throws, the catch leaves the switch. The method then returns null if construction
    // failed, or a gradient with only the steps before the failure applied.
    case 3:
      try {
        fillpattern = new ChartGradientPattern(this.gradientStyle.intValue());

        ((ChartGradientPattern)fillpattern).setStartColor(new ChartColorPattern((Color)this.startColor.getValue()));

        ((ChartGradientPattern)fillpattern).setEndColor(new ChartColorPattern((Color)this.endColor.getValue()));

        ((ChartGradientPattern)fillpattern).setStartPoint(new Point2D.Float(this.gradX1.intValue() / 100.0F, 1.0F - this.gradY1.intValue() / 100.0F));

        ((ChartGradientPattern)fillpattern).setEndPoint(new Point2D.Float(this.gradX2.intValue() / 100.0F, 1.0F - this.gradY2.intValue() / 100.0F));

        ((ChartGradientPattern)fillpattern).setAlpha(this.bgTrans.intValue() / 100.0F);
      } catch (Exception err) {
        break;
      }
      break;
    case 4:
      // The image branch runs only for a non-empty name; otherwise fillpattern stays null.
      String sImage = this.image.get();
      if ((sImage != null) && (sImage.length() > 0)) {
        float imgX = this.imgX.intValue() / 100.0F;
        float imgY = 1.0F - this.imgY.intValue() / 100.0F;
        float imgWidth = this.imgWidth.intValue() / 100.0F;
        float imgHeight = this.imgHeight.intValue() / 100.0F;
        // Width and height are cut back so the rectangle ends at 1.0. imgX 80 and imgWidth 50 give
        // 0.8 + 0.5 = 1.3, so the width becomes 1.0 - 0.8 = 0.2. imgY 70 flips to 0.3, and
        // imgHeight 50 stays 0.5 because 0.3 + 0.5 = 0.8 does not exceed 1.0.
        float width = imgX + imgWidth > 1.0F ? 1.0F - imgX : imgWidth;
        float height = imgY + imgHeight > 1.0F ? 1.0F - imgY : imgHeight;
        Rectangle2D.Float rect = new Rectangle2D.Float(imgX, imgY, width, height);

        int layout = this.layout.intValue();
        // The int layout value and the bgTrans fraction go unchanged to ChartCustomizedPattern,
        // with the same alpha rule as the other branches.
        float alpha = this.bgTrans.intValue() / 100.0F;
        String img;
        // A name without ':' is relative to the universe path; otherwise it is used as given.
        if (sImage.indexOf(":") == -1) {
          String path = "";
          // The universe path comes from the data set that ReportTools finds for this object.
          // Without one, it is read from the parent's dataSource, which requires getParent() to
          // return a JetRptChartPlatform; otherwise the cast throws ClassCastException.
          DataSet ds = ReportTools.getDataSet(this);
          if (ds != null)
            path = ds.getUniversePath();
          else {
            path = ((JetRptChartPlatform)getParent()).dataSource.get().getUniversePath();
          }

          // With image logo.png and universe path /reports/u, the result is /reports/u,
          // File.separator and logo.png joined, which is /reports/u/logo.png where the separator
          // is /.
          img = path + File.separator + this.image.get();
        } else {
          img = this.image.get();
        }
        fillpattern = new ChartCustomizedPattern(img, rect, 
          layout, alpha);
      }
      break;
    default:
      break;
    }
    return fillpattern;
  }

  /**
   * Builds a new X grid pen on each call, in the same way getPaperPen builds the border pen. Here
   * the colour is set on an empty ChartColorPattern instead of being passed to its constructor.
   * gridXTrans 20 gives alpha 0.2F, and the colour value must be a Color or null for the cast.
   */
  public ChartPenStyle getGridXPen() {
    ChartColorPattern ch = new ChartColorPattern();
    ChartPenStyle pens = new ChartPenStyle();
    pens.setDashPattern(this.xPenStyle.intValue());
    ch.setColor((Color)this.xPenColor.getValue());
    ch.setAlpha(this.gridXTrans.intValue() / 100.0F);
    pens.setPenWidth(this.xPenThickness.intValue());
    pens.setEndCaps(this.xEndCaps.intValue());
    pens.setPenColor(ch);
    pens.setLineJoints(this.xLineJoint.intValue());
    pens.setOutlined(this.xOutlined.booleanValue());
    pens.setVariabledDash(this.xVariabledDash.booleanValue());
    return pens;
  }

  /**
   * Y1 grid pen, built from the y1 fields with gridY1Trans divided by 100 as alpha, in the same
   * steps as getGridXPen.
   */
  public ChartPenStyle getGridY1Pen() {
    ChartColorPattern ch = new ChartColorPattern();
    ChartPenStyle pens = new ChartPenStyle();
    pens.setDashPattern(this.y1PenStyle.intValue());
    ch.setColor((Color)this.y1PenColor.getValue());
    ch.setAlpha(this.gridY1Trans.intValue() / 100.0F);
    pens.setPenWidth(this.y1PenThickness.intValue());
    pens.setEndCaps(this.y1EndCaps.intValue());
    pens.setPenColor(ch);
    pens.setLineJoints(this.y1LineJoint.intValue());
    pens.setOutlined(this.y1Outlined.booleanValue());
    pens.setVariabledDash(this.y1VariabledDash.booleanValue());
    return pens;
  }

  /**
   * Y2 grid pen, built from the y2 fields with gridY2Trans divided by 100 as alpha, in the same
   * steps as getGridXPen.
   */
  public ChartPenStyle getGridY2Pen() {
    ChartColorPattern ch = new ChartColorPattern();
    ChartPenStyle pens = new ChartPenStyle();
    pens.setDashPattern(this.y2PenStyle.intValue());
    ch.setColor((Color)this.y2PenColor.getValue());
    ch.setAlpha(this.gridY2Trans.intValue() / 100.0F);
    pens.setPenWidth(this.y2PenThickness.intValue());
    pens.setEndCaps(this.y2EndCaps.intValue());
    pens.setPenColor(ch);
    pens.setLineJoints(this.y2LineJoint.intValue());
    pens.setOutlined(this.y2Outlined.booleanValue());
    pens.setVariabledDash(this.y2VariabledDash.booleanValue());
    return pens;
  }

  /**
   * Builds the XY wall fill from xyFillPattern. 1 gives a solid colour, 2 a texture and 3 a
   * gradient, each with xyBgTrans/100 as alpha; 0 or any other value gives null. As in
   * getPaperPattern, exceptions in the texture and gradient branches are swallowed and the pattern
   * built so far, possibly null, is returned.
   */
  public ChartFillPattern getXYWallPattern() {
    ChartFillPattern fillpattern = null;
    switch (this.xyFillPattern.intValue()) {
    case 0:
      break;
    case 1:
      fillpattern = new ChartColorPattern((Color)this.xyBgColor.getValue());
      ((ChartColorPattern)fillpattern).setAlpha(this.xyBgTrans.intValue() / 100.0F);
      break;
    case 2:
      try
      {
        fillpattern = new ChartTexturePattern(this.xyTextureStyle.intValue(), new ChartColorPattern((Color)this.xyForeColor.getValue()), new ChartColorPattern((Color)this.xyBackColor.getValue()));

        ((ChartTexturePattern)fillpattern).setAlpha(this.xyBgTrans.intValue() / 100.0F);
      }
      catch (Exception err) {
      }
      break;
    case 3:
      try {
        // Gradient Y values are flipped as 1 - Y/100, so xyGradY1 0 becomes 1.0 and xyGradY2 100
        // becomes 0.0. Case 3 is the last case, so the switch ends here whether or not the catch
        // runs.
        fillpattern = new ChartGradientPattern(this.xyGradientStyle.intValue());

        ((ChartGradientPattern)fillpattern).setStartColor(new ChartColorPattern((Color)this.xyStartColor.getValue()));

        ((ChartGradientPattern)fillpattern).setEndColor(new ChartColorPattern((Color)this.xyEndColor.getValue()));

        ((ChartGradientPattern)fillpattern).setStartPoint(new Point2D.Float(this.xyGradX1.intValue() / 100.0F, 1.0F - this.xyGradY1.intValue() / 100.0F));

        ((ChartGradientPattern)fillpattern).setEndPoint(new Point2D.Float(this.xyGradX2.intValue() / 100.0F, 1.0F - this.xyGradY2.intValue() / 100.0F));

        ((ChartGradientPattern)fillpattern).setAlpha(this.xyBgTrans.intValue() / 100.0F);
      } catch (Exception err) {
        break;
      }
    }
    return fillpattern;
  }

  /**
   * Builds the wall-bound fill from wallBoundFillPattern in the same way as getXYWallPattern:
   * solid colour, texture or gradient for 1 to 3, null otherwise, with wallBoundFillBgTrans/100 as
   * alpha. Since the constructor sets this pattern to None, the default result depends on the
   * number JetEnumeration gives for that name.
   */
  public ChartFillPattern getWallBoundFillPattern() {
    ChartFillPattern fillpattern = null;
    switch (this.wallBoundFillPattern.intValue()) {
    case 0:
      break;
    case 1:
      fillpattern = new ChartColorPattern((Color)this.wallBoundFillBgColor.getValue());

      ((ChartColorPattern)fillpattern).setAlpha(this.wallBoundFillBgTrans.intValue() / 100.0F);
      break;
    case 2:
      try
      {
        fillpattern = new ChartTexturePattern(this.wallBoundFillTextureStyle.intValue(), new ChartColorPattern((Color)this.wallBoundFillForeColor.getValue()), new ChartColorPattern((Color)this.wallBoundFillBackColor.getValue()));

        ((ChartTexturePattern)fillpattern).setAlpha(this.wallBoundFillBgTrans.intValue() / 100.0F);
      }
      catch (Exception err) {
      }
      break;
    case 3:
      try {
        // A failure in any gradient step ends the switch. The method returns the gradient built so
        // far, or null if its constructor threw.
        fillpattern = new ChartGradientPattern(this.wallBoundFillGradientStyle.intValue());

        ((ChartGradientPattern)fillpattern).setStartColor(new ChartColorPattern((Color)this.wallBoundFillStartColor.getValue()));

        ((ChartGradientPattern)fillpattern).setEndColor(new ChartColorPattern((Color)this.wallBoundFillEndColor.getValue()));

        ((ChartGradientPattern)fillpattern).setStartPoint(new Point2D.Float(this.wallBoundFillGradX1.intValue() / 100.0F, 1.0F - this.wallBoundFillGradY1.intValue() / 100.0F));

        ((ChartGradientPattern)fillpattern).setEndPoint(new Point2D.Float(this.wallBoundFillGradX2.intValue() / 100.0F, 1.0F - this.wallBoundFillGradY2.intValue() / 100.0F));

        ((ChartGradientPattern)fillpattern).setAlpha(this.wallBoundFillBgTrans.intValue() / 100.0F);
      } catch (Exception err) {
        break;
      }
    }
    return fillpattern;
  }

  /**
   * X axis line pen, built fresh from the axisX pen fields with axisXTrans/100 as alpha. Its width
   * comes from axisXPenThickness, which the constructor sets to convertSize(2).
   */
  public ChartPenStyle getAxisXPen() {
    ChartColorPattern ch = new ChartColorPattern();
    ChartPenStyle pens = new ChartPenStyle();
    pens.setDashPattern(this.axisXPenStyle.intValue());
    ch.setColor((Color)this.axisXPenColor.getValue());
    ch.setAlpha(this.axisXTrans.intValue() / 100.0F);
    pens.setPenWidth(this.axisXPenThickness.intValue());
    pens.setEndCaps(this.axisXEndCaps.intValue());
    pens.setPenColor(ch);
    pens.setLineJoints(this.axisXLineJoint.intValue());
    pens.setOutlined(this.axisXOutlined.booleanValue());
    pens.setVariabledDash(this.axisXVariabledDash.booleanValue());
    return pens;
  }

  /**
   * Y1 axis line pen, built from the axisY1 pen fields with axisY1Trans/100 as alpha.
   */
  public ChartPenStyle getAxisY1Pen() {
    ChartColorPattern ch = new ChartColorPattern();
    ChartPenStyle pens = new ChartPenStyle();
    pens.setDashPattern(this.axisY1PenStyle.intValue());
    ch.setColor((Color)this.axisY1PenColor.getValue());
    ch.setAlpha(this.axisY1Trans.intValue() / 100.0F);
    pens.setPenWidth(this.axisY1PenThickness.intValue());
    pens.setEndCaps(this.axisY1EndCaps.intValue());
    pens.setPenColor(ch);
    pens.setLineJoints(this.axisY1LineJoint.intValue());
    pens.setOutlined(this.axisY1Outlined.booleanValue());
    pens.setVariabledDash(this.axisY1VariabledDash.booleanValue());
    return pens;
  }

  /**
   * Y2 axis line pen, built from the axisY2 pen fields with axisY2Trans/100 as alpha.
   */
  public ChartPenStyle getAxisY2Pen() {
    ChartColorPattern ch = new ChartColorPattern();
    ChartPenStyle pens = new ChartPenStyle();
    pens.setDashPattern(this.axisY2PenStyle.intValue());
    ch.setColor((Color)this.axisY2PenColor.getValue());
    ch.setAlpha(this.axisY2Trans.intValue() / 100.0F);
    pens.setPenWidth(this.axisY2PenThickness.intValue());
    pens.setEndCaps(this.axisY2EndCaps.intValue());
    pens.setPenColor(ch);
    pens.setLineJoints(this.axisY2LineJoint.intValue());
    pens.setOutlined(this.axisY2Outlined.booleanValue());
    pens.setVariabledDash(this.axisY2VariabledDash.booleanValue());
    return pens;
  }

  /**
   * X tick-mark pen, built from the tickX fields with tickXTrans/100 as alpha, separate from the
   * axis line pen so ticks can differ in style and colour.
   */
  public ChartPenStyle getTickXPen() {
    ChartColorPattern ch = new ChartColorPattern();
    ChartPenStyle pens = new ChartPenStyle();
    pens.setDashPattern(this.tickXPenStyle.intValue());
    ch.setColor((Color)this.tickXPenColor.getValue());
    ch.setAlpha(this.tickXTrans.intValue() / 100.0F);
    pens.setPenWidth(this.tickXPenThickness.intValue());
    pens.setEndCaps(this.tickXEndCaps.intValue());
    pens.setPenColor(ch);
    pens.setLineJoints(this.tickXLineJoint.intValue());
    pens.setOutlined(this.tickXOutlined.booleanValue());
    pens.setVariabledDash(this.tickXVariabledDash.booleanValue());
    return pens;
  }

  /**
   * Tick-mark pen for the Y1 axis, despite the method name without the 1. It reads the tickY1
   * fields with tickY1Trans/100 as alpha.
   */
  public ChartPenStyle getTickYPen() {
    ChartColorPattern ch = new ChartColorPattern();
    ChartPenStyle pens = new ChartPenStyle();
    pens.setDashPattern(this.tickY1PenStyle.intValue());
    ch.setColor((Color)this.tickY1PenColor.getValue());
    ch.setAlpha(this.tickY1Trans.intValue() / 100.0F);
    pens.setPenWidth(this.tickY1PenThickness.intValue());
    pens.setEndCaps(this.tickY1EndCaps.intValue());
    pens.setPenColor(ch);
    pens.setLineJoints(this.tickY1LineJoint.intValue());
    pens.setOutlined(this.tickY1Outlined.booleanValue());
    pens.setVariabledDash(this.tickY1VariabledDash.booleanValue());
    return pens;
  }

  /**
   * Y2 tick-mark pen, built from the tickY2 fields with tickY2Trans/100 as alpha.
   */
  public ChartPenStyle getTickY2Pen() {
    ChartColorPattern ch = new ChartColorPattern();
    ChartPenStyle pens = new ChartPenStyle();
    pens.setDashPattern(this.tickY2PenStyle.intValue());
    ch.setColor((Color)this.tickY2PenColor.getValue());
    ch.setAlpha(this.tickY2Trans.intValue() / 100.0F);
    pens.setPenWidth(this.tickY2PenThickness.intValue());
    pens.setEndCaps(this.tickY2EndCaps.intValue());
    pens.setPenColor(ch);
    pens.setLineJoints(this.tickY2LineJoint.intValue());
    pens.setOutlined(this.tickY2Outlined.booleanValue());
    pens.setVariabledDash(this.tickY2VariabledDash.booleanValue());
    return pens;
  }

  /**
   * Contour pen, built from the contourPen fields with contourPenTrans/100 as alpha. Its line
   * joint starts as Round.
   */
  public ChartPenStyle getContourPen() {
    ChartColorPattern ch = new ChartColorPattern();
    ChartPenStyle pens = new ChartPenStyle();
    pens.setDashPattern(this.contourPenStyle.intValue());
    ch.setColor((Color)this.contourPenColor.getValue());
    ch.setAlpha(this.contourPenTrans.intValue() / 100.0F);
    pens.setPenWidth(this.contourPenThickness.intValue());
    pens.setEndCaps(this.contourPenEndCaps.intValue());
    pens.setPenColor(ch);
    pens.setLineJoints(this.contourPenLineJoint.intValue());
    pens.setOutlined(this.contourPenOutlined.booleanValue());
    pens.setVariabledDash(this.contourPenVariabledDash.booleanValue());
    return pens;
  }

  /**
   * Builds a new hint text style in three steps: font attributes, then a font pen, then a fill
   * that becomes the font colour. The font name value is cast to String and the pen colour value
   * to Color, so other types throw ClassCastException.
   */
  public ChartTextStyle getHintTextStyle() {
    ChartTextStyle txt = new ChartTextStyle();
    // The font pen colour is created first and gets its alpha from hintFontPenTrans only just
    // before it is attached to the pen.
    ChartColorPattern fp = new ChartColorPattern((Color)this.hintFontPenColor.getValue());
    txt.setFontName((String)this.hintFontName.getValue());
    txt.setFontStyle(this.hintFontStyle.intValue());
    txt.setUnderline(this.hintUnderline.intValue());
    txt.setStrikethrough(this.hintStrikeThrough.intValue());
    txt.setFontSize(this.hintFontSize.intValue());
    // Shearing is kept in hundredths: 25 gives 0.25F.
    txt.setShearing(this.hintFontShearing.intValue() / 100.0F);
    // Converts degrees to radians: 90 gives 90 × π / 180 ≈ 1.5708, and -45 gives ≈ -0.7854.
    txt.setRotation(this.hintFontRotation.doubleValue() * 3.141592653589793D / 180.0D);

    // Values 1 to 4 toggle one effect each, and 5 toggles both shadow and outline. Any other
    // value, such as 0, toggles nothing. Since the style is new on each call, each toggle is
    // applied once per call.
    switch (this.hintFontEffect1.intValue()) {
    case 1:
      txt.toggleEmbossed();
      break;
    case 2:
      txt.toggleEngraved();
      break;
    case 3:
      txt.toggleShadowed();
      break;
    case 4:
      txt.toggleOutlined();
      break;
    case 5:
      txt.toggleShadowed();
      txt.toggleOutlined();
    }

    // 1 toggles superscript and 2 subscript; any other value leaves both alone.
    switch (this.hintFontEffect2.intValue()) {
    case 1:
      txt.toggleSuperscript();
      break;
    case 2:
      txt.toggleSubscript();
    }

    // The font pen takes the dash pattern, end caps, joint, outline and dash flags and the
    // coloured pattern. No pen width is set on it here.
    ChartPenStyle pens = new ChartPenStyle();
    pens.setDashPattern(this.hintFontPenStyle.intValue());
    fp.setAlpha(this.hintFontPenTrans.intValue() / 100.0F);
    pens.setEndCaps(this.hintFontPenEndCaps.intValue());
    pens.setPenColor(fp);
    pens.setLineJoints(this.hintFontPenLineJoint.intValue());
    pens.setOutlined(this.hintFontPenOutlined.booleanValue());
    pens.setVariabledDash(this.hintFontPenVariabledDash.booleanValue());

    txt.setFontPen(pens);

    // The text fill is chosen by hintFillPattern with the same 0 to 3 rules as the pattern
    // getters. setFontColor receives null for 0 or an unknown value, and also when a texture
    // constructor throws.
    ChartFillPattern fillpattern = null;
    switch (this.hintFillPattern.intValue()) {
    case 0:
      break;
    case 1:
      fillpattern = new ChartColorPattern((Color)this.hintColor.getValue());
      ((ChartColorPattern)fillpattern).setAlpha(this.hintBgTrans.intValue() / 100.0F);
      break;
    case 2:
      try
      {
        fillpattern = new ChartTexturePattern(this.hintTextureStyle.intValue(), new ChartColorPattern((Color)this.hintForeColor.getValue()), new ChartColorPattern((Color)this.hintBackColor.getValue()));

        ((ChartTexturePattern)fillpattern).setAlpha(this.hintBgTrans.intValue() / 100.0F);
      }
      catch (Exception err) {
      }
      break;
    case 3:
      try {
        fillpattern = new ChartGradientPattern(this.hintGradientStyle.intValue());

        ((ChartGradientPattern)fillpattern).setStartColor(new ChartColorPattern((Color)this.hintStartColor.getValue()));

        ((ChartGradientPattern)fillpattern).setEndColor(new ChartColorPattern((Color)this.hintEndColor.getValue()));

        ((ChartGradientPattern)fillpattern).setStartPoint(new Point2D.Float(this.hintGradX1.intValue() / 100.0F, 1.0F - this.hintGradY1.intValue() / 100.0F));

        ((ChartGradientPattern)fillpattern).setEndPoint(new Point2D.Float(this.hintGradX2.intValue() / 100.0F, 1.0F - this.hintGradY2.intValue() / 100.0F));

        ((ChartGradientPattern)fillpattern).setAlpha(this.hintBgTrans.intValue() / 100.0F);
      } catch (Exception err) {
        break;
      } 
    }
    txt.setFontColor(fillpattern);
    return txt;
  }

  /**
   * Builds the X axis label style from the axisX font, font pen and fill fields, in the same three
   * steps as getHintTextStyle. The style is created anew on each call.
   */
  public ChartTextStyle getLabelXStyle() {
    ChartTextStyle txt = new ChartTextStyle();
    ChartColorPattern fp = new ChartColorPattern((Color)this.axisXFontPenColor.getValue());
    txt.setFontName((String)this.axisXFontName.getValue());
    txt.setFontStyle(this.axisXFontStyle.intValue());
    txt.setUnderline(this.axisXUnderline.intValue());
    txt.setStrikethrough(this.axisXStrikeThrough.intValue());
    txt.setFontSize(this.axisXFontSize.intValue());
    txt.setShearing(this.axisXFontShearing.intValue() / 100.0F);
    // Rotation in degrees becomes radians, so a label rotated by 45 gets ≈ 0.7854.
    txt.setRotation(this.axisXFontRotation.doubleValue() * 3.141592653589793D / 180.0D);
    switch (this.axisXFontEffect1.intValue()) {
    case 1:
      txt.toggleEmbossed();
      break;
    case 2:
      txt.toggleEngraved();
      break;
    case 3:
      txt.toggleShadowed();
      break;
    case 4:
      txt.toggleOutlined();
      break;
    case 5:
      txt.toggleShadowed();
      txt.toggleOutlined();
    }

    switch (this.axisXFontEffect2.intValue()) {
    case 1:
      txt.toggleSuperscript();
      break;
    case 2:
      txt.toggleSubscript();
    }

    ChartPenStyle pens = new ChartPenStyle();
    pens.setDashPattern(this.axisXFontPenStyle.intValue());
    fp.setAlpha(this.axisXFontPenTrans.intValue() / 100.0F);
    pens.setEndCaps(this.axisXFontPenEndCaps.intValue());
    pens.setPenColor(fp);
    pens.setLineJoints(this.axisXFontPenLineJoint.intValue());
    pens.setOutlined(this.axisXFontPenOutlined.booleanValue());
    pens.setVariabledDash(this.axisXFontPenVariabledDash.booleanValue());

    txt.setFontPen(pens);

    ChartFillPattern fillpattern = null;
    // Text fill of the X labels. Branch 1 fills with axisXColor, built black, at alpha
    // axisXBgTrans/100, and the result becomes the font colour.
    switch (this.axisXFillPattern.intValue()) {
    case 0:
      break;
    case 1:
      fillpattern = new ChartColorPattern((Color)this.axisXColor.getValue());
      ((ChartColorPattern)fillpattern).setAlpha(this.axisXBgTrans.intValue() / 100.0F);
      break;
    case 2:
      try
      {
        fillpattern = new ChartTexturePattern(this.axisXTextureStyle.intValue(), new ChartColorPattern((Color)this.axisXForeColor.getValue()), new ChartColorPattern((Color)this.axisXBackColor.getValue()));

        ((ChartTexturePattern)fillpattern).setAlpha(this.axisXBgTrans.intValue() / 100.0F);
      }
      catch (Exception err) {
      }
      break;
    case 3:
      try {
        fillpattern = new ChartGradientPattern(this.axisXGradientStyle.intValue());

        ((ChartGradientPattern)fillpattern).setStartColor(new ChartColorPattern((Color)this.axisXStartColor.getValue()));

        ((ChartGradientPattern)fillpattern).setEndColor(new ChartColorPattern((Color)this.axisXEndColor.getValue()));

        ((ChartGradientPattern)fillpattern).setStartPoint(new Point2D.Float(this.axisXGradX1.intValue() / 100.0F, 1.0F - this.axisXGradY1.intValue() / 100.0F));

        ((ChartGradientPattern)fillpattern).setEndPoint(new Point2D.Float(this.axisXGradX2.intValue() / 100.0F, 1.0F - this.axisXGradY2.intValue() / 100.0F));

        ((ChartGradientPattern)fillpattern).setAlpha(this.axisXBgTrans.intValue() / 100.0F);
      } catch (Exception err) {
        break;
      } 
    }
    txt.setFontColor(fillpattern);
    return txt;
  }

  /**
   * Builds the Y1 axis label style from the axisY1 fields in the same three steps as
   * getLabelXStyle. Underline and strike-through come from axisYUnderline and axisYStrikeThrough,
   * which carry the AxisY1 keys.
   */
  public ChartTextStyle getLabelY1Style() {
    ChartTextStyle txt = new ChartTextStyle();
    ChartColorPattern fp = new ChartColorPattern((Color)this.axisY1FontPenColor.getValue());
    txt.setFontName((String)this.axisY1FontName.getValue());
    txt.setFontStyle(this.axisY1FontStyle.intValue());
    txt.setUnderline(this.axisYUnderline.intValue());
    txt.setStrikethrough(this.axisYStrikeThrough.intValue());
    txt.setFontSize(this.axisY1FontSize.intValue());
    txt.setShearing(this.axisY1FontShearing.intValue() / 100.0F);
    txt.setRotation(this.axisY1FontRotation.doubleValue() * 3.141592653589793D / 180.0D);
    switch (this.axisY1FontEffect1.intValue()) {
    case 1:
      txt.toggleEmbossed();
      break;
    case 2:
      txt.toggleEngraved();
      break;
    case 3:
      txt.toggleShadowed();
      break;
    case 4:
      txt.toggleOutlined();
      break;
    case 5:
      txt.toggleShadowed();
      txt.toggleOutlined();
    }

    switch (this.axisY1FontEffect2.intValue()) {
    case 1:
      txt.toggleSuperscript();
      break;
    case 2:
      txt.toggleSubscript();
    }

    ChartPenStyle pens = new ChartPenStyle();
    pens.setDashPattern(this.axisY1FontPenStyle.intValue());
    fp.setAlpha(this.axisY1FontPenTrans.intValue() / 100.0F);
    pens.setEndCaps(this.axisY1FontPenEndCaps.intValue());
    pens.setPenColor(fp);
    pens.setLineJoints(this.axisY1FontPenLineJoint.intValue());
    pens.setOutlined(this.axisY1FontPenOutlined.booleanValue());
    pens.setVariabledDash(this.axisY1FontPenVariabledDash.booleanValue());

    txt.setFontPen(pens);

    ChartFillPattern fillpattern = null;
    // Text fill of the Y1 labels, chosen by axisY1FillPattern, with axisY1BgTrans/100 as alpha in
    // each branch.
    switch (this.axisY1FillPattern.intValue()) {
    case 0:
      break;
    case 1:
      fillpattern = new ChartColorPattern((Color)this.axisY1Color.getValue());
      ((ChartColorPattern)fillpattern).setAlpha(this.axisY1BgTrans.intValue() / 100.0F);
      break;
    case 2:
      try
      {
        fillpattern = new ChartTexturePattern(this.axisY1TextureStyle.intValue(), new ChartColorPattern((Color)this.axisY1ForeColor.getValue()), new ChartColorPattern((Color)this.axisY1BackColor.getValue()));

        ((ChartTexturePattern)fillpattern).setAlpha(this.axisY1BgTrans.intValue() / 100.0F);
      }
      catch (Exception err) {
      }
      break;
    case 3:
      try {
        fillpattern = new ChartGradientPattern(this.axisY1GradientStyle.intValue());

        ((ChartGradientPattern)fillpattern).setStartColor(new ChartColorPattern((Color)this.axisY1StartColor.getValue()));

        ((ChartGradientPattern)fillpattern).setEndColor(new ChartColorPattern((Color)this.axisY1EndColor.getValue()));

        ((ChartGradientPattern)fillpattern).setStartPoint(new Point2D.Float(this.axisY1GradX1.intValue() / 100.0F, 1.0F - this.axisY1GradY1.intValue() / 100.0F));

        ((ChartGradientPattern)fillpattern).setEndPoint(new Point2D.Float(this.axisY1GradX2.intValue() / 100.0F, 1.0F - this.axisY1GradY2.intValue() / 100.0F));

        ((ChartGradientPattern)fillpattern).setAlpha(this.axisY1BgTrans.intValue() / 100.0F);
      } catch (Exception err) {
        break;
      } 
    }
    txt.setFontColor(fillpattern);
    return txt;
  }

  /**
   * Builds the Y2 axis label style from the axisY2 fields in the same three steps as
   * getLabelXStyle.
   */
  public ChartTextStyle getLabelY2Style() {
    ChartTextStyle txt = new ChartTextStyle();
    ChartColorPattern fp = new ChartColorPattern((Color)this.axisY2FontPenColor.getValue());
    txt.setFontName((String)this.axisY2FontName.getValue());
    txt.setFontStyle(this.axisY2FontStyle.intValue());
    txt.setUnderline(this.axisY2Underline.intValue());
    txt.setStrikethrough(this.axisY2StrikeThrough.intValue());
    txt.setFontSize(this.axisY2FontSize.intValue());
    txt.setShearing(this.axisY2FontShearing.intValue() / 100.0F);
    txt.setRotation(this.axisY2FontRotation.doubleValue() * 3.141592653589793D / 180.0D);
    switch (this.axisY2FontEffect1.intValue()) {
    case 1:
      txt.toggleEmbossed();
      break;
    case 2:
      txt.toggleEngraved();
      break;
    case 3:
      txt.toggleShadowed();
      break;
    case 4:
      txt.toggleOutlined();
      break;
    case 5:
      txt.toggleShadowed();
      txt.toggleOutlined();
    }

    switch (this.axisY2FontEffect2.intValue()) {
    case 1:
      txt.toggleSuperscript();
      break;
    case 2:
      txt.toggleSubscript();
    }

    ChartPenStyle pens = new ChartPenStyle();
    pens.setDashPattern(this.axisY2FontPenStyle.intValue());
    fp.setAlpha(this.axisY2FontPenTrans.intValue() / 100.0F);
    pens.setEndCaps(this.axisY2FontPenEndCaps.intValue());
    pens.setPenColor(fp);
    pens.setLineJoints(this.axisY2FontPenLineJoint.intValue());
    pens.setOutlined(this.axisY2FontPenOutlined.booleanValue());
    pens.setVariabledDash(this.axisY2FontPenVariabledDash.booleanValue());

    txt.setFontPen(pens);

    ChartFillPattern fillpattern = null;
    // Text fill of the Y2 labels, chosen by axisY2FillPattern, with axisY2BgTrans/100 as alpha in
    // each branch.
    switch (this.axisY2FillPattern.intValue()) {
    case 0:
      break;
    case 1:
      fillpattern = new ChartColorPattern((Color)this.axisY2Color.getValue());
      ((ChartColorPattern)fillpattern).setAlpha(this.axisY2BgTrans.intValue() / 100.0F);
      break;
    case 2:
      try
      {
        fillpattern = new ChartTexturePattern(this.axisY2TextureStyle.intValue(), new ChartColorPattern((Color)this.axisY2ForeColor.getValue()), new ChartColorPattern((Color)this.axisY2BackColor.getValue()));

        ((ChartTexturePattern)fillpattern).setAlpha(this.axisY2BgTrans.intValue() / 100.0F);
      }
      catch (Exception err) {
      }
      break;
    case 3:
      try {
        fillpattern = new ChartGradientPattern(this.axisY2GradientStyle.intValue());

        ((ChartGradientPattern)fillpattern).setStartColor(new ChartColorPattern((Color)this.axisY2StartColor.getValue()));

        ((ChartGradientPattern)fillpattern).setEndColor(new ChartColorPattern((Color)this.axisY2EndColor.getValue()));

        ((ChartGradientPattern)fillpattern).setStartPoint(new Point2D.Float(this.axisY2GradX1.intValue() / 100.0F, 1.0F - this.axisY2GradY1.intValue() / 100.0F));

        ((ChartGradientPattern)fillpattern).setEndPoint(new Point2D.Float(this.axisY2GradX2.intValue() / 100.0F, 1.0F - this.axisY2GradY2.intValue() / 100.0F));

        ((ChartGradientPattern)fillpattern).setAlpha(this.axisY2BgTrans.intValue() / 100.0F);
      } catch (Exception err) {
        break;
      } 
    }
    txt.setFontColor(fillpattern);
    return txt;
  }

  /**
   * Returns the int value of lineNodeStyle. The constructor pairs its names with integers 0 to 11,
   * and several names share one integer.
   */
  public int getLineNode() {
    return this.lineNodeStyle.intValue();
  }

  /**
   * Returns a copy of the property table in which scales become fractions and enumerations become
   * Integer values. Keys not overwritten here keep the entries getProperties holds.
   */
  public Hashtable getPropertiesForAdhoc() {
    // Cloning gives a separate table, so the put calls below change only the returned copy and not
    // the object's own table.
    Hashtable p = (Hashtable)getProperties().clone();
    // xscale and yscale are stored as fractions: 100 gives 1.0F and 75 gives 0.75F.
    p.put("ScaleX", new Float(this.xscale.intValue() / 100.0F));
    p.put("ScaleY", new Float(this.yscale.intValue() / 100.0F));
    // Each enumeration is stored under its property key as an Integer of its int value, replacing
    // whatever the cloned table held for that key.
    p.put("LineNodeStyle", new Integer(this.lineNodeStyle.intValue()));
    p.put("BorderStyle", new Integer(this.borderStyle.intValue()));
    p.put("PenStyle", new Integer(this.penStyle.intValue()));
    p.put("EndCaps", new Integer(this.endCaps.intValue()));
    p.put("LineJoint", new Integer(this.lineJoint.intValue()));
    p.put("FillPattern", new Integer(this.fillPattern.intValue()));
    p.put("TextureStyle", new Integer(this.textureStyle.intValue()));
    p.put("GradientStyle", new Integer(this.gradientStyle.intValue()));
    p.put("ImageLayout", new Integer(this.layout.intValue()));
    p.put("LabelValue", new Integer(this.labelvalue.intValue()));
    p.put("LabelPosition", new Integer(this.labelposition.intValue()));
    p.put("GridXPenStyle", new Integer(this.xPenStyle.intValue()));
    p.put("GridXEndCaps", new Integer(this.xEndCaps.intValue()));
    p.put("GridXLineJoint", new Integer(this.xLineJoint.intValue()));
    p.put("GridY1PenStyle", new Integer(this.y1PenStyle.intValue()));
    p.put("GridY1EndCaps", new Integer(this.y1EndCaps.intValue()));
    p.put("GridY1LineJoint", new Integer(this.y1LineJoint.intValue()));
    p.put("GridY2PenStyle", new Integer(this.y2PenStyle.intValue()));
    p.put("GridY2EndCaps", new Integer(this.y2EndCaps.intValue()));
    p.put("GridY2LineJoint", new Integer(this.y2LineJoint.intValue()));
    p.put("XYWallFillPattern", new Integer(this.xyFillPattern.intValue()));
    p.put("XYWallTextureStyle", new Integer(this.xyTextureStyle.intValue()));
    p.put("XYWallGradientStyle", new Integer(this.xyGradientStyle.intValue()));
    p.put("WallBoundFillPattern", new Integer(this.wallBoundFillPattern.intValue()));
    p.put("WallBoundFillTextureStyle", new Integer(this.wallBoundFillTextureStyle.intValue()));
    p.put("WallBoundFillGradientStyle", new Integer(this.wallBoundFillGradientStyle.intValue()));
    p.put("TickMarkTypeX", new Integer(this.tickTypeX.intValue()));
    p.put("AxisXPlacement", new Integer(this.axisXPlace.intValue()));
    p.put("AxisXPenStyle", new Integer(this.axisXPenStyle.intValue()));
    p.put("AxisXPenEndCaps", new Integer(this.axisXEndCaps.intValue()));
    p.put("AxisXPenLineJoint", new Integer(this.axisXLineJoint.intValue()));
    p.put("TickMarkXPenStyle", new Integer(this.tickXPenStyle.intValue()));
    p.put("TickMarkXPenEndCaps", new Integer(this.tickXEndCaps.intValue()));
    p.put("TickMarkXPenLineJoint", new Integer(this.tickXLineJoint.intValue()));
    p.put("AxisXFontStyle", new Integer(this.axisXFontStyle.intValue()));
    p.put("AxisXFontUnderline", new Integer(this.axisXUnderline.intValue()));
    p.put("AxisXFontStrikeThrough", new Integer(this.axisXStrikeThrough.intValue()));
    p.put("AxisXFontSpecialEffect1", new Integer(this.axisXFontEffect1.intValue()));
    p.put("AxisXFontSpecialEffect2", new Integer(this.axisXFontEffect2.intValue()));
    p.put("AxisXFontPenStyle", new Integer(this.axisXFontPenStyle.intValue()));
    p.put("AxisXFontPenEndCaps", new Integer(this.axisXFontPenEndCaps.intValue()));
    p.put("AxisXFontPenLineJoint", new Integer(this.axisXFontPenLineJoint.intValue()));
    p.put("AxisXFillPattern", new Integer(this.axisXFillPattern.intValue()));
    p.put("AxisXTextureStyle", new Integer(this.axisXTextureStyle.intValue()));
    p.put("AxisXGradientStyle", new Integer(this.axisXGradientStyle.intValue()));
    p.put("TickMarkTypeY1", new Integer(this.tickTypeY1.intValue()));
    p.put("AxisY1Placement", new Integer(this.axisYPlace.intValue()));
    p.put("AxisY1PenStyle", new Integer(this.axisY1PenStyle.intValue()));
    p.put("AxisY1PenEndCaps", new Integer(this.axisY1EndCaps.intValue()));
    p.put("AxisY1PenLineJoint", new Integer(this.axisY1LineJoint.intValue()));
    p.put("TickMarkY1PenStyle", new Integer(this.tickY1PenStyle.intValue()));
    p.put("TickMarkY1PenEndCaps", new Integer(this.tickY1EndCaps.intValue()));
    p.put("TickMarkY1PenLineJoint", new Integer(this.tickY1LineJoint.intValue()));
    p.put("AxisY1FontStyle", new Integer(this.axisY1FontStyle.intValue()));
    p.put("AxisY1FontUnderline", new Integer(this.axisYUnderline.intValue()));
    p.put("AxisY1FontStrikeThrough", new Integer(this.axisYStrikeThrough.intValue()));
    p.put("AxisY1FontSpecialEffect1", new Integer(this.axisY1FontEffect1.intValue()));
    p.put("AxisY1FontSpecialEffect2", new Integer(this.axisY1FontEffect2.intValue()));
    p.put("AxisY1FontPenStyle", new Integer(this.axisY1FontPenStyle.intValue()));
    p.put("AxisY1FontPenEndCaps", new Integer(this.axisY1FontPenEndCaps.intValue()));
    p.put("AxisY1FontPenLineJoint", new Integer(this.axisY1FontPenLineJoint.intValue()));
    p.put("AxisY1FillPattern", new Integer(this.axisY1FillPattern.intValue()));
    p.put("AxisY1TextureStyle", new Integer(this.axisY1TextureStyle.intValue()));
    p.put("AxisY1GradientStyle", new Integer(this.axisY1GradientStyle.intValue()));
    p.put("TickMarkTypeY2", new Integer(this.tickTypeY2.intValue()));
    p.put("AxisY2PenStyle", new Integer(this.axisY2PenStyle.intValue()));
    p.put("AxisY2PenEndCaps", new Integer(this.axisY2EndCaps.intValue()));
    p.put("AxisY2PenLineJoint", new Integer(this.axisY2LineJoint.intValue()));
    p.put("TickMarkY2PenStyle", new Integer(this.tickY2PenStyle.intValue()));
    p.put("TickMarkY2PenEndCaps", new Integer(this.tickY2EndCaps.intValue()));
    p.put("TickMarkY2PenLineJoint", new Integer(this.tickY2LineJoint.intValue()));
    p.put("AxisY2FontStyle", new Integer(this.axisY2FontStyle.intValue()));
    p.put("AxisY2FontUnderline", new Integer(this.axisY2Underline.intValue()));
    p.put("AxisY2FontStrikeThrough", new Integer(this.axisY2StrikeThrough.intValue()));
    p.put("AxisY2FontSpecialEffect1", new Integer(this.axisY2FontEffect1.intValue()));
    p.put("AxisY2FontSpecialEffect2", new Integer(this.axisY2FontEffect2.intValue()));
    p.put("AxisY2FontPenStyle", new Integer(this.axisY2FontPenStyle.intValue()));
    p.put("AxisY2FontPenEndCaps", new Integer(this.axisY2FontPenEndCaps.intValue()));
    p.put("AxisY2FontPenLineJoint", new Integer(this.axisY2FontPenLineJoint.intValue()));
    p.put("AxisY2FillPattern", new Integer(this.axisY2FillPattern.intValue()));
    p.put("AxisY2TextureStyle", new Integer(this.axisY2TextureStyle.intValue()));
    p.put("AxisY2GradientStyle", new Integer(this.axisY2GradientStyle.intValue()));
    p.put("MeanLineNodeStyle", new Integer(this.meanLineNodeStyle.intValue()));
    p.put("MeanLineType", new Integer(this.meanLineType.intValue()));
    p.put("ThresholdLineStyle", new Integer(this.thresholdLineStyle.intValue()));
    p.put("RadarArrowStyle", new Integer(this.RadarArrowStyle.intValue()));
    p.put("GaugeDialLineStyle", new Integer(this.guageLineStyle.intValue()));
    p.put("GaugeDialLineArrowStyle", new Integer(this.guageLineArrowStyle.intValue()));
    p.put("GaugeDialCurveStyle", new Integer(this.guageCurveStyle.intValue()));
    p.put("ContourPenStyle", new Integer(this.contourPenStyle.intValue()));
    p.put("ContourPenEndCaps", new Integer(this.contourPenEndCaps.intValue()));
    p.put("ContourPenLineJoint", new Integer(this.contourPenLineJoint.intValue()));
    p.put("HintFontStyle", new Integer(this.hintFontStyle.intValue()));
    p.put("HintFontUnderline", new Integer(this.hintUnderline.intValue()));
    p.put("HintFontStrikeThrough", new Integer(this.hintStrikeThrough.intValue()));
    p.put("HintFontSpecialEffect1", new Integer(this.hintFontEffect1.intValue()));
    p.put("HintFontSpecialEffect2", new Integer(this.hintFontEffect2.intValue()));
    p.put("HintFontPenStyle", new Integer(this.hintFontPenStyle.intValue()));
    p.put("HintFontPenEndCaps", new Integer(this.hintFontPenEndCaps.intValue()));
    p.put("HintFontPenLineJoint", new Integer(this.hintFontPenLineJoint.intValue()));
    p.put("HintFontFillPattern", new Integer(this.hintFillPattern.intValue()));
    p.put("HintFontTextureStyle", new Integer(this.hintTextureStyle.intValue()));
    p.put("HintFontGradientStyle", new Integer(this.hintGradientStyle.intValue()));
    return p;
  }

  /**
   * Shared by all instances. It is built on the first getIndecialMap call and never rebuilt, so
   * later changes to the superclass map do not appear in it.
   */
  private static HashMap indecialMapCache = null;

  /**
   * Returns a map from property key to an Integer index. It starts with the superclass entries and
   * continues numbering from the superclass map's size in the order of the put calls below.
   */
  @Override
  public HashMap getIndecialMap() {
    if (indecialMapCache == null)
    {
      // The unlocked check skips locking once the map exists. The inner check stops a second build
      // by a thread that waited on the same lock, which is the object's runtime class. The cache
      // field is assigned only after the last key has been added.
      synchronized (getClass()) { if (indecialMapCache == null) {
          HashMap map = new HashMap();
          HashMap supermap = super.getIndecialMap();
          map.putAll(supermap);
          // Numbering starts at the superclass map's size. If that map has 50 entries,
          // PenThickness gets 50, IsFillGaugeDialCurve 51, and so on.
          int cout = supermap.size();
          // Indices depend on the order of these calls. Inserting or removing a key shifts the
          // index of every key after it, while appending at the end keeps existing indices. A key
          // that was already in the superclass map would be overwritten with a new index.
          map.put("PenThickness", new Integer(cout++));
          map.put("IsFillGaugeDialCurve", new Integer(cout++));
          map.put("ContourPenTransparency", new Integer(cout++));
          map.put("GridY2Outline", new Integer(cout++));
          map.put("AxisXGradientStyle", new Integer(cout++));
          map.put("ContourPenEndCaps", new Integer(cout++));
          map.put("AxisXFontPenVariabledDash", new Integer(cout++));
          map.put("FillRadar", new Integer(cout++));
          map.put("GridXOutline", new Integer(cout++));
          map.put("VariabledDash", new Integer(cout++));
          map.put("HintFontGradientEndY", new Integer(cout++));
          map.put("AxisXGradientStartX", new Integer(cout++));
          map.put("AxisY2FontPenOutline", new Integer(cout++));
          map.put("WordWrap", new Integer(cout++));
          map.put("HintFontPenColor", new Integer(cout++));
          map.put("ShowWalls", new Integer(cout++));
          map.put("TickMarkXPenEndCaps", new Integer(cout++));
          map.put("IsShadow", new Integer(cout++));
          map.put("WallBoundFillTransparency", new Integer(cout++));
          map.put("AxisY1FillPattern", new Integer(cout++));
          map.put("GridXLineJoint", new Integer(cout++));
          map.put("Contour", new Integer(cout++));
          map.put("GridY1EndCaps", new Integer(cout++));
          map.put("LabelPrecisionX", new Integer(cout++));
          map.put("KeepOldLayout", new Integer(cout++));
          map.put("AxisXFontSpecialEffect2", new Integer(cout++));
          map.put("AxisY1PenColor", new Integer(cout++));
          map.put("ShowThresholdLine2", new Integer(cout++));
          map.put("AxisXPenColor", new Integer(cout++));
          map.put("WallBoundFillTextureStyle", new Integer(cout++));
          map.put("LabelPosition", new Integer(cout++));
          map.put("HintFontFace", new Integer(cout++));
          map.put("HintFontFillPattern", new Integer(cout++));
          map.put("WallBoundFillGradientEndX", new Integer(cout++));
          map.put("NumOfTickMarksX", new Integer(cout++));
          map.put("MeanLineNodeStyle", new Integer(cout++));
          map.put("AxisY2FontStyle", new Integer(cout++));
          map.put("AxisY2FontPenStyle", new Integer(cout++));
          map.put("ImageHeight", new Integer(cout++));
          map.put("AxisXPenEndCaps", new Integer(cout++));
          map.put("LabelScaleY2", new Integer(cout++));
          map.put("ImageY", new Integer(cout++));
          map.put("RadarArrowStyle", new Integer(cout++));
          map.put("LabelAxisGapY1", new Integer(cout++));
          map.put("GaugeNormalValueMin", new Integer(cout++));
          map.put("AxisY1FontPenLineJoint", new Integer(cout++));
          map.put("AxisXFontShearing", new Integer(cout++));
          map.put("TickMarkXPenOutline", new Integer(cout++));
          map.put("GaugeErrorColor", new Integer(cout++));
          map.put("HintFontPenOutline", new Integer(cout++));
          map.put("TickMarkY2PenColor", new Integer(cout++));
          map.put("LabelAxisGapX", new Integer(cout++));
          map.put("AxisXFontPenColor", new Integer(cout++));
          map.put("ScaleX", new Integer(cout++));
          map.put("GridXPenThickness", new Integer(cout++));
          map.put("AxisXPenStyle", new Integer(cout++));
          map.put("ContourPenLineJoint", new Integer(cout++));
          map.put("UseLabelStartValueY2", new Integer(cout++));
          map.put("FillTransparent", new Integer(cout++));
          map.put("FillThreshold2", new Integer(cout++));
          map.put("AxisY2FontSpecialEffect2", new Integer(cout++));
          map.put("AxisY2FontSpecialEffect1", new Integer(cout++));
          map.put("LineNodeStyle", new Integer(cout++));
          map.put("AxisY2FontPenColor", new Integer(cout++));
          map.put("ImageWidth", new Integer(cout++));
          map.put("HintFontGradientStartX", new Integer(cout++));
          map.put("WallBoundFillGradientStyle", new Integer(cout++));
          map.put("AxisXFontStyle", new Integer(cout++));
          map.put("PenColor", new Integer(cout++));
          map.put("GridY1LineJoint", new Integer(cout++));
          map.put("AxisXGradientEndColor", new Integer(cout++));
          map.put("AxisXFontPenLineJoint", new Integer(cout++));
          map.put("TickMarkLengthY1", new Integer(cout++));
          map.put("TickMarkTypeY1", new Integer(cout++));
          map.put("XYWallGradientEndColor", new Integer(cout++));
          map.put("ContourPenStyle", new Integer(cout++));
          map.put("AxisY1Placement", new Integer(cout++));
          map.put("GaugeAlertValueMin", new Integer(cout++));
          map.put("XYWallGradientStyle", new Integer(cout++));
          map.put("AxisY2GradientEndX", new Integer(cout++));
          map.put("AxisY2FontShearing", new Integer(cout++));
          map.put("BackgroundTransparency", new Integer(cout++));
          map.put("AxisYLabelWidth", new Integer(cout++));
          map.put("GradientEndY", new Integer(cout++));
          map.put("GridY1VariabledDash", new Integer(cout++));
          map.put("ShowMeanLine", new Integer(cout++));
          map.put("AxisIncrementY2", new Integer(cout++));
          map.put("AxisY1PenLineJoint", new Integer(cout++));
          map.put("MeanLineColor", new Integer(cout++));
          map.put("TextureForeColor", new Integer(cout++));
          map.put("GridXTransparency", new Integer(cout++));
          map.put("NumOfLabelsX", new Integer(cout++));
          map.put("EndCaps", new Integer(cout++));
          map.put("GradientStartY", new Integer(cout++));
          map.put("TickMarkXPenVariabledDash", new Integer(cout++));
          map.put("HintFontBackgroundTransparency", new Integer(cout++));
          map.put("AxisY2FontPenLineJoint", new Integer(cout++));
          map.put("AxisY2Transparency", new Integer(cout++));
          map.put("AxisY2TextureStyle", new Integer(cout++));
          map.put("Outline", new Integer(cout++));
          map.put("FillPattern", new Integer(cout++));
          map.put("HintFontShearing", new Integer(cout++));
          map.put("AxisY1FontSize", new Integer(cout++));
          map.put("StaticHintType", new Integer(cout++));
          map.put("GradientStartColor", new Integer(cout++));
          map.put("ImageLayout", new Integer(cout++));
          map.put("TextureBackColor", new Integer(cout++));
          map.put("AxisY1PenStyle", new Integer(cout++));
          map.put("AxisY1BackgroundTransparency", new Integer(cout++));
          map.put("TickMarkY2PenEndCaps", new Integer(cout++));
          map.put("GaugeDialLineStyle", new Integer(cout++));
          map.put("AxisY1GradientEndColor", new Integer(cout++));
          map.put("AxisXPenVariabledDash", new Integer(cout++));
          map.put("LabelPrecisionY2", new Integer(cout++));
          map.put("Y2MinValue", new Integer(cout++));
          map.put("TickMarkY1PenVariabledDash", new Integer(cout++));
          map.put("AxisY1PenVariabledDash", new Integer(cout++));
          map.put("ShowThresholdLine", new Integer(cout++));
          map.put("AxisY1GradientEndY", new Integer(cout++));
          map.put("AxisY2PenThickness", new Integer(cout++));
          map.put("LabelPrecision", new Integer(cout++));
          map.put("AxisXLabelWidth", new Integer(cout++));
          map.put("AxisY1TextureBackColor", new Integer(cout++));
          map.put("BackgroundColor", new Integer(cout++));
          map.put("ShowAxisY1", new Integer(cout++));
          map.put("TickMarkTypeY2", new Integer(cout++));
          map.put("ContourPenThickness", new Integer(cout++));
          map.put("AxisXPenOutline", new Integer(cout++));
          map.put("AxisXTextureBackColor", new Integer(cout++));
          map.put("Right", new Integer(cout++));
          map.put("ThresholdLineColor2", new Integer(cout++));
          map.put("AxisY2LabelWidth", new Integer(cout++));
          map.put("AxisY2PenColor", new Integer(cout++));
          map.put("GaugeNormalValueMax", new Integer(cout++));
          map.put("ShowTickMarkLabelsY1", new Integer(cout++));
          map.put("AxisY2GradientEndColor", new Integer(cout++));
          map.put("GridY1Transparency", new Integer(cout++));
          map.put("HintFontGradientStartY", new Integer(cout++));
          map.put("WallBoundFillPattern", new Integer(cout++));
          map.put("TickMarkY1PenStyle", new Integer(cout++));
          map.put("HintFontGradientStartColor", new Integer(cout++));
          map.put("NumOfTickMarksY1", new Integer(cout++));
          map.put("AxisXFontPenEndCaps", new Integer(cout++));
          map.put("TickMarkY1PenThickness", new Integer(cout++));
          map.put("AxisY2FontPenEndCaps", new Integer(cout++));
          map.put("XYWallTextureForeColor", new Integer(cout++));
          map.put("WallBoundFillGradientStartY", new Integer(cout++));
          map.put("AxisY1FontStrikeThrough", new Integer(cout++));
          map.put("XMinValue", new Integer(cout++));
          map.put("AxisY2GradientStyle", new Integer(cout++));
          map.put("XYWallGradientStartX", new Integer(cout++));
          map.put("ShowRadarColumnName", new Integer(cout++));
          map.put("HintFontSpecialEffect1", new Integer(cout++));
          map.put("AxisY2GradientStartX", new Integer(cout++));
          map.put("BarWidth", new Integer(cout++));
          map.put("HintFontStyle", new Integer(cout++));
          map.put("XYWallFillPattern", new Integer(cout++));
          map.put("AxisY1FontSpecialEffect1", new Integer(cout++));
          map.put("AxisY2FontSize", new Integer(cout++));
          map.put("HintFontColor", new Integer(cout++));
          map.put("DrawAxisYBestEffort", new Integer(cout++));
          map.put("HintFontStrikeThrough", new Integer(cout++));
          map.put("AxisXPenThickness", new Integer(cout++));
          map.put("TickMarkXPenColor", new Integer(cout++));
          map.put("LabelStartValueY1", new Integer(cout++));
          map.put("GridY1PenColor", new Integer(cout++));
          map.put("AxisY1GradientStartX", new Integer(cout++));
          map.put("AxisY1FontPenStyle", new Integer(cout++));
          map.put("GaugeErrorValueMin", new Integer(cout++));
          map.put("AxisY2BackgroundTransparency", new Integer(cout++));
          map.put("HintFontRotation", new Integer(cout++));
          map.put("WallBoundFillColor", new Integer(cout++));
          map.put("TickMarkY2PenThickness", new Integer(cout++));
          map.put("AxisXPenLineJoint", new Integer(cout++));
          map.put("GaugeDialOuterInnerGap", new Integer(cout++));
          map.put("AxisY1FontShearing", new Integer(cout++));
          map.put("ShowTickMarkLabelsX", new Integer(cout++));
          map.put("AxisY1FontStyle", new Integer(cout++));
          map.put("AxisXTransparency", new Integer(cout++));
          map.put("AxisXGradientEndY", new Integer(cout++));
          map.put("Interactive", new Integer(cout++));
          map.put("StockLineColor", new Integer(cout++));
          map.put("HintFontTextureStyle", new Integer(cout++));
          map.put("AxisY2PenEndCaps", new Integer(cout++));
          map.put("AxisY1FontPenEndCaps", new Integer(cout++));
          map.put("LabelValue", new Integer(cout++));
          map.put("AxisY1FontUnderline", new Integer(cout++));
          map.put("ReversePaintingOrder", new Integer(cout++));
          map.put("ShowY1Grid", new Integer(cout++));
          map.put("AxisY1Transparency", new Integer(cout++));
          map.put("TickMarkY2Transparency", new Integer(cout++));
          map.put("DownBarColor", new Integer(cout++));
          map.put("WallBoundFillTextureForeColor", new Integer(cout++));
          map.put("GridY2VariabledDash", new Integer(cout++));
          map.put("GridXVariabledDash", new Integer(cout++));
          map.put("GradientEndColor", new Integer(cout++));
          map.put("HintFontGradientEndX", new Integer(cout++));
          map.put("AxisY2FontPenVariabledDash", new Integer(cout++));
          map.put("XMaxValue", new Integer(cout++));
          map.put("TickMarkY1PenOutline", new Integer(cout++));
          map.put("TickMarkXPenLineJoint", new Integer(cout++));
          map.put("AxisY1FontRotation", new Integer(cout++));
          map.put("AxisXFontSpecialEffect1", new Integer(cout++));
          map.put("XYWallBackgroundTransparency", new Integer(cout++));
          map.put("AxisXFillPattern", new Integer(cout++));
          map.put("ScaleY", new Integer(cout++));
          map.put("AxisY1Color", new Integer(cout++));
          map.put("AxisXGradientStartY", new Integer(cout++));
          map.put("ImageX", new Integer(cout++));
          map.put("ContourPenOutline", new Integer(cout++));
          map.put("TickMarkLengthX", new Integer(cout++));
          map.put("ContourPenVariabledDash", new Integer(cout++));
          map.put("HintFontPenStyle", new Integer(cout++));
          map.put("LineThickness", new Integer(cout++));
          map.put("ThresholdValue2", new Integer(cout++));
          map.put("GridY2PenStyle", new Integer(cout++));
          map.put("WallBoundFillTextureBackColor", new Integer(cout++));
          map.put("GaugeNormalColor", new Integer(cout++));
          map.put("GradientEndX", new Integer(cout++));
          map.put("AxisY2PenLineJoint", new Integer(cout++));
          map.put("Y1MinValue", new Integer(cout++));
          map.put("AxisY2FontUnderline", new Integer(cout++));
          map.put("GaugeDialStopAngle", new Integer(cout++));
          map.put("AxisY1FontFace", new Integer(cout++));
          map.put("AxisXFontPenStyle", new Integer(cout++));
          map.put("AxisY1FontPenOutline", new Integer(cout++));
          map.put("XYWallGradientEndY", new Integer(cout++));
          map.put("TickMarkY1Transparency", new Integer(cout++));
          map.put("LabelScaleY1", new Integer(cout++));
          map.put("WallBoundFillGradientEndY", new Integer(cout++));
          map.put("AxisXFontRotation", new Integer(cout++));
          map.put("AxisY2PenOutline", new Integer(cout++));
          map.put("GridXEndCaps", new Integer(cout++));
          map.put("AxisY1FontPenTransparency", new Integer(cout++));
          map.put("LabelEveryNTickMarksX", new Integer(cout++));
          map.put("GridY2EndCaps", new Integer(cout++));
          map.put("TickMarkXTransparency", new Integer(cout++));
          map.put("GridY1PenStyle", new Integer(cout++));
          map.put("LabelAxisGapY2", new Integer(cout++));
          map.put("AxisY2TextureBackColor", new Integer(cout++));
          map.put("AxisY2FontRotation", new Integer(cout++));
          map.put("AxisXFontFace", new Integer(cout++));
          map.put("AxisY2FillPattern", new Integer(cout++));
          map.put("AxisXTextureForeColor", new Integer(cout++));
          map.put("GridXPenColor", new Integer(cout++));
          map.put("Bottom", new Integer(cout++));
          map.put("AxisY2FontPenTransparency", new Integer(cout++));
          map.put("AxisY1GradientStartColor", new Integer(cout++));
          map.put("AxisIncrementY1", new Integer(cout++));
          map.put("TickMarkY1PenLineJoint", new Integer(cout++));
          map.put("DrawAxisXBestEffort", new Integer(cout++));
          map.put("PenStyle", new Integer(cout++));
          map.put("UseLabelStartValueY1", new Integer(cout++));
          map.put("StaticHint", new Integer(cout++));
          map.put("TextureStyle", new Integer(cout++));
          map.put("LineJoint", new Integer(cout++));
          map.put("AxisY2Color", new Integer(cout++));
          map.put("WallBoundFillGradientEndColor", new Integer(cout++));
          map.put("AxisY1FontPenVariabledDash", new Integer(cout++));
          map.put("ShowAxisX", new Integer(cout++));
          map.put("AxisY2GradientEndY", new Integer(cout++));
          map.put("GaugeErrorValueMax", new Integer(cout++));
          map.put("XYWallBackgroundColor", new Integer(cout++));
          map.put("HintFontPenLineJoint", new Integer(cout++));
          map.put("ThresholdValue", new Integer(cout++));
          map.put("ShowXGrid", new Integer(cout++));
          map.put("FillThreshold", new Integer(cout++));
          map.put("Image", new Integer(cout++));
          map.put("ThresholdLineColor", new Integer(cout++));
          map.put("AxisY2TextureForeColor", new Integer(cout++));
          map.put("GaugeDialCurveStyle", new Integer(cout++));
          map.put("AxisXGradientStartColor", new Integer(cout++));
          map.put("AxisXTextureStyle", new Integer(cout++));
          map.put("HintFontPenEndCaps", new Integer(cout++));
          map.put("BorderStyle", new Integer(cout++));
          map.put("TickMarkY1PenColor", new Integer(cout++));
          map.put("AxisY1GradientEndX", new Integer(cout++));
          map.put("DrawAxisY2BestEffort", new Integer(cout++));
          map.put("Left", new Integer(cout++));
          map.put("GaugeAlertValueMax", new Integer(cout++));
          map.put("BarDepth", new Integer(cout++));
          map.put("GradientStartX", new Integer(cout++));
          map.put("HintFontPenTransparency", new Integer(cout++));
          map.put("AxisY1FontPenColor", new Integer(cout++));
          map.put("ContourPenColor", new Integer(cout++));
          map.put("NumOfTickMarksY2", new Integer(cout++));
          map.put("XYWallTextureBackColor", new Integer(cout++));
          map.put("AxisY2GradientStartY", new Integer(cout++));
          map.put("GridY2PenColor", new Integer(cout++));
          map.put("UpBarColor", new Integer(cout++));
          map.put("AxisY1GradientStartY", new Integer(cout++));
          map.put("TickMarkY2PenStyle", new Integer(cout++));
          map.put("XYWallTextureStyle", new Integer(cout++));
          map.put("LabelPrecisionY1", new Integer(cout++));
          map.put("AxisXColor", new Integer(cout++));
          map.put("HintFontGradientStyle", new Integer(cout++));
          map.put("TickMarkTypeX", new Integer(cout++));
          map.put("AxisY2PenStyle", new Integer(cout++));
          map.put("HintFontSize", new Integer(cout++));
          map.put("LabelScale", new Integer(cout++));
          map.put("GridXPenStyle", new Integer(cout++));
          map.put("HintFontPenVariabledDash", new Integer(cout++));
          map.put("GridY2Transparency", new Integer(cout++));
          map.put("AxisY1TextureStyle", new Integer(cout++));
          map.put("GridY1Outline", new Integer(cout++));
          map.put("XYWallGradientStartY", new Integer(cout++));
          map.put("WallBoundFillGradientStartX", new Integer(cout++));
          map.put("AxisXPlacement", new Integer(cout++));
          map.put("AxisXFontStrikeThrough", new Integer(cout++));
          map.put("XYWallGradientEndX", new Integer(cout++));
          map.put("AxisY1PenOutline", new Integer(cout++));
          map.put("GridY2PenThickness", new Integer(cout++));
          map.put("LabelEveryNTickMarksY2", new Integer(cout++));
          map.put("Top", new Integer(cout++));
          map.put("BorderTransparency", new Integer(cout++));
          map.put("XYWallGradientStartColor", new Integer(cout++));
          map.put("AxisXFontPenOutline", new Integer(cout++));
          map.put("AxisY1TextureForeColor", new Integer(cout++));
          map.put("HintFontGradientEndColor", new Integer(cout++));
          map.put("WallBoundFillGradientStartColor", new Integer(cout++));
          map.put("AxisXFontPenTransparency", new Integer(cout++));
          map.put("AxisY1FontSpecialEffect2", new Integer(cout++));
          map.put("GaugeAlertColor", new Integer(cout++));
          map.put("ShowTickMarkLabelsY2", new Integer(cout++));
          map.put("AxisIncrementX", new Integer(cout++));
          map.put("AxisXFontSize", new Integer(cout++));
          map.put("Y2MaxValue", new Integer(cout++));
          map.put("TickMarkLengthY2", new Integer(cout++));
          map.put("AxisXGradientEndX", new Integer(cout++));
          map.put("HintFontSpecialEffect2", new Integer(cout++));
          map.put("LabelScaleX", new Integer(cout++));
          map.put("AxisXFontUnderline", new Integer(cout++));
          map.put("TickMarkY1PenEndCaps", new Integer(cout++));
          map.put("Y1MaxValue", new Integer(cout++));
          map.put("TickMarkY2PenOutline", new Integer(cout++));
          map.put("LabelStartValueY2", new Integer(cout++));
          map.put("AxisXBackgroundTransparency", new Integer(cout++));
          map.put("TickMarkY2PenLineJoint", new Integer(cout++));
          map.put("AxisY1PenEndCaps", new Integer(cout++));
          map.put("AxisY2FontFace", new Integer(cout++));
          map.put("GridY2LineJoint", new Integer(cout++));
          map.put("TickMarkXPenThickness", new Integer(cout++));
          map.put("GaugeDialLineArrowStyle", new Integer(cout++));
          map.put("AxisY2FontStrikeThrough", new Integer(cout++));
          map.put("ShowAxisY2", new Integer(cout++));
          map.put("AxisY1GradientStyle", new Integer(cout++));
          map.put("HintFontTextureBackColor", new Integer(cout++));
          map.put("GridY1PenThickness", new Integer(cout++));
          map.put("TickMarkY2PenVariabledDash", new Integer(cout++));
          map.put("MeanLineType", new Integer(cout++));
          map.put("ThresholdLineStyle", new Integer(cout++));
          map.put("GradientStyle", new Integer(cout++));
          map.put("AxisY2PenVariabledDash", new Integer(cout++));
          map.put("ShowY2Grid", new Integer(cout++));
          map.put("AxisY1PenThickness", new Integer(cout++));
          map.put("TickMarkXPenStyle", new Integer(cout++));
          map.put("AxisY2GradientStartColor", new Integer(cout++));
          map.put("HintFontTextureForeColor", new Integer(cout++));
          map.put("HintFontUnderline", new Integer(cout++));
          map.put("GaugeDialStartAngle", new Integer(cout++));
        indecialMapCache = map; }
      }
    }
    // After the first build, every caller gets the same map instance.
    return indecialMapCache;
  }

  /**
   * Editor group description shared by all instances. It is built on the first call to
   * getPropGrpsDesc made while bEditable is true.
   */
  private static HashVector propGrpsDescCache = null;

  /**
   * Returns the editor property groups. It starts from a copy of the superclass description, drops
   * the Color, Others and Excel groups, adds the groups below in order, and moves Accessibility to
   * the end. It returns null when bEditable is false, even if the cache already exists.
   */
  @Override
  public HashVector getPropGrpsDesc()
  {
    if (this.bEditable) {
      // Once built, the cached description is returned as it is.
      if (propGrpsDescCache != null) return propGrpsDescCache;
      HashVector oldPropVec = super.getPropGrpsDesc();
      // duplicatePropGrpsDesc is given the superclass description. If it yields null, an empty
      // HashVector is used instead, so the removals and additions below have a target.
      propGrpsDescCache = duplicatePropGrpsDesc(oldPropVec);
      if (propGrpsDescCache == null) propGrpsDescCache = new HashVector();
      propGrpsDescCache.remove("Color");
      propGrpsDescCache.remove("Others");
      propGrpsDescCache.remove("Excel");
      String grp = "CoordinatePaper";
      // Each group is a Vector of property keys created with its exact count as capacity: 73 here,
      // then 8, 28, 27, 39, 62, 61 and 61. The keys must match the keys given in initProperties.
      List props = new Vector(73);
      propGrpsDescCache.put(grp, props);
      props.add("KeepOldLayout");
      props.add("ShowWalls");
      props.add("ScaleX");
      props.add("ScaleY");
      props.add("Contour");
      props.add("StaticHint");
      props.add("StaticHintType");
      props.add("Interactive");
      props.add("BorderStyle");
      props.add("PenStyle");
      props.add("PenColor");
      props.add("PenThickness");
      props.add("EndCaps");
      props.add("LineJoint");
      props.add("Outline");
      props.add("VariabledDash");
      props.add("BorderTransparency");
      props.add("FillPattern");
      props.add("BackgroundTransparency");
      props.add("Top");
      props.add("Left");
      props.add("Right");
      props.add("Bottom");
      props.add("BackgroundColor");
      props.add("TextureStyle");
      props.add("TextureForeColor");
      props.add("TextureBackColor");
      props.add("GradientStyle");
      props.add("GradientStartColor");
      props.add("GradientEndColor");
      props.add("GradientStartX");
      props.add("GradientStartY");
      props.add("GradientEndX");
      props.add("GradientEndY");
      props.add("Image");
      props.add("ImageLayout");
      props.add("ImageX");
      props.add("ImageY");
      props.add("ImageWidth");
      props.add("ImageHeight");
      props.add("LabelValue");
      props.add("LabelPrecision");
      props.add("LabelScale");
      props.add("LabelPosition");
      props.add("LineThickness");
      props.add("LineNodeStyle");
      props.add("BarWidth");
      props.add("UpBarColor");
      props.add("DownBarColor");
      props.add("StockLineColor");
      props.add("FillRadar");
      props.add("ShowRadarColumnName");
      props.add("FillTransparent");
      props.add("RadarArrowStyle");
      props.add("BarDepth");
      props.add("IsShadow");
      props.add("GaugeNormalValueMin");
      props.add("GaugeNormalValueMax");
      props.add("GaugeAlertValueMin");
      props.add("GaugeAlertValueMax");
      props.add("GaugeErrorValueMin");
      props.add("GaugeErrorValueMax");
      props.add("GaugeNormalColor");
      props.add("GaugeAlertColor");
      props.add("GaugeErrorColor");
      props.add("GaugeDialStartAngle");
      props.add("GaugeDialStopAngle");
      props.add("GaugeDialLineStyle");
      props.add("GaugeDialLineArrowStyle");
      props.add("IsFillGaugeDialCurve");
      props.add("GaugeDialOuterInnerGap");
      props.add("GaugeDialCurveStyle");
      props.add("ReversePaintingOrder");
      // Contour pen group: the eight keys read by getContourPen.
      grp = "ContourPen";
      props = new Vector(8);
      propGrpsDescCache.put(grp, props);
      props.add("ContourPenStyle");
      props.add("ContourPenColor");
      props.add("ContourPenThickness");
      props.add("ContourPenEndCaps");
      props.add("ContourPenLineJoint");
      props.add("ContourPenOutline");
      props.add("ContourPenVariabledDash");
      props.add("ContourPenTransparency");
      // Hint text group: the keys read by getHintTextStyle.
      grp = "HintTextStyle";
      props = new Vector(28);
      propGrpsDescCache.put(grp, props);
      props.add("HintFontFace");
      props.add("HintFontStyle");
      props.add("HintFontUnderline");
      props.add("HintFontStrikeThrough");
      props.add("HintFontSize");
      props.add("HintFontShearing");
      props.add("HintFontSpecialEffect1");
      props.add("HintFontSpecialEffect2");
      props.add("HintFontPenStyle");
      props.add("HintFontPenColor");
      props.add("HintFontPenEndCaps");
      props.add("HintFontPenLineJoint");
      props.add("HintFontPenOutline");
      props.add("HintFontPenVariabledDash");
      props.add("HintFontPenTransparency");
      props.add("HintFontFillPattern");
      props.add("HintFontBackgroundTransparency");
      props.add("HintFontColor");
      props.add("HintFontTextureStyle");
      props.add("HintFontTextureForeColor");
      props.add("HintFontTextureBackColor");
      props.add("HintFontGradientStyle");
      props.add("HintFontGradientStartColor");
      props.add("HintFontGradientEndColor");
      props.add("HintFontGradientStartX");
      props.add("HintFontGradientStartY");
      props.add("HintFontGradientEndX");
      props.add("HintFontGradientEndY");
      // Grid line group: nine keys for each of X, Y1 and Y2, in the same order.
      grp = "Gridline";
      props = new Vector(27);
      propGrpsDescCache.put(grp, props);
      props.add("ShowXGrid");
      props.add("GridXPenStyle");
      props.add("GridXPenColor");
      props.add("GridXPenThickness");
      props.add("GridXEndCaps");
      props.add("GridXLineJoint");
      props.add("GridXOutline");
      props.add("GridXVariabledDash");
      props.add("GridXTransparency");
      props.add("ShowY1Grid");
      props.add("GridY1PenStyle");
      props.add("GridY1PenColor");
      props.add("GridY1PenThickness");
      props.add("GridY1EndCaps");
      props.add("GridY1LineJoint");
      props.add("GridY1Outline");
      props.add("GridY1VariabledDash");
      props.add("GridY1Transparency");
      props.add("ShowY2Grid");
      props.add("GridY2PenStyle");
      props.add("GridY2PenColor");
      props.add("GridY2PenThickness");
      props.add("GridY2EndCaps");
      props.add("GridY2LineJoint");
      props.add("GridY2Outline");
      props.add("GridY2VariabledDash");
      props.add("GridY2Transparency");
      // Wall group: the XY wall fill, the wall-bound fill, and also the threshold and mean line
      // keys.
      grp = "Wall";
      props = new Vector(39);
      propGrpsDescCache.put(grp, props);
      props.add("XYWallFillPattern");
      props.add("XYWallBackgroundTransparency");
      props.add("XYWallBackgroundColor");
      props.add("XYWallTextureStyle");
      props.add("XYWallTextureForeColor");
      props.add("XYWallTextureBackColor");
      props.add("XYWallGradientStyle");
      props.add("XYWallGradientStartColor");
      props.add("XYWallGradientEndColor");
      props.add("XYWallGradientStartX");
      props.add("XYWallGradientStartY");
      props.add("XYWallGradientEndX");
      props.add("XYWallGradientEndY");
      props.add("WallBoundFillPattern");
      props.add("WallBoundFillTransparency");
      props.add("WallBoundFillColor");
      props.add("WallBoundFillTextureStyle");
      props.add("WallBoundFillTextureForeColor");
      props.add("WallBoundFillTextureBackColor");
      props.add("WallBoundFillGradientStyle");
      props.add("WallBoundFillGradientStartColor");
      props.add("WallBoundFillGradientEndColor");
      props.add("WallBoundFillGradientStartX");
      props.add("WallBoundFillGradientStartY");
      props.add("WallBoundFillGradientEndX");
      props.add("WallBoundFillGradientEndY");
      props.add("ThresholdLineStyle");
      props.add("ShowThresholdLine");
      props.add("ShowThresholdLine2");
      props.add("ShowMeanLine");
      props.add("FillThreshold");
      props.add("FillThreshold2");
      props.add("ThresholdValue");
      props.add("ThresholdLineColor");
      props.add("ThresholdValue2");
      props.add("ThresholdLineColor2");
      props.add("MeanLineColor");
      props.add("MeanLineNodeStyle");
      props.add("MeanLineType");
      // X axis group: range and tick settings, then axis pen, tick pen, label font and fill, and
      // WordWrap as its last entry.
      grp = "AxisX";
      props = new Vector(62);
      propGrpsDescCache.put(grp, props);
      props.add("ShowAxisX");
      props.add("TickMarkTypeX");
      props.add("ShowTickMarkLabelsX");
      props.add("NumOfLabelsX");
      props.add("XMaxValue");
      props.add("XMinValue");
      props.add("LabelPrecisionX");
      props.add("LabelScaleX");

      props.add("NumOfTickMarksX");
      props.add("AxisIncrementX");
      props.add("LabelEveryNTickMarksX");
      props.add("LabelAxisGapX");
      props.add("TickMarkLengthX");
      props.add("AxisXPlacement");
      props.add("AxisXPenStyle");
      props.add("AxisXPenColor");
      props.add("AxisXPenThickness");
      props.add("AxisXPenEndCaps");
      props.add("AxisXPenLineJoint");
      props.add("AxisXPenOutline");
      props.add("AxisXPenVariabledDash");
      props.add("AxisXTransparency");
      props.add("TickMarkXPenStyle");
      props.add("TickMarkXPenColor");
      props.add("TickMarkXPenThickness");
      props.add("TickMarkXPenEndCaps");
      props.add("TickMarkXPenLineJoint");
      props.add("TickMarkXPenOutline");
      props.add("TickMarkXPenVariabledDash");
      props.add("TickMarkXTransparency");
      props.add("AxisXFontFace");
      props.add("AxisXFontStyle");
      props.add("AxisXFontUnderline");
      props.add("AxisXFontStrikeThrough");
      props.add("AxisXFontSize");
      props.add("AxisXFontShearing");
      props.add("AxisXFontRotation");
      props.add("AxisXFontSpecialEffect1");
      props.add("AxisXFontSpecialEffect2");
      props.add("AxisXFontPenStyle");
      props.add("AxisXFontPenColor");
      props.add("AxisXFontPenEndCaps");
      props.add("AxisXFontPenLineJoint");
      props.add("AxisXFontPenOutline");
      props.add("AxisXFontPenVariabledDash");
      props.add("AxisXFontPenTransparency");
      props.add("AxisXFillPattern");
      props.add("AxisXBackgroundTransparency");
      props.add("AxisXColor");
      props.add("AxisXTextureStyle");
      props.add("AxisXTextureForeColor");
      props.add("AxisXTextureBackColor");
      props.add("AxisXGradientStyle");
      props.add("AxisXGradientStartColor");
      props.add("AxisXGradientEndColor");
      props.add("AxisXGradientStartX");
      props.add("AxisXGradientStartY");
      props.add("AxisXGradientEndX");
      props.add("AxisXGradientEndY");
      props.add("AxisXLabelWidth");
      props.add("DrawAxisXBestEffort");

      props.add("WordWrap");
      // Y1 axis group. It ends with UseLabelStartValueY1 and LabelStartValueY1, which the X group
      // does not have.
      grp = "AxisY1";
      props = new Vector(61);
      propGrpsDescCache.put(grp, props);
      props.add("LabelPrecisionY1");
      props.add("LabelScaleY1");
      props.add("ShowAxisY1");
      props.add("TickMarkTypeY1");
      props.add("ShowTickMarkLabelsY1");
      props.add("Y1MaxValue");
      props.add("Y1MinValue");
      props.add("LabelAxisGapY1");
      props.add("TickMarkLengthY1");
      props.add("NumOfTickMarksY1");
      props.add("AxisIncrementY1");
      props.add("AxisY1Placement");
      props.add("AxisY1PenStyle");
      props.add("AxisY1PenColor");
      props.add("AxisY1PenThickness");
      props.add("AxisY1PenEndCaps");
      props.add("AxisY1PenLineJoint");
      props.add("AxisY1PenOutline");
      props.add("AxisY1PenVariabledDash");
      props.add("AxisY1Transparency");
      props.add("TickMarkY1PenStyle");
      props.add("TickMarkY1PenColor");
      props.add("TickMarkY1PenThickness");
      props.add("TickMarkY1PenEndCaps");
      props.add("TickMarkY1PenLineJoint");
      props.add("TickMarkY1PenOutline");
      props.add("TickMarkY1PenVariabledDash");
      props.add("TickMarkY1Transparency");
      props.add("AxisY1FontFace");
      props.add("AxisY1FontStyle");
      props.add("AxisY1FontUnderline");
      props.add("AxisY1FontStrikeThrough");
      props.add("AxisY1FontSize");
      props.add("AxisY1FontShearing");
      props.add("AxisY1FontRotation");
      props.add("AxisY1FontSpecialEffect1");
      props.add("AxisY1FontSpecialEffect2");
      props.add("AxisY1FontPenStyle");
      props.add("AxisY1FontPenColor");
      props.add("AxisY1FontPenEndCaps");
      props.add("AxisY1FontPenLineJoint");
      props.add("AxisY1FontPenOutline");
      props.add("AxisY1FontPenVariabledDash");
      props.add("AxisY1FontPenTransparency");
      props.add("AxisY1FillPattern");
      props.add("AxisY1BackgroundTransparency");
      props.add("AxisY1Color");
      props.add("AxisY1TextureStyle");
      props.add("AxisY1TextureForeColor");
      props.add("AxisY1TextureBackColor");
      props.add("AxisY1GradientStyle");
      props.add("AxisY1GradientStartColor");
      props.add("AxisY1GradientEndColor");
      props.add("AxisY1GradientStartX");
      props.add("AxisY1GradientStartY");
      props.add("AxisY1GradientEndX");
      props.add("AxisY1GradientEndY");
      props.add("AxisYLabelWidth");
      props.add("DrawAxisYBestEffort");
      props.add("UseLabelStartValueY1");
      props.add("LabelStartValueY1");
      // Y2 axis group, ending with UseLabelStartValueY2 and LabelStartValueY2. AxisIncrementY2
      // follows AxisY2PenStyle here, unlike its place in the Y1 group.
      grp = "AxisY2";
      props = new Vector(61);
      propGrpsDescCache.put(grp, props);
      props.add("LabelPrecisionY2");
      props.add("LabelScaleY2");
      props.add("ShowAxisY2");
      props.add("TickMarkTypeY2");
      props.add("Y2MaxValue");
      props.add("Y2MinValue");
      props.add("ShowTickMarkLabelsY2");
      props.add("NumOfTickMarksY2");
      props.add("LabelEveryNTickMarksY2");
      props.add("LabelAxisGapY2");
      props.add("TickMarkLengthY2");
      props.add("AxisY2PenStyle");
      props.add("AxisIncrementY2");
      props.add("AxisY2PenColor");
      props.add("AxisY2PenThickness");
      props.add("AxisY2PenEndCaps");
      props.add("AxisY2PenLineJoint");
      props.add("AxisY2PenOutline");
      props.add("AxisY2PenVariabledDash");
      props.add("AxisY2Transparency");
      props.add("TickMarkY2PenStyle");
      props.add("TickMarkY2PenColor");
      props.add("TickMarkY2PenThickness");
      props.add("TickMarkY2PenEndCaps");
      props.add("TickMarkY2PenLineJoint");
      props.add("TickMarkY2PenOutline");
      props.add("TickMarkY2PenVariabledDash");
      props.add("TickMarkY2Transparency");
      props.add("AxisY2FontFace");
      props.add("AxisY2FontStyle");
      props.add("AxisY2FontUnderline");
      props.add("AxisY2FontStrikeThrough");
      props.add("AxisY2FontSize");
      props.add("AxisY2FontShearing");
      props.add("AxisY2FontRotation");
      props.add("AxisY2FontSpecialEffect1");
      props.add("AxisY2FontSpecialEffect2");
      props.add("AxisY2FontPenStyle");
      props.add("AxisY2FontPenColor");
      props.add("AxisY2FontPenEndCaps");
      props.add("AxisY2FontPenLineJoint");
      props.add("AxisY2FontPenOutline");
      props.add("AxisY2FontPenVariabledDash");
      props.add("AxisY2FontPenTransparency");
      props.add("AxisY2FillPattern");
      props.add("AxisY2BackgroundTransparency");
      props.add("AxisY2Color");
      props.add("AxisY2TextureStyle");
      props.add("AxisY2TextureForeColor");
      props.add("AxisY2TextureBackColor");
      props.add("AxisY2GradientStyle");
      props.add("AxisY2GradientStartColor");
      props.add("AxisY2GradientEndColor");
      props.add("AxisY2GradientStartX");
      props.add("AxisY2GradientStartY");
      props.add("AxisY2GradientEndX");
      props.add("AxisY2GradientEndY");
      props.add("AxisY2LabelWidth");
      props.add("DrawAxisY2BestEffort");
      props.add("UseLabelStartValueY2");
      props.add("LabelStartValueY2");

      // Re-insert the Accessibility group so it comes last.
      grp = "Accessibility";
      // The Accessibility list is read from the superclass copy and removed before being put back
      // under the same key.
      List found = (List)propGrpsDescCache.get(grp);
      propGrpsDescCache.remove(grp);
      propGrpsDescCache.put(grp, found);
      return propGrpsDescCache;
    }
    // Non-editable objects get no group description.
    return null;
  }
}

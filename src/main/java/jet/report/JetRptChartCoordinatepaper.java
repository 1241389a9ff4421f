/*
 * Holds the settings of a chart's coordinate paper as named properties and turns them into chart
 * drawing objects. The settings cover the paper border and fill, the walls and floor, the
 * gridlines, the three axes, the threshold lines, the contour pen and the hint text. initDefaults
 * creates each property with its owner, name and seed value. The constructor then sets sizes,
 * enumeration choices and link flags, and afterInit spreads single legacy settings across their
 * per-axis counterparts when an old report is loaded. The getters read current values and build
 * new ChartPenStyle, ChartFillPattern and ChartTextStyle objects, turning percentages into
 * fractions and degrees into radians. The remaining overrides serve the property framework: name
 * translation, an ad hoc value table, a static name-to-index map and static editor groups.
 */
package jet.report;

import chart.graphics.ChartColorPattern;
import chart.graphics.ChartCustomizedPattern;
import chart.graphics.ChartFillPattern;
import chart.graphics.ChartGradientPattern;
import chart.graphics.ChartPenStyle;
import chart.graphics.ChartTextStyle;
import chart.graphics.ChartTexturePattern;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.controls.ChangedProperties;
import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetDoubleNumber;
import jet.controls.JetEnumeration;
import jet.controls.JetFont;
import jet.controls.JetFontStyle;
import jet.controls.JetImgProperty;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetRootable;
import jet.controls.JetUnitNumber;
import jet.exception.UnsupportedFunctionException;
import jet.log.JRLogger;
import jet.reportset.DataSet;
import jet.rptservice.util.ReportTools;
import jet.util.HashVector;

/**
 * Each public Jet field is one property that initDefaults creates with this as owner and a string
 * name. That string, not the Java field name, is what nameToProperty, getPropertiesForAdhoc,
 * getIndecialMap and getPropGrpsDesc use. Renaming a property therefore means changing its string
 * in initDefaults, the index map, the editor groups and, for enumerations, the ad hoc table
 * together.
 */
public class JetRptChartCoordinatepaper extends jet.report.JRObjectTemplate
{
	/**
	 * Walls toggle, seeded true and listed under the name ShowWalls in the CoordinatePaper editor
	 * group.
	 */
	public JetBoolean showwall;//ShowWalls
	/**
	 * Rotation about X is held in three numbers named AngleX, AngleX' and AngleX" in initDefaults,
	 * all seeded 0. The Y and Z angles below follow the same pattern. The index map numbers all
	 * nine names, but the CoordinatePaper editor group lists only the unprimed AngleX, AngleY and
	 * AngleZ.
	 */
	public JetNumber xangle;//AngleX
	public JetNumber xanglem;//AngleX'
	public JetNumber xangles;//AngleX"
	public JetNumber yangle;//AngleY
	public JetNumber yanglem;//AngleY'
	public JetNumber yangles;//AngleY"
	public JetNumber zangle;//AngleZ
	public JetNumber zanglem;//AngleZ'
	public JetNumber zangles;//AngleZ"
	/**
	 * Scale per axis, seeded 80. getPropertiesForAdhoc divides each by 100 and stores a Float, so
	 * 80 is reported as 0.8 and 150 as 1.5.
	 */
	public JetNumber xscale;//ScaleX
	public JetNumber yscale;//ScaleY
	public JetNumber zscale;//ScaleZ
	/**
	 * Drawing mode. The constructor picks the entry named Rotation by display string, and
	 * getPropertiesForAdhoc reports the choice by its int value under Mode.
	 */
	public JetEnumeration mode;//Mode 17
	/**
	 * Contour toggle, seeded true. The look of the contour line comes from the separate contourPen
	 * fields that getContourPen assembles.
	 */
	public JetBoolean contour;//Contour
	/**
	 * Border style has its own property type and is created with only an owner and a name.
	 * getPropertiesForAdhoc exports its intValue under BorderStyle.
	 */
	public JetRptChartBorderStyle borderStyle;//BorderStyle
	/**
	 * Outer pen of the paper. getPaperPen combines penStyle, penColor, penThickness, endCaps,
	 * lineJoint, outlined, variabledDash and borderTrans into one ChartPenStyle. The constructor
	 * sets Solid Line, Square and Miter, and a thickness of convertSize(1).
	 */
	public JetEnumeration penStyle;//PenStyle
	public JetColor penColor;//PenColor
	public JetUnitNumber penThickness;//PenThickness
	public JetEnumeration endCaps;//EndCaps 14
	public JetEnumeration lineJoint;//LineJoint 57
	/**
	 * The constructor calls setCanChangeByOthers(false) on this outline flag and the dash flag
	 * below. It does the same for the grid and axis pens' outline and dash flags, the tick and
	 * label font pens' outline flags, and the contour and hint font pens' outline and dash flags.
	 */
	public JetBoolean outlined;//Outline
	public JetBoolean variabledDash;//VariabledDash
	/**
	 * Outer pen transparency, seeded 0. getPaperPen divides it by 100 and uses the result as the
	 * color's alpha, so 40 gives 0.4.
	 */
	public JetNumber borderTrans;//BorderTransparency
	/**
	 * Chooses the paper fill in getPaperPattern by int value: 0 none, 1 color, 2 texture, 3
	 * gradient and 4 image, per that switch's case comments. Any other value yields null. The
	 * constructor sets it to None, and afterInit forces 1 when migrating an old report.
	 */
	public JetEnumeration fillPattern;//FillPattern
	/**
	 * Shared alpha source for every paper fill kind. The color, texture and gradient cases use
	 * bgTrans/100, and the image case passes the same fraction to ChartCustomizedPattern, so 50
	 * gives 0.5 in all four.
	 */
	public JetNumber bgTrans;//BackgroundTransparency
	/**
	 * Margins of the paper. The constructor marks all four with setCanChangeByOthers(false), and
	 * all four are listed in the CoordinatePaper editor group.
	 */
	public JetNumber top;//Top
	public JetNumber left;//Left
	public JetNumber right;//Right
	public JetNumber bottom;//Bottom
	/**
	 * Fill color for paper pattern 1, seeded null in initDefaults and left unchanged by the
	 * constructor. afterInit fills it from the legacy backColor, or from that color's link, when
	 * migrating.
	 */
	public JetColor bgColor;//BackgroundColor
	/**
	 * Texture fill of the paper, pattern 2. getPaperPattern passes the style int and two
	 * ChartColorPatterns built from tForeColor and tBackColor to ChartTexturePattern. The
	 * constructor names the style Small Dot.
	 */
	public JetEnumeration textureStyle;//TextureStyle
	public JetColor tForeColor;//TextureForeColor
	public JetColor tBackColor;//TextureBackColor
	/**
	 * Gradient fill of the paper, pattern 3, with colors seeded blue to red. The four coordinates
	 * are percentages of the paper with Y counted from the other edge: getPaperPattern maps (x, y)
	 * to (x/100, 1 - y/100), so the seeds (0, 0) and (100, 100) become a start of (0, 1) and an
	 * end of (1, 0).
	 */
	public JetEnumeration gradientStyle;//GradientStyle
	public JetColor startColor;//GradientStartColor
	public JetColor endColor;//GradientEndColor
	public JetNumber gradX1;//GradientStartX
	public JetNumber gradY1;//GradientStartY
	public JetNumber gradX2;//GradientEndX
	public JetNumber gradY2;//GradientEndY
	/**
	 * Image file name for paper pattern 4. A name without ':' is joined to a universe path, and a
	 * name with ':' is used as given. A null or empty name leaves the paper fill null.
	 */
	public JetImgProperty image;// Image
	/**
	 * Image layout, passed to ChartCustomizedPattern as an int. The constructor names it Tile.
	 */
	public JetEnumeration layout;// ImageLayout
	/**
	 * Image placement in percent of the paper. getPaperPattern turns these four numbers into a
	 * rectangle in 0..1 space with Y flipped, then shortens the width and height so the rectangle
	 * does not extend past 1 on either axis.
	 */
	public JetNumber imgX;// ImageX
	public JetNumber imgY;// ImageY
	public JetNumber imgWidth;// ImageWidth
	public JetNumber imgHeight;// ImageHeight
	/**
	 * Data label settings. The constructor sets labelvalue to Intact and labelposition to Sticker;
	 * labelscale seeds 2, labelprecise 8 and linethickness 3. All five are listed in the
	 * CoordinatePaper editor group.
	 */
	public JetEnumeration labelvalue;// LabelValue
	public JetNumber labelscale;// LabelScale
	public JetNumber labelprecise;// LabelPrecision
	public JetEnumeration labelposition;// LabelPosition
	public JetNumber linethickness;// LineThickness
	/**
	 * Interactive toggle, seeded true and listed in the CoordinatePaper editor group.
	 */
	public JetBoolean interactivable;//Interactive
	/**
	 * Perspective number, seeded -1 and listed with the angles and scales in the CoordinatePaper
	 * editor group.
	 */
	public JetNumber perspective;//Perspective
	/**
	 * Gridlines, one block of nine fields per axis. Only the Y grid is shown by default.
	 * getGridXPen, getGridYPen and getGridZPen each build a pen from their axis's style, color,
	 * thickness, caps, joint, outline, dash and transparency.
	 */
	public JetBoolean showGridlineX; //ShowXGrid
	public JetEnumeration xPenStyle; //GridXPenStyle
	public JetColor xPenColor;//GridXPenColor
	public JetUnitNumber xPenThickness;//GridXPenThickness
	public JetEnumeration xEndCaps;//GridXEndCaps 14
	public JetEnumeration xLineJoint;//GridXLineJoint 57
	public JetBoolean xOutlined;//GridXOutline
	public JetBoolean xVariabledDash;//GridXVariabledDash
	public JetNumber gridXTrans;//GridXTransparency
	public JetBoolean showGridlineY; //ShowYGrid
	public JetEnumeration yPenStyle; //GridYPenStyle
	public JetColor yPenColor;//GridYPenColor
	public JetUnitNumber yPenThickness;//GridYPenThickness
	public JetEnumeration yEndCaps;//GridYEndCaps 14
	public JetEnumeration yLineJoint;//GridYLineJoint 57
	public JetBoolean yOutlined;//GridYOutline
	public JetBoolean yVariabledDash;//GridYVariabledDash
	public JetNumber gridYTrans;//GridYTransparency
	public JetBoolean showGridlineZ; //ShowZGrid
	public JetEnumeration zPenStyle; //GridZPenStyle
	public JetColor zPenColor;//GridZPenColor
	public JetUnitNumber zPenThickness;//GridZPenThickness
	public JetEnumeration zEndCaps;//GridZEndCaps 14
	public JetEnumeration zLineJoint;//GridZLineJoint 57
	public JetBoolean zOutlined;//GridZOutline
	public JetBoolean zVariabledDash;//GridZVariabledDash
	public JetNumber gridZTrans;//GridZTransparency
	/**
	 * XY wall fill, read by getXYWallPattern with the same color, texture and gradient cases as
	 * the paper fill but with no image case. The constructor sets the pattern to Color and the
	 * background to white.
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
	 * YZ wall fill with the same layout as the XY block, read by getYZWallPattern. yzBgTrans is
	 * created without a seed value, whereas xyBgTrans seeds 0.
	 */
	public JetEnumeration yzFillPattern;
	public JetNumber yzBgTrans;
	public JetColor yzBgColor;
	public JetEnumeration yzTextureStyle;
	public JetColor yzForeColor;
	public JetColor yzBackColor;
	public JetEnumeration yzGradientStyle;
	public JetColor yzStartColor;
	public JetColor yzEndColor;
	public JetNumber yzGradX1;
	public JetNumber yzGradY1;
	public JetNumber yzGradX2;
	public JetNumber yzGradY2;
	/**
	 * Floor fill, read by getFloorPattern with the same case layout. The constructor also starts
	 * it as Color with a white background.
	 */
	public JetEnumeration floorFillPattern;
	public JetNumber floorBgTrans;
	public JetColor floorBgColor;
	public JetEnumeration floorTextureStyle;
	public JetColor floorForeColor;
	public JetColor floorBackColor;
	public JetEnumeration floorGradientStyle;
	public JetColor floorStartColor;
	public JetColor floorEndColor;
	public JetNumber floorGradX1;
	public JetNumber floorGradY1;
	public JetNumber floorGradX2;
	public JetNumber floorGradY2;
	/**
	 * Fill of the wall bound area, read by getWallBoundFillPattern. The constructor sets its
	 * pattern to None, not Color, and leaves its color at the null seed.
	 */
	public JetEnumeration wallBoundFillPattern;//WallBoundFillPattern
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
	 * X axis visibility and tick labels. NumOfLabelsX seeds -1, LabelEveryNTickMarksX 1,
	 * LabelAxisGapX 16 and TickMarkLengthX 6. The constructor sets the tick type to Outside.
	 */
	public JetBoolean showXAxis; //ShowAxisX
	public JetBoolean showXTickLabels; //ShowTickMarkLabelsX
	public JetNumber numOfXLabels; //NumOfLabelsX
	public JetNumber labelEveryNTickMarksX; //LabelEveryNTickMarksX
	public JetNumber labelAxisGapX; //LabelAxisGapX
	public JetEnumeration tickTypeX; //TickMarkTypeX
	public JetNumber tickMarkLengthX; //TickMarkLengthX
	/**
	 * X axis line pen, assembled by getAxisXPen with a thickness of convertSize(2) from the
	 * constructor. afterInit overwrites axisXPenColor with the legacy xPenColor, or links it the
	 * same way.
	 */
	public JetEnumeration axisXPenStyle; //AxisXPenStyle
	public JetColor axisXPenColor;//AxisXPenColor
	public JetUnitNumber axisXPenThickness;//AxisXPenThickness
	public JetEnumeration axisXEndCaps;//AxisXPenEndCaps 14
	public JetEnumeration axisXLineJoint;//AxisXPenLineJoint 57
	public JetBoolean axisXOutlined;//AxisXPenOutline
	public JetBoolean axisXVariabledDash;//AxisXPenVariabledDash
	public JetNumber axisXTrans;//AxisXTransparency
	/**
	 * X tick mark pen, assembled by getTickXPen. The constructor sets its thickness to
	 * convertSize(2).
	 */
	public JetEnumeration tickXPenStyle; //TickMarkXPenStyle
	public JetColor tickXPenColor;//TickMarkXPenColor
	public JetUnitNumber tickXPenThickness;//TickMarkXPenThickness
	public JetEnumeration tickXEndCaps;//TickMarkXPenEndCaps 14
	public JetEnumeration tickXLineJoint;//TickMarkXPenLineJoint 57
	public JetBoolean tickXOutlined;//TickMarkXPenOutline
	public JetBoolean tickXVariabledDash;//TickMarkXPenVariabledDash
	public JetNumber tickXTrans;//TickMarkXTransparency
	/**
	 * X axis label text, assembled by getLabelXStyle in three parts: font settings, then a font
	 * pen, then a fill that becomes the font color. afterInit copies the face from here to the Y
	 * and Z axes when migrating.
	 */
	public JetFont axisXFontName;//AxisXFontFace
	public JetFontStyle axisXFontStyle;//AxisXFontStyle
	public JetEnumeration axisXUnderline;//AxisXFontUnderline
	public JetEnumeration axisXStrikeThrough;//AxisXFontStrikeThrough
	public JetUnitNumber axisXFontSize;//AxisXFontSize
	/**
	 * Shearing is given in hundredths and rotation in degrees. getLabelXStyle turns a shearing of
	 * 25 into 0.25 and a rotation of 180 into pi radians.
	 */
	public JetNumber axisXFontShearing;//AxisXFontShearing
	public JetNumber axisXFontRotation;//AxisXFontRotation
	public JetEnumeration axisXFontEffect1;//AxisXFontSpecialEffect1
	public JetEnumeration axisXFontEffect2;//AxisXFontSpecialEffect2
	public JetEnumeration axisXFontPenStyle;//AxisXFontPenStyle
	public JetColor axisXFontPenColor;//AxisXFontPenColor
	public JetEnumeration axisXFontPenEndCaps;//AxisXFontPenEndCaps 14
	public JetEnumeration axisXFontPenLineJoint;//AxisXFontPenLineJoint 57
	public JetBoolean axisXFontPenOutlined;//AxisXFontPenOutline
	public JetBoolean axisXFontPenVariabledDash;//AxisXFontPenVariabledDash
	public JetNumber axisXFontPenTrans;//AxisXFontPenTransparency
	/**
	 * Width of the X labels. The constructor sets it to convertSize(-1), and afterInit copies its
	 * int value to the Y and Z widths when migrating.
	 */
	public JetUnitNumber axisXLabelWidth;//AxisXLabelWidth
	/**
	 * Best effort flag for drawing X ticks, seeded false and marked by the constructor with
	 * setCanChangeByOthers(false). afterInit passes its value, or its link, to Y and Z.
	 */
	public JetBoolean drawtickXbesteffort;//DrawAxisXBestEffort
	/**
	 * Fill of the X label text. getLabelXStyle turns it into the ChartFillPattern given to
	 * setFontColor. Case 1 uses axisXColor, which afterInit may overwrite with the legacy
	 * xPenColor.
	 */
	public JetEnumeration axisXFillPattern;//AxisXFillPattern
	public JetNumber axisXBgTrans;//AxisXBackgroundTransparency
	public JetColor axisXColor;//AxisXColor
	public JetEnumeration axisXTextureStyle;//AxisXTextureStyle
	public JetColor axisXForeColor;//AxisXTextureForeColor
	public JetColor axisXBackColor;//AxisXTextureBackColor
	public JetEnumeration axisXGradientStyle;//AxisXGradientStyle
	public JetColor axisXStartColor;//AxisXGradientStartColor
	public JetColor axisXEndColor;//AxisXGradientEndColor
	/**
	 * Gradient coordinates of the X label fill, created without seed values, while the paper and
	 * wall gradient coordinates seed 0, 0, 100 and 100.
	 */
	public JetNumber axisXGradX1;//AxisXGradientStartX
	public JetNumber axisXGradY1;//AxisXGradientStartY
	public JetNumber axisXGradX2;//AxisXGradientEndX
	public JetNumber axisXGradY2;//AxisXGradientEndY
	/**
	 * Y axis block. Instead of label count and spacing it has a value range and tick spacing:
	 * MaxValue and MinValue seed 0, and NumberOfTickMarks and AxisIncrement seed -1.
	 */
	public JetBoolean showYAxis; //ShowAxisY
	public JetBoolean showYTickLabels; //ShowTickMarkLabelsY
	public JetDoubleNumber maxValue;//MaxValue
	public JetDoubleNumber minValue;//MinValue
	public JetNumber labelAxisGapY; //LabelAxisGapY
	public JetEnumeration tickTypeY; //TickMarkTypeY
	public JetNumber tickMarkLengthY; //TickMarkLengthY
	public JetNumber numOfTick;//NumberOfTickMarks
	public JetDoubleNumber axisIncrement;//AxisIncrement
	/**
	 * Y axis line pen for getAxisYPen, with a thickness of convertSize(2) after construction.
	 */
	public JetEnumeration axisYPenStyle; //AxisYPenStyle
	public JetColor axisYPenColor;//AxisYPenColor
	public JetUnitNumber axisYPenThickness;//AxisYPenThickness
	public JetEnumeration axisYEndCaps;//AxisYPenEndCaps 14
	public JetEnumeration axisYLineJoint;//AxisYPenLineJoint 57
	public JetBoolean axisYOutlined;//AxisYPenOutline
	public JetBoolean axisYVariabledDash;//AxisYPenVariabledDash
	public JetNumber axisYTrans;//AxisYTransparency
	/**
	 * Y tick pen for getTickYPen. tickYPenThickness is seeded 1 in initDefaults, but the
	 * constructor then sets it to convertSize(2), as for X and Z.
	 */
	public JetEnumeration tickYPenStyle; //TickMarkYPenStyle
	public JetColor tickYPenColor;//TickMarkYPenColor
	public JetUnitNumber tickYPenThickness;//TickMarkYPenThickness
	public JetEnumeration tickYEndCaps;//TickMarkYPenEndCaps 14
	public JetEnumeration tickYLineJoint;//TickMarkYPenLineJoint 57
	public JetBoolean tickYOutlined;//TickMarkYPenOutline
	public JetBoolean tickYVariabledDash;//TickMarkYPenVariabledDash
	public JetNumber tickYTrans;//TickMarkYTransparency
	/**
	 * Y axis label text for getLabelYStyle. When migrating, afterInit fills the face, size and
	 * label width from the X axis.
	 */
	public JetFont axisYFontName;//AxisYFontFace
	public JetFontStyle axisYFontStyle;//AxisYFontStyle
	public JetEnumeration axisYUnderline;//AxisYFontUnderline
	public JetEnumeration axisYStrikeThrough;//AxisYFontStrikeThrough
	public JetUnitNumber axisYFontSize;//AxisYFontSize
	public JetNumber axisYFontShearing;//AxisYFontShearing
	public JetNumber axisYFontRotation;//AxisYFontRotation
	public JetEnumeration axisYFontEffect1;//AxisYFontSpecialEffect1
	public JetEnumeration axisYFontEffect2;//AxisYFontSpecialEffect2
	public JetEnumeration axisYFontPenStyle;//AxisYFontPenStyle
	public JetColor axisYFontPenColor;//AxisYFontPenColor
	public JetEnumeration axisYFontPenEndCaps;//AxisYFontPenEndCaps 14
	public JetEnumeration axisYFontPenLineJoint;//AxisYFontPenLineJoint 57
	public JetBoolean axisYFontPenOutlined;//AxisYFontPenOutline
	public JetBoolean axisYFontPenVariabledDash;//AxisYFontPenVariabledDash
	public JetNumber axisYFontPenTrans;//AxisYFontPenTransparency
	public JetUnitNumber axisYLabelWidth;//AxisYLabelWidth
	public JetBoolean drawtickYbesteffort;//DrawAxisYBestEffort
	/**
	 * Fill of the Y label text, read in getLabelYStyle with the same cases as the X fill.
	 */
	public JetEnumeration axisYFillPattern;
	public JetNumber axisYBgTrans;
	public JetColor axisYColor;
	public JetEnumeration axisYTextureStyle;
	public JetColor axisYForeColor;
	public JetColor axisYBackColor;
	public JetEnumeration axisYGradientStyle;
	public JetColor axisYStartColor;
	public JetColor axisYEndColor;
	public JetNumber axisYGradX1;
	public JetNumber axisYGradY1;
	public JetNumber axisYGradX2;
	public JetNumber axisYGradY2;
	/**
	 * Z axis block, laid out like the X block: label count and spacing, gap, tick type and length,
	 * axis and tick pens, label text, label width, best effort flag and fill.
	 */
	public JetBoolean showZAxis; //ShowAxisZ
	public JetBoolean showZTickLabels; //ShowTickMarkLabelsZ
	public JetNumber numOfZLabels; //NumOfLabelsZ
	public JetNumber labelEveryNTickMarksZ; //LabelEveryNTickMarksZ
	public JetNumber labelAxisGapZ; //LabelAxisGapZ
	public JetEnumeration tickTypeZ; //TickMarkTypeZ
	public JetNumber tickMarkLengthZ; //TickMarkLengthZ
	public JetEnumeration axisZPenStyle; //AxisZPenStyle
	public JetColor axisZPenColor;//AxisZPenColor
	public JetUnitNumber axisZPenThickness;//AxisZPenThickness
	public JetEnumeration axisZEndCaps;//AxisZPenEndCaps 14
	public JetEnumeration axisZLineJoint;//AxisZPenLineJoint 57
	public JetBoolean axisZOutlined;//AxisZPenOutline
	public JetBoolean axisZVariabledDash;//AxisZPenVariabledDash
	public JetNumber axisZTrans;//AxisZTransparency
	public JetEnumeration tickZPenStyle; //TickMarkZPenStyle
	public JetColor tickZPenColor;//TickMarkZPenColor
	public JetUnitNumber tickZPenThickness;//TickMarkZPenThickness
	public JetEnumeration tickZEndCaps;//TickMarkZPenEndCaps 14
	public JetEnumeration tickZLineJoint;//TickMarkZPenLineJoint 57
	public JetBoolean tickZOutlined;//TickMarkZPenOutline
	public JetBoolean tickZVariabledDash;//TickMarkZPenVariabledDash
	public JetNumber tickZTrans;//TickMarkZTransparency
	/**
	 * Z axis label text for getLabelZStyle. When migrating, afterInit copies the X face, size and
	 * label width here.
	 */
	public JetFont axisZFontName;//AxisZFontFace
	public JetFontStyle axisZFontStyle;//AxisZFontStyle
	public JetEnumeration axisZUnderline;//AxisZFontUnderline
	public JetEnumeration axisZStrikeThrough;//AxisZFontStrikeThrough
	public JetUnitNumber axisZFontSize;//AxisZFontSize
	public JetNumber axisZFontShearing;//AxisZFontShearing
	public JetNumber axisZFontRotation;//AxisZFontRotation
	public JetEnumeration axisZFontEffect1;//AxisZFontSpecialEffect1
	public JetEnumeration axisZFontEffect2;//AxisZFontSpecialEffect2
	public JetEnumeration axisZFontPenStyle;//AxisZFontPenStyle
	public JetColor axisZFontPenColor;//AxisZFontPenColor
	public JetEnumeration axisZFontPenEndCaps;//AxisZFontPenEndCaps 14
	public JetEnumeration axisZFontPenLineJoint;//AxisZFontPenLineJoint 57
	public JetBoolean axisZFontPenOutlined;//AxisZFontPenOutline
	public JetBoolean axisZFontPenVariabledDash;//AxisZFontPenVariabledDash
	public JetNumber axisZFontPenTrans;//AxisZFontPenTransparency
	public JetUnitNumber axisZLabelWidth;//AxisZLabelWidth
	public JetBoolean drawtickZbesteffort;//DrawAxisZBestEffort
	/**
	 * Fill of the Z label text, read in getLabelZStyle with the same cases as the X fill.
	 */
	public JetEnumeration axisZFillPattern;
	public JetNumber axisZBgTrans;
	public JetColor axisZColor;
	public JetEnumeration axisZTextureStyle;
	public JetColor axisZForeColor;
	public JetColor axisZBackColor;
	public JetEnumeration axisZGradientStyle;
	public JetColor axisZStartColor;
	public JetColor axisZEndColor;
	public JetNumber axisZGradX1;
	public JetNumber axisZGradY1;
	public JetNumber axisZGradX2;
	public JetNumber axisZGradY2;
	/**
	 * Private bold and italic flags from old reports, read only by afterInit to derive the three
	 * axis font styles. afterInit then resets both to false. They still have entries, under Bold
	 * and Italic, in the index map.
	 */
	private JetBoolean fontBold;//Bold
	private JetBoolean fontItalic;//Italic
	//ShowThresholdLine
	public JetBoolean showThreshold;
	//ShowThresholdLine2
	public JetBoolean showThreshold2;
	//ThresholdValue
	public JetDoubleNumber thresholdValue;
	//ThresholdLineColor
	public JetColor thresholdLineColor;
	//ThresholdValue2
	public JetDoubleNumber thresholdValue2;
	//ThresholdLineColor2
	public JetColor thresholdLineColor2;
	//FillTransparent
	public JetDoubleNumber fillTransparent;
	//ContourPenStyle
	public JetEnumeration contourPenStyle;
	//ContourPenColor
	public JetColor contourPenColor;
	//ContourPenThickness
	public JetUnitNumber contourPenThickness;
	//ContourPenEndCaps 14
	public JetEnumeration contourPenEndCaps;
	//ContourPenLineJoint 57
	public JetEnumeration contourPenLineJoint;
	//ContourPenOutline
	public JetBoolean contourPenOutlined;
	//ContourPenVariabledDash
	public JetBoolean contourPenVariabledDash;
	//ContourPenTransparency
	public JetNumber contourPenTrans;
	//HintFontFace
	public JetFont hintFontName;
	//HintFontStyle
	public JetFontStyle hintFontStyle;
	//HintFontUnderline
	public JetEnumeration hintUnderline;
	//HintFontStrikeThrough
	public JetEnumeration hintStrikeThrough;
	//HintFontSize
	public JetUnitNumber hintFontSize;
	//HintFontShearing
	public JetNumber hintFontShearing;
	//HintFontRotation
	public JetNumber hintFontRotation;
	//HintFontSpecialEffect1
	public JetEnumeration hintFontEffect1;
	//HintFontSpecialEffect2
	public JetEnumeration hintFontEffect2;
	//HintFontPenStyle
	public JetEnumeration hintFontPenStyle;
	//HintFontPenColor
	public JetColor hintFontPenColor;
	//HintFontPenEndCaps 14
	public JetEnumeration hintFontPenEndCaps;
	//HintFontPenLineJoint 57
	public JetEnumeration hintFontPenLineJoint;
	//HintFontPenOutline
	public JetBoolean hintFontPenOutlined;
	//HintFontPenVariabledDash
	public JetBoolean hintFontPenVariabledDash;
	//HintFontPenTransparency
	public JetNumber hintFontPenTrans;
	//HintFontFillPattern
	public JetEnumeration hintFillPattern;
	//HintFontBackgroundTransparency
	public JetNumber hintBgTrans;
	//HintFontColor
	public JetColor hintColor;
	//HintFontTextureStyle
	public JetEnumeration hintTextureStyle;
	//HintFontTextureForeColor
	public JetColor hintForeColor;
	//HintFontTextureBackColor
	public JetColor hintBackColor;
	//HintFontGradientStyle
	public JetEnumeration hintGradientStyle;
	//HintFontGradientStartColor
	public JetColor hintStartColor;
	//HintFontGradientEndColor
	public JetColor hintEndColor;
	//HintFontGradientStartX
	public JetNumber hintGradX1;
	//HintFontGradientStartY
	public JetNumber hintGradY1;
	//HintFontGradientEndX
	public JetNumber hintGradX2;
	//HintFontGradientEndY
	public JetNumber hintGradY2;
	//AxisXWordWrap
	public JetBoolean axisXWordWrap;
	//AxisZWordWrap
	public JetBoolean axisZWordWrap;

	/**
	 * Creates all properties with their names and default values.
	 */
	private void initDefaults(){
		// Each property below takes this as owner, its string name and, for most types, a seed
		// value. Properties built without a seed start from whatever their type gives them.
		// Enumerations get an int third argument here, and the constructor later picks most of
		// their entries by display name.
		showwall = new JetBoolean( this, "ShowWalls", true );
		xangle = new JetNumber( this, "AngleX", 0 );
		xanglem = new JetNumber( this, "AngleX'", 0 );
		xangles = new JetNumber( this, "AngleX\"", 0 );
		yangle = new JetNumber( this, "AngleY", 0 );
		yanglem = new JetNumber( this, "AngleY'", 0 );
		yangles = new JetNumber( this, "AngleY\"", 0 );
		zangle = new JetNumber( this, "AngleZ", 0 );
		zanglem = new JetNumber( this, "AngleZ'", 0 );
		zangles = new JetNumber( this, "AngleZ\"", 0 );
		// Scale seeds of 80 are reported as 0.8 by getPropertiesForAdhoc.
		xscale = new JetNumber( this, "ScaleX", 80 );
		yscale = new JetNumber( this, "ScaleY", 80 );
		zscale = new JetNumber( this, "ScaleZ", 80 );
		mode = new JetEnumeration( this,  "Mode", 17 );
		contour = new JetBoolean( this, "Contour", true );
		// Built from owner and name only, with no seed.
		borderStyle = new JetRptChartBorderStyle( this, "BorderStyle" );
		penStyle = new JetEnumeration( this,  "PenStyle", 18 );
		penColor = new JetColor( this, "PenColor", java.awt.Color.black, true );
		// Created without a value. Each JetUnitNumber in this method, whether a thickness, font
		// size or label width, gets its starting size in the constructor through convertSize. The
		// seeds given here, 1 for the Y tick pen and 12 for the hint font, are overwritten there.
		penThickness = new JetUnitNumber( this, "PenThickness" );
		endCaps = new JetEnumeration( this,  "EndCaps", 14 );
		lineJoint = new JetEnumeration( this,  "LineJoint", 57 );
		outlined = new JetBoolean( this, "Outline", false );
		variabledDash = new JetBoolean( this, "VariabledDash", false );
		borderTrans = new JetNumber( this,"BorderTransparency", 0 );
		// The paper fill's enumeration. The constructor resets it by name to None, so a new paper
		// has no fill until a designer picks one.
		fillPattern = new JetEnumeration( this,  "FillPattern", 76 );
		bgTrans = new JetNumber( this, "BackgroundTransparency" );
		top = new JetNumber( this,  "Top" );
		left = new JetNumber( this,  "Left" );
		right = new JetNumber( this, "Right" );
		bottom = new JetNumber( this, "Bottom" );
		// Null seed for the paper fill color. Unlike the wall and floor colors, the constructor
		// does not set it to white.
		bgColor = new JetColor( this, "BackgroundColor", null, true );
		textureStyle = new JetEnumeration( this,  "TextureStyle", 96 );
		tForeColor = new JetColor( this, "TextureForeColor", java.awt.Color.BLACK, true );
		tBackColor = new JetColor( this, "TextureBackColor", java.awt.Color.WHITE, true );
		gradientStyle = new JetEnumeration( this,  "GradientStyle", 43 );
		startColor = new JetColor( this, "GradientStartColor", java.awt.Color.blue, true );
		endColor = new JetColor( this, "GradientEndColor", java.awt.Color.red, true );
		// Percent coordinates. With Y flipped in the getters, these seeds run the gradient from
		// (0, 1) to (1, 0) in pattern space.
		gradX1 = new JetNumber( this, "GradientStartX", 0 );
		gradY1 = new JetNumber( this, "GradientStartY", 0 );
		gradX2 = new JetNumber( this, "GradientEndX", 100 );
		gradY2 = new JetNumber( this, "GradientEndY", 100 );
		image = new JetImgProperty(this, "Image" );
		layout = new JetEnumeration( this, "ImageLayout", 49 );
		imgX = new JetNumber( this, "ImageX" );
		// ImageY seeds 100, which getPaperPattern maps to 1 - 100/100 = 0. With width and height
		// also seeded 100, the unclipped rectangle is (x, 0, 1, 1).
		imgY = new JetNumber( this, "ImageY", 100);
		imgWidth = new JetNumber( this, "ImageWidth", 100);
		imgHeight = new JetNumber( this, "ImageHeight", 100);
		labelvalue = new JetEnumeration(this, "LabelValue", 54);
		labelscale = new JetNumber( this, "LabelScale", 2);
		labelprecise = new JetNumber(this, "LabelPrecision", 8);
		labelposition = new JetEnumeration( this, "LabelPosition", 53 );
		linethickness = new JetNumber( this, "LineThickness", 3);
		interactivable = new JetBoolean( this, "Interactive", true );
		// Perspective seeds -1.
		perspective = new JetNumber(this, "Perspective", -1);
		// Of the three gridlines only ShowYGrid seeds true.
		showGridlineX = new JetBoolean( this, "ShowXGrid", false );
		xPenStyle = new JetEnumeration( this,  "GridXPenStyle", 18 );
		xPenColor = new JetColor( this, "GridXPenColor", java.awt.Color.black,true );
		xPenThickness = new JetUnitNumber( this, "GridXPenThickness" );
		xEndCaps = new JetEnumeration( this,  "GridXEndCaps", 14 );
		xLineJoint = new JetEnumeration( this,  "GridXLineJoint", 57 );
		xOutlined = new JetBoolean( this, "GridXOutline", false );
		xVariabledDash = new JetBoolean( this, "GridXVariabledDash", false );
		gridXTrans = new JetNumber( this,"GridXTransparency", 0 );
		showGridlineY = new JetBoolean( this, "ShowYGrid", true );
		yPenStyle = new JetEnumeration( this,  "GridYPenStyle", 18 );
		yPenColor = new JetColor( this, "GridYPenColor", java.awt.Color.black , true);
		yPenThickness = new JetUnitNumber( this, "GridYPenThickness" );
		yEndCaps = new JetEnumeration( this,  "GridYEndCaps", 14 );
		yLineJoint = new JetEnumeration( this,  "GridYLineJoint", 57 );
		yOutlined = new JetBoolean( this, "GridYOutline", false );
		yVariabledDash = new JetBoolean( this, "GridYVariabledDash", false );
		gridYTrans = new JetNumber( this, "GridYTransparency", 0 );
		showGridlineZ = new JetBoolean( this, "ShowZGrid", false );
		zPenStyle = new JetEnumeration( this,  "GridZPenStyle", 18 );
		zPenColor = new JetColor( this, "GridZPenColor", java.awt.Color.black, true );
		zPenThickness = new JetUnitNumber( this, "GridZPenThickness" );
		zEndCaps = new JetEnumeration( this,  "GridZEndCaps", 14 );
		zLineJoint = new JetEnumeration( this,  "GridZLineJoint", 57 );
		zOutlined = new JetBoolean( this, "GridZOutline", false );
		zVariabledDash = new JetBoolean( this, "GridZVariabledDash", false );
		gridZTrans = new JetNumber( this, "GridZTransparency", 0 );
		xyFillPattern = new JetEnumeration( this, "XYWallFillPattern", 77 );
		// The XY wall transparency seeds 0 explicitly. The YZ, floor and wall bound transparencies
		// are created without a seed.
		xyBgTrans = new JetNumber( this, "XYWallBackgroundTransparency", 0 );
		xyBgColor = new JetColor( this, "XYWallBackgroundColor", null, true  );
		xyTextureStyle = new JetEnumeration( this, "XYWallTextureStyle", 96 );
		xyForeColor = new JetColor( this, "XYWallTextureForeColor", java.awt.Color.black , true);
		xyBackColor = new JetColor( this, "XYWallTextureBackColor", java.awt.Color.white, true  );
		xyGradientStyle = new JetEnumeration( this, "XYWallGradientStyle", 43 );
		xyStartColor = new JetColor( this, "XYWallGradientStartColor", java.awt.Color.blue, true );
		xyEndColor = new JetColor( this, "XYWallGradientEndColor", java.awt.Color.red, true );
		xyGradX1 = new JetNumber( this, "XYWallGradientStartX", 0 );
		xyGradY1 = new JetNumber( this, "XYWallGradientStartY", 0 );
		xyGradX2 = new JetNumber( this, "XYWallGradientEndX", 100 );
		xyGradY2 = new JetNumber( this, "XYWallGradientEndY", 100 );
		yzFillPattern = new JetEnumeration( this, "YZWallFillPattern", 77 );
		yzBgTrans = new JetNumber( this, "YZWallBackgroundTransparency" );
		yzBgColor = new JetColor( this, "YZWallBackgroundColor", null, true );
		yzTextureStyle = new JetEnumeration( this, "YZWallTextureStyle", 96 );
		yzForeColor = new JetColor( this, "YZWallTextureForeColor", java.awt.Color.black , true);
		yzBackColor = new JetColor( this, "YZWallTextureBackColor", java.awt.Color.white, true  );
		yzGradientStyle = new JetEnumeration( this, "YZWallGradientStyle", 43 );
		yzStartColor = new JetColor( this, "YZWallGradientStartColor", java.awt.Color.blue, true );
		yzEndColor = new JetColor( this, "YZWallGradientEndColor", java.awt.Color.red, true );
		yzGradX1 = new JetNumber( this, "YZWallGradientStartX", 0 );
		yzGradY1 = new JetNumber( this, "YZWallGradientStartY", 0 );
		yzGradX2 = new JetNumber( this, "YZWallGradientEndX", 100 );
		yzGradY2 = new JetNumber( this, "YZWallGradientEndY", 100 );
		floorFillPattern = new JetEnumeration( this, "FloorFillPattern", 77 );
		floorBgTrans = new JetNumber( this, "FloorBackgroundTransparency" );
		floorBgColor = new JetColor( this, "FloorBackgroundColor",null, true  );
		floorTextureStyle = new JetEnumeration( this, "FloorTextureStyle", 96 );
		floorForeColor = new JetColor( this, "FloorTextureForeColor", java.awt.Color.black, true  );
		floorBackColor = new JetColor( this, "FloorTextureBackColor", java.awt.Color.white, true  );
		floorGradientStyle = new JetEnumeration( this, "FloorGradientStyle", 43 );
		floorStartColor = new JetColor( this, "FloorGradientStartColor", java.awt.Color.blue , true );
		floorEndColor = new JetColor( this, "FloorGradientEndColor", java.awt.Color.red , true );
		floorGradX1 = new JetNumber( this, "FloorGradientStartX", 0 );
		floorGradY1 = new JetNumber( this, "FloorGradientStartY", 0 );
		floorGradX2 = new JetNumber( this, "FloorGradientEndX", 100 );
		floorGradY2 = new JetNumber( this, "FloorGradientEndY", 100 );
		wallBoundFillPattern = new JetEnumeration( this, "WallBoundFillPattern", 77 );
		wallBoundFillBgTrans = new JetNumber( this, "WallBoundFillTransparency" );
		wallBoundFillBgColor = new JetColor( this, "WallBoundFillColor", null, true );
		wallBoundFillTextureStyle = new JetEnumeration( this, "WallBoundFillTextureStyle", 96 );
		wallBoundFillForeColor = new JetColor( this, "WallBoundFillTextureForeColor", java.awt.Color.black , true);
		wallBoundFillBackColor = new JetColor( this, "WallBoundFillTextureBackColor", java.awt.Color.white , true);
		wallBoundFillGradientStyle = new JetEnumeration( this, "WallBoundFillGradientStyle", 43 );
		wallBoundFillStartColor = new JetColor( this, "WallBoundFillGradientStartColor", java.awt.Color.blue , true );
		wallBoundFillEndColor = new JetColor( this, "WallBoundFillGradientEndColor", java.awt.Color.red , true);
		wallBoundFillGradX1 = new JetNumber( this, "WallBoundFillGradientStartX", 0 );
		wallBoundFillGradY1 = new JetNumber( this, "WallBoundFillGradientStartY", 0 );
		wallBoundFillGradX2 = new JetNumber( this, "WallBoundFillGradientEndX", 100 );
		wallBoundFillGradY2 = new JetNumber( this, "WallBoundFillGradientEndY", 100 );
		// Axis visibility and tick label toggles seed true for all three axes.
		showXAxis = new JetBoolean( this, "ShowAxisX", true );
		showXTickLabels = new JetBoolean( this, "ShowTickMarkLabelsX", true );
		// A seed of -1 is also used for NumOfLabelsZ, NumberOfTickMarks and AxisIncrement.
		numOfXLabels = new JetNumber( this, "NumOfLabelsX", -1 );
		labelEveryNTickMarksX = new JetNumber( this, "LabelEveryNTickMarksX", 1 );
		labelAxisGapX = new JetNumber( this, "LabelAxisGapX", 16 );
		tickTypeX = new JetEnumeration( this, "TickMarkTypeX", 97 );
		tickMarkLengthX = new JetNumber( this, "TickMarkLengthX", 6 );
		axisXPenStyle = new JetEnumeration( this,  "AxisXPenStyle", 18 );
		axisXPenColor = new JetColor( this, "AxisXPenColor", java.awt.Color.black, true );
		axisXPenThickness = new JetUnitNumber( this, "AxisXPenThickness" );
		axisXEndCaps = new JetEnumeration( this,  "AxisXPenEndCaps", 14 );
		axisXLineJoint = new JetEnumeration( this,  "AxisXPenLineJoint", 57 );
		axisXOutlined = new JetBoolean( this, "AxisXPenOutline", false );
		axisXVariabledDash = new JetBoolean( this, "AxisXPenVariabledDash", false );
		axisXTrans = new JetNumber( this, "AxisXTransparency", 0 );
		tickXPenStyle = new JetEnumeration( this,  "TickMarkXPenStyle", 18 );
		tickXPenColor = new JetColor( this, "TickMarkXPenColor",java.awt.Color.black, true  );
		tickXPenThickness = new JetUnitNumber( this, "TickMarkXPenThickness" );
		tickXEndCaps = new JetEnumeration( this,  "TickMarkXPenEndCaps", 14 );
		tickXLineJoint = new JetEnumeration( this,  "TickMarkXPenLineJoint", 57 );
		tickXOutlined = new JetBoolean( this, "TickMarkXPenOutline", false );
		tickXVariabledDash = new JetBoolean( this, "TickMarkXPenVariabledDash", false );
		tickXTrans = new JetNumber( this, "TickMarkXTransparency", 0 );
		// Font face created without a value. afterInit copies it to the Y and Z faces for old
		// reports.
		axisXFontName = new JetFont( this, "AxisXFontFace" );
		axisXFontStyle = new JetFontStyle( this, "AxisXFontStyle" );
		axisXUnderline = new JetEnumeration( this,  "AxisXFontUnderline", 29 );
		axisXStrikeThrough = new JetEnumeration( this,  "AxisXFontStrikeThrough", 25 );
		axisXFontSize = new JetUnitNumber( this, "AxisXFontSize" );
		axisXFontShearing = new JetNumber( this, "AxisXFontShearing" );
		axisXFontRotation = new JetNumber( this, "AxisXFontRotation" );
		axisXFontEffect1 = new JetEnumeration( this,  "AxisXFontSpecialEffect1" ,22);
		axisXFontEffect2 = new JetEnumeration( this,  "AxisXFontSpecialEffect2" , 23);
		axisXFontPenStyle = new JetEnumeration( this,  "AxisXFontPenStyle", 18 );
		axisXFontPenColor = new JetColor( this, "AxisXFontPenColor", java.awt.Color.black , true);
		axisXFontPenEndCaps = new JetEnumeration( this,  "AxisXFontPenEndCaps", 14 );
		axisXFontPenLineJoint = new JetEnumeration( this,  "AxisXFontPenLineJoint", 57 );
		axisXFontPenOutlined = new JetBoolean( this, "AxisXFontPenOutline", false );
		axisXFontPenVariabledDash = new JetBoolean( this, "AxisXFontPenVariabledDash", false );
		axisXFontPenTrans = new JetNumber( this, "AxisXFontPenTransparency", 0 );
		axisXLabelWidth = new JetUnitNumber( this, "AxisXLabelWidth" );
		// Best effort drawing starts off on all three axes.
		drawtickXbesteffort = new JetBoolean( this, "DrawAxisXBestEffort", false );
		axisXFillPattern = new JetEnumeration( this, "AxisXFillPattern", 77 );
		axisXBgTrans = new JetNumber( this, "AxisXBackgroundTransparency" );
		axisXColor = new JetColor( this, "AxisXColor", java.awt.Color.black, true );
		axisXTextureStyle = new JetEnumeration( this, "AxisXTextureStyle", 96 );
		axisXForeColor = new JetColor( this, "AxisXTextureForeColor", java.awt.Color.black , true);
		axisXBackColor = new JetColor( this, "AxisXTextureBackColor", java.awt.Color.white , true);
		axisXGradientStyle = new JetEnumeration( this, "AxisXGradientStyle", 43 );
		axisXStartColor = new JetColor( this, "AxisXGradientStartColor", java.awt.Color.blue, true );
		axisXEndColor = new JetColor( this, "AxisXGradientEndColor", java.awt.Color.red , true);
		// X label gradient coordinates have no seed; the Y, Z and hint ones below are created the
		// same way.
		axisXGradX1 = new JetNumber( this, "AxisXGradientStartX" );
		axisXGradY1 = new JetNumber( this, "AxisXGradientStartY" );
		axisXGradX2 = new JetNumber( this, "AxisXGradientEndX" );
		axisXGradY2 = new JetNumber( this, "AxisXGradientEndY" );
		showYAxis = new JetBoolean( this, "ShowAxisY", true );
		showYTickLabels = new JetBoolean( this, "ShowTickMarkLabelsY", true );
		// The Y value range is stored as doubles, both seeded 0.
		maxValue = new JetDoubleNumber( this, "MaxValue" , 0);
		minValue = new JetDoubleNumber( this, "MinValue", 0 );
		labelAxisGapY = new JetNumber( this, "LabelAxisGapY", 16 );
		tickTypeY = new JetEnumeration( this, "TickMarkTypeY", 97 );
		tickMarkLengthY = new JetNumber( this, "TickMarkLengthY", 6 );
		numOfTick = new JetNumber( this,"NumberOfTickMarks", -1 );
		// Axis increment is a double seeded -1.
		axisIncrement = new JetDoubleNumber( this, "AxisIncrement" , -1);
		axisYPenStyle = new JetEnumeration( this,  "AxisYPenStyle", 18 );
		axisYPenColor = new JetColor( this, "AxisYPenColor", java.awt.Color.black, true );
		axisYPenThickness = new JetUnitNumber( this, "AxisYPenThickness" );
		axisYEndCaps = new JetEnumeration( this,  "AxisYPenEndCaps", 14 );
		axisYLineJoint = new JetEnumeration( this,  "AxisYPenLineJoint", 57 );
		axisYOutlined = new JetBoolean( this, "AxisYPenOutline", false );
		axisYVariabledDash = new JetBoolean( this, "AxisYPenVariabledDash", false );
		axisYTrans = new JetNumber( this, "AxisYTransparency", 0 );
		tickYPenStyle = new JetEnumeration( this,  "TickMarkYPenStyle", 18 );
		tickYPenColor = new JetColor( this, "TickMarkYPenColor", java.awt.Color.black, true );
		// This seed of 1 is replaced by convertSize(2) in the constructor.
		tickYPenThickness = new JetUnitNumber( this, "TickMarkYPenThickness", 1 );
		tickYEndCaps = new JetEnumeration( this,  "TickMarkYPenEndCaps", 14 );
		tickYLineJoint = new JetEnumeration( this,  "TickMarkYPenLineJoint", 57 );
		tickYOutlined = new JetBoolean( this, "TickMarkYPenOutline", false );
		tickYVariabledDash = new JetBoolean( this, "TickMarkYPenVariabledDash", false );
		tickYTrans = new JetNumber( this, "TickMarkYTransparency", 0 );
		axisYFontName = new JetFont( this, "AxisYFontFace" );
		axisYFontStyle = new JetFontStyle( this, "AxisYFontStyle" );
		axisYUnderline = new JetEnumeration( this,  "AxisYFontUnderline", 29 );
		axisYStrikeThrough = new JetEnumeration( this,  "AxisYFontStrikeThrough", 25 );
		axisYFontSize = new JetUnitNumber( this, "AxisYFontSize" );
		axisYFontShearing = new JetNumber( this, "AxisYFontShearing" );
		axisYFontRotation = new JetNumber( this, "AxisYFontRotation" );
		axisYFontEffect1 = new JetEnumeration( this,  "AxisYFontSpecialEffect1", 22 );
		axisYFontEffect2 = new JetEnumeration( this,  "AxisYFontSpecialEffect2", 23 );
		axisYFontPenStyle = new JetEnumeration( this,  "AxisYFontPenStyle", 18 );
		axisYFontPenColor = new JetColor( this, "AxisYFontPenColor", java.awt.Color.black , true);
		axisYFontPenEndCaps = new JetEnumeration( this,  "AxisYFontPenEndCaps", 14 );
		axisYFontPenLineJoint = new JetEnumeration( this,  "AxisYFontPenLineJoint", 57 );
		axisYFontPenOutlined = new JetBoolean( this, "AxisYFontPenOutline", false );
		axisYFontPenVariabledDash = new JetBoolean( this, "AxisYFontPenVariabledDash", false );
		axisYFontPenTrans = new JetNumber( this, "AxisYFontPenTransparency", 0 );
		axisYLabelWidth = new JetUnitNumber( this, "AxisYLabelWidth" );
		drawtickYbesteffort = new JetBoolean( this, "DrawAxisYBestEffort", false );
		axisYFillPattern = new JetEnumeration( this, "AxisYFillPattern", 77 );
		axisYBgTrans = new JetNumber( this, "AxisYBackgroundTransparency" );
		axisYColor = new JetColor( this, "AxisYColor", java.awt.Color.black , true);
		axisYTextureStyle = new JetEnumeration( this, "AxisYTextureStyle", 96 );
		axisYForeColor = new JetColor( this, "AxisYTextureForeColor", java.awt.Color.black , true);
		axisYBackColor = new JetColor( this, "AxisYTextureBackColor", java.awt.Color.white , true);
		axisYGradientStyle = new JetEnumeration( this, "AxisYGradientStyle", 43 );
		axisYStartColor = new JetColor( this, "AxisYGradientStartColor", java.awt.Color.blue , true);
		axisYEndColor = new JetColor( this, "AxisYGradientEndColor", java.awt.Color.red , true);
		axisYGradX1 = new JetNumber( this, "AxisYGradientStartX" );
		axisYGradY1 = new JetNumber( this, "AxisYGradientStartY" );
		axisYGradX2 = new JetNumber( this, "AxisYGradientEndX" );
		axisYGradY2 = new JetNumber( this, "AxisYGradientEndY" );
		showZAxis = new JetBoolean( this, "ShowAxisZ", true );
		showZTickLabels = new JetBoolean( this, "ShowTickMarkLabelsZ", true );
		numOfZLabels = new JetNumber( this, "NumOfLabelsZ", -1 );
		labelEveryNTickMarksZ = new JetNumber( this, "LabelEveryNTickMarksZ", 1 );
		labelAxisGapZ = new JetNumber( this, "LabelAxisGapZ", 16 );
		tickTypeZ = new JetEnumeration( this, "TickMarkTypeZ", 97 );
		tickMarkLengthZ = new JetNumber( this, "TickMarkLengthZ", 6 );
		axisZPenStyle = new JetEnumeration( this,  "AxisZPenStyle", 18 );
		axisZPenColor = new JetColor( this, "AxisZPenColor", java.awt.Color.black, true );
		axisZPenThickness = new JetUnitNumber( this, "AxisZPenThickness" );
		axisZEndCaps = new JetEnumeration( this,  "AxisZPenEndCaps", 14 );
		axisZLineJoint = new JetEnumeration( this,  "AxisZPenLineJoint", 57 );
		axisZOutlined = new JetBoolean( this, "AxisZPenOutline", false );
		axisZVariabledDash = new JetBoolean( this, "AxisZPenVariabledDash", false );
		axisZTrans = new JetNumber( this, "AxisZTransparency", 0 );
		tickZPenStyle = new JetEnumeration( this,  "TickMarkZPenStyle", 18 );
		tickZPenColor = new JetColor( this, "TickMarkZPenColor",java.awt.Color.black, true  );
		tickZPenThickness = new JetUnitNumber( this, "TickMarkZPenThickness" );
		tickZEndCaps = new JetEnumeration( this,  "TickMarkZPenEndCaps", 14 );
		tickZLineJoint = new JetEnumeration( this,  "TickMarkZPenLineJoint", 57 );
		tickZOutlined = new JetBoolean( this, "TickMarkZPenOutline", false );
		tickZVariabledDash = new JetBoolean( this, "TickMarkZPenVariabledDash", false );
		tickZTrans = new JetNumber( this, "TickMarkZTransparency", 0 );
		axisZFontName = new JetFont( this, "AxisZFontFace" );
		axisZFontStyle = new JetFontStyle( this, "AxisZFontStyle" );
		axisZUnderline = new JetEnumeration( this,  "AxisZFontUnderline", 29 );
		axisZStrikeThrough = new JetEnumeration( this,  "AxisZFontStrikeThrough", 25 );
		axisZFontSize = new JetUnitNumber( this, "AxisZFontSize" );
		axisZFontShearing = new JetNumber( this, "AxisZFontShearing" );
		axisZFontRotation = new JetNumber( this, "AxisZFontRotation" );
		axisZFontEffect1 = new JetEnumeration( this,  "AxisZFontSpecialEffect1" ,22);
		axisZFontEffect2 = new JetEnumeration( this,  "AxisZFontSpecialEffect2" , 23);
		axisZFontPenStyle = new JetEnumeration( this,  "AxisZFontPenStyle", 18 );
		axisZFontPenColor = new JetColor( this, "AxisZFontPenColor", java.awt.Color.black , true);
		axisZFontPenEndCaps = new JetEnumeration( this,  "AxisZFontPenEndCaps", 14 );
		axisZFontPenLineJoint = new JetEnumeration( this,  "AxisZFontPenLineJoint", 57 );
		axisZFontPenOutlined = new JetBoolean( this, "AxisZFontPenOutline", false );
		axisZFontPenVariabledDash = new JetBoolean( this, "AxisZFontPenVariabledDash", false );
		axisZFontPenTrans = new JetNumber( this, "AxisZFontPenTransparency", 0 );
		axisZLabelWidth = new JetUnitNumber( this, "AxisZLabelWidth" );
		drawtickZbesteffort = new JetBoolean( this, "DrawAxisZBestEffort", false );
		axisZFillPattern = new JetEnumeration( this, "AxisZFillPattern", 77 );
		axisZBgTrans = new JetNumber( this, "AxisZBackgroundTransparency" );
		axisZColor = new JetColor( this, "AxisZColor", java.awt.Color.black, true );
		axisZTextureStyle = new JetEnumeration( this, "AxisZTextureStyle", 96 );
		axisZForeColor = new JetColor( this, "AxisZTextureForeColor", java.awt.Color.black , true);
		axisZBackColor = new JetColor( this, "AxisZTextureBackColor", java.awt.Color.white , true);
		axisZGradientStyle = new JetEnumeration( this, "AxisZGradientStyle", 43 );
		axisZStartColor = new JetColor( this, "AxisZGradientStartColor", java.awt.Color.blue, true );
		axisZEndColor = new JetColor( this, "AxisZGradientEndColor", java.awt.Color.red , true);
		axisZGradX1 = new JetNumber( this, "AxisZGradientStartX" );
		axisZGradY1 = new JetNumber( this, "AxisZGradientStartY" );
		axisZGradX2 = new JetNumber( this, "AxisZGradientEndX" );
		axisZGradY2 = new JetNumber( this, "AxisZGradientEndY" );
		// Legacy bold and italic seeds, both false. afterInit sets them back to false after
		// reading them.
		fontBold = new JetBoolean( this, "Bold", false );
		fontItalic = new JetBoolean( this, "Italic", false );
		//ShowThresholdLine
		showThreshold = new JetBoolean( this, "ShowThresholdLine", false );
		//ShowThresholdLine2
		showThreshold2 = new JetBoolean( this, "ShowThresholdLine2", false );
		//ThresholdValue
		thresholdValue = new JetDoubleNumber( this, "ThresholdValue",60  );
		//ThresholdLineColor
		thresholdLineColor = new JetColor( this, "ThresholdLineColor",java.awt.Color.red,true  );
		//ThresholdValue2
		thresholdValue2 = new JetDoubleNumber( this, "ThresholdValue2", 20 );
		//ThresholdLineColor2
		thresholdLineColor2 = new JetColor( this, "ThresholdLineColor2", java.awt.Color.blue,true  );
		//FillTransparent
		fillTransparent = new JetDoubleNumber( this, "FillTransparent", 60 );
		//ContourPenStyle
		contourPenStyle = new JetEnumeration( this,  "ContourPenStyle", 18 );
		//ContourPenColor
		contourPenColor = new JetColor( this, "ContourPenColor", java.awt.Color.black, true );
		//ContourPenThickness
		contourPenThickness = new JetUnitNumber( this, "ContourPenThickness" );
		//ContourPenEndCaps 14
		contourPenEndCaps = new JetEnumeration( this,  "ContourPenEndCaps", 14 );
		//ContourPenLineJoint 57
		contourPenLineJoint = new JetEnumeration( this,  "ContourPenLineJoint", 57 );
		//ContourPenOutline
		contourPenOutlined = new JetBoolean( this, "ContourPenOutline", false  );
		//ContourPenVariabledDash
		contourPenVariabledDash = new JetBoolean( this, "ContourPenVariabledDash", false );
		//ContourPenTransparency
		contourPenTrans = new JetNumber( this, "ContourPenTransparency", 0 );
		//HintFontFace
		hintFontName = new JetFont( this, "HintFontFace" );
		//HintFontStyle
		hintFontStyle = new JetFontStyle( this, "HintFontStyle" );
		//HintFontUnderline
		hintUnderline = new JetEnumeration( this,  "HintFontUnderline", 29 );
		//HintFontStrikeThrough
		hintStrikeThrough = new JetEnumeration( this,  "HintFontStrikeThrough", 25 );
		//HintFontSize
		hintFontSize = new JetUnitNumber( this, "HintFontSize", 12 );
		//HintFontShearing
		hintFontShearing = new JetNumber( this, "HintFontShearing" );
		//HintFontRotation
		hintFontRotation = new JetNumber( this, "HintFontRotation" );
		//HintFontSpecialEffect1
		hintFontEffect1 = new JetEnumeration( this,  "HintFontSpecialEffect1" , 22);
		//HintFontSpecialEffect2
		hintFontEffect2 = new JetEnumeration( this,  "HintFontSpecialEffect2" , 23);
		//HintFontPenStyle
		hintFontPenStyle = new JetEnumeration( this,  "HintFontPenStyle", 18 );
		//HintFontPenColor
		hintFontPenColor = new JetColor( this, "HintFontPenColor", java.awt.Color.black , true);
		//HintFontPenEndCaps 14
		hintFontPenEndCaps = new JetEnumeration( this,  "HintFontPenEndCaps", 14 );
		//HintFontPenLineJoint 57
		hintFontPenLineJoint = new JetEnumeration( this,  "HintFontPenLineJoint", 57 );
		//HintFontPenOutline
		hintFontPenOutlined = new JetBoolean( this, "HintFontPenOutline", false );
		//HintFontPenVariabledDash
		hintFontPenVariabledDash = new JetBoolean( this, "HintFontPenVariabledDash", false );
		//HintFontPenTransparency
		hintFontPenTrans = new JetNumber( this, "HintFontPenTransparency", 0 );
		//HintFontFillPattern
		hintFillPattern = new JetEnumeration( this, "HintFontFillPattern", 77 );
		//HintFontBackgroundTransparency
		hintBgTrans = new JetNumber( this, "HintFontBackgroundTransparency" );
		//HintFontColor
		hintColor = new JetColor( this, "HintFontColor", java.awt.Color.black , true);
		//HintFontTextureStyle
		hintTextureStyle = new JetEnumeration( this, "HintFontTextureStyle", 96 );
		//HintFontTextureForeColor
		hintForeColor = new JetColor( this, "HintFontTextureForeColor", java.awt.Color.black , true);
		//HintFontTextureBackColor
		hintBackColor = new JetColor( this, "HintFontTextureBackColor", java.awt.Color.white , true);
		//HintFontGradientStyle
		hintGradientStyle = new JetEnumeration( this, "HintFontGradientStyle", 43 );
		//HintFontGradientStartColor
		hintStartColor = new JetColor( this, "HintFontGradientStartColor", java.awt.Color.blue , true);
		//HintFontGradientEndColor
		hintEndColor = new JetColor( this, "HintFontGradientEndColor", java.awt.Color.red , true);
		//HintFontGradientStartX
		hintGradX1 = new JetNumber( this, "HintFontGradientStartX" );
		//HintFontGradientStartY
		hintGradY1 = new JetNumber( this, "HintFontGradientStartY" );
		//HintFontGradientEndX
		hintGradX2 = new JetNumber( this, "HintFontGradientEndX" );
		//HintFontGradientEndY
		hintGradY2 = new JetNumber( this, "HintFontGradientEndY" );
		//AxisXWordWrap
		axisXWordWrap = new JetBoolean( this, "AxisXWordWrap", false );
		//AxisZWordWrap
		axisZWordWrap = new JetBoolean( this, "AxisZWordWrap", false );
	}

	/**
	 * Static logger shared by all instances. afterInit reports linked bold or italic settings
	 * through it because those cannot be converted.
	 */
	private static JRLogger logger = JRLogger.getLogger( JetRptChartCoordinatepaper.class.getName() );

	/**
	 * Builds a coordinate paper with designer defaults. The order of steps matters: initDefaults
	 * must run first because every later line dereferences a field it creates, and each would
	 * otherwise throw a NullPointerException.
	 */
	public JetRptChartCoordinatepaper( )
	{
		initDefaults( );

		// Sizes pass through the inherited convertSize before being stored as unit values. All
		// three label widths start from -1.
		this.axisXLabelWidth.setUnitValue(  convertSize( -1 ) );
		this.axisYLabelWidth.setUnitValue( convertSize( -1 ) );
		this.axisZLabelWidth.setUnitValue( convertSize( -1 ) );

		// Axis label fonts start at size 12 on all three axes.
		this.axisXFontSize.setUnitValue( convertSize( 12 ) );
		this.axisYFontSize.setUnitValue( convertSize( 12 ) );
		this.axisZFontSize.setUnitValue( convertSize( 12 ) );

		// The paper's outer pen and the three grid pens start at thickness 1.
		this.penThickness.setUnitValue( convertSize( 1 ) );
		this.xPenThickness.setUnitValue( convertSize( 1 ) );
		this.yPenThickness.setUnitValue( convertSize( 1 ) );
		this.zPenThickness.setUnitValue( convertSize( 1 ) );

		// Axis line pens start at 2, twice the grid pen thickness.
		this.axisXPenThickness.setUnitValue( convertSize( 2 ) );
		this.axisYPenThickness.setUnitValue( convertSize( 2 ) );
		this.axisZPenThickness.setUnitValue( convertSize( 2 ) );

		// Tick pens also start at 2. For the Y tick pen this replaces its initDefaults seed of 1.
		this.tickXPenThickness.setUnitValue( convertSize( 2 ) );
		this.tickYPenThickness.setUnitValue( convertSize( 2 ) );
		this.tickZPenThickness.setUnitValue( convertSize( 2 ) );

		// The contour pen starts at 1.
		this.contourPenThickness.setUnitValue( convertSize( 1 ) );
		// Replaces the hint font size of 12 given in initDefaults with 18.
		this.hintFontSize.setUnitValue( convertSize( 18 ) );

		// From here on, enumerations are chosen by display string, not by int.
		this.labelvalue.set("Intact");
		this.labelposition.set("Sticker");

		// Sets the type code 72 through the inherited setObjectType.
		this.setObjectType( 72 );

		// The inherited x, y, width and height get position (0, 37) and size 390 by 335, each
		// converted through convertSize.
		this.x.setUnitValue( convertSize( 0 ) );
		this.y.setUnitValue( convertSize( 37 ) );
		this.width.setUnitValue( convertSize( 390 ) );
		this.height.setUnitValue( convertSize( 335 ) );
		// The paper's mode and outer pen start as Rotation, Solid Line, Square caps and Miter
		// joints.
		this.mode.set("Rotation");
		this.penStyle.set("Solid Line");
		this.endCaps.set("Square");
		this.lineJoint.set("Miter");
		// No paper fill at first; the image layout, texture and gradient choices are still set so
		// they are ready when a fill kind is picked.
		this.fillPattern.set("None");
		this.layout.set("Tile");
		this.textureStyle.set("Small Dot");
		this.gradientStyle.set("Linear");
		// All three grid pens start as Solid Line with Square caps and Miter joints.
		this.xPenStyle.set("Solid Line");
		this.yPenStyle.set("Solid Line");
		this.zPenStyle.set("Solid Line");
		this.xEndCaps.set("Square");
		this.xLineJoint.set("Miter");
		this.yEndCaps.set("Square");
		this.yLineJoint.set("Miter");
		this.zEndCaps.set("Square");
		this.zLineJoint.set("Miter");
		// The walls and floor start with the Color fill. Together with the white colors set
		// further down, the wall and floor getters return white fills for a new paper.
		this.xyFillPattern.set("Color");
		this.xyTextureStyle.set("Small Dot");
		this.xyGradientStyle.set("Linear");
		this.yzFillPattern.set("Color");
		this.yzTextureStyle.set("Small Dot");
		this.yzGradientStyle.set("Linear");
		this.floorFillPattern.set("Color");
		this.floorTextureStyle.set("Small Dot");
		this.floorGradientStyle.set("Linear");
		// The wall bound fill starts as None, unlike the walls and floor.
		this.wallBoundFillPattern.set("None");
		this.wallBoundFillTextureStyle.set("Small Dot");
		this.wallBoundFillGradientStyle.set("Linear");
		// Tick marks on all three axes start Outside.
		this.tickTypeX.set("Outside");
		this.tickTypeY.set("Outside");
		this.tickTypeZ.set("Outside");
		// Axis and tick pens on all three axes get the same Solid Line, Square and Miter choices
		// as the grid pens.
		this.axisXPenStyle.set( "Solid Line");
		this.axisXEndCaps.set("Square");
		this.axisXLineJoint.set("Miter");
		this.axisYPenStyle.set("Solid Line");
		this.axisYEndCaps.set("Square");
		this.axisYLineJoint.set( "Miter");
		this.axisZPenStyle.set("Solid Line");
		this.axisZEndCaps.set("Square");
		this.axisZLineJoint.set("Miter");
		this.tickXPenStyle.set("Solid Line");
		this.tickXEndCaps.set( "Square");
		this.tickXLineJoint.set("Miter");
		this.tickYPenStyle.set("Solid Line");
		this.tickYEndCaps.set( "Square");
		this.tickYLineJoint.set("Miter");
		this.tickZPenStyle.set("Solid Line");
		this.tickZEndCaps.set("Square");
		this.tickZLineJoint.set("Miter");
		// The X and Y label font styles start as Plain.
		this.axisXFontStyle.set("Plain");
		this.axisYFontStyle.set("Plain");
		// No underline, strike-through or special effects on any axis label at first.
		this.axisXUnderline.set("None");
		this.axisYUnderline.set("None");
		this.axisZUnderline.set("None");
		this.axisXStrikeThrough.set("None");
		this.axisYStrikeThrough.set("None");
		this.axisZStrikeThrough.set("None");
		this.axisXFontEffect1.set("None");
		this.axisXFontEffect2.set("None");
		this.axisYFontEffect1.set("None");
		this.axisYFontEffect2.set("None");
		this.axisZFontEffect1.set("None");
		this.axisZFontEffect2.set("None");
		// Label font pens start with the same Solid Line, Square and Miter choices as the other
		// pens.
		this.axisXFontPenStyle.set("Solid Line");
		this.axisXFontPenEndCaps.set("Square");
		this.axisXFontPenLineJoint.set("Miter");
		this.axisYFontPenStyle.set("Solid Line");
		this.axisYFontPenEndCaps.set("Square");
		this.axisYFontPenLineJoint.set("Miter");
		this.axisZFontPenStyle.set("Solid Line");
		this.axisZFontPenEndCaps.set("Square");
		this.axisZFontPenLineJoint.set("Miter");
		// Axis label text starts with the Color fill, so getLabelXStyle and its Y and Z twins
		// return a ChartColorPattern built from the axis color, which initDefaults seeds black.
		this.axisXFillPattern.set("Color");
		this.axisXTextureStyle.set("Small Dot");
		this.axisXGradientStyle.set("Linear");
		this.axisYFillPattern.set("Color");
		this.axisYTextureStyle.set("Small Dot");
		this.axisYGradientStyle.set("Linear");
		this.axisZFillPattern.set("Color");
		this.axisZTextureStyle.set("Small Dot");
		this.axisZGradientStyle.set("Linear");
		// White replaces the null seed of the XY wall, YZ wall and floor colors.
		this.xyBgColor.set(java.awt.Color.white);
		this.yzBgColor.set(java.awt.Color.white);
		this.floorBgColor.set(java.awt.Color.white);
		// setCanChangeByOthers(false) is applied to the outline and dash flags of the paper and
		// grid pens. Further down it is applied to more pen flags, the four margins and the three
		// best effort flags.
		this.outlined.setCanChangeByOthers(false);
		this.variabledDash.setCanChangeByOthers(false);
		this.xOutlined.setCanChangeByOthers(false);
		this.xVariabledDash.setCanChangeByOthers(false);
		this.yOutlined.setCanChangeByOthers(false);
		this.yVariabledDash.setCanChangeByOthers(false);
		this.zOutlined.setCanChangeByOthers(false);
		this.zVariabledDash.setCanChangeByOthers(false);
		this.axisXOutlined.setCanChangeByOthers(false);
		this.axisXVariabledDash.setCanChangeByOthers(false);
		this.axisYOutlined.setCanChangeByOthers(false);
		this.axisYVariabledDash.setCanChangeByOthers(false);
		this.axisZOutlined.setCanChangeByOthers(false);
		this.axisZVariabledDash.setCanChangeByOthers(false);
		this.tickXOutlined.setCanChangeByOthers(false);
		this.tickYOutlined.setCanChangeByOthers(false);
		this.tickZOutlined.setCanChangeByOthers(false);
		this.axisXFontPenOutlined.setCanChangeByOthers(false);
		this.axisYFontPenOutlined.setCanChangeByOthers(false);
		this.axisZFontPenOutlined.setCanChangeByOthers(false);
		this.top.setCanChangeByOthers(false);
		this.bottom.setCanChangeByOthers(false);
		this.left.setCanChangeByOthers(false);
		this.right.setCanChangeByOthers(false);
		this.drawtickXbesteffort.setCanChangeByOthers(false);
		this.drawtickYbesteffort.setCanChangeByOthers(false);
		this.drawtickZbesteffort.setCanChangeByOthers(false);

		// The contour pen has the same flag treatment as the others but uses Round line joints
		// instead of Miter.
		this.contourPenOutlined.setCanChangeByOthers(false);
		this.contourPenVariabledDash.setCanChangeByOthers(false);
		this.contourPenStyle.set("Solid Line");
		this.contourPenEndCaps.set("Square");
		this.contourPenLineJoint.set("Round");

		// Hint text starts like the axis labels: plain decoration, a Solid Line pen, and a Color
		// fill whose hintColor is seeded black.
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
	 * Returns the instance name prefix of the total object.
	 */
	@Override
	public String getInstancePrefix( )
	{
		// Fixed prefix used for instance names, not localized, unlike getPrefix.
		return "ChartCoordinatepaper";
	}

	/**
	 * Returns the localized name prefix of the total object.
	 */
	@Override
	public String getPrefix( )
	{
		// Localized prefix looked up through JResource with ChartCoordinatepaper as the message
		// key.
		return JResource.getMessage("ChartCoordinatepaper");
	}

	/**
	 * afterInit, migrates properties of reports saved by old versions.
	 */
	@Override
	public void afterInit( )
	{
		// Migration runs only while isAfterInit() is false and only for reports whose root version
		// is at or below 65541. The root is cast to JetRootable, so the object tree's root must
		// implement it. The version is checked only after the isAfterInit test, because the
		// condition short-circuits.
		if ( !isAfterInit() && ( (JetRootable)JetObject.getRoot( this ) ).getVersion() <= 65541 )
		{
			//backColor
			if ( this.backColor.isChangeByOther( ) )
			{
				// When the legacy backColor is linked to another object, the link name is moved
				// onto bgColor and penColor instead of a color value, so both follow the same
				// source as before.
				String therefName = (String) backColor.getChangeByObject( );
				this.bgColor.setChangeByObject( therefName );
				this.penColor.setChangeByObject( therefName );
			}
			else
			{
				// Otherwise the single legacy color becomes both the paper fill color and the
				// outer pen color.
				java.awt.Color _backColor = backColor.get();
				this.bgColor.set( _backColor );
				this.penColor.set( _backColor );
			}
			// The legacy color is then cleared, and the paper fill is set to 1, which
			// getPaperPattern treats as a solid color, so the copied bgColor is drawn.
			backColor.set( (java.awt.Color)null );
			this.fillPattern.set( new Integer(1) );

			//xPenColor
			if ( this.xPenColor.isChangeByOther( ) )
			{
				// In old reports xPenColor is the color of every line on the paper. Its link here,
				// or its value in the else branch, goes to 14 properties: the Y and Z grid pens,
				// three axis pens, three tick pens, three label font pens and three label fill
				// colors.
				String therefName = (String) xPenColor.getChangeByObject( );
				this.yPenColor.setChangeByObject( therefName );
				this.zPenColor.setChangeByObject( therefName );
				this.axisXPenColor.setChangeByObject( therefName );
				this.axisYPenColor.setChangeByObject( therefName );
				this.axisZPenColor.setChangeByObject( therefName );
				this.tickXPenColor.setChangeByObject( therefName );
				this.tickYPenColor.setChangeByObject( therefName );
				this.tickZPenColor.setChangeByObject( therefName );
				this.axisXFontPenColor.setChangeByObject( therefName );
				this.axisYFontPenColor.setChangeByObject( therefName );
				this.axisZFontPenColor.setChangeByObject( therefName );

				// The label fill colors that pattern 1 uses in the label style getters take the
				// same color as the lines.
				this.axisXColor.setChangeByObject( therefName );
				this.axisYColor.setChangeByObject( therefName );
				this.axisZColor.setChangeByObject( therefName );
			}
			else
			{
				// Value copy used when xPenColor is not linked; the same Color value is given to
				// all 14 properties.
				java.awt.Color _xPenColor = xPenColor.get();
				this.yPenColor.set( _xPenColor );
				this.zPenColor.set( _xPenColor );
				this.axisXPenColor.set( _xPenColor );
				this.axisYPenColor.set( _xPenColor );
				this.axisZPenColor.set( _xPenColor );
				this.tickXPenColor.set( _xPenColor );
				this.tickYPenColor.set( _xPenColor );
				this.tickZPenColor.set( _xPenColor );
				this.axisXFontPenColor.set( _xPenColor );
				this.axisYFontPenColor.set( _xPenColor );
				this.axisZFontPenColor.set( _xPenColor );

				this.axisXColor.set( _xPenColor );
				this.axisYColor.set( _xPenColor );
				this.axisZColor.set( _xPenColor );
			}

			//xyBgColor
			if ( this.xyBgColor.isChangeByOther( ) )
			{
				// The XY wall color, or its link, is copied to the YZ wall and the floor.
				String therefName = (String) xyBgColor.getChangeByObject( );
				this.yzBgColor.setChangeByObject( therefName );
				this.floorBgColor.setChangeByObject( therefName );
			}
			else
			{
				java.awt.Color _xyBgColor =  xyBgColor.get();
				this.yzBgColor.set( _xyBgColor );
				this.floorBgColor.set( _xyBgColor );
			}

			//axisXFontName
			if ( this.axisXFontName.isChangeByOther( ) )
			{
				// The X label font face, or its link, is copied to the Y and Z faces.
				String therefName = (String) axisXFontName.getChangeByObject( );
				this.axisYFontName.setChangeByObject( therefName );
				this.axisZFontName.setChangeByObject( therefName );
			}
			else
			{
				String _axisXFontName = axisXFontName.get();
				this.axisYFontName.set( _axisXFontName );
				this.axisZFontName.set( _axisXFontName );
			}

			//axisXFontSize
			int _axisXFontSize = axisXFontSize.getInt();
			// Font size is copied as a plain int, with no link handling, so Y and Z receive only
			// the X size's current value.
			this.axisYFontSize.setInt( _axisXFontSize );
			this.axisZFontSize.setInt( _axisXFontSize );

			//bold and italic become the axis font styles
			if ( !this.fontBold.isChangeByOther() && !this.fontItalic.isChangeByOther() )
			{
				// Legacy bold and italic become a font style on all three axes, but only when
				// neither flag is linked. setFontStyle takes the two booleans directly, so true
				// and false gives a bold, non-italic style.
				boolean _b = this.fontBold.get();
				boolean _i = this.fontItalic.get();
				this.axisXFontStyle.setFontStyle( _b, _i );
				this.axisYFontStyle.setFontStyle( _b, _i );
				this.axisZFontStyle.setFontStyle(  _b, _i );
			}
			else
			{
				// A linked bold or italic cannot be converted. If error logging is enabled, an
				// UnsupportedFunctionException built from message RPT_53 is logged with the name
				// of the linked flag, and the axis font styles keep their earlier values.
				if ( logger.isErrorEnabled( ) )
				{
					String font = "";
					// With both flags linked the message names Bold and Italic, with only bold
					// linked it names Bold, and reaching the last branch means only italic is
					// linked.
					if(this.fontBold.isChangeByOther() && this.fontItalic.isChangeByOther())
					{
						font = "Bold and Italic";
					}
					else if(this.fontBold.isChangeByOther())
					{
						font = "Bold";
					}
					else
					{
						font = "Italic";
					}

					logger.error("",new UnsupportedFunctionException(
					JResource.getMessage("RPT_53",new String[]{font}))
					);
				}
			}
			// Both flags are reset on every migration path, whether or not they were converted.
			this.fontBold.set( false );
			this.fontItalic.set( false );

			//axisXLabelWidth
			int _axisXLabelWidth = axisXLabelWidth.getInt();
			// The X label width is copied as an int to Y and Z, with no link handling, like the
			// font size.
			this.axisYLabelWidth.setInt( _axisXLabelWidth );
			this.axisZLabelWidth.setInt( _axisXLabelWidth );

			//drawtickXbesteffort
			if ( this.drawtickXbesteffort.isChangeByOther( ) )
			{
				// The X best effort flag, or its link, is copied to Y and Z.
				String therefName = (String) drawtickXbesteffort.getChangeByObject( );
				this.drawtickYbesteffort.setChangeByObject( therefName );
				this.drawtickZbesteffort.setChangeByObject( therefName );
			}
			else
			{
				boolean _drawtickXbesteffort =  drawtickXbesteffort.get();
				this.drawtickYbesteffort.set( _drawtickXbesteffort );
				this.drawtickZbesteffort.set( _drawtickXbesteffort );
			}

		}
		// The superclass afterInit runs after the migration block, whatever the report's version.
		super.afterInit( );
	}

	/**
	 * get the coordinate's outside pen.
	 * @return ChartPenStyle
	 */
	public ChartPenStyle getPaperPen( )
	{
		// Builds a new pen on each call from the current property values. The stored color is cast
		// from getValue to java.awt.Color.
		ChartColorPattern _penColor = new ChartColorPattern((java.awt.Color)(this.penColor.getValue()) );
		ChartPenStyle _penStyle = new ChartPenStyle( );
		_penStyle.setDashPattern( this.penStyle.intValue() );
		// Alpha is the border transparency divided by 100, so 30 gives 0.3.
		_penColor.setAlpha( this.borderTrans.intValue( )/100f );
		// Pen width takes the unit number's int value.
		_penStyle.setPenWidth( this.penThickness.intValue() );
		_penStyle.setEndCaps( this.endCaps.intValue() );
		_penStyle.setPenColor( _penColor );
		_penStyle.setLineJoints( this.lineJoint.intValue() );
		_penStyle.setOutlined( this.outlined.booleanValue() );
		_penStyle.setVariabledDash( this.variabledDash.booleanValue() );
		return _penStyle;
	}

	/**
	 * get the paper's pattern.
	 * @param component Component
	 * @return ChartFillPattern
	 */
	public ChartFillPattern getPaperPattern( java.awt.Component component )
	{
		// Returns null when nothing is to be drawn. That happens for pattern 0, an unknown pattern
		// value, an image with a null or empty name, and a texture or gradient whose constructor
		// threw.
		ChartFillPattern paperPattern = null;
		switch( this.fillPattern.intValue() )
		{
			case 0: // None
				paperPattern = null;
				break;
			case 1: //Color
				// Solid color fill from bgColor with alpha bgTrans/100.
				paperPattern = new ChartColorPattern((java.awt.Color)(this.bgColor.getValue()));
				((ChartColorPattern)paperPattern).setAlpha( this.bgTrans.intValue()/100f );
				break;
			case 2: //Texture
				// Any exception while building the texture is caught and ignored. paperPattern
				// then holds whatever was assigned before the throw, which is null if the
				// constructor itself failed.
				try
				{
					paperPattern = new ChartTexturePattern( this.textureStyle.intValue(),
							new ChartColorPattern((java.awt.Color)(this.tForeColor.getValue())),
							new ChartColorPattern((java.awt.Color)(this.tBackColor.getValue() ) ) );
					((ChartTexturePattern)paperPattern).setAlpha( this.bgTrans.intValue()/100f );
				}
				catch( Exception ex )
				{
				}
				break;
			case 3: //Gradient
				try
				{
					// Gradient points go from percent to fractions with Y flipped. A start of (10,
					// 20) becomes (0.1, 0.8), and an end of (100, 100) becomes (1, 0).
					paperPattern = new ChartGradientPattern( this.gradientStyle.intValue() );
					( (ChartGradientPattern)paperPattern ).setStartColor( new ChartColorPattern( (java.awt.Color)(this.startColor.getValue() ) ) );
					( (ChartGradientPattern)paperPattern ).setEndColor( new ChartColorPattern( (java.awt.Color)(this.endColor.getValue() ) ) );
					( (ChartGradientPattern)paperPattern ).setStartPoint( new Point2D.Float( this.gradX1.intValue()/100f, 1 - this.gradY1.intValue()/100f ) );
					( (ChartGradientPattern)paperPattern ).setEndPoint( new Point2D.Float( this.gradX2.intValue()/100f, 1 - this.gradY2.intValue()/100f ) );
					( (ChartGradientPattern)paperPattern ).setAlpha( this.bgTrans.intValue()/100f );
				}
				catch( Exception ex )
				{
				}
				break;
			case 4: //Image
			{
				// The image name is read once and checked before any geometry is computed.
				String imgName = this.image.get( );

				if ( imgName != null && imgName.length( ) > 0 )
				{
					// Percentages become fractions of the paper with Y flipped. ImageX 20, ImageY
					// 100, ImageWidth 100 and ImageHeight 100 give x 0.2, y 0, width 1 and height
					// 1.
					float _imgX = this.imgX.intValue() / 100f;
					float _imgY = 1 - this.imgY.intValue() / 100f;
					float _imgWidth = this.imgWidth.intValue() / 100f;
					float _imgHeight = this.imgHeight.intValue() / 100f;

					// The size is cut back so the rectangle stays within 1 on each axis. In the
					// example above, 0.2 + 1 exceeds 1, so the width becomes 0.8, while 0 + 1 does
					// not, so the height stays 1.
					if ( _imgX + _imgWidth > 1 )
						_imgWidth = 1 - _imgX;
					if ( _imgY + _imgHeight > 1 )
						_imgHeight = 1 - _imgY;

					Rectangle2D.Float _imgRect = new Rectangle2D.Float( _imgX, _imgY, _imgWidth, _imgHeight );

					// The layout int and the shared bgTrans fraction go to the image pattern
					// unchanged.
					int imgLay = this.layout.intValue();
					float _Trance = bgTrans.intValue() / 100f;
					String path = "";
					// A name without ':' is treated as relative and gets a directory taken from a
					// universe path.
					if ( imgName.indexOf( ":" ) == -1 )//then searching the path
					{
						// The data set found by ReportTools supplies the path. Without one, the
						// parent is cast to JetRptChartPlatform and its data source's universe
						// path is used, so in that branch the parent must be a chart platform with
						// a data source set.
						DataSet dataSet = ReportTools.getDataSet(this);
						if(dataSet != null)
						{
							path = dataSet.getUniversePath();
						}
						else
						{
							path = ((JetRptChartPlatform)this.getParent()).dataSource.get().getUniversePath();
						}
					}

					// A name containing ':' is used as given.
					String fileName = imgName.indexOf( ":" ) == -1 ? path + java.io.File.separator + imgName : imgName;
					// For name logo.png and universe path u, the file passed on is u, then
					// File.separator, then logo.png. A name containing ':' skips the path lookup
					// entirely.
					paperPattern = new ChartCustomizedPattern( fileName, _imgRect, imgLay, _Trance );
				}
			}
			break;
		}
		return paperPattern;
	}

	/**
	 * Get the X grid pen style.
	 * @return ChartPenStyle
	 */
	public ChartPenStyle getGridXPen( )
	{
		// Starts from an empty ChartColorPattern and sets its color afterwards, where getPaperPen
		// passes the color to the constructor. Alpha is gridXTrans/100.
		ChartColorPattern _xPenColor = new ChartColorPattern( );
		ChartPenStyle _xPenStyle = new ChartPenStyle( );
		_xPenStyle.setDashPattern( this.xPenStyle.intValue() );
		_xPenColor.setColor( (java.awt.Color)this.xPenColor.getValue() );
		_xPenColor.setAlpha( this.gridXTrans.intValue()/100f );
		_xPenStyle.setPenWidth( this.xPenThickness.intValue() );
		_xPenStyle.setEndCaps( this.xEndCaps.intValue() );
		_xPenStyle.setPenColor( _xPenColor );
		_xPenStyle.setLineJoints( this.xLineJoint.intValue() );
		_xPenStyle.setOutlined( this.xOutlined.booleanValue() );
		_xPenStyle.setVariabledDash( this.xVariabledDash.booleanValue() );
		return _xPenStyle;
	}

	/**
	 * get Y grid pen style.
	 * @return ChartPenStyle
	 */
	public ChartPenStyle getGridYPen( )
	{
		// Y grid pen, built from the Y grid fields with the same steps as the X grid pen.
		ChartColorPattern _yPenColor = new ChartColorPattern( );
		ChartPenStyle _yPenStyle = new ChartPenStyle( );
		_yPenStyle.setDashPattern( this.yPenStyle.intValue() );
		_yPenColor.setColor( (java.awt.Color)this.yPenColor.getValue() );
		_yPenColor.setAlpha( this.gridYTrans.intValue()/100f );
		_yPenStyle.setPenWidth( this.yPenThickness.intValue() );
		_yPenStyle.setEndCaps( this.yEndCaps.intValue() );
		_yPenStyle.setPenColor( _yPenColor );
		_yPenStyle.setLineJoints( this.yLineJoint.intValue() );
		_yPenStyle.setOutlined( this.yOutlined.booleanValue() );
		_yPenStyle.setVariabledDash( this.yVariabledDash.booleanValue() );
		return _yPenStyle;
	}

	/**
	 *get z grid pen style.
	 * @return ChartPenStyle
	 */
	public ChartPenStyle getGridZPen( )
	{
		// Z grid pen, built from the Z grid fields with the same steps.
		ChartColorPattern _zPenColor = new ChartColorPattern();
		ChartPenStyle _zPenStyle = new ChartPenStyle();
		_zPenStyle.setDashPattern( this.zPenStyle.intValue() );
		_zPenColor.setColor((java.awt.Color)( this.zPenColor.getValue()) );
		_zPenColor.setAlpha( this.gridZTrans.intValue()/100f );
		_zPenStyle.setPenWidth( this.zPenThickness.intValue() );
		_zPenStyle.setEndCaps( this.zEndCaps.intValue() );
		_zPenStyle.setPenColor( _zPenColor );
		_zPenStyle.setLineJoints( this.zLineJoint.intValue() );
		_zPenStyle.setOutlined( this.zOutlined.booleanValue() );
		_zPenStyle.setVariabledDash( this.zVariabledDash.booleanValue() );
		return _zPenStyle;
	}

	/**
	 * get xy wall pattern.
	 * @return ChartFillPattern
	 */
	public ChartFillPattern getXYWallPattern( )
	{
		// Returns null unless xyFillPattern is 1, 2 or 3. There is no image case, so 0, 4 and any
		// other value all give null.
		ChartFillPattern xyPattern = null;
		switch( this.xyFillPattern.intValue() )
		{
			case 1:
				xyPattern = new ChartColorPattern( (java.awt.Color)(this.xyBgColor.getValue()) );
				((ChartColorPattern)xyPattern).setAlpha( this.xyBgTrans.intValue()/100f );
				break;
			case 2:
				// Texture and gradient construction errors are caught and ignored, as in
				// getPaperPattern.
				try
				{
					xyPattern = new ChartTexturePattern( this.xyTextureStyle.intValue(),
							new ChartColorPattern((java.awt.Color)(this.xyForeColor.getValue())),
							new ChartColorPattern((java.awt.Color)(this.xyBackColor.getValue() ) ) );
					((ChartTexturePattern)xyPattern).setAlpha( this.xyBgTrans.intValue()/100f );
				}
				catch( Exception ex )
				{
				}
				break;
			case 3:
				try
				{
					// Gradient points use the same percent-to-fraction mapping, with Y flipped.
					xyPattern = new ChartGradientPattern( this.xyGradientStyle.intValue() );
					( (ChartGradientPattern)xyPattern ).setStartColor( new ChartColorPattern( (java.awt.Color)(this.xyStartColor.getValue() ) ) );
					( (ChartGradientPattern)xyPattern ).setEndColor( new ChartColorPattern( (java.awt.Color)(this.xyEndColor.getValue() ) ) );
					( (ChartGradientPattern)xyPattern ).setStartPoint( new Point2D.Float( this.xyGradX1.intValue()/100f, 1 - this.xyGradY1.intValue()/100f ) );
					( (ChartGradientPattern)xyPattern ).setEndPoint( new Point2D.Float( this.xyGradX2.intValue()/100f, 1 - this.xyGradY2.intValue()/100f ) );
					( (ChartGradientPattern)xyPattern ).setAlpha( this.xyBgTrans.intValue()/100f );
				}
				catch( Exception ex )
				{
				}
				break;
		}
		return xyPattern;
	}

	/**
	 * get yz wall pattern.
	 * @return ChartFillPattern
	 */
	public ChartFillPattern getYZWallPattern( )
	{
		// YZ wall fill, built with the same three cases from the YZ fields.
		ChartFillPattern yzPattern = null;
		switch( this.yzFillPattern.intValue() )
		{
			case 1:
				yzPattern = new ChartColorPattern( (java.awt.Color)(this.yzBgColor.getValue()) );
				((ChartColorPattern)yzPattern).setAlpha( this.yzBgTrans.intValue() / 100f );
				break;
			case 2:
				try
				{
					yzPattern = new ChartTexturePattern( this.yzTextureStyle.intValue(),
							new ChartColorPattern((java.awt.Color)(this.yzForeColor.getValue())),
							new ChartColorPattern((java.awt.Color)(this.yzBackColor.getValue() ) ) );
					((ChartTexturePattern)yzPattern).setAlpha( this.yzBgTrans.intValue() / 100f  );
				}
				catch( Exception ex )
				{
				}
				break;
			case 3:
				try
				{
					yzPattern = new ChartGradientPattern( this.yzGradientStyle.intValue() );
					( (ChartGradientPattern)yzPattern ).setStartColor( new ChartColorPattern( (java.awt.Color)(this.yzStartColor.getValue() ) ) );
					( (ChartGradientPattern)yzPattern ).setEndColor( new ChartColorPattern( (java.awt.Color)(this.yzEndColor.getValue() ) ) );
					( (ChartGradientPattern)yzPattern ).setStartPoint( new Point2D.Float( this.yzGradX1.intValue()/100f, 1 - this.yzGradY1.intValue()/100f ) );
					( (ChartGradientPattern)yzPattern ).setEndPoint( new Point2D.Float( this.yzGradX2.intValue()/100f, 1 - this.yzGradY2.intValue()/100f ) );
					( (ChartGradientPattern)yzPattern ).setAlpha( this.yzBgTrans.intValue() / 100f );
				}
				catch( Exception ex )
				{
				}
				break;
		}
		return yzPattern;
	}

	/**
	 * get floor wall pattern.
	 * @return ChartFillPattern
	 */
	public ChartFillPattern getFloorPattern( )
	{
		// Floor fill, built with the same three cases from the floor fields.
		ChartFillPattern floorPattern = null;
		switch( this.floorFillPattern.intValue() )
		{
			case 1:
				floorPattern = new ChartColorPattern( (java.awt.Color)(this.floorBgColor.getValue()) );
				((ChartColorPattern)floorPattern).setAlpha( this.floorBgTrans.intValue()/100f );
				break;
			case 2:
				try
				{
					floorPattern = new ChartTexturePattern( this.floorTextureStyle.intValue(),
							new ChartColorPattern((java.awt.Color)(this.floorForeColor.getValue())),
							new ChartColorPattern((java.awt.Color)(this.floorBackColor.getValue() ) ) );
					((ChartTexturePattern)floorPattern).setAlpha( this.floorBgTrans.intValue()/100f );
				}
				catch( Exception ex )
				{
				}
				break;
			case 3:
				try
				{
					floorPattern = new ChartGradientPattern( this.floorGradientStyle.intValue() );
					( (ChartGradientPattern)floorPattern ).setStartColor( new ChartColorPattern( (java.awt.Color)(this.floorStartColor.getValue() ) ) );
					( (ChartGradientPattern)floorPattern ).setEndColor( new ChartColorPattern( (java.awt.Color)(this.floorEndColor.getValue() ) ) );
					( (ChartGradientPattern)floorPattern ).setStartPoint( new Point2D.Float( this.floorGradX1.intValue()/100f, 1 - this.floorGradY1.intValue()/100f ) );
					( (ChartGradientPattern)floorPattern ).setEndPoint( new Point2D.Float( this.floorGradX2.intValue()/100f, 1 - this.floorGradY2.intValue()/100f ) );
					( (ChartGradientPattern)floorPattern ).setAlpha( this.floorBgTrans.intValue()/100f );
				}
				catch( Exception ex )
				{
				}
				break;
		}
		return floorPattern;
	}

	/**
	 * get wall bound fill pattern.
	 * @return ChartFillPattern
	 */
	public ChartFillPattern getWallBoundFillPattern( )
	{
		// Wall bound fill, built with the same three cases from the wall bound fields.
		ChartFillPattern wallBoundFillPattern = null;
		switch( this.wallBoundFillPattern.intValue() )
		{
			case 1:
				wallBoundFillPattern = new ChartColorPattern( (java.awt.Color)(this.wallBoundFillBgColor.getValue()) );
				((ChartColorPattern)wallBoundFillPattern).setAlpha( this.wallBoundFillBgTrans.intValue()/100f );
				break;
			case 2:
				try
				{
					wallBoundFillPattern = new ChartTexturePattern( this.wallBoundFillTextureStyle.intValue(),
							new ChartColorPattern((java.awt.Color)(this.wallBoundFillForeColor.getValue())),
							new ChartColorPattern((java.awt.Color)(this.wallBoundFillBackColor.getValue() ) ) );
					((ChartTexturePattern)wallBoundFillPattern).setAlpha( this.wallBoundFillBgTrans.intValue()/100f );
				}
				catch( Exception ex )
				{
				}
				break;
			case 3:
				try
				{
					wallBoundFillPattern = new ChartGradientPattern( this.wallBoundFillGradientStyle.intValue() );
					( (ChartGradientPattern)wallBoundFillPattern ).setStartColor( new ChartColorPattern( (java.awt.Color)(this.wallBoundFillStartColor.getValue() ) ) );
					( (ChartGradientPattern)wallBoundFillPattern ).setEndColor( new ChartColorPattern( (java.awt.Color)(this.wallBoundFillEndColor.getValue() ) ) );
					( (ChartGradientPattern)wallBoundFillPattern ).setStartPoint( new Point2D.Float( this.wallBoundFillGradX1.intValue()/100f, 1 - this.wallBoundFillGradY1.intValue()/100f ) );
					( (ChartGradientPattern)wallBoundFillPattern ).setEndPoint( new Point2D.Float( this.wallBoundFillGradX2.intValue()/100f, 1 - this.wallBoundFillGradY2.intValue()/100f ) );
					( (ChartGradientPattern)wallBoundFillPattern ).setAlpha( this.wallBoundFillBgTrans.intValue()/100f );
				}
				catch( Exception ex )
				{
				}
				break;
		}
		return wallBoundFillPattern;
	}

	/**
	 * get axis x pen style.
	 * @return ChartPenStyle
	 */
	public ChartPenStyle getAxisXPen( )
	{
		// X axis line pen. Alpha is axisXTrans/100, and the width comes from the unit number's int
		// value.
		ChartColorPattern _axisXPenColor = new ChartColorPattern( );
		ChartPenStyle _axisXPenStyle = new ChartPenStyle( );
		_axisXPenStyle.setDashPattern( this.axisXPenStyle.intValue() );
		_axisXPenColor.setColor( (java.awt.Color)this.axisXPenColor.getValue() );
		_axisXPenColor.setAlpha( this.axisXTrans.intValue()/100f );
		_axisXPenStyle.setPenWidth( this.axisXPenThickness.intValue() );
		_axisXPenStyle.setEndCaps( this.axisXEndCaps.intValue() );
		_axisXPenStyle.setPenColor( _axisXPenColor );
		_axisXPenStyle.setLineJoints( this.axisXLineJoint.intValue() );
		_axisXPenStyle.setOutlined( this.axisXOutlined.booleanValue() );
		_axisXPenStyle.setVariabledDash( this.axisXVariabledDash.booleanValue() );
		return _axisXPenStyle;
	}

	/**
	 * get axis Y pen style.
	 * @return ChartPenStyle
	 */
	public ChartPenStyle getAxisYPen( )
	{
		// Y axis line pen, built with the same steps from the Y fields.
		ChartColorPattern _axisYPenColor = new ChartColorPattern();
		ChartPenStyle _axisYPenStyle = new ChartPenStyle();
		_axisYPenStyle.setDashPattern( this.axisYPenStyle.intValue() );
		_axisYPenColor.setColor( (java.awt.Color)this.axisYPenColor.getValue() );
		_axisYPenColor.setAlpha( this.axisYTrans.intValue()/100f );
		_axisYPenStyle.setPenWidth( this.axisYPenThickness.intValue() );
		_axisYPenStyle.setEndCaps( this.axisYEndCaps.intValue() );
		_axisYPenStyle.setPenColor( _axisYPenColor );
		_axisYPenStyle.setLineJoints( this.axisYLineJoint.intValue() );
		_axisYPenStyle.setOutlined( this.axisYOutlined.booleanValue() );
		_axisYPenStyle.setVariabledDash( this.axisYVariabledDash.booleanValue() );
		return _axisYPenStyle;
	}

	/**
	 * get axis Z pen style.
	 * @return ChartPenStyle
	 */
	public ChartPenStyle getAxisZPen( )
	{
		// Z axis line pen, built with the same steps from the Z fields.
		ChartColorPattern _axisZPenColor = new ChartColorPattern();
		ChartPenStyle _axisZPenStyle = new ChartPenStyle();
		_axisZPenStyle.setDashPattern( this.axisZPenStyle.intValue() );
		_axisZPenColor.setColor( (java.awt.Color)this.axisZPenColor.getValue() );
		_axisZPenColor.setAlpha( this.axisZTrans.intValue()/100f );
		_axisZPenStyle.setPenWidth( this.axisZPenThickness.intValue() );
		_axisZPenStyle.setEndCaps( this.axisZEndCaps.intValue() );
		_axisZPenStyle.setPenColor( _axisZPenColor );
		_axisZPenStyle.setLineJoints( this.axisZLineJoint.intValue() );
		_axisZPenStyle.setOutlined( this.axisZOutlined .booleanValue() );
		_axisZPenStyle.setVariabledDash( this.axisZVariabledDash.booleanValue() );
		return _axisZPenStyle;
	}

	/**
	 * get tick x pen.
	 */
	public ChartPenStyle getTickXPen( )
	{
		// X tick pen, built like the axis pens from the tick fields. Its color is one that
		// afterInit may have copied from the legacy xPenColor.
		ChartColorPattern _tickXPenColor = new ChartColorPattern();
		ChartPenStyle _tickXPenStyle = new ChartPenStyle();
		_tickXPenStyle.setDashPattern( this.tickXPenStyle.intValue() );
		_tickXPenColor.setColor((java.awt.Color)( this.tickXPenColor.getValue()) );
		_tickXPenColor.setAlpha( this.tickXTrans.intValue()/100f );
		_tickXPenStyle.setPenWidth( this.tickXPenThickness.intValue() );
		_tickXPenStyle.setEndCaps( this.tickXEndCaps.intValue() );
		_tickXPenStyle.setPenColor( _tickXPenColor );
		_tickXPenStyle.setLineJoints( this.tickXLineJoint.intValue() );
		_tickXPenStyle.setOutlined( this.tickXOutlined.booleanValue() );
		_tickXPenStyle.setVariabledDash( this.tickXVariabledDash.booleanValue() );
		return _tickXPenStyle;
	}

	/**
	 * get tick Y pen.
	 */
	public ChartPenStyle getTickYPen( )
	{
		// Y tick pen, built with the same steps.
		ChartColorPattern _tickYPenColor = new ChartColorPattern();
		ChartPenStyle _tickYPenStyle = new ChartPenStyle();
		_tickYPenStyle.setDashPattern( this.tickYPenStyle.intValue() );
		_tickYPenColor.setColor((java.awt.Color)( this.tickYPenColor.getValue()) );
		_tickYPenColor.setAlpha( this.tickYTrans.intValue()/100f );
		_tickYPenStyle.setPenWidth( this.tickYPenThickness.intValue() );
		_tickYPenStyle.setEndCaps( this.tickYEndCaps.intValue() );
		_tickYPenStyle.setPenColor( _tickYPenColor );
		_tickYPenStyle.setLineJoints( this.tickYLineJoint.intValue() );
		_tickYPenStyle.setOutlined( this.tickYOutlined.booleanValue() );
		_tickYPenStyle.setVariabledDash( this.tickYVariabledDash.booleanValue() );
		return _tickYPenStyle;
	}

	/**
	 * get tick Z Pen.
	 */
	public ChartPenStyle getTickZPen( )
	{
		// Z tick pen, built with the same steps.
		ChartColorPattern _tickZPenColor = new ChartColorPattern();
		ChartPenStyle _tickZPenStyle = new ChartPenStyle();
		_tickZPenStyle.setDashPattern( this.tickZPenStyle.intValue() );
		_tickZPenColor.setColor((java.awt.Color)( this.tickZPenColor.getValue()) );
		_tickZPenColor.setAlpha( this.tickZTrans.intValue()/100f );
		_tickZPenStyle.setPenWidth( this.tickZPenThickness.intValue() );
		_tickZPenStyle.setEndCaps( this.tickZEndCaps.intValue() );
		_tickZPenStyle.setPenColor( _tickZPenColor );
		_tickZPenStyle.setLineJoints( this.tickZLineJoint.intValue() );
		_tickZPenStyle.setOutlined( this.tickZOutlined.booleanValue() );
		_tickZPenStyle.setVariabledDash( this.tickZVariabledDash.booleanValue() );
		return _tickZPenStyle;
	}

	/**
	 * get the scale x text style.
	 */
	public ChartTextStyle getLabelXStyle( )
	{
		// Builds the X label text style on a fresh ChartTextStyle. The font pen color is created
		// first so its alpha can be set before it is attached.
		ChartTextStyle textStyle = new ChartTextStyle();
		ChartColorPattern _axisXFontPenColor = new ChartColorPattern((java.awt.Color) this.axisXFontPenColor.getValue() );
		textStyle.setFontName(  (String) this.axisXFontName.getValue( ) );
		textStyle.setFontStyle( this.axisXFontStyle.intValue( ) );
		textStyle.setUnderline( this.axisXUnderline.intValue( ) );
		textStyle.setStrikethrough( this.axisXStrikeThrough.intValue( ) );
		textStyle.setFontSize( this.axisXFontSize.intValue( ) );
		// Shearing in hundredths: 25 becomes 0.25.
		textStyle.setShearing( this.axisXFontShearing.intValue( ) / 100f );
		// Degrees to radians: 90 gives about 1.5708.
		textStyle.setRotation( this.axisXFontRotation.doubleValue( ) * Math.PI / 180d );
		// Effect 1 toggles features on the fresh style. Value 5 toggles both shadow and outline,
		// and values outside 0 to 5 toggle nothing.
		switch( this.axisXFontEffect1.intValue( ) )
		{
			case 0: //None
				break;
			case 1: //Embossed
				textStyle.toggleEmbossed( );
				break;
			case 2: //Engraved
				textStyle.toggleEngraved( );
				break;
			case 3: //Shadowed
				textStyle.toggleShadowed( );
				break;
			case 4: //Outlined
				textStyle.toggleOutlined( );
				break;
			case 5: //Out Shadowed
				textStyle.toggleShadowed( );
				textStyle.toggleOutlined( );
				break;
		}
		// Effect 2 picks superscript or subscript. Any value other than 1 or 2 adds neither.
		switch( this.axisXFontEffect2.intValue( ) )
		{
			case 0: //None
				break;
			case 1: //Superscript
				textStyle.toggleSuperscript( );
				break;
			case 2: //Subscript
				textStyle.toggleSubscript( );
				break;
		}
		// The font pen takes style, alpha, end caps, joint, outline and dash from the properties.
		// No thickness property exists for label fonts, so no width is set.
		ChartPenStyle axisXFontPenStyle = new ChartPenStyle( );
		axisXFontPenStyle.setDashPattern(  this.axisXFontPenStyle.intValue( ) );
		_axisXFontPenColor.setAlpha( this.axisXFontPenTrans.intValue( ) / 100f );
		axisXFontPenStyle.setEndCaps( this.axisXFontPenEndCaps.intValue( ) );
		axisXFontPenStyle.setPenColor( _axisXFontPenColor );
		axisXFontPenStyle.setLineJoints( this.axisXFontPenLineJoint.intValue( ) );
		axisXFontPenStyle.setOutlined( this.axisXFontPenOutlined.booleanValue( ) );
		axisXFontPenStyle.setVariabledDash( this.axisXFontPenVariabledDash.booleanValue( ) );
		textStyle.setFontPen( axisXFontPenStyle );

		// Fill of the label text, with the same four-way switch as the paper fill minus the image
		// case.
		ChartFillPattern axisXFontPattern = null;
		switch( this.axisXFillPattern.intValue() ) //Fill Pattern
		{
			case 0: //None
				axisXFontPattern = null;
				break;
			case 1: //Color
				axisXFontPattern = new ChartColorPattern((java.awt.Color)(this.axisXColor.getValue()));
				((ChartColorPattern)axisXFontPattern).setAlpha( this.axisXBgTrans.intValue()/100f );
				break;
			case 2: //Texture
				try
				{
					axisXFontPattern = new ChartTexturePattern( this.axisXTextureStyle.intValue(),
							new ChartColorPattern((java.awt.Color)(this.axisXForeColor.getValue())),
							new ChartColorPattern((java.awt.Color)(this.axisXBackColor.getValue() ) ) );
					((ChartTexturePattern)axisXFontPattern).setAlpha( this.axisXBgTrans.intValue()/100f);
				}
				catch( Exception ex )
				{
				}
				break;
			case 3: //Gradient
				try
				{
					axisXFontPattern = new ChartGradientPattern( this.axisXGradientStyle.intValue() );
					( (ChartGradientPattern)axisXFontPattern ).setStartColor( new ChartColorPattern( (java.awt.Color)(this.axisXStartColor.getValue() ) ) );
					( (ChartGradientPattern)axisXFontPattern ).setEndColor( new ChartColorPattern( (java.awt.Color)(this.axisXEndColor.getValue() ) ) );
					( (ChartGradientPattern)axisXFontPattern ).setStartPoint( new Point2D.Float( this.axisXGradX1.intValue()/100f, 1 - this.axisXGradY1.intValue()/100f ) );
					( (ChartGradientPattern)axisXFontPattern ).setEndPoint( new Point2D.Float( this.axisXGradX2.intValue()/100f, 1 - this.axisXGradY2.intValue()/100f ) );
					( (ChartGradientPattern)axisXFontPattern ).setAlpha( this.axisXBgTrans.intValue()/100f );
				}
				catch( Exception ex )
				{
				}
				break;
		};
		// The fill pattern, which may be null, becomes the font color.
		textStyle.setFontColor( axisXFontPattern );
		return textStyle;
	}

	/**
	 * get scale y text style.
	 */
	public ChartTextStyle getLabelYStyle( )
	{
		// Y label style, built with the same steps and cases from the Y fields.
		ChartTextStyle textStyle = new ChartTextStyle();
		ChartColorPattern _axisYFontPenColor = new ChartColorPattern((java.awt.Color) this.axisYFontPenColor.getValue() );
		textStyle.setFontName(  (String) this.axisYFontName.getValue( ) );
		textStyle.setFontStyle( this.axisYFontStyle.intValue( ) );
		textStyle.setUnderline( this.axisYUnderline.intValue( ) );
		textStyle.setStrikethrough( this.axisYStrikeThrough.intValue( ) );
		textStyle.setFontSize( this.axisYFontSize.intValue( ) );
		textStyle.setShearing( this.axisYFontShearing.intValue( ) / 100f );
		textStyle.setRotation( this.axisYFontRotation.doubleValue( ) * Math.PI / 180d );
		switch( this.axisYFontEffect1.intValue( ) )
		{
			case 0: //None
				break;
			case 1: //Embossed
				textStyle.toggleEmbossed( );
				break;
			case 2: //Engraved
				textStyle.toggleEngraved( );
				break;
			case 3: //Shadowed
				textStyle.toggleShadowed( );
				break;
			case 4: //Outlined
				textStyle.toggleOutlined( );
				break;
			case 5: //Outlined Shadowed
				textStyle.toggleShadowed( );
				textStyle.toggleOutlined( );
				break;
		}
		switch( this.axisYFontEffect2.intValue( ) )
		{
			case 0: //None
				break;
			case 1: //Superscript
				textStyle.toggleSuperscript( );
				break;
			case 2: //Subscript
				textStyle.toggleSubscript( );
				break;
		}
		ChartPenStyle axisYFontPenStyle = new ChartPenStyle( );
		axisYFontPenStyle.setDashPattern(  this.axisYFontPenStyle.intValue( ) );
		_axisYFontPenColor.setAlpha( this.axisYFontPenTrans.intValue( ) / 100f );
		axisYFontPenStyle.setEndCaps( this.axisYFontPenEndCaps.intValue( ) );
		axisYFontPenStyle.setPenColor( _axisYFontPenColor );
		axisYFontPenStyle.setLineJoints( this.axisYFontPenLineJoint.intValue( ) );
		axisYFontPenStyle.setOutlined( this.axisYFontPenOutlined.booleanValue( ) );
		axisYFontPenStyle.setVariabledDash( this.axisYFontPenVariabledDash.booleanValue( ) );
		textStyle.setFontPen( axisYFontPenStyle );

		ChartFillPattern axisYFontPattern = null;
		switch( this.axisYFillPattern.intValue() ) //Fill Pattern
		{
			case 0: //None
				axisYFontPattern = null;
				break;
			case 1: //Color
				axisYFontPattern = new ChartColorPattern((java.awt.Color)(this.axisYColor.getValue()));
				((ChartColorPattern)axisYFontPattern).setAlpha( this.axisYBgTrans.intValue()/100f );
				break;
			case 2: //Texture
				try
				{
					axisYFontPattern = new ChartTexturePattern( this.axisYTextureStyle.intValue(),
							new ChartColorPattern((java.awt.Color)(this.axisYForeColor.getValue())),
							new ChartColorPattern((java.awt.Color)(this.axisYBackColor.getValue() ) ) );
					((ChartTexturePattern)axisYFontPattern).setAlpha( this.axisYBgTrans.intValue()/100f);
				}
				catch( Exception ex )
				{
				}
				break;
			case 3: //Gradient
				try
				{
					axisYFontPattern = new ChartGradientPattern( this.axisYGradientStyle.intValue() );
					( (ChartGradientPattern)axisYFontPattern ).setStartColor( new ChartColorPattern( (java.awt.Color)(this.axisYStartColor.getValue() ) ) );
					( (ChartGradientPattern)axisYFontPattern ).setEndColor( new ChartColorPattern( (java.awt.Color)(this.axisYEndColor.getValue() ) ) );
					( (ChartGradientPattern)axisYFontPattern ).setStartPoint( new Point2D.Float( this.axisYGradX1.intValue()/100f, 1 - this.axisYGradY1.intValue()/100f ) );
					( (ChartGradientPattern)axisYFontPattern ).setEndPoint( new Point2D.Float( this.axisYGradX2.intValue()/100f, 1 - this.axisYGradY2.intValue()/100f ) );
					( (ChartGradientPattern)axisYFontPattern ).setAlpha( this.axisYBgTrans.intValue()/100f );
				}
				catch( Exception ex )
				{
				}
				break;
		};
		textStyle.setFontColor( axisYFontPattern );
		return textStyle;
	}

	/**
	 * get scale z text style.
	 */
	public ChartTextStyle getLabelZStyle( )
	{
		// Z label style, built with the same steps and cases from the Z fields.
		ChartTextStyle textStyle = new ChartTextStyle();
		ChartColorPattern _axisZFontPenColor = new ChartColorPattern((java.awt.Color) this.axisZFontPenColor.getValue() );
		textStyle.setFontName(  (String) this.axisZFontName.getValue( ) );
		textStyle.setFontStyle( this.axisZFontStyle.intValue( ) );
		textStyle.setUnderline( this.axisZUnderline.intValue( ) );
		textStyle.setStrikethrough( this.axisZStrikeThrough.intValue( ) );
		textStyle.setFontSize( this.axisZFontSize.intValue( ) );
		textStyle.setShearing( this.axisZFontShearing.intValue( ) / 100f );
		textStyle.setRotation( this.axisZFontRotation.doubleValue( ) * Math.PI / 180d );
		switch( this.axisZFontEffect1.intValue( ) )
		{
			case 0: //None
				break;
			case 1: //Embossed
				textStyle.toggleEmbossed( );
				break;
			case 2: //Engraved
				textStyle.toggleEngraved( );
				break;
			case 3: //Shadowed
				textStyle.toggleShadowed( );
				break;
			case 4: //Outlined
				textStyle.toggleOutlined( );
				break;
			case 5: //Outlined Shadowed
				textStyle.toggleShadowed( );
				textStyle.toggleOutlined( );
				break;
		}
		switch( this.axisZFontEffect2.intValue( ) )
		{
			case 0: //None
				break;
			case 1: //Superscript
				textStyle.toggleSuperscript( );
				break;
			case 2: //Subscript
				textStyle.toggleSubscript( );
				break;
		}
		ChartPenStyle axisZFontPenStyle = new ChartPenStyle( );
		axisZFontPenStyle.setDashPattern(  this.axisZFontPenStyle.intValue( ) );
		_axisZFontPenColor.setAlpha( this.axisZFontPenTrans.intValue( ) / 100f );
		axisZFontPenStyle.setEndCaps( this.axisZFontPenEndCaps.intValue( ) );
		axisZFontPenStyle.setPenColor( _axisZFontPenColor );
		axisZFontPenStyle.setLineJoints( this.axisZFontPenLineJoint.intValue( ) );
		axisZFontPenStyle.setOutlined( this.axisZFontPenOutlined.booleanValue( ) );
		axisZFontPenStyle.setVariabledDash( this.axisZFontPenVariabledDash.booleanValue( ) );
		textStyle.setFontPen( axisZFontPenStyle );

		ChartFillPattern axisZFontPattern = null;
		switch( this.axisZFillPattern.intValue() ) //Fill Pattern
		{
			case 0: //None
				axisZFontPattern = null;
				break;
			case 1: //Color
				axisZFontPattern = new ChartColorPattern((java.awt.Color)(this.axisZColor.getValue()));
				((ChartColorPattern)axisZFontPattern).setAlpha( this.axisZBgTrans.intValue()/100f );
				break;
			case 2: //Texture
				try
				{
					axisZFontPattern = new ChartTexturePattern( this.axisZTextureStyle.intValue(),
							new ChartColorPattern((java.awt.Color)(this.axisZForeColor.getValue())),
							new ChartColorPattern((java.awt.Color)(this.axisZBackColor.getValue() ) ) );
					((ChartTexturePattern)axisZFontPattern).setAlpha( this.axisZBgTrans.intValue()/100f);
				}
				catch( Exception ex )
				{
				}
				break;
			case 3: //Gradient
				try
				{
					axisZFontPattern = new ChartGradientPattern( this.axisZGradientStyle.intValue() );
					( (ChartGradientPattern)axisZFontPattern ).setStartColor( new ChartColorPattern( (java.awt.Color)(this.axisZStartColor.getValue() ) ) );
					( (ChartGradientPattern)axisZFontPattern ).setEndColor( new ChartColorPattern( (java.awt.Color)(this.axisZEndColor.getValue() ) ) );
					( (ChartGradientPattern)axisZFontPattern ).setStartPoint( new Point2D.Float( this.axisZGradX1.intValue()/100f, 1 - this.axisZGradY1.intValue()/100f ) );
					( (ChartGradientPattern)axisZFontPattern ).setEndPoint( new Point2D.Float( this.axisZGradX2.intValue()/100f, 1 - this.axisZGradY2.intValue()/100f ) );
					( (ChartGradientPattern)axisZFontPattern ).setAlpha( this.axisZBgTrans.intValue()/100f );
				}
				catch( Exception ex )
				{
				}
				break;
		};
		textStyle.setFontColor( axisZFontPattern );
		return textStyle;
	}

	/**
	 *  User can define the line pen-style.
	 * @return ChartPenStyle
	 */
	public ChartPenStyle getContourPen( )
	{
		// Contour pen, built like the grid pens. Alpha is contourPenTrans/100, and the constructor
		// has set its joint to Round.
		ChartColorPattern _contourPenColor = new ChartColorPattern();
		ChartPenStyle _contourPenStyle = new ChartPenStyle();
		_contourPenStyle.setDashPattern( this.contourPenStyle.intValue() );
		_contourPenColor.setColor((java.awt.Color)( this.contourPenColor.getValue()) );
		_contourPenColor.setAlpha( this.contourPenTrans.intValue()/100f );
		_contourPenStyle.setPenWidth( this.contourPenThickness.intValue() );
		_contourPenStyle.setEndCaps( this.contourPenEndCaps.intValue() );
		_contourPenStyle.setPenColor( _contourPenColor );
		_contourPenStyle.setLineJoints( this.contourPenLineJoint.intValue() );
		_contourPenStyle.setOutlined( this.contourPenOutlined.booleanValue() );
		_contourPenStyle.setVariabledDash( this.contourPenVariabledDash.booleanValue() );
		return _contourPenStyle;
	}

	/**
	 * User can define the readout-style
	 * @return ChartTextStyle
	 */
	public ChartTextStyle getHintTextStyle( )
	{
		// Builds the hint text style with the same steps as the label styles, reading the hint
		// fields. The hint font starts at convertSize(18).
		ChartTextStyle textStyle = new ChartTextStyle();
		ChartColorPattern _hintFontPenColor = new ChartColorPattern((java.awt.Color) this.hintFontPenColor.getValue() );
		textStyle.setFontName(  (String) this.hintFontName.getValue( ) );
		textStyle.setFontStyle( this.hintFontStyle.intValue( ) );
		textStyle.setUnderline( this.hintUnderline.intValue( ) );
		textStyle.setStrikethrough( this.hintStrikeThrough.intValue( ) );
		textStyle.setFontSize( this.hintFontSize.intValue( ) );
		textStyle.setShearing( this.hintFontShearing.intValue( ) / 100f );
		textStyle.setRotation( this.hintFontRotation.doubleValue( ) * Math.PI / 180d );

		// The same effect 1 mapping as the labels, including the double toggle for value 5.
		switch( this.hintFontEffect1.intValue( ) )
		{
			case 0: //None
				break;
			case 1: //Embossed
				textStyle.toggleEmbossed( );
				break;
			case 2: //Engraved
				textStyle.toggleEngraved( );
				break;
			case 3: //Shadowed
				textStyle.toggleShadowed( );
				break;
			case 4: //Outlined
				textStyle.toggleOutlined( );
				break;
			case 5: //Out Shadowed
				textStyle.toggleShadowed( );
				textStyle.toggleOutlined( );
				break;
		}
		switch( this.hintFontEffect2.intValue( ) )
		{
			case 0: //None
				break;
			case 1: //Superscript
				textStyle.toggleSuperscript( );
				break;
			case 2: //Subscript
				textStyle.toggleSubscript( );
				break;
		}
		ChartPenStyle hintFontPenStyle = new ChartPenStyle( );
		hintFontPenStyle.setDashPattern(  this.hintFontPenStyle.intValue( ) );
		_hintFontPenColor.setAlpha( this.hintFontPenTrans.intValue( ) / 100f );
		hintFontPenStyle.setEndCaps( this.hintFontPenEndCaps.intValue( ) );
		hintFontPenStyle.setPenColor( _hintFontPenColor );
		hintFontPenStyle.setLineJoints( this.hintFontPenLineJoint.intValue( ) );
		hintFontPenStyle.setOutlined( this.hintFontPenOutlined.booleanValue( ) );
		hintFontPenStyle.setVariabledDash( this.hintFontPenVariabledDash.booleanValue( ) );
		textStyle.setFontPen( hintFontPenStyle );

		// The hint fill becomes the hint font color and is null for None or a failed texture or
		// gradient.
		ChartFillPattern hintFontPattern = null;
		switch( this.hintFillPattern.intValue() ) //Fill Pattern
		{
			case 0: //None
				hintFontPattern = null;
				break;
			case 1: //Color
				hintFontPattern = new ChartColorPattern((java.awt.Color)(this.hintColor.getValue()));
				((ChartColorPattern)hintFontPattern).setAlpha( this.hintBgTrans.intValue()/100f );
				break;
			case 2: //Texture
				try
				{
					hintFontPattern = new ChartTexturePattern( this.hintTextureStyle.intValue(),
							new ChartColorPattern((java.awt.Color)(this.hintForeColor.getValue())),
							new ChartColorPattern((java.awt.Color)(this.hintBackColor.getValue() ) ) );
					((ChartTexturePattern)hintFontPattern).setAlpha( this.hintBgTrans.intValue()/100f);
				}
				catch( Exception ex )
				{
				}
				break;
			case 3: //Gradient
				try
				{
					hintFontPattern = new ChartGradientPattern( this.hintGradientStyle.intValue() );
					( (ChartGradientPattern)hintFontPattern ).setStartColor( new ChartColorPattern( (java.awt.Color)(this.hintStartColor.getValue() ) ) );
					( (ChartGradientPattern)hintFontPattern ).setEndColor( new ChartColorPattern( (java.awt.Color)(this.hintEndColor.getValue() ) ) );
					( (ChartGradientPattern)hintFontPattern ).setStartPoint( new Point2D.Float( this.hintGradX1.intValue()/100f, 1 - this.hintGradY1.intValue()/100f ) );
					( (ChartGradientPattern)hintFontPattern ).setEndPoint( new Point2D.Float( this.hintGradX2.intValue()/100f, 1 - this.hintGradY2.intValue()/100f ) );
					( (ChartGradientPattern)hintFontPattern ).setAlpha( this.hintBgTrans.intValue()/100f );
				}
				catch( Exception ex )
				{
				}
				break;
		};
		textStyle.setFontColor( hintFontPattern );
		return textStyle;
	}

	@Override
	public JetProperty nameToProperty( String name )
	{
		// Old property names are translated through this class's table in ChangedProperties. When
		// the name is a key, the first entry of its String[] is looked up instead; otherwise the
		// name goes to the superclass unchanged.
		String[] save = (String[]) ( ChangedProperties.htJetRptChartCoordinatepaper.get( name ) );
		if ( save != null )
		{
			return super.nameToProperty( save[0] );
		}
		else
		{
			return super.nameToProperty( name );
		}
	}

	/**
     * Returns a copy of the properties with scales as fractions and enumerations as their int values.
     * */
	public java.util.Hashtable getPropertiesForAdhoc()
	{
		// Works on a clone of the property table, so the puts below change only the copy.
		// Hashtable.clone is shallow, so entries left alone still refer to the same value objects.
		java.util.Hashtable result = (java.util.Hashtable) this.getProperties().clone();
		// Scales are stored as Float fractions: 80 becomes 0.8.
		result.put("ScaleX",new Float(this.xscale.intValue()/100f));
		result.put("ScaleY",new Float(this.yscale.intValue()/100f));
		result.put("ScaleZ",new Float(this.zscale.intValue()/100f));

		// The enumerations, BorderStyle and the font styles are replaced by Integer values of
		// intValue(), under the same names the properties were created with.
		result.put("Mode",new Integer(this.mode.intValue()));
		result.put("BorderStyle",new Integer(this.borderStyle.intValue()));
		result.put("PenStyle",new Integer(this.penStyle.intValue()));
		result.put("EndCaps",new Integer(this.endCaps.intValue()));
		result.put("LineJoint",new Integer(this.lineJoint.intValue()));
		result.put("FillPattern",new Integer(this.fillPattern.intValue()));
		result.put("TextureStyle",new Integer(this.textureStyle.intValue()));
		result.put("GradientStyle",new Integer(this.gradientStyle.intValue()));
		result.put("ImageLayout",new Integer(this.layout.intValue()));
		result.put("LabelValue",new Integer(this.labelvalue.intValue()));
		result.put("LabelPosition",new Integer(this.labelposition.intValue()));
		result.put("GridXPenStyle",new Integer(this.xPenStyle.intValue()));
		result.put("GridXEndCaps",new Integer(this.xEndCaps.intValue()));
		result.put("GridXLineJoint",new Integer(this.xLineJoint.intValue()));
		result.put("GridYPenStyle",new Integer(this.yPenStyle.intValue()));
		result.put("GridYEndCaps",new Integer(this.yEndCaps.intValue()));
		result.put("GridYLineJoint",new Integer(this.yLineJoint.intValue()));
		result.put("GridZPenStyle",new Integer(this.zPenStyle.intValue()));
		result.put("GridZEndCaps",new Integer(this.zEndCaps.intValue()));
		result.put("GridZLineJoint",new Integer(this.zLineJoint.intValue()));
		result.put("XYWallFillPattern",new Integer(this.xyFillPattern.intValue()));
		result.put("XYWallTextureStyle",new Integer(this.xyTextureStyle.intValue()));
		result.put("XYWallGradientStyle",new Integer(this.xyGradientStyle.intValue()));
		result.put("YZWallFillPattern",new Integer(this.yzFillPattern.intValue()));
		result.put("YZWallTextureStyle",new Integer(this.yzTextureStyle.intValue()));
		result.put("YZWallGradientStyle",new Integer(this.yzGradientStyle.intValue()));
		result.put("FloorFillPattern",new Integer(this.floorFillPattern.intValue()));
		result.put("FloorTextureStyle",new Integer(this.floorTextureStyle.intValue()));
		result.put("FloorGradientStyle",new Integer(this.floorGradientStyle.intValue()));
		result.put("WallBoundFillPattern",new Integer(this.wallBoundFillPattern.intValue()));
		result.put("WallBoundFillTextureStyle",new Integer(this.wallBoundFillTextureStyle.intValue()));
		result.put("WallBoundFillGradientStyle",new Integer(this.wallBoundFillGradientStyle.intValue()));
		result.put("TickMarkTypeX",new Integer(this.tickTypeX.intValue()));
		result.put("AxisXPenStyle",new Integer(this.axisXPenStyle.intValue()));
		result.put("AxisXPenEndCaps",new Integer(this.axisXEndCaps.intValue()));
		result.put("AxisXPenLineJoint",new Integer(this.axisXLineJoint.intValue()));
		result.put("TickMarkXPenStyle",new Integer(this.tickXPenStyle.intValue()));
		result.put("TickMarkXPenEndCaps",new Integer(this.tickXEndCaps.intValue()));
		result.put("TickMarkXPenLineJoint",new Integer(this.tickXLineJoint.intValue()));
		result.put("AxisXFontStyle",new Integer(this.axisXFontStyle.intValue()));
		result.put("AxisXFontUnderline",new Integer(this.axisXUnderline.intValue()));
		result.put("AxisXFontStrikeThrough",new Integer(this.axisXStrikeThrough.intValue()));
		result.put("AxisXFontSpecialEffect1",new Integer(this.axisXFontEffect1.intValue()));
		result.put("AxisXFontSpecialEffect2",new Integer(this.axisXFontEffect2.intValue()));
		result.put("AxisXFontPenStyle",new Integer(this.axisXFontPenStyle.intValue()));
		result.put("AxisXFontPenEndCaps",new Integer(this.axisXFontPenEndCaps.intValue()));
		result.put("AxisXFontPenLineJoint",new Integer(this.axisXFontPenLineJoint.intValue()));
		result.put("AxisXFillPattern",new Integer(this.axisXFillPattern.intValue()));
		result.put("AxisXTextureStyle",new Integer(this.axisXTextureStyle.intValue()));
		result.put("AxisXGradientStyle",new Integer(this.axisXGradientStyle.intValue()));
		result.put("TickMarkTypeY",new Integer(this.tickTypeY.intValue()));
		result.put("AxisYPenStyle",new Integer(this.axisYPenStyle.intValue()));
		result.put("AxisYPenEndCaps",new Integer(this.axisYEndCaps.intValue()));
		result.put("AxisYPenLineJoint",new Integer(this.axisYLineJoint.intValue()));
		result.put("TickMarkYPenStyle",new Integer(this.tickYPenStyle.intValue()));
		result.put("TickMarkYPenEndCaps",new Integer(this.tickYEndCaps.intValue()));
		result.put("TickMarkYPenLineJoint",new Integer(this.tickYLineJoint.intValue()));
		result.put("AxisYFontStyle",new Integer(this.axisYFontStyle.intValue()));
		result.put("AxisYFontUnderline",new Integer(this.axisYUnderline.intValue()));
		result.put("AxisYFontStrikeThrough",new Integer(this.axisYStrikeThrough.intValue()));
		result.put("AxisYFontSpecialEffect1",new Integer(this.axisYFontEffect1.intValue()));
		result.put("AxisYFontSpecialEffect2",new Integer(this.axisYFontEffect2.intValue()));
		result.put("AxisYFontPenStyle",new Integer(this.axisYFontPenStyle.intValue()));
		result.put("AxisYFontPenEndCaps",new Integer(this.axisYFontPenEndCaps.intValue()));
		result.put("AxisYFontPenLineJoint",new Integer(this.axisYFontPenLineJoint.intValue()));
		result.put("AxisYFillPattern",new Integer(this.axisYFillPattern.intValue()));
		result.put("AxisYTextureStyle",new Integer(this.axisYTextureStyle.intValue()));
		result.put("AxisYGradientStyle",new Integer(this.axisYGradientStyle.intValue()));
		result.put("TickMarkTypeZ",new Integer(this.tickTypeZ.intValue()));
		result.put("AxisZPenStyle",new Integer(this.axisZPenStyle.intValue()));
		result.put("AxisZPenEndCaps",new Integer(this.axisZEndCaps.intValue()));
		result.put("AxisZPenLineJoint",new Integer(this.axisZLineJoint.intValue()));
		result.put("TickMarkZPenStyle",new Integer(this.tickZPenStyle.intValue()));
		result.put("TickMarkZPenEndCaps",new Integer(this.tickZEndCaps.intValue()));
		result.put("TickMarkZPenLineJoint",new Integer(this.tickZLineJoint.intValue()));
		result.put("AxisZFontStyle",new Integer(this.axisZFontStyle.intValue()));
		result.put("AxisZFontUnderline",new Integer(this.axisZUnderline.intValue()));
		result.put("AxisZFontStrikeThrough",new Integer(this.axisZStrikeThrough.intValue()));
		result.put("AxisZFontSpecialEffect1",new Integer(this.axisZFontEffect1.intValue()));
		result.put("AxisZFontSpecialEffect2",new Integer(this.axisZFontEffect2.intValue()));
		result.put("AxisZFontPenStyle",new Integer(this.axisZFontPenStyle.intValue()));
		result.put("AxisZFontPenEndCaps",new Integer(this.axisZFontPenEndCaps.intValue()));
		result.put("AxisZFontPenLineJoint",new Integer(this.axisZFontPenLineJoint.intValue()));
		result.put("AxisZFillPattern",new Integer(this.axisZFillPattern.intValue()));
		result.put("AxisZTextureStyle",new Integer(this.axisZTextureStyle.intValue()));
		result.put("AxisZGradientStyle",new Integer(this.axisZGradientStyle.intValue()));
		result.put("ContourPenStyle",new Integer(this.contourPenStyle.intValue()));
		result.put("ContourPenEndCaps",new Integer(this.contourPenEndCaps.intValue()));
		result.put("ContourPenLineJoint",new Integer(this.contourPenLineJoint.intValue()));
		result.put("HintFontStyle",new Integer(this.hintFontStyle.intValue()));
		result.put("HintFontUnderline",new Integer(this.hintUnderline.intValue()));
		result.put("HintFontStrikeThrough",new Integer(this.hintStrikeThrough.intValue()));
		result.put("HintFontSpecialEffect1",new Integer(this.hintFontEffect1.intValue()));
		result.put("HintFontSpecialEffect2",new Integer(this.hintFontEffect2.intValue()));
		result.put("HintFontPenStyle",new Integer(this.hintFontPenStyle.intValue()));
		result.put("HintFontPenEndCaps",new Integer(this.hintFontPenEndCaps.intValue()));
		result.put("HintFontPenLineJoint",new Integer(this.hintFontPenLineJoint.intValue()));
		result.put("HintFontFillPattern",new Integer(this.hintFillPattern.intValue()));
		result.put("HintFontTextureStyle",new Integer(this.hintTextureStyle.intValue()));
		result.put("HintFontGradientStyle",new Integer(this.hintGradientStyle.intValue()));
		return result;
	}

	/**
	 * cache for indicial map
	 */
	private static HashMap indecialMapCache = null;

	/**
	 * Returns indecial map of properties.
	 */
	@Override
	public HashMap getIndecialMap( )
	{
		// Double-checked initialization. The map is built once per class under a lock on the class
		// object and then shared by all instances. The inner null check stops a thread that waited
		// on the lock from building it again.
		if ( indecialMapCache == null )
		{
			synchronized ( this.getClass() )
			{
				if ( indecialMapCache == null )
				{
					HashMap map = new HashMap();
					// Numbering starts after the superclass entries and follows the order of the
					// puts. With n superclass entries, PenThickness gets n and AxisYPenStyle gets
					// n + 1. Reordering or inserting lines changes the index of every later name;
					// appending at the end keeps existing indices.
					HashMap protypeMap = super.getIndecialMap();
					map.putAll( protypeMap );
					int count = protypeMap.size();
					// count++ stores the current count and then increments it. The int is
					// autoboxed into the HashMap.
					map.put( "PenThickness", count++ );
					map.put( "AxisYPenStyle", count++ );
					map.put( "ContourPenTransparency", count++ );
					map.put( "AxisXGradientStyle", count++ );
					map.put( "ContourPenEndCaps", count++ );
					map.put( "AxisZGradientStyle", count++ );
					map.put( "AxisZFontSize", count++ );
					map.put( "AxisZGradientEndY", count++ );
					map.put( "AxisXFontPenVariabledDash", count++ );
					map.put( "YZWallGradientEndX", count++ );
					map.put( "GridXOutline", count++ );
					map.put( "ShowTickMarkLabelsY", count++ );
					map.put( "VariabledDash", count++ );
					map.put( "FloorBackgroundTransparency", count++ );
					map.put( "HintFontGradientEndY", count++ );
					map.put( "GridZLineJoint", count++ );
					map.put( "AxisXGradientStartX", count++ );
					map.put( "HintFontPenColor", count++ );
					map.put( "ShowWalls", count++ );
					map.put( "TickMarkZTransparency", count++ );
					map.put( "ScaleZ", count++ );
					map.put( "TickMarkXPenEndCaps", count++ );
					map.put( "GridZEndCaps", count++ );
					map.put( "AxisYBackgroundTransparency", count++ );
					map.put( "WallBoundFillTransparency", count++ );
					map.put( "TickMarkYPenStyle", count++ );
					map.put( "YZWallTextureStyle", count++ );
					map.put( "GridXLineJoint", count++ );
					map.put( "Contour", count++ );
					map.put( "AxisXFontSpecialEffect2", count++ );
					map.put( "ShowThresholdLine2", count++ );
					map.put( "AxisXPenColor", count++ );
					map.put( "WallBoundFillTextureStyle", count++ );
					map.put( "AxisYFontShearing", count++ );
					map.put( "LabelPosition", count++ );
					map.put( "AxisZFontRotation", count++ );
					map.put( "TickMarkZPenStyle", count++ );
					map.put( "HintFontFace", count++ );
					map.put( "WallBoundFillGradientEndX", count++ );
					map.put( "HintFontFillPattern", count++ );
					map.put( "ImageHeight", count++ );
					map.put( "NumOfLabelsZ", count++ );
					map.put( "AxisXPenEndCaps", count++ );
					map.put( "ImageY", count++ );
					map.put( "AxisYFontStyle", count++ );
					map.put( "AxisYPenEndCaps", count++ );
					map.put( "AxisXFontShearing", count++ );
					map.put( "TickMarkXPenOutline", count++ );
					map.put( "HintFontPenOutline", count++ );
					map.put( "AxisZFontFace", count++ );
					map.put( "AxisYFontStrikeThrough", count++ );
					map.put( "LabelAxisGapX", count++ );
					// The private legacy Bold flag is numbered like the public properties; Italic
					// gets its number further down.
					map.put( "Bold", count++ );
					map.put( "TickMarkZPenLineJoint", count++ );
					map.put( "AxisXFontPenColor", count++ );
					map.put( "ScaleX", count++ );
					map.put( "AxisZTextureStyle", count++ );
					map.put( "AxisZFontUnderline", count++ );
					map.put( "GridZTransparency", count++ );
					map.put( "GridXPenThickness", count++ );
					map.put( "AxisXPenStyle", count++ );
					map.put( "GridZPenThickness", count++ );
					map.put( "TickMarkTypeZ", count++ );
					map.put( "ContourPenLineJoint", count++ );
					map.put( "FillTransparent", count++ );
					map.put( "AxisZFontPenLineJoint", count++ );
					map.put( "AxisYGradientStyle", count++ );
					map.put( "TickMarkYPenOutline", count++ );
					map.put( "HintFontGradientStartX", count++ );
					map.put( "ImageWidth", count++ );
					map.put( "WallBoundFillGradientStyle", count++ );
					map.put( "AxisXFontStyle", count++ );
					map.put( "AxisZFontShearing", count++ );
					map.put( "PenColor", count++ );
					map.put( "AxisXGradientEndColor", count++ );
					map.put( "AxisYGradientEndY", count++ );
					map.put( "AxisXFontPenLineJoint", count++ );
					map.put( "Perspective", count++ );
					map.put( "GridZPenStyle", count++ );
					map.put( "XYWallGradientEndColor", count++ );
					map.put( "ContourPenStyle", count++ );
					map.put( "AxisYFontPenEndCaps", count++ );
					map.put( "XYWallGradientStyle", count++ );
					map.put( "BackgroundTransparency", count++ );
					map.put( "AxisYLabelWidth", count++ );
					map.put( "GradientEndY", count++ );
					map.put( "TextureForeColor", count++ );
					map.put( "TickMarkYPenLineJoint", count++ );
					map.put( "GridXTransparency", count++ );
					map.put( "NumOfLabelsX", count++ );
					map.put( "EndCaps", count++ );
					map.put( "FloorGradientStartX", count++ );
					map.put( "ShowZGrid", count++ );
					map.put( "ShowAxisZ", count++ );
					map.put( "GradientStartY", count++ );
					map.put( "AxisYGradientStartY", count++ );
					map.put( "AngleX'", count++ );
					map.put( "GridZVariabledDash", count++ );
					map.put( "HintFontBackgroundTransparency", count++ );
					map.put( "TickMarkXPenVariabledDash", count++ );
					map.put( "ShowAxisY", count++ );
					map.put( "AxisZTransparency", count++ );
					map.put( "Outline", count++ );
					map.put( "FillPattern", count++ );
					map.put( "AxisYFontRotation", count++ );
					map.put( "AxisZFontPenTransparency", count++ );
					map.put( "HintFontShearing", count++ );
					map.put( "AxisZFontPenStyle", count++ );
					map.put( "GradientStartColor", count++ );
					map.put( "ImageLayout", count++ );
					map.put( "TextureBackColor", count++ );
					map.put( "FloorTextureBackColor", count++ );
					map.put( "AxisZPenLineJoint", count++ );
					map.put( "AxisZPenColor", count++ );
					map.put( "AxisXPenVariabledDash", count++ );
					map.put( "AxisZFontPenEndCaps", count++ );
					map.put( "ShowThresholdLine", count++ );
					map.put( "LabelPrecision", count++ );
					map.put( "AxisXLabelWidth", count++ );
					map.put( "BackgroundColor", count++ );
					map.put( "GridYPenStyle", count++ );
					map.put( "ContourPenThickness", count++ );
					map.put( "AxisXPenOutline", count++ );
					map.put( "AxisXTextureBackColor", count++ );
					map.put( "AxisZPenStyle", count++ );
					map.put( "Right", count++ );
					map.put( "ThresholdLineColor2", count++ );
					map.put( "FloorTextureStyle", count++ );
					map.put( "YZWallGradientEndY", count++ );
					map.put( "HintFontGradientStartY", count++ );
					map.put( "AxisZGradientStartY", count++ );
					map.put( "FloorGradientEndY", count++ );
					map.put( "WallBoundFillPattern", count++ );
					map.put( "AxisYTextureStyle", count++ );
					map.put( "YZWallGradientStartX", count++ );
					map.put( "AxisYFontFace", count++ );
					map.put( "HintFontGradientStartColor", count++ );
					map.put( "YZWallGradientStartColor", count++ );
					map.put( "AxisXFontPenEndCaps", count++ );
					map.put( "GridYPenColor", count++ );
					map.put( "XYWallTextureForeColor", count++ );
					map.put( "WallBoundFillGradientStartY", count++ );
					map.put( "AxisZFontStyle", count++ );
					map.put( "AxisYPenThickness", count++ );
					map.put( "XYWallGradientStartX", count++ );
					map.put( "HintFontSpecialEffect1", count++ );
					map.put( "HintFontStyle", count++ );
					map.put( "XYWallFillPattern", count++ );
					map.put( "HintFontColor", count++ );
					map.put( "AxisZPenVariabledDash", count++ );
					map.put( "DrawAxisYBestEffort", count++ );
					map.put( "HintFontStrikeThrough", count++ );
					map.put( "AxisZBackgroundTransparency", count++ );
					map.put( "AxisXPenThickness", count++ );
					map.put( "TickMarkXPenColor", count++ );
					map.put( "YZWallFillPattern", count++ );
					map.put( "AngleX\"", count++ );
					map.put( "GridYVariabledDash", count++ );
					map.put( "AxisZFontPenColor", count++ );
					map.put( "AxisYFontSize", count++ );
					map.put( "AxisZFontSpecialEffect1", count++ );
					map.put( "HintFontRotation", count++ );
					map.put( "WallBoundFillColor", count++ );
					map.put( "AxisXPenLineJoint", count++ );
					map.put( "ShowYGrid", count++ );
					map.put( "ShowTickMarkLabelsX", count++ );
					map.put( "AxisYTextureForeColor", count++ );
					map.put( "AngleZ'", count++ );
					map.put( "AxisXTransparency", count++ );
					map.put( "GridYLineJoint", count++ );
					map.put( "AxisXGradientEndY", count++ );
					map.put( "Interactive", count++ );
					map.put( "GridZPenColor", count++ );
					map.put( "TickMarkYPenColor", count++ );
					map.put( "AxisYColor", count++ );
					map.put( "HintFontTextureStyle", count++ );
					map.put( "LabelValue", count++ );
					map.put( "AngleY", count++ );
					map.put( "WallBoundFillTextureForeColor", count++ );
					map.put( "YZWallGradientStyle", count++ );
					map.put( "Italic", count++ );
					map.put( "GridXVariabledDash", count++ );
					map.put( "GradientEndColor", count++ );
					map.put( "HintFontGradientEndX", count++ );
					map.put( "LabelEveryNTickMarksZ", count++ );
					map.put( "TickMarkXPenLineJoint", count++ );
					map.put( "ShowTickMarkLabelsZ", count++ );
					map.put( "AxisZGradientStartColor", count++ );
					map.put( "AngleY\"", count++ );
					map.put( "AxisXFontSpecialEffect1", count++ );
					map.put( "XYWallBackgroundTransparency", count++ );
					map.put( "AxisXFillPattern", count++ );
					map.put( "ScaleY", count++ );
					map.put( "TickMarkLengthZ", count++ );
					map.put( "AxisZGradientEndX", count++ );
					map.put( "FloorGradientEndColor", count++ );
					map.put( "AxisXGradientStartY", count++ );
					map.put( "ImageX", count++ );
					map.put( "ContourPenOutline", count++ );
					map.put( "TickMarkLengthX", count++ );
					map.put( "ContourPenVariabledDash", count++ );
					map.put( "HintFontPenStyle", count++ );
					map.put( "LineThickness", count++ );
					map.put( "ThresholdValue2", count++ );
					map.put( "AxisZTextureBackColor", count++ );
					map.put( "WallBoundFillTextureBackColor", count++ );
					map.put( "Mode", count++ );
					map.put( "AxisYGradientStartColor", count++ );
					map.put( "GradientEndX", count++ );
					map.put( "AxisYPenColor", count++ );
					map.put( "AxisYFontSpecialEffect1", count++ );
					map.put( "AxisYFontPenColor", count++ );
					map.put( "AxisXFontPenStyle", count++ );
					map.put( "AxisZPenOutline", count++ );
					map.put( "LabelAxisGapY", count++ );
					map.put( "AxisYTextureBackColor", count++ );
					map.put( "XYWallGradientEndY", count++ );
					map.put( "WallBoundFillGradientEndY", count++ );
					map.put( "AxisXFontRotation", count++ );
					map.put( "YZWallBackgroundColor", count++ );
					map.put( "AxisZLabelWidth", count++ );
					map.put( "GridXEndCaps", count++ );
					map.put( "LabelEveryNTickMarksX", count++ );
					map.put( "TickMarkXTransparency", count++ );
					map.put( "TickMarkZPenColor", count++ );
					map.put( "YZWallBackgroundTransparency", count++ );
					map.put( "AxisXFontFace", count++ );
					map.put( "MinValue", count++ );
					map.put( "AxisYGradientEndX", count++ );
					map.put( "AxisXTextureForeColor", count++ );
					map.put( "GridYEndCaps", count++ );
					map.put( "GridXPenColor", count++ );
					map.put( "Bottom", count++ );
					map.put( "YZWallGradientEndColor", count++ );
					map.put( "FloorTextureForeColor", count++ );
					map.put( "AxisZWordWrap", count++ );
					map.put( "DrawAxisXBestEffort", count++ );
					map.put( "AxisYTransparency", count++ );
					map.put( "TickMarkYTransparency", count++ );
					map.put( "AxisZColor", count++ );
					map.put( "PenStyle", count++ );
					map.put( "TextureStyle", count++ );
					map.put( "NumberOfTickMarks", count++ );
					map.put( "LineJoint", count++ );
					map.put( "WallBoundFillGradientEndColor", count++ );
					map.put( "AxisYFillPattern", count++ );
					map.put( "TickMarkZPenVariabledDash", count++ );
					map.put( "ShowAxisX", count++ );
					map.put( "AxisYGradientStartX", count++ );
					map.put( "XYWallBackgroundColor", count++ );
					map.put( "HintFontPenLineJoint", count++ );
					map.put( "ShowXGrid", count++ );
					map.put( "ThresholdValue", count++ );
					map.put( "Image", count++ );
					map.put( "ThresholdLineColor", count++ );
					map.put( "AxisYPenOutline", count++ );
					map.put( "AxisXGradientStartColor", count++ );
					map.put( "AxisXTextureStyle", count++ );
					map.put( "HintFontPenEndCaps", count++ );
					map.put( "BorderStyle", count++ );
					map.put( "FloorGradientStartY", count++ );
					map.put( "TickMarkTypeY", count++ );
					map.put( "AxisYFontPenStyle", count++ );
					map.put( "AxisZGradientEndColor", count++ );
					map.put( "GridZOutline", count++ );
					map.put( "Left", count++ );
					map.put( "AxisIncrement", count++ );
					map.put( "AxisZFontPenOutline", count++ );
					map.put( "YZWallGradientStartY", count++ );
					map.put( "GradientStartX", count++ );
					map.put( "AxisZGradientStartX", count++ );
					map.put( "HintFontPenTransparency", count++ );
					map.put( "ContourPenColor", count++ );
					map.put( "XYWallTextureBackColor", count++ );
					map.put( "GridYOutline", count++ );
					map.put( "MaxValue", count++ );
					map.put( "AxisYFontPenLineJoint", count++ );
					map.put( "FloorGradientStartColor", count++ );
					map.put( "GridYPenThickness", count++ );
					map.put( "AxisYFontPenVariabledDash", count++ );
					map.put( "AxisYPenLineJoint", count++ );
					map.put( "XYWallTextureStyle", count++ );
					map.put( "AxisXColor", count++ );
					map.put( "HintFontGradientStyle", count++ );
					map.put( "TickMarkTypeX", count++ );
					map.put( "AxisZTextureForeColor", count++ );
					map.put( "HintFontSize", count++ );
					map.put( "LabelScale", count++ );
					map.put( "AxisZFontStrikeThrough", count++ );
					map.put( "AxisYFontPenOutline", count++ );
					map.put( "GridXPenStyle", count++ );
					map.put( "HintFontPenVariabledDash", count++ );
					map.put( "TickMarkYPenVariabledDash", count++ );
					map.put( "AxisYFontUnderline", count++ );
					map.put( "XYWallGradientStartY", count++ );
					map.put( "WallBoundFillGradientStartX", count++ );
					map.put( "AxisXFontStrikeThrough", count++ );
					map.put( "YZWallTextureBackColor", count++ );
					map.put( "AxisZPenEndCaps", count++ );
					map.put( "XYWallGradientEndX", count++ );
					map.put( "FloorGradientEndX", count++ );
					map.put( "Top", count++ );
					map.put( "BorderTransparency", count++ );
					map.put( "AxisXFontPenOutline", count++ );
					map.put( "XYWallGradientStartColor", count++ );
					map.put( "HintFontGradientEndColor", count++ );
					map.put( "FloorFillPattern", count++ );
					map.put( "DrawAxisZBestEffort", count++ );
					map.put( "WallBoundFillGradientStartColor", count++ );
					map.put( "AxisXFontPenTransparency", count++ );
					map.put( "AxisYPenVariabledDash", count++ );
					map.put( "TickMarkZPenEndCaps", count++ );
					map.put( "FloorGradientStyle", count++ );
					map.put( "YZWallTextureForeColor", count++ );
					map.put( "AxisXFontSize", count++ );
					map.put( "AxisXGradientEndX", count++ );
					map.put( "AxisZFontSpecialEffect2", count++ );
					map.put( "HintFontSpecialEffect2", count++ );
					map.put( "FloorBackgroundColor", count++ );
					map.put( "AxisXFontUnderline", count++ );
					map.put( "AngleZ", count++ );
					map.put( "TickMarkYPenEndCaps", count++ );
					map.put( "AngleY'", count++ );
					map.put( "AxisXBackgroundTransparency", count++ );
					map.put( "AxisZPenThickness", count++ );
					map.put( "TickMarkXPenThickness", count++ );
					map.put( "AxisYFontSpecialEffect2", count++ );
					map.put( "GridYTransparency", count++ );
					map.put( "HintFontTextureBackColor", count++ );
					map.put( "AngleX", count++ );
					map.put( "AxisYGradientEndColor", count++ );
					map.put( "TickMarkLengthY", count++ );
					map.put( "LabelAxisGapZ", count++ );
					map.put( "GradientStyle", count++ );
					map.put( "AxisYFontPenTransparency", count++ );
					map.put( "AxisZFontPenVariabledDash", count++ );
					map.put( "AxisXWordWrap", count++ );
					map.put( "TickMarkZPenOutline", count++ );
					map.put( "TickMarkXPenStyle", count++ );
					map.put( "AxisZFillPattern", count++ );
					map.put( "AngleZ\"", count++ );
					map.put( "TickMarkYPenThickness", count++ );
					map.put( "HintFontTextureForeColor", count++ );
					map.put( "HintFontUnderline", count++ );
					map.put( "TickMarkZPenThickness", count++ );
					// The cache field is assigned only after every name has been put into the map.
					indecialMapCache = map;
				}
			}
		}
		return indecialMapCache;
	}

   /**
    * Static cache of editor property groups. The first editable instance builds it, and later
    * editable callers of any instance get the same object.
    */
   private static HashVector propGrpsCache = null;
	@Override
	public HashVector getPropGrpsDesc()
	{
		// Non-editable objects get null before the cache is consulted.
		if(!this.bEditable)
			return null;

		if(propGrpsCache != null)
			return propGrpsCache;

		// Copies the superclass groups with duplicatePropGrpsDesc and changes the copy. A null
		// result is replaced by an empty HashVector.
		propGrpsCache = this.duplicatePropGrpsDesc(super.getPropGrpsDesc());

		if(propGrpsCache == null)
			propGrpsCache = new HashVector();

		// The inherited Color, Others and Excel groups are dropped.
		propGrpsCache.remove( "Color" );
		propGrpsCache.remove( "Others" );
		propGrpsCache.remove( "Excel" );

		String coordinateTag = "CoordinatePaper";
		// The number is only a starting capacity; 47 names follow.
		List item = new java.util.Vector(47);
		item.add( "ShowWalls" );
		item.add( "AngleX" );
		item.add( "AngleY" );
		item.add( "AngleZ" );
		item.add( "ScaleX" );
		item.add( "ScaleY" );
		item.add( "ScaleZ" );
		item.add( "Contour" );
		item.add( "Interactive" );
		item.add( "Perspective" );
		item.add( "BorderStyle" );
		item.add( "PenStyle" );
		item.add( "PenColor" );
		item.add( "PenThickness" );
		item.add( "EndCaps" );
		item.add( "LineJoint" );
		item.add( "Outline" );
		item.add( "VariabledDash" );
		item.add( "BorderTransparency" );
		item.add( "FillPattern" );
		item.add( "BackgroundTransparency" );
		item.add( "Top" );
		item.add( "Left" );
		item.add( "Right" );
		item.add( "Bottom" );
		item.add( "BackgroundColor" );
		item.add( "TextureStyle" );
		item.add( "TextureForeColor" );
		item.add( "TextureBackColor" );
		item.add( "GradientStyle" );
		item.add( "GradientStartColor" );
		item.add( "GradientEndColor" );
		item.add( "GradientStartX" );
		item.add( "GradientStartY" );
		item.add( "GradientEndX" );
		item.add( "GradientEndY" );
		item.add( "Image" );
		item.add( "ImageLayout" );
		item.add( "ImageX" );
		item.add( "ImageY" );
		item.add( "ImageWidth" );
		item.add( "ImageHeight" );
		item.add( "LabelValue" );
		item.add( "LabelPrecision" );
		item.add( "LabelScale" );
		item.add( "LabelPosition" );
		item.add( "LineThickness" );

		// Each group is stored under its tag string as given.
		propGrpsCache.put( coordinateTag, item);

		//ContourPen
		String ContourPenTag="ContourPen";
		// Contour pen group of eight names, matching the fields getContourPen reads.
		item=new Vector<String>(8);
		item.add("ContourPenStyle");
		item.add("ContourPenColor");
		item.add("ContourPenThickness");
		item.add("ContourPenEndCaps");
		item.add("ContourPenLineJoint");
		item.add("ContourPenOutline");
		item.add("ContourPenVariabledDash");
		item.add("ContourPenTransparency");
		propGrpsCache.put( ContourPenTag, item);

		//HintTextStyle
		String HintTag="HintTextStyle";
		// Hint text group of 29 names, matching the fields getHintTextStyle reads.
		item=new Vector<String>(29);
		item.add("HintFontFace");
		item.add("HintFontStyle");
		item.add("HintFontUnderline");
		item.add("HintFontStrikeThrough");
		item.add("HintFontSize");
		item.add("HintFontShearing");
		item.add("HintFontRotation");
		item.add("HintFontSpecialEffect1");
		item.add("HintFontSpecialEffect2");
		item.add("HintFontPenStyle");
		item.add("HintFontPenColor");
		item.add("HintFontPenEndCaps");
		item.add("HintFontPenLineJoint");
		item.add("HintFontPenOutline");
		item.add("HintFontPenVariabledDash");
		item.add("HintFontPenTransparency");
		item.add("HintFontFillPattern");
		item.add("HintFontBackgroundTransparency");
		item.add("HintFontColor");
		item.add("HintFontTextureStyle");
		item.add("HintFontTextureForeColor");
		item.add("HintFontTextureBackColor");
		item.add("HintFontGradientStyle");
		item.add("HintFontGradientStartColor");
		item.add("HintFontGradientEndColor");
		item.add("HintFontGradientStartX");
		item.add("HintFontGradientStartY");
		item.add("HintFontGradientEndX");
		item.add("HintFontGradientEndY");
		propGrpsCache.put(HintTag,item);

		String GridOrigin = "Gridline";
		// Gridline group of 27 names, nine per axis.
		item = new Vector<String>(27);
		item.add( "ShowXGrid" );
		item.add( "GridXPenStyle" );
		item.add( "GridXPenColor" );
		item.add( "GridXPenThickness" );
		item.add( "GridXEndCaps" );
		item.add( "GridXLineJoint" );
		item.add( "GridXOutline" );
		item.add( "GridXVariabledDash" );
		item.add( "GridXTransparency" );
		item.add( "ShowYGrid" );
		item.add( "GridYPenStyle" );
		item.add( "GridYPenColor" );
		item.add( "GridYPenThickness" );
		item.add( "GridYEndCaps" );
		item.add( "GridYLineJoint" );
		item.add( "GridYOutline" );
		item.add( "GridYVariabledDash" );
		item.add( "GridYTransparency" );
		item.add( "ShowZGrid" );
		item.add( "GridZPenStyle" );
		item.add( "GridZPenColor" );
		item.add( "GridZPenThickness" );
		item.add( "GridZEndCaps" );
		item.add( "GridZLineJoint" );
		item.add( "GridZOutline" );
		item.add( "GridZVariabledDash" );
		item.add( "GridZTransparency" );

		propGrpsCache.put( GridOrigin, item );

		String wallSpace = "Wall";
		// Wall group of 59 names covering the XY and YZ walls, the floor and the wall bound fill.
		// It also carries the threshold line settings and FillTransparent.
		item = new Vector<String>(59);
		item.add( "XYWallFillPattern" );
		item.add( "XYWallBackgroundTransparency" );
		item.add( "XYWallBackgroundColor" );
		item.add( "XYWallTextureStyle" );
		item.add( "XYWallTextureForeColor" );
		item.add( "XYWallTextureBackColor" );
		item.add( "XYWallGradientStyle" );
		item.add( "XYWallGradientStartColor" );
		item.add( "XYWallGradientEndColor" );
		item.add( "XYWallGradientStartX" );
		item.add( "XYWallGradientStartY" );
		item.add( "XYWallGradientEndX" );
		item.add( "XYWallGradientEndY" );
		item.add( "YZWallFillPattern" );
		item.add( "YZWallBackgroundTransparency" );
		item.add( "YZWallBackgroundColor" );
		item.add( "YZWallTextureStyle" );
		item.add( "YZWallTextureForeColor" );
		item.add( "YZWallTextureBackColor" );
		item.add( "YZWallGradientStyle" );
		item.add( "YZWallGradientStartColor" );
		item.add( "YZWallGradientEndColor" );
		item.add( "YZWallGradientStartX" );
		item.add( "YZWallGradientStartY" );
		item.add( "YZWallGradientEndX" );
		item.add( "YZWallGradientEndY" );
		item.add( "FloorFillPattern" );
		item.add( "FloorBackgroundTransparency" );
		item.add( "FloorBackgroundColor" );
		item.add( "FloorTextureStyle" );
		item.add( "FloorTextureForeColor" );
		item.add( "FloorTextureBackColor" );
		item.add( "FloorGradientStyle" );
		item.add( "FloorGradientStartColor" );
		item.add( "FloorGradientEndColor" );
		item.add( "FloorGradientStartX" );
		item.add( "FloorGradientStartY" );
		item.add( "FloorGradientEndX" );
		item.add( "FloorGradientEndY" );
		item.add( "WallBoundFillPattern" );
		item.add( "WallBoundFillTransparency" );
		item.add( "WallBoundFillColor" );
		item.add( "WallBoundFillTextureStyle" );
		item.add( "WallBoundFillTextureForeColor" );
		item.add( "WallBoundFillTextureBackColor" );
		item.add( "WallBoundFillGradientStyle" );
		item.add( "WallBoundFillGradientStartColor" );
		item.add( "WallBoundFillGradientEndColor" );
		item.add( "WallBoundFillGradientStartX" );
		item.add( "WallBoundFillGradientStartY" );
		item.add( "WallBoundFillGradientEndX" );
		item.add( "WallBoundFillGradientEndY" );
		item.add( "ShowThresholdLine" );
		item.add( "ShowThresholdLine2" );
		item.add( "ThresholdValue" );
		item.add( "ThresholdLineColor" );
		item.add( "ThresholdValue2" );
		item.add( "ThresholdLineColor2" );
		item.add( "FillTransparent" );
		propGrpsCache.put( wallSpace, item );

		String axisX = "AxisX";
		// X axis group of 55 names, ending with the X word wrap flag.
		item = new Vector<String>(55);
		item.add( "ShowAxisX" );
		item.add( "TickMarkTypeX" );
		item.add( "ShowTickMarkLabelsX" );
		item.add( "NumOfLabelsX" );
		item.add( "LabelEveryNTickMarksX" );
		item.add( "LabelAxisGapX" );
		item.add( "TickMarkLengthX" );
		item.add( "AxisXPenStyle" );
		item.add( "AxisXPenColor" );
		item.add( "AxisXPenThickness" );
		item.add( "AxisXPenEndCaps" );
		item.add( "AxisXPenLineJoint" );
		item.add( "AxisXPenOutline" );
		item.add( "AxisXPenVariabledDash" );
		item.add( "AxisXTransparency" );
		item.add( "TickMarkXPenStyle" );
		item.add( "TickMarkXPenColor" );
		item.add( "TickMarkXPenThickness" );
		item.add( "TickMarkXPenEndCaps" );
		item.add( "TickMarkXPenLineJoint" );
		item.add( "TickMarkXPenOutline" );
		item.add( "TickMarkXPenVariabledDash" );
		item.add( "TickMarkXTransparency" );
		item.add( "AxisXFontFace" );
		item.add( "AxisXFontStyle" );
		item.add( "AxisXFontUnderline" );
		item.add( "AxisXFontStrikeThrough" );
		item.add( "AxisXFontSize" );
		item.add( "AxisXFontShearing" );
		item.add( "AxisXFontRotation" );
		item.add( "AxisXFontSpecialEffect1" );
		item.add( "AxisXFontSpecialEffect2" );
		item.add( "AxisXFontPenStyle" );
		item.add( "AxisXFontPenColor" );
		item.add( "AxisXFontPenEndCaps" );
		item.add( "AxisXFontPenLineJoint" );
		item.add( "AxisXFontPenOutline" );
		item.add( "AxisXFontPenVariabledDash" );
		item.add( "AxisXFontPenTransparency" );
		item.add( "AxisXFillPattern" );
		item.add( "AxisXBackgroundTransparency" );
		item.add( "AxisXColor" );
		item.add( "AxisXTextureStyle" );
		item.add( "AxisXTextureForeColor" );
		item.add( "AxisXTextureBackColor" );
		item.add( "AxisXGradientStyle" );
		item.add( "AxisXGradientStartColor" );
		item.add( "AxisXGradientEndColor" );
		item.add( "AxisXGradientStartX" );
		item.add( "AxisXGradientStartY" );
		item.add( "AxisXGradientEndX" );
		item.add( "AxisXGradientEndY" );
		item.add( "AxisXLabelWidth" );
		item.add( "DrawAxisXBestEffort" );
		item.add( "AxisXWordWrap" );
		propGrpsCache.put( axisX, item );

		String axisY = "AxisY";
		// Y axis group of 56 names. It lists the value range, tick count and increment in place of
		// label count and spacing, and has no word wrap entry.
		item = new Vector<String>(56);
		item.add( "ShowAxisY" );
		item.add( "TickMarkTypeY" );
		item.add( "ShowTickMarkLabelsY" );
		item.add( "MaxValue" );
		item.add( "MinValue" );
		item.add( "LabelAxisGapY" );
		item.add( "TickMarkLengthY" );
		item.add( "NumberOfTickMarks" );
		item.add( "AxisIncrement" );
		item.add( "AxisYPenStyle" );
		item.add( "AxisYPenColor" );
		item.add( "AxisYPenThickness" );
		item.add( "AxisYPenEndCaps" );
		item.add( "AxisYPenLineJoint" );
		item.add( "AxisYPenOutline" );
		item.add( "AxisYPenVariabledDash" );
		item.add( "AxisYTransparency" );
		item.add( "TickMarkYPenStyle" );
		item.add( "TickMarkYPenColor" );
		item.add( "TickMarkYPenThickness" );
		item.add( "TickMarkYPenEndCaps" );
		item.add( "TickMarkYPenLineJoint" );
		item.add( "TickMarkYPenOutline" );
		item.add( "TickMarkYPenVariabledDash" );
		item.add( "TickMarkYTransparency" );
		item.add( "AxisYFontFace" );
		item.add( "AxisYFontStyle" );
		item.add( "AxisYFontUnderline" );
		item.add( "AxisYFontStrikeThrough" );
		item.add( "AxisYFontSize" );
		item.add( "AxisYFontShearing" );
		item.add( "AxisYFontRotation" );
		item.add( "AxisYFontSpecialEffect1" );
		item.add( "AxisYFontSpecialEffect2" );
		item.add( "AxisYFontPenStyle" );
		item.add( "AxisYFontPenColor" );
		item.add( "AxisYFontPenEndCaps" );
		item.add( "AxisYFontPenLineJoint" );
		item.add( "AxisYFontPenOutline" );
		item.add( "AxisYFontPenVariabledDash" );
		item.add( "AxisYFontPenTransparency" );
		item.add( "AxisYFillPattern" );
		item.add( "AxisYBackgroundTransparency" );
		item.add( "AxisYColor" );
		item.add( "AxisYTextureStyle" );
		item.add( "AxisYTextureForeColor" );
		item.add( "AxisYTextureBackColor" );
		item.add( "AxisYGradientStyle" );
		item.add( "AxisYGradientStartColor" );
		item.add( "AxisYGradientEndColor" );
		item.add( "AxisYGradientStartX" );
		item.add( "AxisYGradientStartY" );
		item.add( "AxisYGradientEndX" );
		item.add( "AxisYGradientEndY" );
		item.add( "AxisYLabelWidth" );
		item.add( "DrawAxisYBestEffort" );
		propGrpsCache.put( axisY, item );

		String axisZ = "AxisZ";
		// Z axis group of 55 names, laid out like the X axis group and ending with the Z word wrap
		// flag.
		item = new Vector<String>(55);
		item.add( "ShowAxisZ" );
		item.add( "TickMarkTypeZ" );
		item.add( "ShowTickMarkLabelsZ" );
		item.add( "NumOfLabelsZ" );
		item.add( "LabelEveryNTickMarksZ" );
		item.add( "LabelAxisGapZ" );
		item.add( "TickMarkLengthZ" );
		item.add( "AxisZPenStyle" );
		item.add( "AxisZPenColor" );
		item.add( "AxisZPenThickness" );
		item.add( "AxisZPenEndCaps" );
		item.add( "AxisZPenLineJoint" );
		item.add( "AxisZPenOutline" );
		item.add( "AxisZPenVariabledDash" );
		item.add( "AxisZTransparency" );
		item.add( "TickMarkZPenStyle" );
		item.add( "TickMarkZPenColor" );
		item.add( "TickMarkZPenThickness" );
		item.add( "TickMarkZPenEndCaps" );
		item.add( "TickMarkZPenLineJoint" );
		item.add( "TickMarkZPenOutline" );
		item.add( "TickMarkZPenVariabledDash" );
		item.add( "TickMarkZTransparency" );
		item.add( "AxisZFontFace" );
		item.add( "AxisZFontStyle" );
		item.add( "AxisZFontUnderline" );
		item.add( "AxisZFontStrikeThrough" );
		item.add( "AxisZFontSize" );
		item.add( "AxisZFontShearing" );
		item.add( "AxisZFontRotation" );
		item.add( "AxisZFontSpecialEffect1" );
		item.add( "AxisZFontSpecialEffect2" );
		item.add( "AxisZFontPenStyle" );
		item.add( "AxisZFontPenColor" );
		item.add( "AxisZFontPenEndCaps" );
		item.add( "AxisZFontPenLineJoint" );
		item.add( "AxisZFontPenOutline" );
		item.add( "AxisZFontPenVariabledDash" );
		item.add( "AxisZFontPenTransparency" );
		item.add( "AxisZFillPattern" );
		item.add( "AxisZBackgroundTransparency" );
		item.add( "AxisZColor" );
		item.add( "AxisZTextureStyle" );
		item.add( "AxisZTextureForeColor" );
		item.add( "AxisZTextureBackColor" );
		item.add( "AxisZGradientStyle" );
		item.add( "AxisZGradientStartColor" );
		item.add( "AxisZGradientEndColor" );
		item.add( "AxisZGradientStartX" );
		item.add( "AxisZGradientStartY" );
		item.add( "AxisZGradientEndX" );
		item.add( "AxisZGradientEndY" );
		item.add( "AxisZLabelWidth" );
		item.add( "DrawAxisZBestEffort" );
		item.add( "AxisZWordWrap" );
		propGrpsCache.put( axisZ, item );

		// move the accessibility group to the end
		String accessibilityTag1 = "Accessibility";
		// Removing the Accessibility group and putting it back places it after all the groups
		// added above.
		List accessibilityList1 = (List)propGrpsCache.get(accessibilityTag1);
		propGrpsCache.remove(accessibilityTag1);
		propGrpsCache.put(accessibilityTag1, accessibilityList1);

		return propGrpsCache;
	}

}

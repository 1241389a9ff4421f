/*
 * Keeps the editable settings of a chart's plotting paper as named Jet properties, and converts
 * them to and from the engine's ChartCoordinatePaperProperties. The settings cover margins, 3D
 * scale and angles, hint text, four axes, wall and floor, and options for each chart type. The
 * constructor creates the properties with their defaults. afterInit and definitionChanged then
 * rebuild the visible property groups from the parent JetRptChartPlatform's ChartDefinition,
 * choosing groups by its 3D flag and by its datasets' type codes. Export divides percent values by
 * 100 and import multiplies them back. Child line-node patterns are created, replaced and
 * exported, and getIndecialMap gives each property name a fixed index.
 */
package jet.report.chart;

import chart.ChartDefinition;
import chart.ChartPropertyValues;
import chart.ChartRenderInfo;
import chart.chart3d.ChartMatrix;
import chart.data.ChartDataSetInfo;
import chart.data.ChartTypeInfo;
import chart.graphics.ChartTextStyle;
import chart.properties.ChartCoordinatePaperProperties;
import chart.properties.ChartGraphProperties;
import chart.properties.ChartMessageProperties;
import chart.properties.ChartNodeProperties;
import chart.properties.ChartNumericAxisProperties;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetDoubleNumber;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.controls.JetVector;
import jet.datastream.JetChartPropertyValues;
import jet.naming.EnumerationConstant;
import jet.report.JRObjectTemplate;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;
import jet.util.ValueToUnit;

/**
 * Extends JetRptChartComponent, from which x, y, width, height, the child list and the
 * property-group helpers come; this class adds only the paper's own properties and how they are
 * grouped. Its parent in the component tree is expected to be a JetRptChartPlatform.
 * definitionChanged, getChartCoordinatePaperProperties and setChartCoordinatePaperProperties cast
 * getParent() to that type, and only the last of them checks for null first.
 */
public class JetRptChartPaper extends JetRptChartComponent {
    /**
     * Default paper bounds in template size units, before convertSize. The constructor and
     * setEditable apply all four of them. resetLayoutBounds widens the width and shortens the
     * height instead: 375 + 105 = 480 wide and 285 - 10 = 275 high.
     */
    public static final int WIDTH_DEF = 375;
    public static final int HEIGHT_DEF = 285;
    public static final int X_DEF = 10;
    public static final int Y_DEF = 30;

    /**
     * Chart definition cached from the parent platform by definitionChanged; addSeriesGroups reads
     * it to decide whether PaintDirection is offered. getChartCoordinatePaperProperties fetches a
     * fresh definition from the parent instead of reading this field, so the export never depends
     * on when the cache was last filled.
     */
    private ChartDefinition definition;

    /**
     * Plot margins, each defaulting to convertSize(10). getChartCoordinatePaperProperties passes
     * their integer values to the engine unchanged, and import sets them back as they arrive.
     */
    public JetUnitNumber topMargin;
    public JetUnitNumber leftMargin;
    public JetUnitNumber rightMargin;
    public JetUnitNumber bottomMargin;

    // PlotArea
    public JetChartBackground background;

    /**
     * Scales are stored as percentages with a default of 100 and are divided by 100 on export, so
     * 90 becomes a 0.9 factor. The angles pass through unchanged and also feed the rotation matrix
     * that export builds on the fly.
     */
    public JetNumber scaleX;
    public JetNumber scaleY;
    public JetNumber scaleZ;
    public JetNumber angleX;
    public JetNumber angleY;
    public JetNumber angleZ;
    /**
     * Matrix stored as the string produced by JetChartPropertyValues.mapRotationMatrixList; it is
     * seeded in initDefaultValues and replaced whenever properties are imported.
     */
    public JetVector rotationMatrix;
    public JetEnumeration graphPosition; // in JetChartPropertyValues
    public JetBoolean reversePaintingOrder; // default is false
    public JetBoolean interactive; // default is true
    public JetNumber perspective;

    /**
     * Per-dataset value label positions in string form, written by mapValueLabelPositionList and
     * parsed back by mapValueLabelPositions on export.
     */
    public JetString valueLabelPositionList;

    // Hint
    public JetChartTextStyle hintTextStyle;
    public JetBoolean showTips; // default is true
    /**
     * ShadowContents is offered only in the 2D coordinate group, but export sends it in both
     * modes.
     */
    public JetBoolean shadowContents;
    public JetBoolean showWall; // default is true
    public JetChartWallProperties wallProperties;
    public JetBoolean showFloor; // default is true
    public JetChartWallProperties floorProperties;

    /**
     * Every axis has a Show flag that defaults to true and is exported next to that axis's
     * properties. Each axis group lists the flag first and then the axis's own members.
     */
    public JetBoolean showAxisX;
    public JetChartNumericAxisProperties axisX;
    public JetBoolean showAxisY;
    public JetChartNumericAxisProperties axisY;
    public JetBoolean showAxisY2;
    public JetChartNumericAxisProperties axisY2;
    public JetBoolean showAxisZ;
    public JetChartCategoryAxisProperties axisZ;

    // Graph
    public JetBoolean contour;
    public JetChartPenStyle contourPen;
    public JetBoolean useDropline;

    /**
     * Percent of the available slot. Export sends barWidth / 100, so 80 becomes 0.8F; import
     * multiplies by 100 and truncates to int.
     */
    public JetNumber barWidth; // default is 80

    public JetUnitNumber barDepth;

    /**
     * UseDepth defaults to false. The bar-type, area-type and column-type lists in addSeriesGroups
     * offer it together with BarDepth and BarDepthDirection.
     */
    public JetBoolean useDepth;
    public JetNumber barDepthDirection;

    /**
     * Defaults to true and is exported through get() rather than booleanValue().
     */
    public JetBoolean varyColorByValues;
    public JetNumber barGap;
    public JetUnitNumber lineThickness;

    /**
     * Protected line node settings. Only the style, width and height appear in the Graph group,
     * while the fill color, its transparency and the border pen still go to the engine on export.
     */
    protected JetEnumeration lineNodeStyle; // in JetChartPropertyValues
    protected JetUnitNumber lineNodeWidth;
    protected JetUnitNumber lineNodeHeight;
    protected JetChartPenStyle lineNodeBorderPen;
    protected JetColor lineNodeFillClr;
    protected JetNumber lineNodeFillClrTrans;

    public JetBoolean radarIsFill; // fill color control
    public JetNumber radarFillTransparence; // transparency of fill color
    public JetBoolean radarIsShowColumnName; // show the series' name or not
    public JetEnumeration radarArrowStyle;

    // Stock
    public JetColor stockUpBarColor;
    public JetColor stockDownBarColor; // default is green
    public JetColor stockLineColor; // default is black

    // Gauge
    public JetDoubleNumber gaugeNormalValueMin;
    public JetDoubleNumber gaugeNormalValueMax;
    public JetDoubleNumber gaugeAlertValueMin;
    public JetDoubleNumber gaugeAlertValueMax;
    public JetDoubleNumber gaugeErrorValueMin;
    public JetDoubleNumber gaugeErrorValueMax;

    /**
     * The three gauge fills go to the engine in one setGuagePatterns call in normal, alert, error
     * order, and import reads them back by array index 0, 1 and 2 in that same order.
     */
    public JetChartFillPattern gaugeNormalColorFill;
    public JetChartFillPattern gaugeErrorColorFill;
    public JetChartFillPattern gaugeAlertColorFill;

    /**
     * Dial angles default to 0 and 180 and pass through get() unchanged on export.
     */
    public JetNumber gaugeDialStartAngle;
    public JetNumber gaugeDialStopAngle;
    public JetEnumeration gaugeDialLineStyle; // in JetChartPropertyValues
    public JetEnumeration gaugeDialLineArrowStyle; // in JetChartPropertyValues
    public JetBoolean gaugeDialCurveIsFill;
    public JetUnitNumber gaugeDialOuterInnerGap;
    public JetEnumeration gaugeDialCurveStyle; // in JetChartPropertyValues
    public JetDoubleNumber radiusRange;

    /**
     * Registered under the property name HorizontalMargin, not the field name. Group code and the
     * index map refer to properties only by their registered names.
     */
    public JetUnitNumber horizonMargin;
    public JetUnitNumber verticalMargin;
    public JetChartPenStyle gaugeBarPen;
    public JetEnumeration gaugeBarLayout; // in JetChartPropertyValues

    // Threshold Line and Fill
    public JetBoolean showThresholdLine;
    public JetDoubleNumber thresholdValue;
    public JetColor thresholdLineColor;
    public JetBoolean fillThreshold;

    public JetBoolean showThresholdLine2;
    public JetDoubleNumber thresholdValue2;
    public JetColor thresholdLineColor2;
    public JetBoolean fillThreshold2;

    public JetEnumeration thresholdLineStyle; // in JetChartPropertyValues
    /**
     * Percent value. Export takes its integer value and divides by 100, so the default 60 becomes
     * 0.6; import multiplies by 100 and truncates.
     */
    public JetDoubleNumber fillTransparent; // fill transparent

    /**
     * The mean line starts hidden and yellow; its node style and line type are enumerations whose
     * default names are set in the constructor.
     */
    public JetBoolean showMeanLine;
    public JetColor meanLineColor;
    public JetEnumeration meanLineNodeStyle; // in JetChartPropertyValues
    public JetEnumeration meanLineType; // in JetChartPropertyValues
    // pie:
    public JetUnitNumber pieExplodeDistance;
    public JetUnitNumber spiGap;
    public JetEnumeration valueLabelType;
    public JetBoolean suppressZeroLabel;
    public JetBoolean showPieName;
    public JetBoolean use3DEffect;

    /**
     * Registered as RotationMode. add3DGroups and applyGaugeDefaults both set it back to false.
     */
    public JetBoolean rotate;
    public JetBoolean showCategoryAndSeries;

    // raw values
    public JetVector areaPatternList;
    public JetString lineStyleList;

    public JetBoolean isHorizontal;

    // Bullet Chart
    public JetEnumeration specialFeatureMeasureType;
    /**
     * Widths are plain numbers exported through intValue; the feature measure width defaults to
     * 40, the comparative width to 70 and the qualitative ranges width to 80.
     */
    public JetNumber featureMeasureWidth;
    public JetColor featureMeasureColor;
    public JetNumber comparativeMeasureWidth;
    public JetVector qualitativeRangesColorList;
    public JetVector comparativeMeasureColorList;
    /**
     * Overwritten with the definition's data split size whenever that size is non-null, both in
     * definitionChanged and on every export.
     */
    public JetString bulletChartData;
    public JetNumber qualitativeRangesWidth;
    /**
     * Combo property restricted to 0 or 1 and locked against all three change-by sources in
     * initFields.
     */
    public JetNumber barStyle;
    public JetNumber pieDoughnutPercent;

    /**
     * Choice between the strings 0 and 1 with every change-by disabled. The Graph group offers it
     * only for real-time charts.
     */
    public JetNumber paintDirection;
    public JetBoolean cutBubbleByXY;

    // Bubble Chart motion settings
    public JetNumber motionSpeedControl;
    public JetBoolean motionShowBubbles;
    public JetBoolean motionShowLines;

    /**
     * Runs once the component is attached. The parent must already be a JetRptChartPlatform,
     * because definitionChanged casts getParent(). The report's resource path is then pushed into
     * the three fill patterns that can hold images, so their image files are resolved against that
     * path.
     */
    @Override
    public void afterInit() {
        super.afterInit();

        // builds up the properties list
        definitionChanged();

        // update the source of images.
        JetRptReport report = JetRptReport.getReport(this);
        // When getReport finds no report, the three image paths keep whatever they held before.
        if (report != null) {
            String resourcePath = report.getResourcePath();
            background.fillPattern.imageFile.setPath(resourcePath);
            wallProperties.fillPattern.imageFile.setPath(resourcePath);
            floorProperties.fillPattern.imageFile.setPath(resourcePath);
        }
    }

    /**
     * Order matters: initFields must run first, because initDefaultValues and the enumeration sets
     * below dereference the property fields and would throw NullPointerException on a null field.
     * The template index 72 is the same value getObjectType returns.
     */
    public JetRptChartPaper() {
        initFields();

        setTemplateIndex(72);
        initDefaultValues();

        // Initialize the enumeration properties.
        graphPosition.set("FitSize");
        // Enumerations are set here by display name. setChartCoordinatePaperProperties instead
        // maps the engine's integers to these names through the *_INTEGERS lookup tables in
        // JetChartPropertyValues.
        lineNodeStyle.set("None");
        radarArrowStyle.set("Arrow1");

        gaugeDialLineStyle.set("Diamond");
        gaugeDialLineArrowStyle.set("Arrow1");
        gaugeDialCurveStyle.set("OutIn");

        thresholdLineStyle.set("Style1");
        meanLineNodeStyle.set("Star2");
        meanLineType.set("Line");

        valueLabelType.set("Value");
        gaugeBarLayout.set("Horizontal");

        // The three pattern vectors get the chart pattern-list editor; they already exist because
        // initFields has run.
        areaPatternList.setEditorType(JetProperty.CHART_PATTERN_LIST_EDITOR);
        qualitativeRangesColorList.setEditorType(JetProperty.CHART_PATTERN_LIST_EDITOR);
        comparativeMeasureColorList.setEditorType(JetProperty.CHART_PATTERN_LIST_EDITOR);
    }

    /**
     * Creates every property with its registered name and default. The string name, not the Java
     * field, is what addPropertyToGroup, removePropertyFromGroup and getIndecialMap use, so
     * changing a string here breaks those lookups. Unit sizes go through
     * JRObjectTemplate.convertSize, plain numbers are stored as given, and each JetEnumeration
     * also receives a numeric code.
     */
    private void initFields() {
        topMargin = new JetUnitNumber(this, "TopMargin", JRObjectTemplate.convertSize(10));
        leftMargin = new JetUnitNumber(this, "LeftMargin", JRObjectTemplate.convertSize(10));
        rightMargin = new JetUnitNumber(this, "RightMargin", JRObjectTemplate.convertSize(10));
        bottomMargin = new JetUnitNumber(this, "BottomMargin", JRObjectTemplate.convertSize(10));

        // Paper
        background = new JetChartBackground(this, "Paper");

        // Scales start at 100 percent and the three angles at 0, which export turns into factors
        // of 1.0 and an unrotated matrix input.
        scaleX = new JetNumber(this, "ScaleX", 100);
        scaleY = new JetNumber(this, "ScaleY", 100);
        scaleZ = new JetNumber(this, "ScaleZ", 100);
        angleX = new JetNumber(this, "AngleX", 0);
        angleY = new JetNumber(this, "AngleY", 0);
        angleZ = new JetNumber(this, "AngleZ", 0);
        rotationMatrix = new JetVector(this, "RotationMatrix");

        // GraphPosition is created with only its numeric code; the constructor sets its default
        // name afterwards.
        graphPosition = new JetEnumeration(this, "GraphPosition", 15);

        reversePaintingOrder = new JetBoolean(this, "ReversePaintingOrder", false);
        interactive = new JetBoolean(this, "Interactive", true);
        // Perspective defaults to -1 and is exported through intValue unchanged.
        perspective = new JetNumber(this, "Perspective", -1);

        valueLabelPositionList = new JetString(this, "ValueLabelPositionList");

        hintTextStyle = new JetChartTextStyle(this, "Hint");
        showTips = new JetBoolean(this, "ShowTips", true);
        showCategoryAndSeries = new JetBoolean(this, "ShowCategoryAndSeries", false);
        shadowContents = new JetBoolean(this, "ShadowContents", false);
        showWall = new JetBoolean(this, "ShowWall", true);
        // Wall and floor share one property class under the prefixes Wall and Floor, and each has
        // its own Show flag that defaults to true.
        wallProperties = new JetChartWallProperties(this, "Wall");
        showFloor = new JetBoolean(this, "ShowFloor", true);
        floorProperties = new JetChartWallProperties(this, "Floor");

        // Axis
        showAxisX = new JetBoolean(this, "ShowAxisX", true);
        axisX = new JetChartNumericAxisProperties(this, "X");
        showAxisY = new JetBoolean(this, "ShowAxisY", true);
        axisY = new JetChartNumericAxisProperties(this, "Y");
        showAxisY2 = new JetBoolean(this, "ShowAxisY2", true);
        axisY2 = new JetChartNumericAxisProperties(this, "Y2");
        showAxisZ = new JetBoolean(this, "ShowAxisZ", true);
        axisZ = new JetChartCategoryAxisProperties(this, "Z");

        // Graph
        contour = new JetBoolean(this, "Contour", false);
        // The boolean is registered as Contour and the pen uses the same prefix. addContourGroup
        // adds the boolean by that name and then lets the pen add its own members.
        contourPen = new JetChartPenStyle(this, "Contour");

        useDropline = new JetBoolean(this, "UseDropline", false);
        // Bar defaults: width 80 percent, depth convertSize(10) units, depth direction 45, and
        // depth switched off.
        barWidth = new JetNumber(this, "BarWidth", 80);
        barDepth = new JetUnitNumber(this, "BarDepth", JRObjectTemplate.convertSize(10));
        useDepth = new JetBoolean(this, "UseDepth", false);
        barDepthDirection = new JetNumber(this, "BarDepthDirection", 45);

        varyColorByValues = new JetBoolean(this, "VaryColorByValues", true);
        // BarGap is a percent like BarWidth, so the default 30 is exported as 0.3F.
        barGap = new JetNumber(this, "BarGap", 30);
        lineThickness = new JetUnitNumber(this, "LineThickness", JRObjectTemplate.convertSize(3));
        areaPatternList = new JetVector(this, "AreaPatternList");
        lineNodeStyle = new JetEnumeration(this, "LineNodeStyle", 59);
        lineNodeWidth = new JetUnitNumber(this, "LineNodeWidth", JRObjectTemplate.convertSize(10));
        lineNodeHeight = new JetUnitNumber(this, "LineNodeHeight", JRObjectTemplate.convertSize(10));

        radarIsFill = new JetBoolean(this, "RadarIsFill", false);
        radarFillTransparence = new JetNumber(this, "RadarFillTransparence", 40);
        radarIsShowColumnName = new JetBoolean(this, "RadarIsShowColumnName", true);
        radarArrowStyle = new JetEnumeration(this, "RadarArrowStyle", 9);

        // Stock
        stockUpBarColor = new JetColor(this, "StockUpBarColor", Color.red, true);
        stockDownBarColor = new JetColor(this, "StockDownBarColor", Color.green, true);
        stockLineColor = new JetColor(this, "StockLineColor", Color.black, true);

        // Gauge chart
        gaugeNormalValueMin = new JetDoubleNumber(this, "GaugeNormalValueMin", 0);
        gaugeNormalValueMax = new JetDoubleNumber(this, "GaugeNormalValueMax", 0);
        gaugeAlertValueMin = new JetDoubleNumber(this, "GaugeAlertValueMin", 0);
        gaugeAlertValueMax = new JetDoubleNumber(this, "GaugeAlertValueMax", 0);
        gaugeErrorValueMin = new JetDoubleNumber(this, "GaugeErrorValueMin", 0);
        gaugeErrorValueMax = new JetDoubleNumber(this, "GaugeErrorValueMax", 0);

        // Dial defaults: angles 0 to 180, a fill curve, and an outer/inner gap of convertSize(26).
        // applyScaleAndAxisDefaults later replaces the gap with convertSize(8).
        gaugeDialStartAngle = new JetNumber(this, "GaugeDialStartAngle", 0);
        gaugeDialStopAngle = new JetNumber(this, "GaugeDialStopAngle", 180);
        gaugeDialLineStyle = new JetEnumeration(this, "GaugeDialLineStyle", 62);
        gaugeDialLineArrowStyle = new JetEnumeration(this, "GaugeDialLineArrowStyle", 9);
        gaugeDialCurveIsFill = new JetBoolean(this, "GaugeDialCurveIsFill", true);
        gaugeDialOuterInnerGap = new JetUnitNumber(this, "GaugeDialOuterInnerGap", JRObjectTemplate.convertSize(26));
        gaugeDialCurveStyle = new JetEnumeration(this, "GaugeDialCurveStyle", 42);
        radiusRange = new JetDoubleNumber(this, "RadiusRange", 80);

        horizonMargin = new JetUnitNumber(this, "HorizontalMargin", JRObjectTemplate.convertSize(40));
        verticalMargin = new JetUnitNumber(this, "VerticalMargin", JRObjectTemplate.convertSize(20));
        gaugeBarPen = new JetChartPenStyle(this, "GaugeBar");
        gaugeBarLayout = new JetEnumeration(this, "GaugeBarLayout", 41);

        // Threshold Line and Fill
        showThresholdLine = new JetBoolean(this, "ShowThresholdLine", false);
        thresholdValue = new JetDoubleNumber(this, "ThresholdValue", 60);
        thresholdLineColor = new JetColor(this, "ThresholdLineColor", Color.red, true);
        fillThreshold = new JetBoolean(this, "FillThreshold", true);

        showThresholdLine2 = new JetBoolean(this, "ShowThresholdLine2", false);
        thresholdValue2 = new JetDoubleNumber(this, "ThresholdValue2", 20);
        thresholdLineColor2 = new JetColor(this, "ThresholdLineColor2", Color.blue, true);
        fillThreshold2 = new JetBoolean(this, "FillThreshold2", true);

        thresholdLineStyle = new JetEnumeration(this, "ThresholdLineStyle", 63);
        fillTransparent = new JetDoubleNumber(this, "FillTransparent", 60);

        // MeanLineNodeStyle is created with the same numeric code as LineNodeStyle, and import
        // maps both through LINENODE_STYLE_INTEGERS.
        showMeanLine = new JetBoolean(this, "ShowMeanLine", false);
        meanLineColor = new JetColor(this, "MeanLineColor", Color.yellow, true);
        meanLineNodeStyle = new JetEnumeration(this, "MeanLineNodeStyle", 59);
        meanLineType = new JetEnumeration(this, "MeanLineType", 16);

        // No default value is passed for SectionExplodeGap, unlike PieGap, which starts at 0.
        pieExplodeDistance = new JetUnitNumber(this, "SectionExplodeGap");
        spiGap = new JetUnitNumber(this, "PieGap", 0);

        valueLabelType = new JetEnumeration(this, "ValueLabelType", 102);
        suppressZeroLabel = new JetBoolean(this, "SuppressZeroLabel", false);
        showPieName = new JetBoolean(this, "ShowPieName", false);
        use3DEffect = new JetBoolean(this, "Use3DEffect", false);
        rotate = new JetBoolean(this, "RotationMode", false);

        // raw values
        lineStyleList = new JetString(this, "LineStyleList");
        // The line style list is kept as a raw string. With all three setCanChangeBy flags false,
        // it changes only through direct set calls such as import and initDefaultValues.
        lineStyleList.setCanChangeByBL(false);
        lineStyleList.setCanChangeByOthers(false);
        lineStyleList.setCanChangeByFmtt(false);

        // bullet chart
        bulletChartData = new JetString(this, "BulletData");
        isHorizontal = new JetBoolean(this, "IsHorizontal", true);
        specialFeatureMeasureType = new JetEnumeration(this, "SpecialFeatureMeasureType", 121);
        // Starts at the first entry of SPECIAL_FEATURE_MEASURE_TYPE_NAMES. Import indexes the same
        // array with the engine's integer, so the order of that array fixes the mapping both ways.
        specialFeatureMeasureType.set(EnumerationConstant.SPECIAL_FEATURE_MEASURE_TYPE_NAMES[0]);
        featureMeasureWidth = new JetNumber(this, "FeatureMeasureWidth", 40);
        featureMeasureColor = new JetColor(this, "FeatureMeasureColor", Color.black, true);
        comparativeMeasureWidth = new JetNumber(this, "ComparativeMeasureWidth", 70);
        qualitativeRangesColorList = new JetVector(this, "QualitativeRangesColorList");
        comparativeMeasureColorList = new JetVector(this, "ComparativeMeasureColorList");
        qualitativeRangesWidth = new JetNumber(this, "QualitativeRangesWidth", 80);

        // Besides being locked against change-bys, BarStyle uses a combo editor whose choices are
        // the Integer objects 0 and 1.
        barStyle = new JetNumber(this, "BarStyle", 0);
        barStyle.setCanChangeByBL(false);
        barStyle.setCanChangeByOthers(false);
        barStyle.setCanChangeByFmtt(false);
        barStyle.setEditorType(JetNumber.COMBO_EDITOR);
        Vector barStyleChoice = new Vector(2);
        barStyleChoice.add(Integer.valueOf(0));
        barStyleChoice.add(Integer.valueOf(1));
        barStyle.setPropertyChoice(barStyleChoice);

        pieDoughnutPercent = new JetNumber(this, "PieDoughnutPercent", 50);

        // The three gauge fills are created with flags true and false. Their colors are then
        // overwritten, and their type is set to Integer 1. applyScaleAndAxisDefaults can replace
        // these colors again with fixed RGB values.
        gaugeAlertColorFill = new JetChartFillPattern(this, "GaugeAlert", true, false);
        gaugeNormalColorFill = new JetChartFillPattern(this, "GaugeNormal", true, false);
        gaugeErrorColorFill = new JetChartFillPattern(this, "GaugeError", true, false);
        gaugeNormalColorFill.color.set(Color.green);
        gaugeAlertColorFill.color.set(Color.orange);
        gaugeErrorColorFill.color.set(Color.red);
        gaugeNormalColorFill.type.set(new Integer(1));
        gaugeAlertColorFill.type.set(new Integer(1));
        gaugeErrorColorFill.type.set(new Integer(1));

        lineNodeBorderPen = new JetChartPenStyle(this, "LineNodeBorder");
        // LineNodeFillColor starts with a null color, and export passes that null through to
        // setLineNodeColor. The transparency next to it has no explicit default.
        lineNodeFillClr = new JetColor(this, "LineNodeFillColor", null, true);
        lineNodeFillClrTrans = new JetNumber(this, "LineNodeFillColorTransparency");

        // Unlike BarStyle, the choices here are Strings and the editor is a choice editor;
        // enableAllChangeBys(false) turns off every change-by source in one call.
        paintDirection = new JetNumber(this, "PaintDirection", 0);
        paintDirection.enableAllChangeBys(false);
        paintDirection.setEditorType(JetNumber.CHOICE_EDITOR);
        Vector paintDirectionType = new Vector();
        paintDirectionType.add(String.valueOf(0));
        paintDirectionType.add(String.valueOf(1));
        paintDirection.setPropertyChoice(paintDirectionType);

        // Registered as CutBubbleBasedOnXYArea and defaulting to true; the isBubble branch of
        // addSeriesGroups offers it under that name.
        cutBubbleByXY = new JetBoolean(this, "CutBubbleBasedOnXYArea", true);
        // Bubble Chart motion settings
        motionSpeedControl = new JetNumber(this, "MotionSpeedControl", 17);
        motionShowBubbles = new JetBoolean(this, "MotionShowBubbles", true);
        motionShowLines = new JetBoolean(this, "MotionShowLines", true);
    }

    /**
     * Applies defaults that need the properties to exist: the paper bounds, one-unit axis and tick
     * pens on all four axes, solid black axis labels, the Y grid, an identity-style rotation
     * matrix, a single label position of 0, a bold 14-point hint font, and the default area
     * pattern and line style lists.
     */
    private void initDefaultValues() {
        x.setUnitValue(convertSize(X_DEF));
        y.setUnitValue(convertSize(Y_DEF));
        width.setUnitValue(convertSize(WIDTH_DEF));
        height.setUnitValue(convertSize(HEIGHT_DEF));

        // Label pattern types are set by the name Color here, while applyScaleAndAxisDefaults sets
        // the Y label pattern type by the integer 1.
        axisX.axisPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));
        axisX.tickMarkPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));
        axisX.labelTextStyle.pattern.type.set("Color");
        axisX.labelTextStyle.pattern.color.set(Color.black);
        axisX.labelTextStyle.rotation.set(0);

        axisY.showGrid.set(true);
        axisY.axisPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));
        axisY.tickMarkPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));
        axisY.labelTextStyle.pattern.type.set("Color");
        axisY.labelTextStyle.pattern.color.set(Color.black);

        axisY2.axisPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));
        axisY2.tickMarkPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));
        axisY2.labelTextStyle.pattern.type.set("Color");
        axisY2.labelTextStyle.pattern.color.set(Color.black);

        axisZ.axisPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));
        axisZ.tickMarkPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));
        axisZ.labelTextStyle.pattern.type.set("Color");
        axisZ.labelTextStyle.pattern.color.set(Color.black);

        // Read as three rows of four values, the ones at indexes 0, 5 and 10 lie on the diagonal
        // of the first three columns, and the last column stays zero.
        float[] defaultRotationMatrix = new float[12];
        defaultRotationMatrix[0] = 1;
        defaultRotationMatrix[5] = 1;
        defaultRotationMatrix[10] = 1;
        rotationMatrix.set(JetChartPropertyValues.mapRotationMatrixList(defaultRotationMatrix));

        // A one-element list holding position 0. resetDefaultAsDefinition later replaces it with
        // one zero entry per dataset for 2D charts.
        int[] defaultValueLabelPosition = new int[1];
        defaultValueLabelPosition[0] = 0;
        valueLabelPositionList.set(JetChartPropertyValues.mapValueLabelPositionList(defaultValueLabelPosition));

        // The local ChartTextStyle hides the hintTextStyle field, which is why the field is
        // reached through this. Only the size 14 and the bold style are set before it is copied
        // in.
        ChartTextStyle hintTextStyle = new ChartTextStyle();
        hintTextStyle.setFontSize(14);
        hintTextStyle.setFontStyle(Font.BOLD);
        this.hintTextStyle.setChartTextStyle(hintTextStyle);

        // Both lists come from JetChartPropertyValues defaults, so the export mapping can decode
        // them before the user edits anything.
        areaPatternList.set(JetChartPropertyValues.getDefaultAreaPatternString());
        lineStyleList.set(JetChartPropertyValues.getDefaultLineSyleList());
    }

    /**
     * Rebuilds the property groups the editor shows from the parent's current ChartDefinition. It
     * casts getParent(), so a null parent throws NullPointerException and any other parent type
     * throws ClassCastException. Call it again whenever the definition changes: every group it can
     * add is removed first, so repeated calls rebuild from nothing instead of stacking groups.
     */
    public void definitionChanged() {
        // The fetched definition is also cached in the field, where addSeriesGroups reads it
        // during this same call.
        definition = ((JetRptChartPlatform) this.getParent()).definition.getChartDefinition();

        // 1) Remove properties.
        removePropertyGroup("Excel");
        // The removal list covers every group name the add methods below use, plus Excel, Color,
        // Others and Border.
        removePropertyGroup("Color");
        removePropertyGroup("Others");
        removePropertyGroup("Border");
        removePropertyGroup("CoordinatePaper");
        removePropertyGroup("Hint");
        removePropertyGroup("AxisX");
        removePropertyGroup("AxisY");
        removePropertyGroup("AxisY2");
        removePropertyGroup("AxisZ");
        removePropertyGroup("Wall");
        removePropertyGroup("Floor");
        removePropertyGroup("Graph");
        removePropertyGroup("Background");
        removePropertyGroup("ThresholdLine");
        removePropertyGroup("MeanLine");
        removePropertyGroup("Contour");

        // 3D path: fixed helpers build the groups, and only the first dataset's type is consulted,
        // by addFirstSeriesGroup and by the AxisZ check. addFirstSeriesGroup reads element 0
        // directly, so a 3D definition needs at least one dataset info.
        if (definition.is3DEffect()) {
            add3DGroups();

            addFirstSeriesGroup(definition);

            addContourGroup();

            addHintGroup();

            addAxisXPropertyGroup();

            addAxisYGroup();

            // In 3D the AxisZ group needs a non-empty dataset list whose first entry has sub type
            // 768; later datasets are not looked at here.
            ChartDataSetInfo[] infos = definition.getChartDataSetInfos();
            if (infos != null && infos.length > 0) {
                if (ChartTypeInfo.getSubType(infos[0].getChartType()) == 768) {
                    addAxisZGroup();
                }
            }

            addWallAndFloorGroups();

            // 3D charts get a threshold group without the two fill flags and the line style.
            addValueLabelThresholdGroup();

        } else {
            // 2D charts
            addCoordinatePaperAndBackgroundGroups();

            // 2D path: addSeriesGroups accepts a null or empty list and then creates only an empty
            // Graph group. The axis, wall and line extras below are skipped entirely in that case.
            ChartDataSetInfo[] infos = definition.getChartDataSetInfos();

            addSeriesGroups(infos);

            addContourGroup();

            addHintGroup();

            // Worked cases for the first dataset: primary type 4 gets the full AxisX plus Wall,
            // ThresholdLine and MeanLine. Type 8 gets the reduced AxisX and Wall only. Type 5 with
            // sub type 512 gets the full AxisX and AxisZ but no Wall. AxisY and AxisY2 depend only
            // on the dataset lists.
            if (infos != null && infos.length > 0) {
                int chartType = infos[0].getChartType();
                int primType = ChartTypeInfo.getPrimType(chartType);
                // Primary types 9 and 8 get the reduced X set from addAxisXGroup; every other type
                // gets the full set from addAxisXPropertyGroup.
                if (primType != 9 && primType != 8) {
                    addAxisXPropertyGroup();
                } else {
                    addAxisXGroup();
                }

                // The Y and Y2 groups appear only when the definition assigns datasets to that
                // axis; a null list counts as none.
                if (definition.getY1Datasets() != null && definition.getY1Datasets().size() > 0) {
                    addAxisYGroup();
                }

                if (definition.getY2Datasets() != null && definition.getY2Datasets().size() > 0) {
                    addAxisY2Group();
                }

                // Types 6 and 5 get no Wall. Of the remaining types, 8, 9 and 10 get the wall but
                // neither the threshold nor the mean line group.
                if (primType != 6 && primType != 5) {
                    addWallGroup();
                    if (primType != 8 && primType != 9 && primType != 10) {
                        addThresholdLineGroup();
                        addMeanLineGroup();
                    }
                } else if (ChartTypeInfo.getSubType(chartType) == 512) {
                    // Axis Z
                    addAxisZGroup();
                }
            }
        }

        // bullet chart
        if (definition.getDataSplitSize() != null) {
            // Bullet data is refreshed whenever the definition reports a split size. A non-null
            // size is the only condition; the chart type is not checked.
            bulletChartData.set(definition.getDataSplitSize());

           // Default color lists are generated from the split size only while the stored list
           // decodes to zero patterns, so lists already set survive repeated calls.
           if (JetChartPropertyValues.mapPatterns(comparativeMeasureColorList).length == 0) { // not set
               String diverberateString = JetChartPropertyValues
                        .getDefaultComparativeMeasureColorListPatternString(definition.getDataSplitSize());
               comparativeMeasureColorList.set(diverberateString);
            }
           if (JetChartPropertyValues.mapPatterns(qualitativeRangesColorList).length == 0) { // not set
               String diverberateString = JetChartPropertyValues
                        .getDefaultQualitativeRangesColorListString(definition.getDataSplitSize());
               qualitativeRangesColorList.set(diverberateString);
            }
        }
    }

    /**
     * Adds the AxisX group with the reduced axis property set.
     */
    private void addAxisXGroup() {
        addPropertyGroup("AxisX");

        addPropertyToGroup("ShowAxisX", "AxisX");

        // addToGroup2 is the axis class's other grouping method, and calling it instead of
        // addToGroup is the only difference from addAxisXPropertyGroup.
        axisX.addToGroup2("AxisX");
    }

    /**
     * 2D coordinate group. Unlike add3DGroups it has no ScaleZ, angles or Perspective, and it adds
     * GraphPosition, ReversePaintingOrder and ShadowContents instead. Both versions add the same
     * Background group.
     */
    private void addCoordinatePaperAndBackgroundGroups() {
        addPropertyGroup("CoordinatePaper");

        addPropertyToGroup("ScaleX", "CoordinatePaper");

        addPropertyToGroup("ScaleY", "CoordinatePaper");

        addPropertyToGroup("GraphPosition", "CoordinatePaper");

        addPropertyToGroup("ReversePaintingOrder", "CoordinatePaper");

        addPropertyToGroup("Interactive", "CoordinatePaper");

        addPropertyToGroup("ShadowContents", "CoordinatePaper");

        // Add Background group.
        addPropertyGroup("Background");
        background.addToGroup("Background");
    }

    /**
     * 3D coordinate group with all three scales and angles plus Perspective and Interactive.
     */
    private void add3DGroups() {
        addPropertyGroup("CoordinatePaper");

        addPropertyToGroup("ScaleX", "CoordinatePaper");
        addPropertyToGroup("ScaleY", "CoordinatePaper");
        addPropertyToGroup("ScaleZ", "CoordinatePaper");
        addPropertyToGroup("AngleX", "CoordinatePaper");
        addPropertyToGroup("AngleY", "CoordinatePaper");
        addPropertyToGroup("AngleZ", "CoordinatePaper");

        addPropertyToGroup("Perspective", "CoordinatePaper");
        addPropertyToGroup("Interactive", "CoordinatePaper");

        // Add Background group.
        addPropertyGroup("Background");
        background.addToGroup("Background");

        // Resets RotationMode to false as a side effect, so each definitionChanged call on a 3D
        // chart clears it.
        rotate.set(false);

    }

    /**
     * Builds the Hint group from the two tip flags and the hint text style.
     */
    private void addHintGroup() {
        addPropertyGroup("Hint");
        addPropertyToGroup("ShowTips", "Hint");
        addPropertyToGroup("ShowCategoryAndSeries", "Hint");
        hintTextStyle.addToGroup("Hint");
        // The text style adds all its members, then the word-wrap entry is removed again by its
        // registered name, so this group does not offer word wrap.
        removePropertyFromGroup("Hint", hintTextStyle.wordWrap.getName());
    }

    /**
     * Full X-axis set, with the ShowAxisX toggle added before the axis members.
     */
    private void addAxisXPropertyGroup() {
        addPropertyGroup("AxisX");
        addPropertyToGroup("ShowAxisX", "AxisX");

        axisX.addToGroup("AxisX");
    }

    /**
     * Every axis group follows the same steps: create the group, add its Show flag by name, then
     * let the axis property object add its own members.
     */
    private void addAxisYGroup() {
        addPropertyGroup("AxisY");
        addPropertyToGroup("ShowAxisY", "AxisY");

        axisY.addToGroup("AxisY");
    }

    private void addAxisY2Group() {
        addPropertyGroup("AxisY2");
        addPropertyToGroup("ShowAxisY2", "AxisY2");

        axisY2.addToGroup("AxisY2");
    }

    private void addAxisZGroup() {
        addPropertyGroup("AxisZ");
        addPropertyToGroup("ShowAxisZ", "AxisZ");

        axisZ.addToGroup("AxisZ");
    }

    /**
     * In 2D only the wall is offered; the floor group is added only by addWallAndFloorGroups on
     * the 3D path.
     */
    private void addWallGroup() {
        addPropertyGroup("Wall");
        addPropertyToGroup("ShowWall", "Wall");

        wallProperties.addToGroup("Wall");
    }

    /**
     * 3D version: Wall and Floor groups, each led by its Show flag and followed by the members of
     * its own wall properties object.
     */
    private void addWallAndFloorGroups() {
        addPropertyGroup("Wall");
        addPropertyToGroup("ShowWall", "Wall");
        wallProperties.addToGroup("Wall");

        addPropertyGroup("Floor");
        addPropertyToGroup("ShowFloor", "Floor");
        floorProperties.addToGroup("Floor");
    }

    /**
     * The Contour group holds the on/off flag and the contour pen's members; both the 2D and the
     * 3D paths add it.
     */
    private void addContourGroup() {
        addPropertyGroup("Contour");

        addPropertyToGroup("Contour", "Contour");

        contourPen.addToGroup("Contour");
    }

    /**
     * Fills the Graph group with what each dataset's primary type needs, and creates the group
     * even for a null or empty list. One flag per type means each type's list is added once,
     * however many datasets share that type. A property shared by several types, such as
     * SuppressZeroLabel or ValueLabelType, is requested once for each type present.
     */
    private void addSeriesGroups(ChartDataSetInfo[] chartInfos) {
        addPropertyGroup("Graph");

        if (chartInfos == null || chartInfos.length <= 0) {
            return;
        }
        // each primary chart type adds its properties only once
        boolean isPie = false;
        boolean isBar = false;
        boolean isColumn = false;
        boolean isLine = false;
        boolean isArea = false;
        boolean isRadar = false;
        boolean isGauge = false;
        boolean isBubble = false;
        boolean isStock = false;
        boolean isBulletChart = false;
        // Datasets are visited in array order, which matters to the bullet case's removals further
        // down.
        for (int index = 0, max = chartInfos.length; index < max; index++) {
            int chartType = chartInfos[index].getChartType();
            int primType = ChartTypeInfo.getPrimType(chartType);

            switch (primType) {
                case 0:
                case 1:
                {
                    // PaintDirection joins this list only when the cached definition is non-null
                    // and reports a real-time chart.
                    if (!isBar) {
                        addPropertyToGroup("SuppressZeroLabel", "Graph");
                        addPropertyToGroup("BarWidth", "Graph");
                        addPropertyToGroup("BarGap", "Graph");
                        addPropertyToGroup("UseDepth", "Graph");
                        addPropertyToGroup("BarDepth", "Graph");
                        addPropertyToGroup("BarDepthDirection", "Graph");
                        addPropertyToGroup("VaryColorByValues", "Graph");
                        addPropertyToGroup("ValueLabelType", "Graph");
                        addPropertyToGroup("BarStyle", "Graph");
                        if(definition!=null&&definition.getIsRealTimeChart()){
                            addPropertyToGroup("PaintDirection", "Graph");
                        }
                        isBar = true;
                    }
                }
                    break;
                case 2: {
                    // The area-type list offers AreaPatternList where the bar-type list offers
                    // BarWidth and BarGap, and it follows the same real-time rule for
                    // PaintDirection.
                    if (!isArea) {
                        addPropertyToGroup("SuppressZeroLabel", "Graph");
                        addPropertyToGroup("AreaPatternList", "Graph");
                        addPropertyToGroup("UseDepth", "Graph");
                        addPropertyToGroup("BarDepth", "Graph");
                        addPropertyToGroup("BarDepthDirection", "Graph");
                        addPropertyToGroup("ValueLabelType", "Graph");
                        if(definition!=null&&definition.getIsRealTimeChart()) {
                            addPropertyToGroup("PaintDirection", "Graph");
                        }
                        isArea = true;
                    }
                }
                    break;

                case 3: {
                    // UseDropline is offered only in this branch.
                    if (!isColumn) {
                        addPropertyToGroup("SuppressZeroLabel", "Graph");
                        addPropertyToGroup("UseDropline", "Graph");
                        addPropertyToGroup("UseDepth", "Graph");
                        addPropertyToGroup("BarDepth", "Graph");
                        addPropertyToGroup("BarDepthDirection", "Graph");
                        addPropertyToGroup("ValueLabelType", "Graph");
                        isColumn = true;
                    }
                }
                    break;

                case 4: {
                    // AngleX and AngleY, which are otherwise part of the 3D coordinate group, are
                    // offered here for this type in 2D. The explode gap, pie gap and doughnut
                    // percent are offered only in this branch.
                    if (!isPie) {
                        addPropertyToGroup("ShowPieName", "Graph");
                        addPropertyToGroup("SuppressZeroLabel", "Graph");
                        addPropertyToGroup("AngleX", "Graph");
                        addPropertyToGroup("AngleY", "Graph");
                        addPropertyToGroup("ValueLabelType", "Graph");

                        addPropertyToGroup("SectionExplodeGap", "Graph");
                        addPropertyToGroup("PieGap", "Graph");

                        addPropertyToGroup("PieDoughnutPercent", "Graph");

                        isPie = true;
                    }
                }
                    break;

                case 5: {
                    // Shares the line thickness and node settings with the isLine branch, and adds
                    // the radar fill, column-name and arrow properties.
                    if (!isRadar) {
                        addPropertyToGroup("SuppressZeroLabel", "Graph");
                        addPropertyToGroup("RadarIsFill", "Graph");

                        addPropertyToGroup("RadarFillTransparence", "Graph");

                        addPropertyToGroup("RadarIsShowColumnName", "Graph");

                        addPropertyToGroup("RadarArrowStyle", "Graph");

                        addPropertyToGroup("LineThickness", "Graph");
                        addPropertyToGroup("LineNodeStyle", "Graph");
                        addPropertyToGroup("LineNodeWidth", "Graph");
                        addPropertyToGroup("LineNodeHeight", "Graph");
                        addPropertyToGroup("ValueLabelType", "Graph");
                        isRadar = true;
                    }
                }
                    break;

                case 6: {
                    // The value ranges and the three fills, without their image settings, are
                    // added for every sub type. The sub type then picks extra layout properties,
                    // and sub types other than 512, 256 and 0 get none.
                    if (!isGauge) {
                        addPropertyToGroup("GaugeNormalValueMin", "Graph");
                        addPropertyToGroup("GaugeNormalValueMax", "Graph");

                        addPropertyToGroup("GaugeAlertValueMin", "Graph");
                        addPropertyToGroup("GaugeAlertValueMax", "Graph");

                        addPropertyToGroup("GaugeErrorValueMin", "Graph");
                        addPropertyToGroup("GaugeErrorValueMax", "Graph");

                        gaugeNormalColorFill.addToGroupExceptImage("Graph");
                        gaugeAlertColorFill.addToGroupExceptImage("Graph");
                        gaugeErrorColorFill.addToGroupExceptImage("Graph");

                        // Example: a dataset with sub type 256 adds GaugeBarLayout and the gauge
                        // bar pen but not RadiusRange, which only sub types 512 and 0 add.
                        int subType = ChartTypeInfo.getSubType(chartType);
                        if (subType == 512) {
                            addPropertyToGroup("RadiusRange", "Graph");
                            addPropertyToGroup("HorizontalMargin", "Graph");
                            addPropertyToGroup("VerticalMargin", "Graph");

                        } else if (subType == 256) {
                            addPropertyToGroup("GaugeBarLayout", "Graph");
                            gaugeBarPen.addToGroup("Graph");
                        } else if (subType == 0) {
                            // BEGIN: The properties for dial gauge
                            addPropertyToGroup("GaugeDialStartAngle", "Graph");
                            addPropertyToGroup("GaugeDialStopAngle", "Graph");
                            addPropertyToGroup("GaugeDialLineStyle", "Graph");
                            addPropertyToGroup("GaugeDialLineArrowStyle", "Graph");
                            addPropertyToGroup("GaugeDialCurveIsFill", "Graph");
                            addPropertyToGroup("GaugeDialOuterInnerGap", "Graph");
                            addPropertyToGroup("GaugeDialCurveStyle", "Graph");
                            addPropertyToGroup("RadiusRange", "Graph");
                            // End: The properties for dial gauge
                        }
                        isGauge = true;
                    }
                }
                    break;

                case 8: {
                    if (!isLine) {
                        addPropertyToGroup("LineThickness", "Graph");
                        addPropertyToGroup("LineNodeStyle", "Graph");
                        addPropertyToGroup("LineNodeWidth", "Graph");
                        addPropertyToGroup("LineNodeHeight", "Graph");
                        isLine = true;
                    }
                }
                    break;

                case 9: {
                    // Use3DEffect and the bubble clipping flag are offered only here; the motion
                    // settings do not appear in any group.
                    if (!isBubble) {
                        addPropertyToGroup("Use3DEffect", "Graph");
                        addPropertyToGroup("CutBubbleBasedOnXYArea", "Graph");
                        isBubble = true;
                    }
                }
                    break;

                case 10: {
                    // BarWidth is shared with the bar-type list, and LineThickness with the line
                    // and radar lists.
                    if (!isStock) {
                        addPropertyToGroup("LineThickness", "Graph");
                        addPropertyToGroup("StockLineColor", "Graph");
                        addPropertyToGroup("BarWidth", "Graph");
                        addPropertyToGroup("StockUpBarColor", "Graph");
                        addPropertyToGroup("StockDownBarColor", "Graph");
                        isStock = true;
                    }
                }
                    break;

                case 11: {
                    // The removals act only on entries already in the Graph group when this
                    // dataset is reached, so a depth property added by a later dataset in the
                    // array stays.
                    if (!isBulletChart) {
                        addPropertyToGroup("QualitativeRangesWidth", "Graph");
                        addPropertyToGroup("IsHorizontal", "Graph");
                        addPropertyToGroup("QualitativeRangesColorList", "Graph");
                        addPropertyToGroup("ComparativeMeasureColorList", "Graph");
                        addPropertyToGroup("FeatureMeasureWidth", "Graph");
                        addPropertyToGroup("ComparativeMeasureWidth", "Graph");
                        addPropertyToGroup("SpecialFeatureMeasureType", "Graph");

                        addPropertyToGroup("VaryColorByValues", "Graph");
                        removePropertyFromGroup("Graph", "UseDepth");
                        removePropertyFromGroup("Graph", "Depth");
                        removePropertyFromGroup("Graph", "Direction");
                    }
                }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 3D counterpart of addSeriesGroups that looks only at the first dataset. Type 0 gets a Graph
     * group holding BarWidth, type 2 gets an empty Graph group, and any other type gets no Graph
     * group. It reads element 0 directly, so an empty dataset array throws
     * ArrayIndexOutOfBoundsException and a null array throws NullPointerException.
     */
    private void addFirstSeriesGroup(ChartDefinition definition) {
        int primType = ChartTypeInfo.getPrimType(definition.getChartDataSetInfos()[0].getChartType());
        if (primType == 0) {
            addPropertyGroup("Graph");
            addPropertyToGroup("BarWidth", "Graph");

        } else if (primType == 2) {
            addPropertyGroup("Graph");
        }
    }

    /**
     * Both threshold lines with their fill flags, followed by the shared line style and fill
     * transparency.
     */
    private void addThresholdLineGroup() {
        addPropertyGroup("ThresholdLine");
        addPropertyToGroup("ShowThresholdLine", "ThresholdLine");
        addPropertyToGroup("ThresholdValue", "ThresholdLine");
        addPropertyToGroup("ThresholdLineColor", "ThresholdLine");
        addPropertyToGroup("FillThreshold", "ThresholdLine");

        addPropertyToGroup("ShowThresholdLine2", "ThresholdLine");
        addPropertyToGroup("ThresholdValue2", "ThresholdLine");
        addPropertyToGroup("ThresholdLineColor2", "ThresholdLine");
        addPropertyToGroup("FillThreshold2", "ThresholdLine");

        addPropertyToGroup("ThresholdLineStyle", "ThresholdLine");
        addPropertyToGroup("FillTransparent", "ThresholdLine");
    }
    /**
     * Same as addThresholdLineGroup without FillThreshold, FillThreshold2 and ThresholdLineStyle;
     * FillTransparent is still offered.
     */
    private void addValueLabelThresholdGroup() {
        addPropertyGroup("ThresholdLine");
        addPropertyToGroup("ShowThresholdLine", "ThresholdLine");
        addPropertyToGroup("ThresholdValue", "ThresholdLine");
        addPropertyToGroup("ThresholdLineColor", "ThresholdLine");

        addPropertyToGroup("ShowThresholdLine2", "ThresholdLine");
        addPropertyToGroup("ThresholdValue2", "ThresholdLine");
        addPropertyToGroup("ThresholdLineColor2", "ThresholdLine");


        addPropertyToGroup("FillTransparent", "ThresholdLine");
    }

    /**
     * The MeanLine group is added only on the 2D path, for types other than 5, 6, 8, 9 and 10.
     */
    private void addMeanLineGroup() {
        addPropertyGroup("MeanLine");
        addPropertyToGroup("ShowMeanLine", "MeanLine");
        addPropertyToGroup("MeanLineColor", "MeanLine");
        addPropertyToGroup("MeanLineNodeStyle", "MeanLine");
        addPropertyToGroup("MeanLineType", "MeanLine");
    }

    /**
     * Builds a new engine properties object from the current values. Percent values are divided by
     * 100, enumerations pass their integer codes, and nested style objects convert themselves. It
     * has side effects: when there is a bullet split size it overwrites BulletData and may fill
     * empty color lists before exporting them. The parent must be a JetRptChartPlatform, since
     * getParent() is cast twice.
     */
    public ChartCoordinatePaperProperties getChartCoordinatePaperProperties() {
        ChartCoordinatePaperProperties chartCoordinatePaperProperties = new ChartCoordinatePaperProperties();
        chartCoordinatePaperProperties.setTopMargin(topMargin.intValue());
        chartCoordinatePaperProperties.setLeftMargin(leftMargin.intValue());
        chartCoordinatePaperProperties.setRightMargin(rightMargin.intValue());
        chartCoordinatePaperProperties.setBottomMargin(bottomMargin.intValue());
        chartCoordinatePaperProperties.setBackground(background.getChartBackground());

        // ScaleX 100 becomes 1.0F and 90 becomes 0.9F; the float divisor keeps the fraction.
        chartCoordinatePaperProperties.setScaleX(scaleX.get() / 100.0F);
        chartCoordinatePaperProperties.setScaleY(scaleY.get() / 100.0F);
        chartCoordinatePaperProperties.setScaleZ(scaleZ.get() / 100.0F);
        chartCoordinatePaperProperties.setAngleX(angleX.get());
        chartCoordinatePaperProperties.setAngleY(angleY.get());
        chartCoordinatePaperProperties.setAngleZ(angleZ.get());

        // Computes the rotation matrix
        ChartMatrix chartMatrix = new ChartMatrix();

        // The exported matrix is built here from AngleX, AngleY and AngleZ, called in that order
        // on one ChartMatrix, rather than read from the RotationMatrix property.
        chartMatrix._xrot(angleX.get());
        chartMatrix.yrot(angleY.get());
        chartMatrix.zrot(angleZ.get());

        chartCoordinatePaperProperties.setRotationMatrix(chartMatrix.getMatrix());

        chartCoordinatePaperProperties.setGraphPosition(graphPosition.intValue());
        chartCoordinatePaperProperties.setReversePaintingOrder(reversePaintingOrder.booleanValue());

        chartCoordinatePaperProperties.setPerspective(perspective.intValue());
        chartCoordinatePaperProperties.setInteractive(interactive.booleanValue());

        // The stored position string is parsed back into position values for the engine.
        chartCoordinatePaperProperties.setValueLabelPositionList(JetChartPropertyValues
                .mapValueLabelPositions(valueLabelPositionList.get()));

        chartCoordinatePaperProperties.setHintTextStyle(hintTextStyle.getChartTextStyle());

        chartCoordinatePaperProperties.setShowTips(showTips.booleanValue());
        chartCoordinatePaperProperties.setShowCategoryAndSeries(showCategoryAndSeries.booleanValue());

        chartCoordinatePaperProperties.setShadowContents(shadowContents.booleanValue());

        chartCoordinatePaperProperties.setShowWall(showWall.booleanValue());
        chartCoordinatePaperProperties.setWallProperties(wallProperties.getWallProperties());
        chartCoordinatePaperProperties.setShowFloor(showFloor.booleanValue());
        chartCoordinatePaperProperties.setFloorProperties(floorProperties.getWallProperties());
        chartCoordinatePaperProperties.setShowAxisX(showAxisX.booleanValue());
        chartCoordinatePaperProperties.setAxisXProperties(axisX.getChartAxisProperties());
        chartCoordinatePaperProperties.setShowAxisY(showAxisY.booleanValue());
        // The Y and Y2 results are cast to ChartNumericAxisProperties because those setters take
        // that type; X and Z are passed as returned.
        chartCoordinatePaperProperties.setAxisYProperties((ChartNumericAxisProperties) axisY
                .getChartAxisProperties());
        chartCoordinatePaperProperties.setShowAxisY2(showAxisY2.booleanValue());
        chartCoordinatePaperProperties.setAxisY2Properties((ChartNumericAxisProperties) axisY2
                .getChartAxisProperties());
        chartCoordinatePaperProperties.setShowAxisZ(showAxisZ.booleanValue());
        chartCoordinatePaperProperties.setAxisZProperties(axisZ.getChartAxisProperties());

        // Graph
        ChartGraphProperties chartGraphProperties = chartCoordinatePaperProperties.getGraphProperties();

        // The graph settings are written into the graph properties object owned by the new
        // coordinate properties, so the single returned object carries both.
        chartGraphProperties.setContour(contour.booleanValue());
        chartGraphProperties.setContourPen(contourPen.getChartPenStyle());

        chartGraphProperties.setUseDropline(useDropline.booleanValue());
        // BarWidth 80 is sent as 0.8F, and BarGap 30 becomes 0.3F the same way a few lines down.
        chartGraphProperties.setBarWidth(barWidth.get() / 100.0F);

        // Depth and line thickness pass through intValue, while the depth direction is sent as the
        // raw number, 45 by default.
        chartGraphProperties.setDepth(barDepth.intValue());
        chartGraphProperties.setUseDepth(useDepth.booleanValue());
        chartGraphProperties.setDepthDirection(barDepthDirection.get());

        chartGraphProperties.setVaryColorbyValues(varyColorByValues.get());
        chartGraphProperties.setBarGap(barGap.get() / 100f);

        chartGraphProperties.setBarStyle(barStyle.intValue());

        chartGraphProperties.setLineThickness(lineThickness.intValue());

        // Area patterns are decoded from the vector's strings; a list that decodes to nothing
        // reaches the engine as an empty array.
        chartGraphProperties.setAreaPatternList(JetChartPropertyValues.mapPatterns(areaPatternList));

        // raw values
        chartGraphProperties.setLineStyleList(lineStyleList.get());

        chartGraphProperties.setLineNodeStyle(lineNodeStyle.intValue());
        chartGraphProperties.setLineNodeWidth(lineNodeWidth.intValue());
        chartGraphProperties.setLineNodeHeight(lineNodeHeight.intValue());

        // The node fill color may still be null, its default. Its transparency percent is divided
        // by 100, so 40 would become 0.4F.
        chartGraphProperties.setLineNodeColor(this.lineNodeFillClr.get());
        chartGraphProperties.setLineNodePen(this.lineNodeBorderPen.getChartPenStyle());
        chartGraphProperties.setLineNodeFillTransparency(this.lineNodeFillClrTrans.floatValue() / 100F);

        chartGraphProperties.setRadarIsFill(this.radarIsFill.booleanValue());
        // Radar transparency 40 is sent as 0.4F.
        chartGraphProperties.setRadarFillTransparence(this.radarFillTransparence.get() / 100f);
        chartGraphProperties.setRadarIsShowColumnName(this.radarIsShowColumnName.booleanValue());

        chartGraphProperties.setRadarArrowStyle(this.radarArrowStyle.intValue());

        chartGraphProperties.setStockUpBarColor(stockUpBarColor.get());
        chartGraphProperties.setStockDownBarColor(stockDownBarColor.get());
        chartGraphProperties.setStockLineColor(stockLineColor.get());

        chartGraphProperties.setGaugeNormalValueMin(gaugeNormalValueMin.doubleValue());
        chartGraphProperties.setGaugeNormalValueMax(gaugeNormalValueMax.doubleValue());
        chartGraphProperties.setGaugeAlertValueMin(gaugeAlertValueMin.doubleValue());
        chartGraphProperties.setGaugeAlertValueMax(gaugeAlertValueMax.doubleValue());
        chartGraphProperties.setGaugeErrorValueMin(gaugeErrorValueMin.doubleValue());
        chartGraphProperties.setGaugeErrorValueMax(gaugeErrorValueMax.doubleValue());

        // The three gauge fills go in one call in normal, alert, error order, and the import side
        // depends on that order.
        chartGraphProperties.setGuagePatterns(gaugeNormalColorFill.getChartFillPattern(), gaugeAlertColorFill
                .getChartFillPattern(), gaugeErrorColorFill.getChartFillPattern());

        chartGraphProperties.setGaugeDialStartAngle(gaugeDialStartAngle.get());
        chartGraphProperties.setGaugeDialStopAngle(gaugeDialStopAngle.get());
        chartGraphProperties.setGaugeDialLineStyle(gaugeDialLineStyle.intValue());
        chartGraphProperties.setGaugeDialLineArrowStyle(gaugeDialLineArrowStyle.intValue());
        chartGraphProperties.setGaugeDialCurveIsFill(gaugeDialCurveIsFill.booleanValue());
        chartGraphProperties.setGaugeDialOuterInnerGap(gaugeDialOuterInnerGap.intValue());
        chartGraphProperties.setGaugeDialCurveStyle(gaugeDialCurveStyle.intValue());

        // HorizontalMargin and VerticalMargin are sent through get(), unlike the other unit
        // numbers here, which use intValue.
        chartGraphProperties.setHorizonalMargin(horizonMargin.get());
        chartGraphProperties.setVerticalMargin(verticalMargin.get());
        chartGraphProperties.setGaugeBarLayout(gaugeBarLayout.intValue());
        chartGraphProperties.setGaugeBarPen(gaugeBarPen.getChartPenStyle());

        chartGraphProperties.setShowThresholdLine(showThresholdLine.booleanValue());
        chartGraphProperties.setThresholdValue(thresholdValue.doubleValue());
        chartGraphProperties.setThresholdLineColor(thresholdLineColor.get());
        chartGraphProperties.setFillThreshold(fillThreshold.booleanValue());

        chartGraphProperties.setShowThresholdLine2(showThresholdLine2.booleanValue());
        chartGraphProperties.setThresholdValue2(thresholdValue2.doubleValue());
        chartGraphProperties.setThresholdLineColor2(thresholdLineColor2.get());
        chartGraphProperties.setFillThreshold2(fillThreshold2.booleanValue());

        chartGraphProperties.setThresholdLineStyle(thresholdLineStyle.intValue());
        // FillTransparent 60 becomes 0.6F.
        chartGraphProperties.setThresholdFillTransparency(fillTransparent.intValue() / 100.0F);

        chartGraphProperties.setShowMeanLine(showMeanLine.booleanValue());
        chartGraphProperties.setMeanLineColor(meanLineColor.get());
        chartGraphProperties.setMeanLineNodeStyle(meanLineNodeStyle.intValue());
        chartGraphProperties.setMeanLineType(meanLineType.intValue());
        chartGraphProperties.setPieExplodeDistance(pieExplodeDistance.intValue());
        chartGraphProperties.setPieGap(spiGap.intValue());

        chartGraphProperties.setValueLabelType(valueLabelType.intValue());
        chartGraphProperties.setSuppressZeroLabel(suppressZeroLabel.booleanValue());
        chartGraphProperties.setShowPieName(showPieName.booleanValue());
        // PieDoughnutPercent is exported as the donut width, an integer percent that defaults to
        // 50.
        chartGraphProperties.setDonutWidth(pieDoughnutPercent.intValue());
        chartGraphProperties.setUse3DEffect(use3DEffect.booleanValue());

        // Bubble clipping and the two motion flags go through get(); the motion speed uses
        // intValue, 17 by default.
        chartGraphProperties.setCutBubble(cutBubbleByXY.get());
        chartGraphProperties.setShowMotionBubble(motionShowBubbles.get());
        chartGraphProperties.setShowMotionLine(motionShowLines.get());
        chartGraphProperties.setMotionControlSpeed(motionSpeedControl.intValue());

        // RadiusRange 80 is sent as 0.8F; import multiplies by 100 and truncates to int.
        chartGraphProperties.setRadiusRange(radiusRange.get() / 100.0F);

        // bullet chart
        ChartDefinition def = ((JetRptChartPlatform) this.getParent()).definition.getChartDefinition();
        // The same bullet refresh as in definitionChanged, repeated with a newly fetched
        // definition. The exported split size and default color lists therefore follow the current
        // definition even if definitionChanged has not run since it changed.
        if (def.getDataSplitSize() != null) {
            bulletChartData.set(def.getDataSplitSize());
            chartGraphProperties.setBulletDataSize(def.getDataSplitSize());

            if (JetChartPropertyValues.mapPatterns(comparativeMeasureColorList).length == 0) { // not set
                String diverberateString = JetChartPropertyValues
                        .getDefaultComparativeMeasureColorListPatternString(def.getDataSplitSize());
                comparativeMeasureColorList.set(diverberateString);
            }
            if (JetChartPropertyValues.mapPatterns(qualitativeRangesColorList).length == 0) { // not set
                String diverberateString = JetChartPropertyValues
                        .getDefaultQualitativeRangesColorListString(def.getDataSplitSize());
                qualitativeRangesColorList.set(diverberateString);
            }
        }
        chartGraphProperties.setIsHorizontal(isHorizontal.get());
        chartGraphProperties.setSpecialFeatureMeasureType(specialFeatureMeasureType.intValue());

        chartGraphProperties.setSpecialFeatureMeasureWidth(this.featureMeasureWidth.intValue());
        chartGraphProperties.setFeatureMeasureColor(this.featureMeasureColor.get());

        chartGraphProperties.setComparativeMeasureWidth(this.comparativeMeasureWidth.intValue());
        // Both color lists are decoded after the refresh above, so defaults generated in this call
        // are exported in it.
        chartGraphProperties.setQualitativeRangesColorList(JetChartPropertyValues
                .mapPatterns(qualitativeRangesColorList));
        chartGraphProperties.setComparativeMeasureColorList(JetChartPropertyValues
                .mapPatterns(comparativeMeasureColorList));

        chartGraphProperties.setQualitativeRangesWidth(this.qualitativeRangesWidth.intValue());

        // One node properties entry per line node pattern child, built by buildLineNodeList.
        chartGraphProperties.setLineNodeList(buildLineNodeList());

        chartGraphProperties.setPaintDirection(paintDirection.intValue());
        // Value event actions come straight from the parent platform, and this cast has no null
        // check, unlike getValuesEventToActionAsList.
        chartCoordinatePaperProperties.setValueMessage(((JetRptChartPlatform)getParent())
                .getValuesEventToActionAsList());

        return chartCoordinatePaperProperties;
    }

    /**
     * Inverse of getChartCoordinatePaperProperties: copies engine values back into the properties.
     * Fractions are multiplied by 100, and integer codes become enumeration names through the
     * JetChartPropertyValues lookup tables. At the end it hands the value messages to the parent
     * when there is one and runs JetRptChartPlatform.applyViewLogic on this paper.
     */
    public void setChartCoordinatePaperProperties(ChartCoordinatePaperProperties chartCoordinatePaperProperties) {
        topMargin.set(chartCoordinatePaperProperties.getTopMargin());
        leftMargin.set(chartCoordinatePaperProperties.getLeftMargin());
        rightMargin.set(chartCoordinatePaperProperties.getRightMargin());
        bottomMargin.set(chartCoordinatePaperProperties.getBottomMargin());
        background.setChartBackground(chartCoordinatePaperProperties.getBackground());

        // A scale factor of 0.9 becomes 90 here. The product is passed to set without a cast,
        // while BarWidth and BarGap below are truncated to int.
        scaleX.set(chartCoordinatePaperProperties.getScaleX() * 100);
        scaleY.set(chartCoordinatePaperProperties.getScaleY() * 100);
        scaleZ.set(chartCoordinatePaperProperties.getScaleZ() * 100);

        angleX.set(chartCoordinatePaperProperties.getAngleX());
        angleY.set(chartCoordinatePaperProperties.getAngleY());
        angleZ.set(chartCoordinatePaperProperties.getAngleZ());
        // Import stores the incoming matrix in RotationMatrix as a string, even though export
        // rebuilds the matrix from the angles.
        rotationMatrix.set(JetChartPropertyValues.mapRotationMatrixList(chartCoordinatePaperProperties
                .getRotationMatrix()));
        // Codes are boxed as Integer keys for the lookup tables, and the result is cast to String
        // so the enumeration can be set by name.
        graphPosition.set((String) JetChartPropertyValues.GRAPH_POSITION_INTEGERS.get(new Integer(
                chartCoordinatePaperProperties.getGraphPosition())));
        reversePaintingOrder.set(chartCoordinatePaperProperties.isReversePaintingOrder());
        perspective.set(chartCoordinatePaperProperties.getPerspective());
        interactive.set(chartCoordinatePaperProperties.isInteractive());

        valueLabelPositionList
                .set(JetChartPropertyValues.mapValueLabelPositionList(chartCoordinatePaperProperties
                        .getValueLabelPositionList()));

        hintTextStyle.setChartTextStyle(chartCoordinatePaperProperties.getHintTextStyle());

        showTips.set(chartCoordinatePaperProperties.isShowTips());

        showCategoryAndSeries.set(chartCoordinatePaperProperties.isShowCategoryAndSeries());

        shadowContents.set(chartCoordinatePaperProperties.isShadowContents());
        showWall.set(chartCoordinatePaperProperties.isShowWall());
        wallProperties.setWallProperties(chartCoordinatePaperProperties.getWallProperties());

        showFloor.set(chartCoordinatePaperProperties.isShowFloor());
        floorProperties.setWallProperties(chartCoordinatePaperProperties.getFloorProperties());

        showAxisX.set(chartCoordinatePaperProperties.isShowAxisX());
        axisX.setChartAxisProperties(chartCoordinatePaperProperties.getAxisXProperties());
        showAxisY.set(chartCoordinatePaperProperties.isShowAxisY());
        axisY.setChartAxisProperties(chartCoordinatePaperProperties.getAxisYProperties());
        showAxisY2.set(chartCoordinatePaperProperties.isShowAxisY2());
        axisY2.setChartAxisProperties(chartCoordinatePaperProperties.getAxisY2Properties());
        showAxisZ.set(chartCoordinatePaperProperties.isShowAxisZ());
        axisZ.setChartAxisProperties(chartCoordinatePaperProperties.getAxisZProperties());

        // Graph
        ChartGraphProperties chartGraphProperties = chartCoordinatePaperProperties.getGraphProperties();

        contour.set(chartGraphProperties.isContour());
        contourPen.setChartPenStyle(chartGraphProperties.getContourPen());

        useDropline.set(chartGraphProperties.isUseDropline());

        // The (int) cast truncates, so 0.6 becomes 60, and a product landing just below a whole
        // number drops to the lower integer.
        barWidth.set((int) (chartGraphProperties.getBarWidth() * 100));
        barDepth.set(chartGraphProperties.getDepth());
        useDepth.set(chartGraphProperties.isUseDepth());
        barDepthDirection.set(chartGraphProperties.getDepthDirection());
        varyColorByValues.set(chartGraphProperties.isVaryColorbyValues());
        barGap.set((int) (chartGraphProperties.getBarGap() * 100));
        barStyle.set(chartGraphProperties.getBarStyle());
        lineThickness.set(chartGraphProperties.getLineThickness());

        // The area pattern array is encoded back into the vector's string format with
        // mapPatternList.
        areaPatternList.set(JetChartPropertyValues.mapPatternList(chartGraphProperties.getAreaPatternList()));

        // raw value
        lineStyleList.set(chartGraphProperties.getLineStyleList());

        // LINENODE_STYLE_INTEGERS serves both this node style and the mean line node style below.
        lineNodeStyle.set((String) JetChartPropertyValues.LINENODE_STYLE_INTEGERS.get(new Integer(
                chartGraphProperties.getLineNodeStyle())));
        lineNodeWidth.set(chartGraphProperties.getLineNodeWidth());
        lineNodeHeight.set(chartGraphProperties.getLineNodeHeight());

        lineNodeBorderPen.setChartPenStyle(chartGraphProperties.getLineNodePen());
        lineNodeFillClr.set(chartGraphProperties.getLineNodeColor());
        // A transparency of 0.4 becomes 40 here without truncation, because the product is passed
        // as a float.
        lineNodeFillClrTrans.set((chartGraphProperties.getLineNodeFillTransparency()) * 100);

        radarIsFill.set(chartGraphProperties.isRadarIsFill());
        radarFillTransparence.set(chartGraphProperties.getRadarFillTransparence() * 100);
        radarIsShowColumnName.set(chartGraphProperties.isRadarIsShowColumnName());

        this.radarArrowStyle.set((String) JetChartPropertyValues.ARROW_STYLE_INTEGERS.get(new Integer(
                chartGraphProperties.getRadarArrowStyle())));

        stockUpBarColor.set(chartGraphProperties.getStockUpBarColor());
        stockDownBarColor.set(chartGraphProperties.getStockDownBarColor());
        stockLineColor.set(chartGraphProperties.getStockLineColor());

        gaugeNormalValueMin.set(chartGraphProperties.getGaugeNormalValueMin());
        gaugeNormalValueMax.set(chartGraphProperties.getGaugeNormalValueMax());
        gaugeAlertValueMin.set(chartGraphProperties.getGaugeAlertValueMin());
        gaugeAlertValueMax.set(chartGraphProperties.getGaugeAlertValueMax());
        gaugeErrorValueMin.set(chartGraphProperties.getGaugeErrorValueMin());
        gaugeErrorValueMax.set(chartGraphProperties.getGaugeErrorValueMax());

        // The pattern array is read by position: 0, 1 and 2 as normal, alert and error, matching
        // the export order. An array shorter than three throws ArrayIndexOutOfBoundsException.
        gaugeNormalColorFill.setChartFillPattern(chartGraphProperties.getGuagePatterns()[0]);
        gaugeAlertColorFill.setChartFillPattern(chartGraphProperties.getGuagePatterns()[1]);
        gaugeErrorColorFill.setChartFillPattern(chartGraphProperties.getGuagePatterns()[2]);

        gaugeDialStartAngle.set(chartGraphProperties.getGaugeDialStartAngle());
        gaugeDialStopAngle.set(chartGraphProperties.getGaugeDialStopAngle());

        gaugeDialLineStyle.set((String) JetChartPropertyValues.GAUGE_DIAL_LINESTYLE_INTEGERS.get(new Integer(
                chartGraphProperties.getGaugeDialLineStyle())));

        gaugeDialLineArrowStyle.set((String) JetChartPropertyValues.ARROW_STYLE_INTEGERS.get(new Integer(
                chartGraphProperties.getGaugeDialLineArrowStyle())));

        gaugeDialCurveIsFill.set(chartGraphProperties.isGaugeDialCurveIsFill());
        gaugeDialOuterInnerGap.set(chartGraphProperties.getGaugeDialOuterInnerGap());

        gaugeDialCurveStyle.set((String) JetChartPropertyValues.GAUGE_DIAL_CURVESTYLE_INTEGERS.get(new Integer(
                chartGraphProperties.getGaugeDialCurveStyle())));

        // 0.8 becomes 80 after the int cast.
        radiusRange.set((int)(chartGraphProperties.getRadiusRange()*100));

        horizonMargin.set(chartGraphProperties.getHorizonalMargin());
        verticalMargin.set(chartGraphProperties.getVerticalMargin());
        gaugeBarPen.setChartPenStyle(chartGraphProperties.getGaugeBarPen());
        gaugeBarLayout.set((String) JetChartPropertyValues.GAUGE_BAR_LAYOUT_INTEGERS.get(new Integer(
                chartGraphProperties.getGaugeBarLayout())));

        showThresholdLine.set(chartGraphProperties.isShowThresholdLine());
        thresholdValue.set(chartGraphProperties.getThresholdValue());
        thresholdLineColor.set(chartGraphProperties.getThresholdLineColor());
        fillThreshold.set(chartGraphProperties.isFillThreshold());

        showThresholdLine2.set(chartGraphProperties.isShowThresholdLine2());
        thresholdValue2.set(chartGraphProperties.getThresholdValue2());
        thresholdLineColor2.set(chartGraphProperties.getThresholdLineColor2());
        fillThreshold2.set(chartGraphProperties.isFillThreshold2());

        thresholdLineStyle.set((String) JetChartPropertyValues.THRESHOLDLINE_STYLE_INTEGERS.get(new Integer(
                chartGraphProperties.getThresholdLineStyle())));
        // The fill transparency is truncated to int after multiplying, so 0.6 gives 60.
        fillTransparent.set((int) (chartGraphProperties.getThresholdFillTransparency() * 100));

        showMeanLine.set(chartGraphProperties.isShowMeanLine());
        meanLineColor.set(chartGraphProperties.getMeanLineColor());
        meanLineNodeStyle.set((String) JetChartPropertyValues.LINENODE_STYLE_INTEGERS.get(new Integer(
                chartGraphProperties.getMeanLineNodeStyle())));
        meanLineType.set((String) JetChartPropertyValues.MEANLINE_TYPE_INTEGERS.get(new Integer(
                chartGraphProperties.getMeanLineType())));
        pieExplodeDistance.set(chartGraphProperties.getPieExplodeDistance());
        spiGap.set(chartGraphProperties.getPieGap());
        valueLabelType.set((String) JetChartPropertyValues.VALUELABEL_TYPE_INTEGERS.get(new Integer(
                chartGraphProperties.getValueLabelType())));
        use3DEffect.set(chartGraphProperties.isUse3DEffect());
        // Bubble Chart motion settings
        cutBubbleByXY.set(chartGraphProperties.getCutBubble());
        motionShowBubbles.set(chartGraphProperties.getShowMotionBubble());
        motionShowLines.set(chartGraphProperties.getShowMotionLine());
        motionSpeedControl.set(chartGraphProperties.getMotionControlSpeed());

        suppressZeroLabel.set(chartGraphProperties.isSuppressZeroLabel());
        showPieName.set(chartGraphProperties.isShowPieName());

        isHorizontal.set(chartGraphProperties.getIsHorizontal());

        // The engine's integer is used directly as an index into
        // SPECIAL_FEATURE_MEASURE_TYPE_NAMES; a value outside the array throws
        // ArrayIndexOutOfBoundsException.
        specialFeatureMeasureType.set(EnumerationConstant.SPECIAL_FEATURE_MEASURE_TYPE_NAMES[chartGraphProperties
                .getSpecialFeatureMeasureType()]);

        this.featureMeasureWidth.set(chartGraphProperties.getSpecialFeatureMeasureWidth());
        this.featureMeasureColor.set(chartGraphProperties.getFeatureMeasureColor());
        this.comparativeMeasureWidth.set(chartGraphProperties.getComparativeMeasureWidth());

        // Both bullet color lists are re-encoded from pattern arrays into strings, replacing any
        // defaults filled in earlier.
        qualitativeRangesColorList.set(JetChartPropertyValues.mapPatternList(chartGraphProperties
                .getQualitativeRangesColorList()));
        comparativeMeasureColorList.set(JetChartPropertyValues.mapPatternList(chartGraphProperties
                .getComparativeMeasureColorList()));

        this.qualitativeRangesWidth.set(chartGraphProperties.getQualitativeRangesWidth());

        pieDoughnutPercent.set(chartGraphProperties.getDonutWidth());
        paintDirection.set(chartGraphProperties.getPaintDirection());

        // Value messages are handed to the parent only when one exists, so a detached paper can
        // still be loaded.
        if (getParent() != null) {
            ((JetRptChartPlatform) getParent()).setValuesEventToActionAsList(chartCoordinatePaperProperties.getValueMessages());
        }
        // View logic runs last, after every property has its imported value.
        JetRptChartPlatform.applyViewLogic(this);
    }

    /**
     * Returns axis bounds in a fixed layout: indexes 0 and 1 hold the Y min and max, 2 and 3 the
     * Y2 min and max, and 4 and 5 the X min and max. The Z axis is not included.
     */
    public double[] getMinMax()
    {
        double[] axisMinMax = new double[6];
        axisMinMax[0] = axisY.minValue.doubleValue();
        axisMinMax[1] = axisY.maxValue.doubleValue();
        axisMinMax[2] = axisY2.minValue.doubleValue();
        axisMinMax[3] = axisY2.maxValue.doubleValue();
        axisMinMax[4] = axisX.minValue.doubleValue();
        axisMinMax[5] = axisX.maxValue.doubleValue();
        return axisMinMax;
    }

    /**
     * Same value the constructor passes to setTemplateIndex.
     */
    @Override
    public int getObjectType() {
        return 72;
    }

    /**
     * Prefix for instance names of this component.
     */
    @Override
    public String getInstancePrefix() {
        return "ChartPaperObject";
    }

    /**
     * Reads the definition from the given platform rather than from getParent(), so it works with
     * any platform passed in.
     */
    public void resetDefault(JetRptChartPlatform ptfm) {
        resetDefaultAsDefinition(ptfm.getChartDefinition());
    }

    /**
     * Resets the defaults
     * @param def The chart definition of the chart
     */
    protected void resetDefaultAsDefinition(ChartDefinition def) {
        // 3D charts get only the scale, bar width and rotation reset of applyGaugeDefaults; the 2D
        // branch adjusts things per dataset.
        if (def.is3DEffect()) {
            applyGaugeDefaults();
        } else {
            // 2D charts
            ChartDataSetInfo[] chartInfos = def.getChartDataSetInfos();

            // A null dataset array throws here. An empty one skips the loop and, with resetBL
            // still true, resets the layout bounds.
            int size = chartInfos.length;

            // A zero-filled array gives every dataset label position 0. A later dataset of type 4
            // replaces the whole list with a single entry.
            int[] defaultValueLabelPositions = new int[size];
            valueLabelPositionList.set(JetChartPropertyValues.mapValueLabelPositionList(defaultValueLabelPositions));

            // resetBL stays true only if every dataset has primary type 10, and a single dataset
            // of another type turns it off. Example: types [10, 10] reset the bounds, while [10,
            // 3] do not.
            boolean resetBL = true;

            for (int index = 0; index < size; index++) {
                int primType = ChartTypeInfo.getPrimType(chartInfos[index].getChartType());
                if (primType != 10) {
                    resetBL = false;
                }
                // Datasets are handled in order, so when two of them set the same property, such
                // as the X axis position, the later one wins.
                switch (primType) {
                case 2:
                case 3:
                    // Combo charts get X axis position 1 and other charts 0; the positions are set
                    // as plain integers.
                    if (def.isComboChart()) {
                        axisX.position.set(1);
                    } else {
                        axisX.position.set(0);
                    }
                    break;
                case 4:
                    applyBottomLabelDefaults();
                    break;

                case 5:
                    resetAxisXRotation();
                    break;

                case 6:
                    applyScaleAndAxisDefaults();

                    break;

                default:
                    break;
                }
                // Set inside the loop, so it is written once per dataset, each time with the same
                // value 15.
                axisX.displayAreaPercent.set(15);
            }

            if (resetBL) {
                // Runs only for charts whose datasets all have type 10, or for an empty dataset
                // array.
                resetLayoutBounds(null);
            }
        }
    }

    private void resetAxisXRotation() {
        axisX.labelTextStyle.rotation.set(0);
    }

    /**
     * Applied when a 2D dataset has primary type 6. Scales drop to 90 percent, every axis's pens
     * get fixed thicknesses, and the Y labels move outside with restyled ticks and grid. The gauge
     * dial gap and fill colors change, and the graph position, hint font size, dial line style and
     * dial curve style are set by integer code.
     */
    private void applyScaleAndAxisDefaults() {
        scaleX.set(90);
        scaleY.set(90);
        scaleZ.set(90);

        axisX.axisPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));
        axisX.tickMarkPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));

        axisY.showGrid.set(true);

        axisY.axisPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));
        axisY.tickMarkPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));
        axisY.labelAxisGap.setUnitValue(JRObjectTemplate.convertSize(5));

        axisY2.axisPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));
        axisY2.tickMarkPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));

        axisZ.axisPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));
        axisZ.tickMarkPen.thickness.setUnitValue(JRObjectTemplate.convertSize(1));

        axisX.labelTextStyle.rotation.set(0);
        axisX.labelTextStyle.fontSize.setUnitValue(JRObjectTemplate.convertSize(10));
        axisX.labelTextStyle.fontStyle.set(new Integer(0));

        axisY.labelPosition.set("outside");
        axisY.labelTextStyle.fontSize.setUnitValue(JRObjectTemplate.convertSize(7));
        axisY.labelTextStyle.pattern.type.set(new Integer(1));
        // Colors are built from RGB integers. The single-int Color constructor makes them opaque,
        // including the gauge fill values below that are written with a leading 00 byte.
        axisY.axisPen.color.set(new Color(0x999999));
        axisY.tickMarkLength.setUnitValue(JRObjectTemplate.convertSize(2));
        axisY.tickMarkPen.color.set(new Color(0x999999));
        axisY.tickMarkPen.style.set("Solid Line");
        axisY.tickMarkType.set(new Integer(2));

        gaugeDialOuterInnerGap.setUnitValue(JRObjectTemplate.convertSize(8));
        gaugeAlertColorFill.color.set(new Color(0x00EEEE00));
        gaugeNormalColorFill.color.set(new Color(0x0000CC00));
        gaugeErrorColorFill.color.set(new Color(0x00CC0000));

        axisX.labelPosition.set("outside");
        this.graphPosition.set(new Integer(0));

        this.hintTextStyle.fontSize.setUnitValue(JRObjectTemplate.convertSize(9));

        this.axisX.tickMarkPen.color.set(Color.BLACK);
        this.axisY.gridPen.style.set(new Integer(0));
        // The cast selects the Color overload of set for the null argument, which leaves the Y
        // grid pen without a color.
        this.axisY.gridPen.color.set((Color)null);
        this.gaugeDialLineStyle.set(new Integer(0));

        this.axisX.labelAxisGap.setUnitValue(JRObjectTemplate.convertSize(10));

        this.gaugeBarPen.color.set(new Color(0xDDDDDD));

        this.gaugeDialCurveStyle.set(new Integer(2));
    }

    /**
     * Replaces the label position list with one entry, 49, whatever its previous length. It then
     * sets AngleY to 45 and clears the X label rotation.
     */
    private void applyBottomLabelDefaults() {
        int[] defaultValueLabelPosition = new int[1];
        defaultValueLabelPosition[0] = 49;
        valueLabelPositionList.set(JetChartPropertyValues.mapValueLabelPositionList(defaultValueLabelPosition));
        angleY.set(45);
        axisX.labelTextStyle.rotation.set(0);
    }

    /**
     * Sets the line thickness to 2 units and moves the paper to the default origin with a size of
     * 480 by 275, that is 375 + 105 and 285 - 10, before convertSize.
     */
    private void resetLayoutBounds(JetRptChartPlatform ptfm) {
        this.lineThickness.setUnitValue(JRObjectTemplate.convertSize(2));
        this.x.setUnitValue(convertSize(X_DEF));
        this.y.setUnitValue(convertSize(Y_DEF));
        this.width.setUnitValue(convertSize(JetRptChartPaper.WIDTH_DEF + 105));
        this.height.setUnitValue(convertSize(JetRptChartPaper.HEIGHT_DEF - 10));
    }

    /**
     * Used for every 3D chart by resetDefaultAsDefinition: scales to 90 percent, BarWidth 60
     * (exported as 0.6F) and RotationMode false.
     */
    private void applyGaugeDefaults() {
        scaleX.set(90);
        scaleY.set(90);
        scaleZ.set(90);

        barWidth.set(60);
        rotate.set(false);
    }

    /**
     * The bounds are reset after the super call, so anything the parent's setEditable does to x,
     * y, width and height is replaced by the paper defaults.
     */
    @Override
    public void setEditable() {
        super.setEditable();

        // Default Value
        x.setUnitValue(convertSize(X_DEF));
        y.setUnitValue(convertSize(Y_DEF));
        width.setUnitValue(convertSize(WIDTH_DEF));
        height.setUnitValue(convertSize(HEIGHT_DEF));
    }

    /**
     * Static, so one map serves every instance. It stays null until the first getIndecialMap call
     * builds it.
     */
    private static HashMap indecialMapCache = null;

    /**
     * Returns the map from property name to index, built once. The parent map is copied, and each
     * name here gets the next integer after the parent's entries. The build is double-checked
     * under a lock on the runtime class, and the map is stored in the static field only after it
     * is complete.
     */
    @Override
    public HashMap getIndecialMap() {
        if (indecialMapCache == null) {
            synchronized (this.getClass()) {
                if (indecialMapCache == null) {
                    HashMap map = new HashMap();
                    HashMap parentIndexMap = super.getIndecialMap();
                    map.putAll(parentIndexMap);
                    // Indexes continue from the parent's size: with a parent map of 200 entries,
                    // AxisYTickMarkPenTransparency gets 200 and the next name 201. Each index
                    // depends on every name before it, so new names belong at the end; inserting
                    // or reordering shifts all later indexes.
                    int index = parentIndexMap.size();

                    map.put("AxisYTickMarkPenTransparency", index++);
                    map.put("AxisYPenStyle", index++);
                    map.put("AxisY2MinorTickMarkLength", index++);
                    map.put("ContourPenTransparency", index++);
                    map.put("WallBoundFillPatternColor", index++);
                    map.put("ContourPenEndCaps", index++);
                    map.put("AxisYGridPenLineJoint", index++);
                    map.put("AxisZLabelTextStrikethrough", index++);
                    map.put("GaugeBarPenThickness", index++);
                    map.put("AxisY2TickMarkPenThickness", index++);
                    map.put("AxisXLabelTextPatternGradientStartY", index++);
                    map.put("GraphPosition", index++);
                    map.put("WallFillPatternImageX", index++);
                    map.put("StockUpBarColor", index++);
                    map.put("RadarIsShowColumnName", index++);
                    map.put("AxisY2LabelTextPenTransparency", index++);
                    map.put("HintTextPatternGradientStartColor", index++);
                    map.put("AxisZLabelTextPatternGradientEndY", index++);
                    map.put("AxisY2LabelTextSpecialEffect1", index++);
                    map.put("ScaleZ", index++);
                    map.put("HintTextPenTransparency", index++);
                    map.put("AxisZLabelTextPatternType", index++);
                    map.put("PieGap", index++);
                    map.put("AxisXTickMarkPenStyle", index++);
                    map.put("FloorBoundFillPatternTextureForeColor", index++);
                    map.put("FloorBoundFillPatternTransparency", index++);
                    map.put("AxisY2GridPenLineJoint", index++);
                    map.put("Contour", index++);
                    map.put("AxisXLabelTextPenEndCaps", index++);
                    map.put("AxisYLabelTextPenOutlined", index++);
                    map.put("AxisY2GridPenThickness", index++);
                    map.put("AxisXTickMarkPenThickness", index++);
                    map.put("PaperBackgroundRight", index++);
                    map.put("FloorBorderPenThickness", index++);
                    map.put("AxisY2TickMarkPenEndCaps", index++);
                    map.put("AxisXPenColor", index++);
                    map.put("ShowThresholdLine2", index++);
                    map.put("FloorBorderPenEndCaps", index++);
                    map.put("AxisXLabelTextRotation", index++);
                    map.put("AxisYLabelFontAutomaticOrientation", index++);
                    map.put("AxisZTickMarkType", index++);
                    map.put("PaperBackgroundFillPatternTransparency", index++);
                    map.put("AxisXMinorTickMarkType", index++);
                    map.put("WallFillPatternImageLayout", index++);
                    map.put("MeanLineNodeStyle", index++);
                    map.put("WallBorderPenTransparency", index++);
                    map.put("AxisZLabelTextPenTransparency", index++);
                    map.put("HintTextSpecialEffect1", index++);
                    map.put("AxisXLabelTextPenStyle", index++);
                    map.put("AxisY2LabelTextPatternTextureForeColor", index++);
                    map.put("AxisXPenEndCaps", index++);
                    map.put("AxisYLabelTextPenStyle", index++);
                    map.put("HintTextPenLineJoint", index++);
                    map.put("AxisYLabelTextPatternGradientEndX", index++);
                    map.put("RadarArrowStyle", index++);
                    map.put("AxisZPenTransparency", index++);
                    map.put("AxisZLabelTextPatternGradientStartX", index++);
                    map.put("FloorFillPatternGradientEndY", index++);
                    map.put("GaugeNormalValueMin", index++);
                    map.put("FloorFillPatternImageY", index++);
                    map.put("AxisY2LabelTextPatternGradientEndColor", index++);
                    map.put("AxisYPenTransparency", index++);
                    map.put("AxisYPlacement", index++);
                    map.put("WallBoundFillPatternGradientEndColor", index++);
                    map.put("AxisZShowLabelTips", index++);
                    map.put("WallFillPatternGradientEndColor", index++);
                    map.put("PaperBackgroundFillPatternTextureForeColor", index++);
                    map.put("AxisYPenEndCaps", index++);
                    map.put("AxisZLabelTextFontSize", index++);
                    map.put("AxisZShowTickMarkLabels", index++);
                    map.put("GaugeErrorColor", index++);
                    map.put("WallBorderPenColor", index++);
                    map.put("ValueLabelType", index++);
                    map.put("PaperBackgroundBorderStyle", index++);
                    map.put("AxisYLabelTextStrikethrough", index++);
                    map.put("AxisXGridPenLineJoint", index++);
                    map.put("AxisXMinorTickMarkLength", index++);
                    map.put("AxisXShowTickMarkLabels", index++);
                    map.put("AxisXGridPenEndCaps", index++);
                    map.put("HintTextPenEndCaps", index++);
                    map.put("RadiusRange", index++);
                    map.put("GaugeBarPenEndCaps", index++);
                    map.put("ScaleX", index++);
                    map.put("HintTextPatternGradientStartX", index++);
                    map.put("ShadowContents", index++);
                    map.put("AxisY2LabelTextFontName", index++);
                    map.put("AxisZLabelTextPatternTextureStyle", index++);
                    map.put("AxisXPenStyle", index++);
                    map.put("HintTextPenOutlined", index++);
                    map.put("StockDownBarColor", index++);
                    map.put("AxisZLabelPosition", index++);
                    map.put("AxisYLabelTextPenLineJoint", index++);
                    map.put("ContourPenLineJoint", index++);
                    map.put("FillTransparent", index++);
                    map.put("AxisZMinorTickMarkType", index++);
                    map.put("FillThreshold2", index++);
                    map.put("AxisY2PenTransparency", index++);
                    map.put("HintTextFontStyle", index++);
                    map.put("AxisY2MaxValue", index++);
                    map.put("AxisY2LabelTextPatternGradientEndY", index++);
                    map.put("AxisXLabelTextPatternTextureBackColor", index++);
                    map.put("HintTextPatternTextureForeColor", index++);
                    map.put("PaperBackgroundFillPatternImageHeight", index++);
                    map.put("PaperBackgroundBorderPenOutlined", index++);
                    map.put("AxisYLabelAxisGap", index++);
                    map.put("FloorBoundFillPatternGradientStartColor", index++);
                    map.put("PaperBackgroundFillPatternGradientStyle", index++);
                    map.put("LineNodeStyle", index++);
                    map.put("AxisXLabelTextStrikethrough", index++);
                    map.put("AxisY2LabelTextPatternType", index++);
                    map.put("WallBorderPenLineJoint", index++);
                    map.put("AxisXMinValue", index++);
                    map.put("AxisXLabelTextPenThickness", index++);
                    map.put("LineNodeWidth", index++);
                    map.put("FloorBoundFillPatternTextureStyle", index++);
                    map.put("AxisYShowGrid", index++);
                    map.put("PaperBackgroundFillPatternTextureStyle", index++);
                    map.put("AxisYLabelTextPatternGradientStyle", index++);
                    map.put("AxisZLabelAxisGap", index++);
                    map.put("SectionExplodeGap", index++);
                    map.put("AxisY2TickMarkPenColor", index++);
                    map.put("AxisZGridPenLineJoint", index++);
                    map.put("AxisYUseLabelStartValue", index++);
                    map.put("AxisY2GridPenStyle", index++);
                    map.put("Perspective", index++);
                    map.put("AxisYLabelTextPatternGradientStartY", index++);
                    map.put("ContourPenStyle", index++);
                    map.put("WallBoundFillPatternTextureForeColor", index++);
                    map.put("GaugeAlertValueMin", index++);
                    map.put("AxisYLabelTextFontName", index++);
                    map.put("AxisXLabelTextFontName", index++);
                    map.put("AxisZLabelTextPenVariabledDash", index++);
                    map.put("GaugeBarPenStyle", index++);
                    map.put("FloorFillPatternTextureStyle", index++);
                    map.put("AxisYMaxValue", index++);
                    map.put("PaperBackgroundBorderPenStyle", index++);
                    map.put("ShowMeanLine", index++);
                    map.put("AxisZLabelEveryNTickMarks", index++);
                    map.put("HintTextPenVariabledDash", index++);
                    map.put("MeanLineColor", index++);
                    map.put("AxisXPenOutlined", index++);
                    map.put("AxisXTickMarkPenOutlined", index++);
                    map.put("AxisY2LabelAxisGap", index++);
                    map.put("HintTextPenStyle", index++);
                    map.put("ShowAxisZ", index++);
                    map.put("WallFillPatternGradientStartY", index++);
                    map.put("VaryColorByValues", index++);
                    map.put("FloorFillPatternGradientEndColor", index++);
                    map.put("AxisYTickMarkPenThickness", index++);
                    map.put("AxisXTickMarkPenEndCaps", index++);
                    map.put("GaugeBarPenColor", index++);
                    map.put("HintTextPatternTextureBackColor", index++);
                    map.put("GaugeBarPenOutlined", index++);
                    map.put("ShowAxisY", index++);
                    map.put("AxisXGridPenTransparency", index++);
                    map.put("WallFillPatternGradientStartColor", index++);
                    map.put("AxisXTickMarkPenTransparency", index++);
                    map.put("FloorBoundFillPatternGradientEndY", index++);
                    map.put("AxisZLabelFontAutomaticOrientation", index++);
                    map.put("AxisXLabelEveryNTickMarks", index++);
                    map.put("AxisXLabelTextPenOutlined", index++);
                    map.put("AxisXLabelTextWordWrap", index++);
                    map.put("AxisY2LabelEveryNTickMarks", index++);
                    map.put("AxisYNumOfTickMarks", index++);
                    map.put("AxisXLabelStartValue", index++);
                    map.put("AxisYGridPenColor", index++);
                    map.put("AxisY2IsBestEffort", index++);
                    map.put("AxisY2Increment", index++);
                    map.put("AxisZLabelTextWordWrap", index++);
                    map.put("AxisYLabelTextFontStyle", index++);
                    map.put("AxisZPenLineJoint", index++);
                    map.put("WallBoundFillPatternType", index++);
                    map.put("FloorFillPatternGradientStartColor", index++);
                    map.put("AxisYMinorTickMarkType", index++);
                    map.put("WallBoundFillPatternGradientEndY", index++);
                    map.put("AxisYTickMarkPenLineJoint", index++);
                    map.put("GaugeDialLineStyle", index++);
                    map.put("AxisZPenColor", index++);
                    map.put("AxisXPenVariabledDash", index++);
                    map.put("FloorBorderPenStyle", index++);
                    map.put("AxisY2ShowTickMarkLabels", index++);
                    map.put("AxisY2TickMarkType", index++);
                    map.put("HintTextPatternGradientEndY", index++);
                    map.put("ShowThresholdLine", index++);
                    map.put("WallBoundFillPatternGradientStartX", index++);
                    map.put("AxisYShowLabelTips", index++);
                    map.put("AxisY2LabelPosition", index++);
                    map.put("PaperBackgroundBorderPenEndCaps", index++);
                    map.put("AxisY2PenThickness", index++);
                    map.put("GaugeBarLayout", index++);
                    map.put("AxisY2LabelTextPenLineJoint", index++);
                    map.put("HintTextFontSize", index++);
                    map.put("AxisXLabelTextPenLineJoint", index++);
                    map.put("ContourPenThickness", index++);
                    map.put("AxisZPenStyle", index++);
                    map.put("ThresholdLineColor2", index++);
                    map.put("PaperBackgroundFillPatternColor", index++);
                    map.put("AxisY2PenColor", index++);
                    map.put("FloorFillPatternTextureBackColor", index++);
                    map.put("GaugeNormalValueMax", index++);
                    map.put("HintTextRotation", index++);
                    map.put("AxisY2LabelTextPatternGradientStyle", index++);
                    map.put("AxisY2TickMarkPenTransparency", index++);
                    map.put("AxisZTickMarkPenOutlined", index++);
                    map.put("AxisY2ShowGrid", index++);
                    map.put("AxisYTickMarkType", index++);
                    map.put("AxisYPenOutlined", index++);
                    map.put("AxisYLabelTextWordWrap", index++);
                    map.put("AxisY2GridPenVariabledDash", index++);
                    map.put("AxisXLabelTextPatternGradientEndColor", index++);
                    map.put("HintTextPatternColor", index++);
                    map.put("AxisZNumOfLabels", index++);
                    map.put("AxisYIncrement", index++);
                    map.put("FloorBoundFillPatternGradientEndColor", index++);
                    map.put("AxisYPenThickness", index++);
                    map.put("AxisY2LabelTextUnderline", index++);
                    map.put("WallBoundFillPatternTextureStyle", index++);
                    map.put("FloorFillPatternGradientStartY", index++);
                    map.put("FloorFillPatternColor", index++);
                    map.put("AxisYTickMarkPenOutlined", index++);
                    map.put("AxisYTickMarkPenVariabledDash", index++);
                    map.put("TopMargin", index++);
                    map.put("RadarIsFill", index++);
                    map.put("AxisZTickMarkLength", index++);
                    map.put("WallFillPatternType", index++);
                    map.put("AxisZLabelTextPatternGradientEndColor", index++);
                    map.put("AxisXLabelPosition", index++);
                    map.put("RadarFillTransparence", index++);
                    map.put("HintTextShearing", index++);
                    map.put("AxisXLabelTextPatternType", index++);
                    map.put("AxisXLabelTextFontStyle", index++);
                    map.put("AxisYTickMarkPenStyle", index++);
                    map.put("AxisXGridPenThickness", index++);
                    map.put("PaperBackgroundBorderPenThickness", index++);
                    map.put("BarWidth", index++);
                    map.put("WallFillPatternGradientEndX", index++);
                    map.put("WallFillPatternGradientStyle", index++);
                    map.put("AxisZTickMarkPenStyle", index++);
                    map.put("AxisXLabelTextPatternGradientEndY", index++);
                    map.put("AxisZPenOutlined", index++);
                    map.put("AxisZPenVariabledDash", index++);
                    map.put("AxisXLabelTextPatternGradientStartX", index++);
                    map.put("AxisXPenThickness", index++);
                    map.put("AxisZTickMarkPenEndCaps", index++);
                    map.put("AxisZGridPenColor", index++);
                    map.put("FloorBoundFillPatternGradientStyle", index++);
                    map.put("WallFillPatternImageFile", index++);
                    map.put("AxisXNumOfLabels", index++);
                    map.put("AxisY2NumOfLabels", index++);
                    map.put("AxisY2LabelTextRotation", index++);
                    map.put("WallBorderPenVariabledDash", index++);
                    map.put("HintTextWordWrap", index++);
                    map.put("PaperBackgroundFillPatternImageY", index++);
                    map.put("FloorBoundFillPatternType", index++);
                    map.put("GaugeErrorValueMin", index++);
                    map.put("AxisXLabelTextSpecialEffect2", index++);
                    map.put("AxisZLabelTextFontStyle", index++);
                    map.put("AxisY2LabelTextPatternTextureStyle", index++);
                    map.put("AxisXPenLineJoint", index++);
                    map.put("GaugeDialOuterInnerGap", index++);
                    map.put("AxisYMinorTickMarkLength", index++);
                    map.put("PaperBackgroundBorderPenColor", index++);
                    map.put("AxisYLabelTextPatternTextureBackColor", index++);
                    map.put("FloorBorderPenTransparency", index++);
                    map.put("AxisZTickMarkPenThickness", index++);
                    map.put("AxisZLabelTextPatternGradientStartColor", index++);
                    map.put("PaperBackgroundFillPatternGradientStartX", index++);
                    map.put("BottomMargin", index++);
                    map.put("ShowWall", index++);
                    map.put("AxisYIsBestEffort", index++);
                    map.put("AxisYGridPenVariabledDash", index++);
                    map.put("AxisXNumOfTickMarks", index++);
                    map.put("AxisY2LabelTextPatternGradientStartY", index++);
                    map.put("HintTextUnderline", index++);
                    map.put("AxisYGridPenThickness", index++);
                    map.put("RotationMatrix", index++);
                    map.put("PaperBackgroundFillPatternImageWidth", index++);
                    map.put("AxisY2TickMarkPenOutlined", index++);
                    map.put("AxisZMinorTickMarkLength", index++);
                    map.put("FloorFillPatternType", index++);
                    map.put("PaperBackgroundBorderPenVariabledDash", index++);
                    map.put("AxisXShowLabelTips", index++);
                    map.put("AxisYGridPenStyle", index++);
                    map.put("AxisZLabelTextPatternTextureBackColor", index++);
                    map.put("Interactive", index++);
                    map.put("AxisXShowGrid", index++);
                    map.put("StockLineColor", index++);
                    map.put("ShowFloor", index++);
                    map.put("AxisY2PenEndCaps", index++);
                    map.put("AxisXLabelTextFontSize", index++);
                    map.put("AxisYLabelTextPatternTextureStyle", index++);
                    map.put("AxisZLabelTextPenEndCaps", index++);
                    map.put("AngleY", index++);
                    map.put("AxisXTickMarkPenLineJoint", index++);
                    map.put("ReversePaintingOrder", index++);
                    map.put("AxisY2MinValue", index++);
                    map.put("AxisXUseLabelStartValue", index++);
                    map.put("AxisY2LabelTextShearing", index++);
                    map.put("FloorBoundFillPatternGradientStartY", index++);
                    map.put("WallFillPatternColor", index++);
                    map.put("AxisY2LabelTextFontSize", index++);
                    map.put("AxisYShowTickMarkLabels", index++);
                    map.put("AxisYLabelPosition", index++);
                    map.put("PaperBackgroundFillPatternGradientStartColor", index++);
                    map.put("AxisY2LabelTextPatternTextureBackColor", index++);
                    map.put("AxisXGridPenVariabledDash", index++);
                    map.put("FloorFillPatternGradientEndX", index++);
                    map.put("AxisYLabelTextPenThickness", index++);
                    map.put("AxisZGridPenStyle", index++);
                    map.put("AxisZIsBestEffort", index++);
                    map.put("AxisZGridPenTransparency", index++);
                    map.put("AxisZGridPenEndCaps", index++);
                    map.put("AxisY2PenOutlined", index++);
                    map.put("FloorBorderPenColor", index++);
                    map.put("AxisXLabelTextPatternColor", index++);
                    map.put("ScaleY", index++);
                    map.put("GaugeDialCurveIsFill", index++);
                    map.put("HintTextSpecialEffect2", index++);
                    map.put("AxisXGridPenStyle", index++);
                    map.put("ContourPenOutlined", index++);
                    map.put("AxisY2LabelTextPenEndCaps", index++);
                    map.put("Use3DEffect", index++);
                    map.put("AxisYLabelTextPenEndCaps", index++);
                    map.put("GaugeBarPenVariabledDash", index++);
                    map.put("PaperBackgroundBorderPenTransparency", index++);
                    map.put("ContourPenVariabledDash", index++);
                    map.put("FloorFillPatternTextureForeColor", index++);
                    map.put("LineThickness", index++);
                    map.put("AxisY2LabelTextSpecialEffect2", index++);
                    map.put("AxisY2LabelTextPenThickness", index++);
                    map.put("AxisYTickMarkPenColor", index++);
                    map.put("ThresholdValue2", index++);
                    map.put("GaugeNormalColor", index++);
                    map.put("AxisZLabelTextRotation", index++);
                    map.put("AxisYLabelTextUnderline", index++);
                    map.put("PaperBackgroundBottom", index++);
                    map.put("AxisXGridPenOutlined", index++);
                    map.put("AxisY2PenLineJoint", index++);
                    map.put("AxisYPenColor", index++);
                    map.put("AxisXGridPenColor", index++);
                    map.put("AxisXLabelTextPatternTextureStyle", index++);
                    map.put("PaperBackgroundFillPatternGradientEndColor", index++);
                    map.put("GaugeDialStopAngle", index++);
                    map.put("AxisZLabelTextPatternGradientEndX", index++);
                    map.put("WallFillPatternTransparency", index++);
                    map.put("AxisZTickMarkPenLineJoint", index++);
                    map.put("AxisYLabelTextPatternTransparency", index++);
                    map.put("AxisXTickMarkLength", index++);
                    map.put("ShowPieName", index++);
                    map.put("AxisZLabelTextSpecialEffect1", index++);
                    map.put("AxisZLabelTextShearing", index++);
                    map.put("AxisZGridPenOutlined", index++);
                    map.put("PaperBackgroundFillPatternImageFile", index++);
                    map.put("LineNodeHeight", index++);
                    map.put("WallBoundFillPatternTransparency", index++);
                    map.put("LeftMargin", index++);
                    map.put("AxisYNumOfLabels", index++);
                    map.put("ShowTips", index++);
                    map.put("WallBoundFillPatternGradientStyle", index++);
                    map.put("FloorFillPatternTransparency", index++);
                    map.put("AxisY2LabelTextWordWrap", index++);
                    map.put("PaperBackgroundFillPatternGradientEndY", index++);
                    map.put("AxisXMaxValue", index++);
                    map.put("AxisYLabelTextRotation", index++);
                    map.put("FloorFillPatternImageLayout", index++);
                    map.put("HorizontalMargin", index++);
                    map.put("AxisYLabelTextPatternColor", index++);
                    map.put("AxisY2LabelTextPatternColor", index++);
                    map.put("AxisY2LabelTextFontStyle", index++);
                    map.put("WallFillPatternGradientStartX", index++);
                    map.put("AxisZLabelTextPatternColor", index++);
                    map.put("AxisYLabelEveryNTickMarks", index++);
                    map.put("WallBoundFillPatternTextureBackColor", index++);
                    map.put("AxisY2GridPenTransparency", index++);
                    map.put("RightMargin", index++);
                    map.put("FloorFillPatternImageHeight", index++);
                    map.put("HintTextPatternTransparency", index++);
                    map.put("FloorBoundFillPatternColor", index++);
                    map.put("AxisYTickMarkPenEndCaps", index++);
                    map.put("WallFillPatternTextureForeColor", index++);
                    map.put("AxisXLabelAxisGap", index++);
                    map.put("AxisY2TickMarkPenStyle", index++);
                    map.put("FloorFillPatternImageX", index++);
                    map.put("PaperBackgroundLeft", index++);
                    map.put("WallFillPatternImageHeight", index++);
                    map.put("AxisY2TickMarkPenLineJoint", index++);
                    map.put("AxisY2LabelTextPatternGradientStartColor", index++);
                    map.put("AxisYLabelTextPatternTextureForeColor", index++);
                    map.put("AxisY2NumOfTickMarks", index++);
                    map.put("AxisYLabelTextShearing", index++);
                    map.put("AxisYLabelTextSpecialEffect2", index++);
                    map.put("HintTextPatternGradientEndColor", index++);
                    map.put("ShowAxisX", index++);
                    map.put("AxisYLabelStartValue", index++);
                    map.put("AxisZLabelTextPenColor", index++);
                    map.put("AxisZTickMarkPenColor", index++);
                    map.put("GaugeErrorValueMax", index++);
                    map.put("WallBorderPenStyle", index++);
                    map.put("AxisYLabelTextPatternGradientStartX", index++);
                    map.put("AxisYLabelTextPatternGradientStartColor", index++);
                    map.put("AxisZLabelTextPatternTransparency", index++);
                    map.put("ThresholdValue", index++);
                    map.put("FillThreshold", index++);
                    map.put("AxisY2TickMarkLength", index++);
                    map.put("ThresholdLineColor", index++);
                    map.put("AxisY2LabelTextPatternGradientEndX", index++);
                    map.put("PaperBackgroundFillPatternImageX", index++);
                    map.put("AxisY2GridPenOutlined", index++);
                    map.put("WallBorderPenThickness", index++);
                    map.put("AxisY2LabelTextPenOutlined", index++);
                    map.put("AxisYTickMarkLength", index++);
                    map.put("AxisY2LabelTextPenStyle", index++);
                    map.put("GaugeDialCurveStyle", index++);
                    map.put("WallFillPatternGradientEndY", index++);
                    map.put("AxisZGridPenThickness", index++);
                    map.put("AxisXLabelTextPatternGradientStartColor", index++);
                    map.put("AxisYGridPenEndCaps", index++);
                    map.put("WallFillPatternImageY", index++);
                    map.put("AxisZLabelTextPenOutlined", index++);
                    map.put("HintTextFontName", index++);
                    map.put("AxisZTickMarkPenTransparency", index++);
                    map.put("AxisZTickMarkPenVariabledDash", index++);
                    map.put("GaugeAlertValueMax", index++);
                    map.put("ValueLabelPositionList", index++);
                    map.put("AxisXLabelTextPatternTextureForeColor", index++);
                    map.put("AxisY2LabelTextPenColor", index++);
                    map.put("BarDepth", index++);
                    map.put("ContourPenColor", index++);
                    map.put("PaperBackgroundTop", index++);
                    map.put("AxisZLabelTextPatternTextureForeColor", index++);
                    map.put("HintTextPatternType", index++);
                    map.put("AxisXLabelFontAutomaticOrientation", index++);
                    map.put("AxisXLabelTextPenVariabledDash", index++);
                    map.put("AxisZLabelTextPatternGradientStyle", index++);
                    map.put("AxisYLabelTextPenTransparency", index++);
                    map.put("AxisY2TickMarkPenVariabledDash", index++);
                    map.put("AxisXTickMarkPenVariabledDash", index++);
                    map.put("VerticalMargin", index++);
                    map.put("AxisXTickMarkType", index++);
                    map.put("HintTextPatternGradientEndX", index++);
                    map.put("AreaPatternList", index++);
                    map.put("WallBoundFillPatternGradientEndX", index++);
                    map.put("HintTextPatternTextureStyle", index++);
                    map.put("BarGap", index++);
                    map.put("AxisXLabelTextPenColor", index++);
                    map.put("AxisYPenLineJoint", index++);
                    map.put("WallBoundFillPatternGradientStartColor", index++);
                    map.put("FloorFillPatternImageFile", index++);
                    map.put("FloorFillPatternGradientStyle", index++);
                    map.put("AxisXLabelTextPatternTransparency", index++);
                    map.put("AxisY2GridPenColor", index++);
                    map.put("FloorBorderPenOutlined", index++);
                    map.put("AxisY2PenStyle", index++);
                    map.put("AxisYLabelTextPenVariabledDash", index++);
                    map.put("UseDepth", index++);
                    map.put("AxisXLabelTextUnderline", index++);
                    map.put("AxisZLabelTextPenLineJoint", index++);
                    map.put("AxisXTickMarkPenColor", index++);
                    map.put("AxisZLabelTextFontName", index++);
                    map.put("HintTextPatternGradientStyle", index++);
                    map.put("FloorBoundFillPatternGradientEndX", index++);
                    map.put("AxisZGridPenVariabledDash", index++);
                    map.put("AxisXPlacement", index++);
                    map.put("RotationMode", index++);
                    map.put("AxisY2MinorTickMarkType", index++);
                    map.put("FloorBoundFillPatternTextureBackColor", index++);
                    map.put("AxisYLabelTextPatternGradientEndColor", index++);
                    map.put("AxisYLabelTextPenColor", index++);
                    map.put("AxisZPenEndCaps", index++);
                    map.put("SuppressZeroLabel", index++);
                    map.put("ShowCategoryAndSeries", index++);
                    map.put("AxisYLabelTextSpecialEffect1", index++);
                    map.put("FloorBorderPenLineJoint", index++);
                    map.put("AxisZLabelTextPenThickness", index++);
                    map.put("AxisYLabelTextPatternType", index++);
                    map.put("HintTextPatternGradientStartY", index++);
                    map.put("AxisYLabelTextFontSize", index++);
                    map.put("WallFillPatternTextureBackColor", index++);
                    map.put("AxisXLabelTextShearing", index++);
                    map.put("AxisYPenVariabledDash", index++);
                    map.put("GaugeAlertColor", index++);
                    map.put("FloorBorderPenVariabledDash", index++);
                    map.put("HintTextStrikethrough", index++);
                    map.put("FloorFillPatternGradientStartX", index++);
                    map.put("AxisXIncrement", index++);
                    map.put("AxisZLabelTextPatternGradientStartY", index++);
                    map.put("GaugeBarPenTransparency", index++);
                    map.put("AxisZLabelTextSpecialEffect2", index++);
                    map.put("PaperBackgroundFillPatternTextureBackColor", index++);
                    map.put("AxisY2Placement", index++);
                    map.put("AxisY2LabelTextPenVariabledDash", index++);
                    map.put("PaperBackgroundBorderPenLineJoint", index++);
                    map.put("AxisXLabelTextPatternGradientStyle", index++);
                    map.put("AngleZ", index++);
                    map.put("UseDropline", index++);
                    map.put("AxisXIsBestEffort", index++);
                    map.put("WallFillPatternTextureStyle", index++);
                    map.put("FloorFillPatternImageWidth", index++);
                    map.put("AxisYLabelTextPatternGradientEndY", index++);
                    map.put("AxisZShowGrid", index++);
                    map.put("AxisXLabelTextPatternGradientEndX", index++);
                    map.put("AxisXLabelTextSpecialEffect1", index++);
                    map.put("PaperBackgroundFillPatternType", index++);
                    map.put("AxisZPenThickness", index++);
                    map.put("AxisXLabelTextPenTransparency", index++);
                    map.put("BarDepthDirection", index++);
                    map.put("AxisXPenTransparency", index++);
                    map.put("GaugeDialLineArrowStyle", index++);
                    map.put("HintTextPenThickness", index++);
                    map.put("AxisYGridPenTransparency", index++);
                    map.put("ShowAxisY2", index++);
                    map.put("AxisY2GridPenEndCaps", index++);
                    map.put("FloorBoundFillPatternGradientStartX", index++);
                    map.put("WallFillPatternImageWidth", index++);
                    map.put("PaperBackgroundFillPatternGradientEndX", index++);
                    map.put("AxisY2LabelTextStrikethrough", index++);
                    map.put("AxisY2LabelFontAutomaticOrientation", index++);
                    map.put("WallBorderPenOutlined", index++);
                    map.put("AxisZLabelTextPenStyle", index++);
                    map.put("AxisZPlacement", index++);
                    map.put("WallBoundFillPatternGradientStartY", index++);
                    map.put("AngleX", index++);
                    map.put("AxisYGridPenOutlined", index++);
                    map.put("MeanLineType", index++);
                    map.put("HintTextPenColor", index++);
                    map.put("AxisYMinValue", index++);
                    map.put("AxisZLabelTextUnderline", index++);
                    map.put("ThresholdLineStyle", index++);
                    map.put("AxisY2ShowLabelTips", index++);
                    map.put("AxisY2UseLabelStartValue", index++);
                    map.put("PaperBackgroundFillPatternImageLayout", index++);
                    map.put("AxisY2LabelTextPatternTransparency", index++);
                    map.put("AxisY2PenVariabledDash", index++);
                    map.put("WallBorderPenEndCaps", index++);
                    map.put("GaugeBarPenLineJoint", index++);
                    map.put("PaperBackgroundFillPatternGradientStartY", index++);
                    map.put("AxisY2LabelTextPatternGradientStartX", index++);
                    map.put("GaugeDialStartAngle", index++);
                    map.put("AxisY2LabelStartValue", index++);
                    map.put("LineStyleList", index++);
                    map.put("BulletData", index++);
                    map.put("IsHorizontal", index++);
                    map.put("SpecialFeatureMeasureType", index++);
                    map.put("FeatureMeasureWidth", index++);
                    map.put("FeatureMeasureColor", index++);
                    map.put("ComparativeMeasureWidth", index++);
                    map.put("QualitativeRangesColorList", index++);
                    map.put("QualitativeRangesWidth", index++);
                    map.put("BarStyle", index++);

                    // The gauge fill members use the GaugeError, GaugeNormal and GaugeAlert
                    // prefixes and sit after the bullet entries, so earlier indexes do not depend
                    // on them.
                    map.put("GaugeErrorType", index++);
                    map.put("GaugeErrorTransparency", index++);
                    map.put("GaugeErrorGradientStyle", index++);
                    map.put("GaugeErrorGradientStartColor", index++);
                    map.put("GaugeErrorGradientEndColor", index++);
                    map.put("GaugeErrorGradientStartX", index++);
                    map.put("GaugeErrorGradientStartY", index++);
                    map.put("GaugeErrorGradientEndX", index++);
                    map.put("GaugeErrorGradientEndY", index++);

                    map.put("GaugeNormalType", index++);
                    map.put("GaugeNormalTransparency", index++);
                    map.put("GaugeNormalGradientStyle", index++);
                    map.put("GaugeNormalGradientStartColor", index++);
                    map.put("GaugeNormalGradientEndColor", index++);
                    map.put("GaugeNormalGradientStartX", index++);
                    map.put("GaugeNormalGradientStartY", index++);
                    map.put("GaugeNormalGradientEndX", index++);
                    map.put("GaugeNormalGradientEndY", index++);

                    map.put("GaugeAlertType", index++);
                    map.put("GaugeAlertTransparency", index++);
                    map.put("GaugeAlertGradientStyle", index++);
                    map.put("GaugeAlertGradientStartColor", index++);
                    map.put("GaugeAlertGradientEndColor", index++);
                    map.put("GaugeAlertGradientStartX", index++);
                    map.put("GaugeAlertGradientStartY", index++);
                    map.put("GaugeAlertGradientEndX", index++);
                    map.put("GaugeAlertGradientEndY", index++);

                    // The line node fill and border pen names come next, continuing the same
                    // counter.
                    map.put("LineNodeFillColor", index++);
                    map.put("LineNodeFillColorTransparency", index++);
                    map.put("LineNodeBorderPenStyle", index++);
                    map.put("LineNodeBorderPenColor", index++);
                    map.put("LineNodeBorderPenThickness", index++);
                    map.put("LineNodeBorderPenEndCaps", index++);
                    map.put("LineNodeBorderPenLineJoint", index++);
                    map.put("LineNodeBorderPenOutlined", index++);
                    map.put("LineNodeBorderPenVariabledDash", index++);
                    map.put("LineNodeBorderPenTransparency", index++);
                    // From here the values are boxed with new Integer instead of autoboxing. The
                    // map holds Integer values either way, and the counter keeps rising without a
                    // gap.
                    map.put("AxisXPosition", new Integer(index++));
                    map.put("AxisYPosition", new Integer(index++));
                    map.put("AxisY2Position", new Integer(index++));
                    map.put("AxisZPosition", new Integer(index++));
                    map.put("PieDoughnutPercent", new Integer(index++));
                    map.put("AxisY2ScrollableChart", new Integer(index++));
                    map.put("AxisXScrollableChart", new Integer(index++));
                    map.put("AxisYScrollableChart", new Integer(index++));
                    map.put("AxisZScrollableChart", new Integer(index++));

                    map.put("AxisY2ScrollableVisibleValue", new Integer(index++));
                    map.put("AxisXScrollableVisibleValue", new Integer(index++));
                    map.put("AxisYScrollableVisibleValue", new Integer(index++));
                    map.put("AxisZScrollableVisibleValue", new Integer(index++));

                    map.put("AxisY2DisplayAreaPercentage", new Integer(index++));
                    map.put("AxisXDisplayAreaPercentage", new Integer(index++));
                    map.put("AxisYDisplayAreaPercentage", new Integer(index++));
                    map.put("AxisZDisplayAreaPercentage", new Integer(index++));

                    map.put("AxisY2ShowPercent", new Integer(index++));
                    map.put("AxisXShowPercent", new Integer(index++));
                    map.put("AxisYShowPercent", new Integer(index++));
                    map.put("AxisZShowPercent", new Integer(index++));

                    map.put("ComparativeMeasureColorList", new Integer(index++));

                    map.put("AxisY2Mode", new Integer(index++));
                    map.put("AxisZMode", new Integer(index++));
                    map.put("AxisXMode", new Integer(index++));
                    map.put("AxisYMode", new Integer(index++));
                    map.put("PaintDirection", new Integer(index++));
                    map.put("CutBubbleBasedOnXYArea", new Integer(index++));
                    // Bubble Chart motion settings
                    map.put("MotionSpeedControl", new Integer(index++));
                    map.put("MotionShowBubbles", new Integer(index++));
                    map.put("MotionShowLines", new Integer(index++));

                    // Assigned only once the map is fully built, inside the lock.
                    indecialMapCache = map;
                }
            }
        }
        return indecialMapCache;
    }

    /**
     * Returns false when exactly one of the primary and secondary layers has coordinate type 2. It
     * returns true when both or neither do, or when either layer is null. Example: primary 2 with
     * secondary 0 gives false, and primary 2 with secondary 2 gives true.
     */
    public static boolean isCanUseDepth(ChartDefinition chartDefinition) {
        ChartRenderInfo chartRenderInfo = new ChartRenderInfo();
        // getCoordinateInfo fills in the render info passed to it, and every call here uses a
        // fresh ChartRenderInfo.
        chartDefinition.getCoordinateInfo(chartRenderInfo);

        if (chartRenderInfo.primLayer != null && chartRenderInfo.secLayer != null) {
            if (chartRenderInfo.primLayer.getCoordinateType() == 2
                    && chartRenderInfo.secLayer.getCoordinateType() != 2) {
                return false;
            } else if (chartRenderInfo.primLayer.getCoordinateType() != 2
                    && chartRenderInfo.secLayer.getCoordinateType() == 2) {
                return false;
            }
        }

        return true;
    }

    /**
     * True only when a primary layer exists and has coordinate type 0; the secondary layer is not
     * looked at.
     */
    public static boolean isPie(ChartDefinition chartDefinition) {
        ChartRenderInfo chartRenderInfo = new ChartRenderInfo();
        chartDefinition.getCoordinateInfo(chartRenderInfo);

        return chartRenderInfo.primLayer != null
                && chartRenderInfo.primLayer.getCoordinateType() == 0;
    }
    /**
     * Same check as isPie, with coordinate type 6.
     */
    public static boolean isBulletChart(ChartDefinition chartDefinition) {
        ChartRenderInfo chartRenderInfo = new ChartRenderInfo();
        chartDefinition.getCoordinateInfo(chartRenderInfo);

        return chartRenderInfo.primLayer != null
                &&
                chartRenderInfo.primLayer.getCoordinateType() == 6
        ;
    }

    /**
     * Delegates to the definition's own isDonutType.
     */
    public static boolean isDonut(ChartDefinition chartDefinition) {
        return chartDefinition.isDonutType();
    }

    /**
     * Reads only the first dataset's primary type, and throws when the dataset array is empty or
     * null; isAreaChart below works the same way.
     */
    protected static boolean isLineChart(ChartDefinition chartDefinition) {
        return ChartTypeInfo.getPrimType(chartDefinition.getChartDataSetInfos()[0].getChartType()) == 2;
    }

    protected static boolean isAreaChart(ChartDefinition chartDefinition) {
        return ChartTypeInfo.getPrimType(chartDefinition.getChartDataSetInfos()[0].getChartType()) == 3;
    }

    /**
     * Returns the node properties of all line node patterns.
     *
     * @return list of ChartNodeProperties
     */
    private List buildLineNodeList() {
        // Builds one ChartNodeProperties per line node pattern child, in child order. An empty
        // child list yields an empty list for the engine. getLineNodePatternList returns only
        // JetRptChartLineNodePattern children, so the cast in the loop holds.
        List temp = new ArrayList();

        Vector children = this.getLineNodePatternList();

        for (int i = 0; i < children.size(); i++) {
            JetRptChartLineNodePattern tempPola = (JetRptChartLineNodePattern) children.get(i);

            temp.add(this.buildLineNodeProperties(tempPola));
        }
        return temp;
    }
    /**
     * Returns the ChartNodeProperties for a line node pattern
     *
     * @param pola the line node pattern
     * @return ChartNodeProperties
     */
    private ChartNodeProperties buildLineNodeProperties(JetRptChartLineNodePattern pola) {
        // Shape size and border thickness are converted from units to pixels with ValueToUnit.
        // Colors, customization flags, transparencies and styles are copied as they are.
        ChartNodeProperties nodeProperties = new ChartNodeProperties();

        nodeProperties.setShapeStyle(pola.getShapeStyle());

        // Width and height are read in units and converted here, so the engine receives pixel
        // sizes.
        nodeProperties.setShapeWidth(ValueToUnit.convertUnitToPixel(pola.getShapeWidthInUnit()));
        nodeProperties.setShapeHeight(ValueToUnit.convertUnitToPixel(pola.getShapeHeightInUnit()));

        nodeProperties.setNFillClr((pola.getNormalPointFillColorProperty()).get());
        nodeProperties.setCusNFill((pola.getIsCustomizedNormalPointFillColorProperty()).booleanValue());
        nodeProperties.setNFillClrTrans((pola.getNormalPointFillColorTransparencyProperty()).floatValue());

        nodeProperties.setLFillClr((pola.getLowestPointFillColoryProperty()).get());
        nodeProperties.setCusLFill((pola.getIsCustomizedLowestPointFillColorProperty()).booleanValue());

        nodeProperties.setHFillClr((pola.getHighestPointFillColorProperty()).get());
        nodeProperties.setCusHFill((pola.getIsCustomizedHighestPointFillColorProperty()).booleanValue());

        nodeProperties.setBorderClr((pola.getNodeBorderPenColorProperty()).get());
        nodeProperties.setBorderClrTrans((pola.getNodeBorderPenColorTransparencyProperty()).floatValue());

        nodeProperties.setBorderStyle(pola.getNodeBorderPenStyle());
        nodeProperties.setBorderThickness(ValueToUnit.convertUnitToPixel(pola.getNodeBorderPenThicknessInUnit()));

        return nodeProperties;
    }

    /**
     * Creates JetChartPropertyValues.COLORLENGTH node patterns and gives pattern i the normal fill
     * color DEFAULTCOLORS[i], so DEFAULTCOLORS needs at least that many entries. setEditable runs
     * on each pattern before it is added.
     */
    protected void createChildren() {
        for (int i = 0; i < JetChartPropertyValues.COLORLENGTH; i++) {
            JetRptChartLineNodePattern chartLineNodePattern = new JetRptChartLineNodePattern();
            chartLineNodePattern.setEditable();
            chartLineNodePattern.getNormalPointFillColorProperty()
                    .set(new Color(ChartPropertyValues.DEFAULTCOLORS[i]));
            this.add(chartLineNodePattern);
        }
    }

    /**
     * Filters the children down to line node patterns, keeping their order and skipping other
     * child types. The result is a new Vector, so adding to it or removing from it leaves the
     * children unchanged.
     */
    public Vector getLineNodePatternList() {
        List children = this.getChildren();
        Vector temp = new Vector(16);

        for (Object tempChild : children) {
            if (tempChild instanceof JetRptChartLineNodePattern) {
                temp.add((JetRptChartLineNodePattern) tempChild);
            }
        }
        return temp;
    }

    /**
     * Makes the paper's line node patterns match newChildren in three passes. Existing patterns
     * take the new values in order, leftover old patterns are removed, and leftover new patterns
     * are added as children themselves. Children of other types are stepped over and kept.
     */
    public void setLineNodePatternList(Vector newChildren) {
        List oldChildren = this.getChildren();
        int oldIndex = 0;
        int newIndex = 0;
        int oldSize = oldChildren.size();
        int newSize = newChildren.size();
        // Example: children [P1, X, P2, P3] with new entries [A, B]. P1 takes A, X is skipped
        // without using a new entry, P2 takes B, and the loop stops at index 3 with both new
        // entries used.
        while (oldIndex < oldSize && newIndex < newSize) {
            Object tempOld = oldChildren.get(oldIndex);
            if (tempOld instanceof JetRptChartLineNodePattern) {
                Object tempNew = newChildren.get(newIndex++);
                copyLineNodePattern(((JetRptChartLineNodePattern) tempOld), (JetRptChartLineNodePattern) tempNew);
            }
            oldIndex++;
        }

        // After a removal, oldIndex stays put and oldSize drops, which matches a child list where
        // the next child shifts into the removed slot. In the example, P3 is removed and the pass
        // ends.
        while (oldIndex < oldSize) {
            Object temp = oldChildren.get(oldIndex);
            if (temp instanceof JetRptChartLineNodePattern) {
                ObjectLogicFactory.getBasicComponentLogic().remove((JetRptChartLineNodePattern) temp);
                oldSize--;
            } else {
                oldIndex++;
            }
        }

        // New entries beyond the old count are attached through the component logic as they are,
        // not copied.
        while (newIndex < newSize) {
            Object temp = newChildren.get(newIndex++);
            ObjectLogicFactory.getBasicComponentLogic().add(this, (JetObject) temp);
        }
    }

    /**
     * Put all properties in the dest pattern to the src pattern
     * @param src JetRptChartLineNodePattern
     * @param dest JetRptChartLineNodePattern
     */
    private void copyLineNodePattern(JetRptChartLineNodePattern src, JetRptChartLineNodePattern dest) {
        // For each property of dest, writes into the same-named property of src and skips names
        // that src lacks. The change-by state is copied first, and only when dest has one of the
        // three change-by flags; the value then goes over as a unit string.
        for (Map.Entry entry : (Set<Map.Entry>) dest.getProperties().entrySet()) {
            JetProperty srcProperty = src.nameToProperty((String) entry.getKey());
            if (srcProperty == null) {
                continue;
            }

            JetProperty destProperty = (JetProperty) entry.getValue();
            // When dest has none of the flags, src keeps its own change-by state and only its
            // value is replaced.
            if (destProperty.isChangeByOther() || destProperty.isChangeByBL() || destProperty.isChagneByFmtt()) {
                srcProperty.loadFullChangeBy(destProperty.saveFullChangeBy());
            }
            srcProperty.setUnitValue(destProperty.toUnitString());
        }
    }

    /**
     * Both axis accessors return the message properties object held by that axis.
     */
    public ChartMessageProperties getAxisXEventToAction(){
        return this.axisX.getMessageProperties();
    }

    public ChartMessageProperties getAxisZEventToAction(){
        return this.axisZ.getMessageProperties();
    }
    /**
     * Returns an empty Vector when there is no parent, so callers can iterate without a null
     * check; otherwise the parent's list is returned as it is.
     */
    public Vector getValuesEventToActionAsList() {
        JetRptChartPlatform parent = ((JetRptChartPlatform) this.getParent());
        if (parent == null) {
            return new Vector();
        }
        return parent.getValuesEventToActionAsList();
    }
}

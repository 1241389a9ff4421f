/*
 * Holds a report chart's model as named properties: the data binding (source, category, series and
 * value columns, record offsets, filters, sorting), the chart type (one type, or a primary and
 * secondary pair for a combo), and the platform's border pen and background fill. The constructor
 * builds the properties and their defaults. afterInit upgrades documents saved under older version
 * numbers, fills the default pattern lists and then hands over to the container. getPen,
 * getPattern, getChartDataSetInfos and getFilter turn properties into chart-library objects, while
 * getPropertiesForAdhoc flattens them into a Hashtable of strings and codes. A duplicate made by
 * deepDupWithoutCopyProperties is linked to its template: it reads the template's children and
 * pushes runtime type changes back to it.
 */
package jet.report;

import chart.data.ChartDataFilter;
import chart.data.ChartDataSetInfo;
import chart.data.ChartTypeInfo;
import chart.graphics.ChartColorPattern;
import chart.graphics.ChartCustomizedPattern;
import chart.graphics.ChartFillPattern;
import chart.graphics.ChartGradientPattern;
import chart.graphics.ChartPenStyle;
import chart.graphics.ChartTexturePattern;

import com.mirevo.awt.JFont;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.controls.ChangedProperties;
import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetColumnVector;
import jet.controls.JetEnumeration;
import jet.controls.JetImgProperty;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetRootable;
import jet.controls.JetString;
import jet.controls.JetStringList;
import jet.controls.JetVector;
import jet.datastream.JetChartPropertyValues;
import jet.reportset.DataSet;
import jet.reportset.JetRptQueryDataSet;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUUniverse;
import jet.util.FontSets;
import jet.util.HashVector;
import jet.util.MiscTools;
import jet.util.ReportFormat;
import jet.util.TreeIterater;

/** Class used for storing the chart model. Used by the JetRptChart. */
public class JetRptChartPlatform extends JetRptDataContainer implements PropertyChangeListener
{
  /**
   * Maps each type name offered for the primary type to its built-in code in
   * ChartTypeInfo.BUILTINTYPES, indexed as [family][variant]. initChartTypes clones it as the base
   * of the legacy type enumeration.
   */
  public static final Hashtable chartTypes = new Hashtable();
  /**
   * Secondary types allowed in a combo: only the families in rows 0 to 3 of BUILTINTYPES, under
   * the same names and codes as in chartTypes.
   */
  public static final Hashtable comboTypes = new Hashtable();
  static
  {
    // Each value is an Integer code, which getChartDataSetInfos later casts back from
    // primaryType.get().
    chartTypes.put("2DBarSideBySide", new Integer(ChartTypeInfo.BUILTINTYPES[0][0]));
    chartTypes.put("2DBarStack", new Integer(ChartTypeInfo.BUILTINTYPES[0][1]));
    chartTypes.put("2DBarPercent", new Integer(ChartTypeInfo.BUILTINTYPES[0][2]));
    chartTypes.put("3DBarSideBySide", new Integer(ChartTypeInfo.BUILTINTYPES[0][3]));
    chartTypes.put("3DBarStack", new Integer(ChartTypeInfo.BUILTINTYPES[0][4]));
    chartTypes.put("3DBarPercent", new Integer(ChartTypeInfo.BUILTINTYPES[0][5]));
    chartTypes.put("3DBarArray", new Integer(ChartTypeInfo.BUILTINTYPES[0][6]));

    chartTypes.put("2DBenchSideBySide", new Integer(ChartTypeInfo.BUILTINTYPES[1][0]));
    chartTypes.put("2DBenchStack", new Integer(ChartTypeInfo.BUILTINTYPES[1][1]));
    chartTypes.put("2DBenchPercent", new Integer(ChartTypeInfo.BUILTINTYPES[1][2]));
    chartTypes.put("3DBenchSideBySide", new Integer(ChartTypeInfo.BUILTINTYPES[1][3]));
    chartTypes.put("3DBenchStack", new Integer(ChartTypeInfo.BUILTINTYPES[1][4]));
    chartTypes.put("3DBenchPercent", new Integer(ChartTypeInfo.BUILTINTYPES[1][5]));
    chartTypes.put("3DBenchArray", new Integer(ChartTypeInfo.BUILTINTYPES[1][6]));

    chartTypes.put("2DLineArray", new Integer(ChartTypeInfo.BUILTINTYPES[2][0]));
    chartTypes.put("2DLineStack", new Integer(ChartTypeInfo.BUILTINTYPES[2][1]));
    chartTypes.put("2DLinePercent", new Integer(ChartTypeInfo.BUILTINTYPES[2][2]));
    chartTypes.put("3DLineArray", new Integer(ChartTypeInfo.BUILTINTYPES[2][3]));

    chartTypes.put("2DAreaArray", new Integer(ChartTypeInfo.BUILTINTYPES[3][0]));
    chartTypes.put("2DAreaStack", new Integer(ChartTypeInfo.BUILTINTYPES[3][1]));
    chartTypes.put("2DAreaPercent", new Integer(ChartTypeInfo.BUILTINTYPES[3][2]));
    chartTypes.put("3DAreaArray", new Integer(ChartTypeInfo.BUILTINTYPES[3][3]));
    chartTypes.put("3DAreaStack", new Integer(ChartTypeInfo.BUILTINTYPES[3][4]));
    chartTypes.put("3DAreaPercent", new Integer(ChartTypeInfo.BUILTINTYPES[3][5]));

    chartTypes.put("2DPieSideBySide", new Integer(ChartTypeInfo.BUILTINTYPES[4][0]));
    chartTypes.put("3DPieSideBySide", new Integer(ChartTypeInfo.BUILTINTYPES[4][1]));
    chartTypes.put("2DRadar", new Integer(ChartTypeInfo.BUILTINTYPES[5][0]));
    chartTypes.put("2DGaugeDial", new Integer(ChartTypeInfo.BUILTINTYPES[6][0]));
    chartTypes.put("2DGaugeBar", new Integer(ChartTypeInfo.BUILTINTYPES[6][1]));
    chartTypes.put("2DGaugeBall", new Integer(ChartTypeInfo.BUILTINTYPES[6][2]));
    chartTypes.put("3DSurface", new Integer(ChartTypeInfo.BUILTINTYPES[7][0]));
    chartTypes.put("2DScatterArray", new Integer(ChartTypeInfo.BUILTINTYPES[8][0]));
    chartTypes.put("2DScatterStack", new Integer(ChartTypeInfo.BUILTINTYPES[8][1]));
    chartTypes.put("2DScatterSideBySide", new Integer(ChartTypeInfo.BUILTINTYPES[8][2]));
    chartTypes.put("2DBubble", new Integer(ChartTypeInfo.BUILTINTYPES[9][0]));
    chartTypes.put("2DHigh_LowStock", new Integer(ChartTypeInfo.BUILTINTYPES[10][0]));
    chartTypes.put("2DHigh_Low_CloseStock", new Integer(ChartTypeInfo.BUILTINTYPES[10][1]));
    chartTypes.put("2DOpen_High_Low_CloseStock", new Integer(ChartTypeInfo.BUILTINTYPES[10][2]));

    // --------------- init the combo types
    comboTypes.put("2DBarSideBySide", new Integer(ChartTypeInfo.BUILTINTYPES[0][0]));
    comboTypes.put("2DBarStack", new Integer(ChartTypeInfo.BUILTINTYPES[0][1]));
    comboTypes.put("2DBarPercent", new Integer(ChartTypeInfo.BUILTINTYPES[0][2]));
    comboTypes.put("3DBarSideBySide", new Integer(ChartTypeInfo.BUILTINTYPES[0][3]));
    comboTypes.put("3DBarStack", new Integer(ChartTypeInfo.BUILTINTYPES[0][4]));
    comboTypes.put("3DBarPercent", new Integer(ChartTypeInfo.BUILTINTYPES[0][5]));
    comboTypes.put("3DBarArray", new Integer(ChartTypeInfo.BUILTINTYPES[0][6]));

    comboTypes.put("2DBenchSideBySide", new Integer(ChartTypeInfo.BUILTINTYPES[1][0]));
    comboTypes.put("2DBenchStack", new Integer(ChartTypeInfo.BUILTINTYPES[1][1]));
    comboTypes.put("2DBenchPercent", new Integer(ChartTypeInfo.BUILTINTYPES[1][2]));
    comboTypes.put("3DBenchSideBySide", new Integer(ChartTypeInfo.BUILTINTYPES[1][3]));
    comboTypes.put("3DBenchStack", new Integer(ChartTypeInfo.BUILTINTYPES[1][4]));
    comboTypes.put("3DBenchPercent", new Integer(ChartTypeInfo.BUILTINTYPES[1][5]));
    comboTypes.put("3DBenchArray", new Integer(ChartTypeInfo.BUILTINTYPES[1][6]));

    comboTypes.put("2DLineArray", new Integer(ChartTypeInfo.BUILTINTYPES[2][0]));
    comboTypes.put("2DLineStack", new Integer(ChartTypeInfo.BUILTINTYPES[2][1]));
    comboTypes.put("2DLinePercent", new Integer(ChartTypeInfo.BUILTINTYPES[2][2]));
    comboTypes.put("3DLineArray", new Integer(ChartTypeInfo.BUILTINTYPES[2][3]));

    comboTypes.put("2DAreaArray", new Integer(ChartTypeInfo.BUILTINTYPES[3][0]));
    comboTypes.put("2DAreaStack", new Integer(ChartTypeInfo.BUILTINTYPES[3][1]));
    comboTypes.put("2DAreaPercent", new Integer(ChartTypeInfo.BUILTINTYPES[3][2]));
    comboTypes.put("3DAreaArray", new Integer(ChartTypeInfo.BUILTINTYPES[3][3]));
    comboTypes.put("3DAreaStack", new Integer(ChartTypeInfo.BUILTINTYPES[3][4]));
    comboTypes.put("3DAreaPercent", new Integer(ChartTypeInfo.BUILTINTYPES[3][5]));
  }

  public JetRptDataSourceProperty dataSource;      // data source

  public JetBoolean horizontal;                    // horizontal or not
  /**
   * Set only on duplicates made by deepDupWithoutCopyProperties. While it is non-null, getChildren
   * and propertyChange work against the template instead of this object. It is transient, so it is
   * not serialized.
   */
  private transient JetRptChartPlatform linkedTemplate;

  /**
   * Legacy type holder. A value is either an Integer code or, for the combo names added in
   * initChartTypes, an ArrayList of two int[] {family, variant} pairs; migrateLegacyChart converts
   * either form into primaryType and secondType.
   */
  public JetChartTypeEnumeration type;             // chart type
  public JetBoolean isCombo;                       // one group or combo
  public JetChartTypeEnumeration primaryType;      // primary chart type
  public JetChartTypeEnumeration secondType;       // secondary chart type

  public JetColumnVector group1;                   // group property 1
  public JetColumnVector group2;                   // group property 2
  public JetColumnVector value;                    // value property

  /**
   * layoutChartChildren appends the entry "1" to this during the old-document upgrade.
   */
  public JetVector catGroup;
  public JetString section;                        // section that charts are binded
  public JetBoolean level;                         // same level as the chart's section or at upside

  /**
   * All four offsets default to -1. Documents from version 65541 or earlier stored a start count
   * here, which afterInit rewrites into a 0-based start/end range.
   */
  public JetNumber start1st;                       // start record offset of 1st data set
  public JetNumber end1st;                         // end record offset of 1st data set
  public JetNumber start2nd;
  public JetNumber end2nd;

  public JetBoolean reverseInRow;
  public JetBoolean reverseInColumn;

  public JetStringList format;                     // hint format
  public JetStringList grpValueFormat;             // value string format.
  public JetBoolean antiAliasing;                  // do anti-aliasing
  public JetVector grp1Patternlist;                // group patterns 1
  public JetVector grp2Patternlist;                // group patterns 2
  public JetVector grp3Patternlist;                // group patterns 3

  public JetString hyperlink;                      // hyperlink
  public JetString xhyperlink;                     // hyperlink
  public JetString zhyperlink;                     // hyperlink
  /**
   * Created with enumeration code 88 and set to "None" in the constructor; getPropertiesForAdhoc
   * sends its int value.
   */
  public JetEnumeration sortX;                     // sorting x
  public JetEnumeration sortZ;                     // sorting z
  /**
   * Each entry is a string whose first character is a digit giving the filter kind, followed by
   * the filter data; see getFilter.
   */
  public JetVector priFilter;                      // primary data filter
  public JetVector secFilter;                      // secondary data filter
  public JetVector catFilter;                      // category filter
  public JetVector serFilter;                      // series filter

  public JetBoolean autoLayout;                    // auto layout
  public JetRptChartBorderStyle borderStyle;

  public JetEnumeration penStyle;
  public JetColor penColor;
  public JetRptLineWidth penThickness;
  public JetEnumeration endCaps;
  public JetEnumeration lineJoint;
  public JetBoolean outlined;
  public JetBoolean variabledDash;
  public JetNumber borderTrans;

  /**
   * getPattern switches on its int value: 0 no fill, 1 color, 2 texture, 3 gradient, 4 image.
   */
  public JetEnumeration fillPattern;
  public JetNumber bgTrans;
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
   * Gradient points are percentages of the fill area, with Y counted upward; getPattern divides by
   * 100 and flips Y as 1 - y/100.
   */
  public JetNumber gradX1;
  public JetNumber gradY1;
  public JetNumber gradX2;
  public JetNumber gradY2;
  public JetImgProperty image;
  public JetEnumeration layout;
  /**
   * Image placement is in the same percent units as the gradient points, with the same Y flip in
   * getPattern.
   */
  public JetNumber imgX;
  public JetNumber imgY;
  public JetNumber imgWidth;
  public JetNumber imgHeight;
  public JetNumber sizeOfPart1;

  /**
   * Offered in the "Excel" property group that getPropGrpsDesc extends.
   */
  public JetNumber columnNum;
  public JetNumber rowNum;

  /**
   * Creates every property bound to this object under its persisted name. Those names are also the
   * keys used by getIndecialMap, getPropGrpsDesc and getPropertiesForAdhoc, so renaming one here
   * means changing them in those places too, or mapping the old name in nameToProperty. The fields
   * stay null until this runs.
   */
  private void initProperties()
  {
    dataSource = new JetRptDataSourceProperty(this, "DataSource");
    horizontal = new JetBoolean(this, "Horizontal");
    type = new JetChartTypeEnumeration(this, "Type");
    isCombo = new JetBoolean(this, "IsCombo");
    primaryType = new JetChartTypeEnumeration(this, "PrimaryType");
    secondType = new JetChartTypeEnumeration(this, "SecondType");

    group1 = new JetColumnVector(this, "Category");
    group2 = new JetColumnVector(this, "Series");
    value = new JetColumnVector(this, "Value");
    catGroup = new JetVector(this, "CatGroup");
    section = new JetString(this, "Section");
    level = new JetBoolean(this, "SameLevel");
    // -1 is the default for all four data-set offsets; afterInit's upgrade and
    // getPropertiesForAdhoc pass the numbers on unchanged.
    start1st = new JetNumber(this, "StartOffset(1st Data Set)", -1);
    end1st = new JetNumber(this, "EndOffset(1st Data Set)", -1);
    start2nd = new JetNumber(this, "StartOffset(2nd Data Set)", -1);
    end2nd = new JetNumber(this, "EndOffset(2nd Data Set)", -1);

    reverseInRow = new JetBoolean(this, "ReverseRows", false);
    reverseInColumn = new JetBoolean(this, "ReverseColumns", false);

    format = new JetStringList(this, "HintFormat");
    grpValueFormat = new JetStringList(this, "GroupValueFormat");
    // Anti-aliasing is on by default, while both reverse flags above start off.
    antiAliasing = new JetBoolean(this, "AntiAliasing", true);
    grp1Patternlist = new JetVector(this, "OuterGroupPatternList");
    grp2Patternlist = new JetVector(this, "InnerGroupPatternList");
    grp3Patternlist = new JetVector(this, "PatternList");

    hyperlink = new JetString(this, "HyperLink");
    xhyperlink = new JetString(this, "XHyperLink");
    zhyperlink = new JetString(this, "ZHyperLink");

    sortX = new JetEnumeration(this, "SortX", 88);
    sortZ = new JetEnumeration(this, "SortZ", 88);
    priFilter = new JetVector(this, "PrimaryDataFilter");
    secFilter = new JetVector(this, "SecondaryDataFilter");
    catFilter = new JetVector(this, "CategoryFilter");
    serFilter = new JetVector(this, "SeriesFilter");

    autoLayout = new JetBoolean(this, "AutoLayout", true);
    borderStyle = new JetRptChartBorderStyle(this, "BorderStyle");

    penStyle = new JetEnumeration(this, "PenStyle", 18);
    // The pen and background colors start out null. getPen and getPattern pass whatever getValue
    // returns straight into ChartColorPattern.
    penColor = new JetColor(this, "PenColor", null, true);
    penThickness = new JetRptLineWidth(this, "PenThickness");
    endCaps = new JetEnumeration(this, "EndCaps", 14);
    lineJoint = new JetEnumeration(this, "LineJoint", 57);
    outlined = new JetBoolean(this, "Outline", false);
    variabledDash = new JetBoolean(this, "VariabledDash", false);
    borderTrans = new JetNumber(this, "BorderTransparency", 0);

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
    gradientStyle = new JetEnumeration(this, "GradientStyle", 43);
    startColor = new JetColor(this, "GradientStartColor", Color.blue, true);
    endColor = new JetColor(this, "GradientEndColor", Color.red, true);
    gradX1 = new JetNumber(this, "GradientStartX");
    gradY1 = new JetNumber(this, "GradientStartY");
    // Gradient end defaults to 100/100. With getPattern's Y flip this maps to the point (1.0,
    // 0.0).
    gradX2 = new JetNumber(this, "GradientEndX", 100);
    gradY2 = new JetNumber(this, "GradientEndY", 100);
    image = new JetImgProperty(this, "Image");
    layout = new JetEnumeration(this, "ImageLayout", 49);
    imgX = new JetNumber(this, "ImageX");
    // imgY 100 flips to a top of 0 in getPattern. Width and height 100 make the image fill the
    // whole area by default.
    imgY = new JetNumber(this, "ImageY", 100);
    imgWidth = new JetNumber(this, "ImageWidth", 100);
    imgHeight = new JetNumber(this, "ImageHeight", 100);

    // The size of the first part and the Excel column and row numbers default to -1, 0 and 0.
    sizeOfPart1 = new JetNumber(this, "SizeOfPart1", -1);
    columnNum = new JetNumber(this, "ColumnNumber", 0);
    rowNum = new JetNumber(this, "RowNumber", 0);
  }
  /** Constructor that creates an JetRptChartPlatform object. */
  public JetRptChartPlatform()
  {
    // Must come first, because every later step reads or sets the property fields.
    initProperties();
    // The hint-format choices are the union of two format lists. The order is kept, entries of the
    // second list already in the first are skipped, and the first entry becomes the selection. An
    // empty first list would throw at elementAt(0).
    Vector vforms = ReportFormat.getMoreFormat(2, 0);
    Vector tempv = ReportFormat.getMoreFormat(-5, 0);
    for (int i = 0; i < tempv.size(); i++)
      if (!vforms.contains(tempv.elementAt(i)))
        vforms.addElement(tempv.elementAt(i));

    format.setList(vforms);
    format.set((String) vforms.elementAt(0));

    // The group-value format takes its list and its first entry the same way, so the list must not
    // be empty.
    Vector vgvforms = ReportFormat.getMoreFormat(12, 0);
    grpValueFormat.setList(vgvforms);
    grpValueFormat.set((String) vgvforms.elementAt(0));

    sortX.set("None");
    sortZ.set("None");

    isCombo.set(false);
    // primaryType may take any name in chartTypes, while secondType is limited to the smaller
    // comboTypes set.
    primaryType.setEnumerationSet(chartTypes);
    secondType.setEnumerationSet(comboTypes);

    // Fills the legacy type enumeration and selects "3DBarArray" as its default.
    initChartTypes();

    penStyle.set("Solid Line");
    endCaps.set("Square");
    lineJoint.set("Miter");
    fillPattern.set("None");
    layout.set("Tile");
    textureStyle.set("Small Dot");
    gradientStyle.set("Linear");

    // Default size, taken from 400 (height) and 500 (width) through convertSize.
    height.setUnitValue(convertSize(400));
    width.setUnitValue(convertSize(500));

    // Tags this object with type code 71. The child lookups below select children by codes 69, 70,
    // 72 and 74.
    setObjectType(71);

    dataSource.setEditFlag(0);

    primaryType.setEditFlag(0);
    secondType.setEditFlag(0);
    isCombo.setEditFlag(0);
    group1.setEditFlag(0);
    group2.setEditFlag(0);
    value.setEditFlag(0);

    // Gives the three pattern lists the pattern-list editor. The primary and secondary filters use
    // the filter editor without dates, while the category and series filters use the full one.
    grp1Patternlist.setEditorType(JetProperty.CHART_PATTERN_LIST_EDITOR);
    grp2Patternlist.setEditorType(JetProperty.CHART_PATTERN_LIST_EDITOR);
    grp3Patternlist.setEditorType(JetProperty.CHART_PATTERN_LIST_EDITOR);
    priFilter.setEditorType(JetProperty.CHART_FILTER_EDITOR_NO_DATE);
    secFilter.setEditorType(JetProperty.CHART_FILTER_EDITOR_NO_DATE);
    catFilter.setEditorType(JetProperty.CHART_FILTER_EDITOR);
    serFilter.setEditorType(JetProperty.CHART_FILTER_EDITOR);
    outlined.setCanChangeByOthers(false);
    variabledDash.setCanChangeByOthers(false);
    top.setCanChangeByOthers(false);
    bottom.setCanChangeByOthers(false);
    left.setCanChangeByOthers(false);
    right.setCanChangeByOthers(false);
    columnNum.setCanChangeByOthers(false);
    rowNum.setCanChangeByOthers(false);

    // Makes CHARTPLATFORM_STL the default style and ensures it is in the style list. A missing
    // list is created with it alone, and a list without it gets it inserted at index 0, so it is
    // never added twice.
    style.setDefault(CHARTPLATFORM_STL);

    if (style.getList() == null)
    {
      Vector list = new Vector();
      list.add(CHARTPLATFORM_STL);
      style.setList(list);
    }
    else if (style.getList().contains(CHARTPLATFORM_STL) == false)
    {
      style.getList().insertElementAt(CHARTPLATFORM_STL, 0);
    }
  }

  /** Converts the chart type to an array of ChartDataSetInfo. */
  public ChartDataSetInfo[] getChartDataSetInfos()
  {
    // Builds one info from primaryType, or two when isCombo is set, using the second from
    // secondType. Both properties must then hold Integer codes, because their values are cast
    // directly.
    ChartDataSetInfo[] result = null;

    if (isCombo.get())
    {
      result = new ChartDataSetInfo[2];
      result[0] = new ChartDataSetInfo(((Integer) primaryType.get()).intValue());
      result[1] = new ChartDataSetInfo(((Integer) secondType.get()).intValue());
    }
    else
    {
      result = new ChartDataSetInfo[1];
      result[0] = new ChartDataSetInfo(((Integer) primaryType.get()).intValue());
    }

    return result;
  }

  /**
   * Converts the an array of ChartDataSetInfo to a chart type.
   */
  public void setChartDataSetInfos(ChartDataSetInfo[] infos)
  {
    // Any array longer than one element marks a combo, and only the first two elements are read.
    // The array must hold at least one element. For a single type, secondType keeps its old value,
    // but getChartDataSetInfos ignores it while isCombo is false.
    boolean iscombo = infos.length > 1;

    isCombo.set(iscombo);
    primaryType.set(JetChartPropertyValues.mapTypeFromIntToStr(infos[0].getChartType()));
    if (iscombo)
    {
      secondType.set(JetChartPropertyValues.mapTypeFromIntToStr(infos[1].getChartType()));
    }
  }

  /* Gets the chart filter. */
  public static ChartDataFilter getFilter(JetVector attr)
  {
    // Returns null for an empty vector, so callers get no filter at all rather than an empty one.
    Vector vecFilter = attr.get();
    int size = vecFilter.size();
    if (size == 0)
    {
      return null;
    }

    // each entry: first character is the filter kind, the rest is the filter data
    ChartDataFilter chartFilter = new ChartDataFilter();
    Vector chartFilters = new Vector();
    for (int i = 0; i < size; i++)
    {
      String dip = vecFilter.elementAt(i).toString();
      // Splits each entry after the first character; for example "2abc" becomes kind 2 and data
      // "abc". A first character that is not a digit makes Integer.valueOf throw
      // NumberFormatException.
      chartFilters.add(new Object[]{new Integer(Integer.valueOf(dip.substring(0, 1)).
          intValue()), dip.substring(1)});
    }
    chartFilter.setFilters(chartFilters);
    return chartFilter;
  }

  /**
   * Returns a string representation of the chart filter. Each pair in the string is separated
   * by a character of '\007'
   */
  public static String getFilterString(ChartDataFilter chartFilter)
  {
    // Inverse of getFilter: each pair is written as kind then data, joined by '\007'. For example,
    // [1,"x"] and [3,"y"] become "1x", '\007', "3y". A null filter yields "".
    String filterStr = "";

    if (chartFilter != null)
    {
      for (int i = 0; i < chartFilter.getFilters().size(); i++)
      {
        if (i != 0)
          filterStr += '\007';

        Object[] filters = (Object[]) chartFilter.getFilters().get(i);
        filterStr += filters[0].toString() + filters[1].toString();
      }
    }

    return filterStr;
  }

  /** Returns a ChartPenStyle object. */
  public ChartPenStyle getPen()
  {
    // The color pattern is built from penColor and then given the same color again from getValue.
    // Alpha is borderTrans as a fraction, so 25 becomes 0.25.
    ChartColorPattern colorPattern = new ChartColorPattern(penColor.get());
    ChartPenStyle penStyle1 = new ChartPenStyle();
    penStyle1.setDashPattern(penStyle.intValue());
    colorPattern.setColor((Color) penColor.getValue());
    colorPattern.setAlpha(borderTrans.intValue() / 100.0f);

    penStyle1.setPenWidth(penThickness.intValue());
    penStyle1.setEndCaps(endCaps.intValue());
    penStyle1.setPenColor(colorPattern);
    penStyle1.setLineJoints(lineJoint.intValue());
    penStyle1.setOutlined(outlined.booleanValue());
    penStyle1.setVariabledDash(variabledDash.booleanValue());

    return penStyle1;
  }
  /** Returns a pattern. */
  public ChartFillPattern getPattern(Component c)
  {
    // Builds the background fill from fillPattern. The result is null for code 0, for any code
    // outside 1 to 4, and for code 4 with no image path. The Component argument is not read. An
    // exception in texture or gradient setup is caught and ignored, leaving whatever fillPattern1
    // held at that moment.
    ChartFillPattern fillPattern1 = null;
    switch (fillPattern.intValue())
    {
      case 0:
        { // No fill
          return null;
        }
      case 1:
        { // Fill with Color
          // Plain color fill; bgTrans is used as a 0 to 100 alpha, so 40 becomes 0.4.
          fillPattern1 = new ChartColorPattern((Color) bgColor.getValue());
          ((ChartColorPattern) fillPattern1).setAlpha(bgTrans.intValue() / 100.0f);
          break;
        }
      case 2:
        { // Fill with Texture
          try
          {
            fillPattern1 = new ChartTexturePattern(
                textureStyle.intValue(),
                new ChartColorPattern((Color) tForeColor.getValue()),
                new ChartColorPattern((Color) tBackColor.getValue()));
            ((ChartTexturePattern) fillPattern1).setAlpha(bgTrans.intValue() / 100.0f);
          }
          catch (Exception ex)
          {
          }
          break;
        }
      case 3:
        { // Fill with Gradient
          try
          {
            // Gradient points are converted to the unit square with Y flipped. For example, gradX1
            // 20 and gradY1 30 give a start point of (0.2, 0.7).
            fillPattern1 = new ChartGradientPattern(gradientStyle.intValue());
            ((ChartGradientPattern) fillPattern1).setStartColor(new ChartColorPattern(
                (Color) startColor.
                getValue()));
            ((ChartGradientPattern) fillPattern1).setEndColor(new ChartColorPattern(
                (Color) endColor.
                getValue()));
            ((ChartGradientPattern) fillPattern1).setStartPoint(new Point2D.Float(
                gradX1.intValue()
                / 100.0f, 1.0f - gradY1.
                intValue() / 100.0f));
            ((ChartGradientPattern) fillPattern1).setEndPoint(new Point2D.Float(
                gradX2.intValue()
                / 100.0f, 1.0f - gradY2.
                intValue() / 100.0f));
            ((ChartGradientPattern) fillPattern1).setAlpha(bgTrans.intValue() / 100.0f);
          }
          catch (Exception ex)
          {
          }
          break;
        }
      case 4:
        { // Fill with Image
          String imageUrl = image.get();

          if (imageUrl != null && imageUrl.length() > 0)
          {
            // Placement rectangle in the unit square, with the size clipped so it does not pass
            // the right or bottom edge. Example: imgX 20, imgY 100, width 100, height 100 give l
            // 0.2 and t 0. The width is clipped from 1.0 to 0.8 because 0.2 + 1.0 > 1, and the
            // height stays 1.0.
            float l = imgX.intValue() / 100.0f;
            float t = 1.0f - imgY.intValue() / 100.0f;
            float w = imgWidth.intValue() / 100.0f;
            float h = imgHeight.intValue() / 100.0f;

            w = (l + w > 1.0f ? 1.0f - l : w);
            h = (t + h > 1.0f ? 1.0f - t : h);

            Rectangle2D.Float rect2D = new Rectangle2D.Float(l, t, w, h);

            int layout1 = layout.intValue();
            float trans = bgTrans.intValue() / 100.0f;

            String rootDir = "";

            // A path with no ':' is taken as relative to the universe path of the data set, or of
            // the data source when there is no data set. A path with ':' is used as given.
            if (imageUrl.indexOf(":") == -1)
            {
              DataSet set = ReportTools.getDataSet(this);
              if (set != null)
              {
                rootDir = set.getUniversePath();
              }
              else
              {
                // With no data set, the image root comes from the data source property's universe
                // path.
                rootDir = dataSource.get().getUniversePath();
              }
              // Joins the root and the stored image path with the platform file separator.
              imageUrl = rootDir + File.separator + image.get();
            }

            fillPattern1 = new ChartCustomizedPattern(imageUrl, rect2D, layout1, trans);
          }
        }
    }
    return fillPattern1;
  }

  @Override
  public String getInstancePrefix()
  {
    // Fixed, non-localized prefix. getPrefix returns the localized resource message for the same
    // key.
    return "ChartPlatform";
  }

  @Override
  public String getPrefix()
  {
    return JResource.getMessage("ChartPlatform");
  }

  /**
   * Synchronized, and the version upgrades inside run only while isAfterInit is false.
   * fillDefaultPatterns and migrateLegacyChart run on every call, and super.afterInit comes last,
   * after this object's own properties are settled.
   */
  @Override
  public synchronized void afterInit()
  {
    if (!isAfterInit())
    {
      // clear the category when all its entries are empty
      if (((JetRootable) JetObject.getRoot(this)).getVersion() <= 65550)
      {
        boolean removeIt = true;
        String gby;

        // Category is cleared when every entry is "", and also when the vector has no entries at
        // all, since removeIt starts true.
        for (java.util.Enumeration enum1 = group1.get().elements(); enum1.hasMoreElements(); )
        {
          gby = (String) enum1.nextElement();
          if (!gby.equals(""))
          {
            removeIt = false;
            break;
          }
        }
        if (removeIt)
        {
          set("Category", "");
        }
      }

      // Upgrade for documents at version 65541 or below. It runs these steps in order: converting
      // the record offsets, moving the old back color into the pen and background colors, choosing
      // a fill pattern, rewriting the group pattern strings and re-laying out the children.
      if (((JetRootable) JetObject.getRoot(this)).getVersion() <= 65541)
      {
        // ----- process the start1st, end1st, start2nd, end2nd, get value -------
        if (start1st.isChangeByOther())
        {
          String changer = (String) start1st.getChangeByObject();

          start1st.set(0);
          end1st.setChangeByObject(changer);
          start2nd.set(0);
          end2nd.setChangeByObject(changer);

        }
        else
        {
          // A plain start count s > 0 becomes the range 0 to s-1. For example, start1st 5 gives 0
          // to 4, and start2nd 3 gives end2nd 2. The second data set is converted only when the
          // first start is positive; a start2nd of 0 then gives end2nd -1.
          int start = start1st.intValue();
          if (start > 0)
          {
            start1st.set(0);
            end1st.set(start - 1);
            start = start2nd.intValue();
            start2nd.set(0);
            end2nd.set(start - 1);
          }
        }

        // The inherited backColor's binding, or its value, is copied to both bgColor and penColor.
        // backColor is then cleared to null.
        if (backColor.isChangeByOther())
        {
          String changer = (String) backColor.getChangeByObject();
          bgColor.setChangeByObject(changer);
          penColor.setChangeByObject(changer);
        }
        else
        {
          Color c = backColor.get();
          bgColor.set(c);
          penColor.set(c);
        }
        backColor.set((Color) null);

        String imgUrl = (String) image.getValue();
        // A stored image switches the fill to image mode (4) with layout code 2; otherwise the
        // fill becomes plain color (1).
        if (imgUrl != null && imgUrl.length() >= 1)
        {
          fillPattern.set(new Integer(4));
          layout.set(new Integer(2));
        }
        else
        {
          fillPattern.set(new Integer(1));
        }

        // format fill pattern string
        Vector grpVec = grp1Patternlist.get();
        Vector toGrpVec = new Vector();
        int len = (grpVec == null ? 0 : grpVec.size());

        for (int i = 0; i < len; i++)
        {
          // Each old entry is a "0x" hex string that is zero-padded and wrapped as "c" + hex +
          // "000". For example, "0xff" becomes "c0x0000ff000", the same shape fillDefaultPatterns
          // writes.
          toGrpVec.addElement("c" + padHexValue((String) grpVec.elementAt(i)) + "000");
        }
        // The list is replaced only when it had entries, so an empty or null list stays as it was.
        if (len > 0)
        {
          grp1Patternlist.set(toGrpVec);
        }

        grpVec = grp2Patternlist.get();
        toGrpVec = new Vector();
        len = (grpVec == null ? 0 : grpVec.size());

        for (int i = 0; i < len; i++)
        {
          toGrpVec.addElement("c" + padHexValue((String) grpVec.elementAt(i)) + "000");
        }
        if (len > 0)
        {
          grp2Patternlist.set(toGrpVec);
        }

        // Old documents are also re-laid out from the current sizes of the platform, labels and
        // legend.
        layoutChartChildren();
      }
    }

    // Runs on every afterInit so the general pattern list is always filled before
    // migrateLegacyChart and the container's afterInit.
    fillDefaultPatterns();

    migrateLegacyChart();

    super.afterInit(); // the afterInit process of container
  }

  /**
   * Copies the outer, then the inner group pattern list into PatternList, so a non-empty inner
   * list wins. An empty result becomes the default pattern string. A shorter one is padded with
   * DEFAULTCOLORS from its own length up to COLORLENGTH. For example, three entries get default
   * colors for indices 3 and up, and the existing entries keep their positions.
   */
  private void fillDefaultPatterns()
  {
    // 1. Copy the group1 and group2 patterns to group3 patterns
    Vector grpVec = grp1Patternlist.get();
    int len1 = (grpVec == null ? 0 : grpVec.size());

    if (len1 > 0)
    {
      grp3Patternlist.set(grpVec);
    }
    grpVec = grp2Patternlist.get();
    len1 = (grpVec == null ? 0 : grpVec.size());
    if (len1 > 0)
    {
      grp3Patternlist.set(grpVec);
    }

    // 2. Sync the group3Patterns with a default set
    grpVec = grp3Patternlist.get();
    len1 = (grpVec == null ? 0 : grpVec.size());
    if (len1 == 0)
    {
      grp3Patternlist.set(JetChartPropertyValues.getDefaultPatternString());
    }
    else if (len1 < JetChartPropertyValues.COLORLENGTH)
    {
      for (int i = len1; i < JetChartPropertyValues.COLORLENGTH; i++)
      {
        // Padding entries use the same "c0x" + hex + "000" shape the upgrade writes.
        grpVec.add("c0x" + Integer.toHexString(JetChartPropertyValues.DEFAULTCOLORS[i]) + "000");
      }
      grp3Patternlist.set(grpVec);
    }
  }

  /**
   * Old-document layout in two passes over the children. The first pass, from last to first,
   * resets the legend bounds, sizes and positions each label, and removes labels without text,
   * while recording the top and bottom label heights and the side label width. The second pass
   * fits each coordinate paper into the space left. The method then copies the first category
   * column into section and appends "1" to catGroup.
   */
  private void layoutChartChildren()
  {
    Vector children = getChildren();
    JetRptChartLabel label;
    JetRptChartCoordinatepaper paper;

    int widthOffset = 0;
    int heightOffset = 0, heightOffset1 = 0;
    // space is the gap used all through the layout, 0.02 inch in units.
    int space = Unit.convertInchToUnit(0.02), space1;
    boolean showLegend = false;

    int i;

    // layout label, legend, paper in order
    // 1, calculate the height of each label, and the whole width of part
    // 2, layout labels
    for (i = children.size() - 1; i >= 0; i--)
    {
      Object child = children.elementAt(i);
      if (child instanceof JetRptChartLegend)
      {
        JetRptChartLegend legend = (JetRptChartLegend) child;
        boolean catShow = !legend.hideCategory.get();
        boolean serShow = !legend.hideSeries.get();
        // A legend counts only if it is shown and at least one of its category or series parts is
        // not hidden; its four bounds are reset to -1.
        showLegend = legend.showlegend.get() && (catShow || serShow);
        // reset the legend bounds
        legend.x.setUnitValue( -1);
        legend.y.setUnitValue( -1);
        legend.width.setUnitValue( -1);
        legend.height.setUnitValue( -1);
      }
      else if (child instanceof JetRptChartLabel)
      {
        label = (JetRptChartLabel) child;
        String text = label.text.get();
        if (text == "")
        {
          // Labels with empty text are removed here or in the else branch below, so only labels
          // with text are placed.
          remove(label);
          continue;
        }

        String location = label.location.get();

        // The label grows by twice its own pen thickness, one for each edge, and the positions
        // below use this new height.
        label.height.setUnitValue(label.height.getUnit() + 2 * label.penThickness.getUnit());

        String fname = label.fontName.get();
        int size = label.fontSize.get();
        int style = ( (Integer) label.fontStyle.get()).intValue();

        // North and south label heights become the top and bottom space taken from the paper.
        // Labels at any other location set widthOffset instead.
        if (location.equals("North"))
        {
          heightOffset = label.height.getUnit();
        }
        else if (location.equals("South"))
        {
          heightOffset1 = label.height.getUnit();
        }

        //- calc width
        if (text != null && text.length() != 0)
        {
          Font f = FontSets.getFont(fname, style, size);
          // The text width is measured in pixels, using the JFont's own metrics when the font is a
          // JFont and the AWT toolkit metrics otherwise, then converted to units.
          int istrw = Unit.convertPixelToUnit( ((f instanceof JFont) ? ( (JFont) f).getFontMetrics()
                                              : Toolkit.getDefaultToolkit().getFontMetrics(f)).
                                              stringWidth(text));

          if (location.equals("North"))
          {
            // center the label
            label.x.setUnitValue(
                (width.getUnit() - (istrw + space * 2)) / 2);
            space1 = 0;
            // For any border style other than 3, the platform pen thickness is added as an extra
            // inset from the border.
            if (borderStyle.intValue() != 3)
              space1 = penThickness.getUnit();
            label.y.setUnitValue(space + space1);
            label.width.setUnitValue(istrw + space * 2 + 2 * label.penThickness.getUnit());
            label.textAlign.set("Center");
          }
          else if (location.equals("South"))
          {
            // center the label
            label.x.setUnitValue(
                (width.getUnit() - (istrw + space * 2)) / 2);
            space1 = 0;
            if (borderStyle.intValue() != 3)
              space1 = penThickness.getUnit();
            // A south label sits one gap plus the pen inset above the bottom edge, using the
            // height grown above.
            label.y.setUnitValue(
                height.getUnit() - (label.height.getUnit() + space) -
                space1);
            label.width.setUnitValue(istrw + space * 2 + 2 * label.penThickness.getUnit());
            label.textAlign.set("Center");
          }
          else
          {
            // Side labels set the horizontal space taken from the paper. Each one overwrites
            // widthOffset, so with several the one visited last, which has the lowest index, wins.
            widthOffset = istrw + space * 2;
            // x a little offset
            space1 = 0;
            if (borderStyle.intValue() != 3)
              space1 = penThickness.getUnit();

            label.x.setUnitValue(space + space1);
            label.y.setUnitValue(
                (height.getUnit() - (label.height.getUnit() + 2 * space)) / 2);
            label.width.setUnitValue(istrw + space * 2 + 2 * label.penThickness.getUnit());
            label.textAlign.set("Left");
          }
        }
        else
        {
          remove(label);
        }
      }
    }

    // --------------- layout coordinate part
    int legendLeftMargin = Unit.convertPixelToUnit(3);

    // one time for paper
    for (i = 0; i < children.size(); i++)
    {
      Object child = children.elementAt(i);
      if (child instanceof JetRptChartCoordinatepaper)
      {
        paper = (JetRptChartCoordinatepaper) child;
        // The paper starts after the side label width and the top label height, plus two gaps and
        // the pen inset unless the border style is 3.
        paper.x.setUnitValue(widthOffset + space * 2 +
                             (borderStyle.intValue() != 3 ? penThickness.getUnit() : 0));
        paper.y.setUnitValue(heightOffset + space * 2 +
                             (borderStyle.intValue() != 3 ? penThickness.getUnit() : 0));

        // When a legend is shown, its reserve is 3/16 of the platform width plus 5 gaps (6 for
        // border style 3) and a 3-pixel margin. For example, width 500, space 2 and style 1 give
        // 500 * 3 / 16 = 93 in integer math, plus 10 plus the margin.
        int newPartWidth = width.getUnit() - widthOffset;
        if (showLegend)
        {
          newPartWidth = newPartWidth - (width.getUnit() * 3 / 16 +
                                         space * (borderStyle.intValue() != 3 ? 5 : 6) +
                                         legendLeftMargin);
        }
        paper.width.setUnitValue(newPartWidth - 2 * penThickness.getUnit());
        // The paper height loses the top and bottom label heights, four gaps and two pen
        // thicknesses. Unlike x and y, the pen thickness here is taken off whatever the border
        // style.
        paper.height.setUnitValue(height.getUnit() - (heightOffset + heightOffset1 + space * 4) -
                                  2 * penThickness.getUnit());
      }
    }

    // group1 must hold at least one entry, or elementAt(0) throws. A non-empty first category
    // column becomes the section.
    String val = (String) group1.get().elementAt(0);
    if (val != null && !val.equals(""))
    {
      section.set(val);
    }
    catGroup.add("1");
  }

  // pads a "0x..." hex string with zeros after the "0x" up to eight characters
  private String padHexValue(String s)
  {
    // add is how many characters short of eight the string is. For example, "0xabc" has add 3 and
    // becomes "0x000abc". Strings of eight or more characters are returned unchanged.
    int add = 8 - s.length();
    String ret = "";
    switch (add)
    {
      case 1:
        ret = "0";
        break;
      case 2:
        ret = "00";
        break;
      case 3:
        ret = "000";
        break;
      case 4:
        ret = "0000";
        break;
      case 5:
        ret = "00000";
        break;
      case 6:
        ret = "000000";
        break;
      default:
        ret = "";
    }
    if (add <= 0)
    {
      return s;
    }
    else
    {
      return "0x" + ret + s.substring(2);
    }
  }

  /**
   * Folds codes into three values: 1 to 3 become 1, 6 to 8 become 2, and 4, 5 and every other code
   * become 3.
   */
  private static int mapPatternIndex(int index)
  {
    switch (index)
    {
      case 1:
      case 2:
      case 3:
        return 1;
      case 4:
      case 5:
        return 3;
      case 6:
      case 7:
      case 8:
        return 2;
      default:
        return 3;
    }
  }

  /**
   * Gets the JetRptChartCoordinatepaper child object.
   */
  public JetRptChartCoordinatepaper get3DPaper()
  {
    // Returns the first child with object type 72, or null when there is none. Every child must be
    // a JRObjectTemplate for the cast to succeed.
    Vector children = getChildren();
    JRObjectTemplate obj = null;
    JetRptChartCoordinatepaper paper = null;

    for (int i = 0; i < children.size(); i++)
    {
      obj = (JRObjectTemplate) children.get(i);
      if (obj.getObjectType() == 72)
      {
        paper = (JetRptChartCoordinatepaper) obj;
        break;
      }
    }

    return paper;
  }
  /** Gets chart paper for 2d chart */
  public JetRptChart2DCoordinatepaper get2DPaper()
  {
    // Same search as get3DPaper, but for object type 74, the paper that migrateLegacyChart
    // adjusts.
    Vector children = getChildren();
    JRObjectTemplate obj = null;
    JetRptChart2DCoordinatepaper paper = null;

    for (int i = 0; i < children.size(); i++)
    {
      obj = (JRObjectTemplate) children.get(i);
      if (obj.getObjectType() == 74)
      {
        paper = (JetRptChart2DCoordinatepaper) obj;
        break;
      }
    }

    return paper;
  }

  /**
   * Gets the JetRptChartLegend child object of the chart platform.
   */
  public JetRptChartLegend getLegend()
  {
    // Stops at the first child with object type 70 and returns it cast to a legend.
    Vector children = getChildren();
    JRObjectTemplate obj = null;

    for (int i = 0; i < children.size(); i++)
    {
      obj = (JRObjectTemplate) children.elementAt(i);
      if (obj.getObjectType() == 70)
      {
        break;
      }
    }
    return (JetRptChartLegend) obj;
  }

  /**
   * Returns the first child with object type 69 whose LabelLocation value equals the given
   * location, or null. The comparison calls equals on the property value, so a null location
   * simply matches nothing.
   */
  public JetRptChartLabel getChartLabel(String location)
  {
    Vector children = getChildren();
    JetRptChartLabel label = null;
    JRObjectTemplate obj = null;

    for (int i = 0; i < children.size(); i++)
    {
      obj = (JRObjectTemplate) children.elementAt(i);
      if (obj.getObjectType() == 69
          && ( (String) ( (JetEnumeration) obj.getPropertyByName("LabelLocation")).getObject()).
          equals(location))
      {
        return (JetRptChartLabel) obj;
      }
    }

    return label;
  }

  public boolean isByOneGroup()
  {
    // A chart is one-group when no series column is set, meaning the vector is null or empty.
    Vector vec = group2.get();
    return (vec == null || vec.size() == 0);
  }

  @Override
  public JetProperty nameToProperty(String name)
  {
    // Names listed in ChangedProperties are old property names; the first element of the mapped
    // array is the current name to look up instead.
    String[] t = (String[]) ChangedProperties.htJetRptChartPlatform.get(name);
    if (t != null)
    {
      return super.nameToProperty(t[0]);
    }
    return super.nameToProperty(name);
  }

  /* Exchanges the category and series groups if necessary. */
  public void checkChart()
  {
    // The root must be a JetRptReportPanel. The method returns early when neither the data set nor
    // the data source gives a universe, or when the query name is null or empty.
    JetRptReportPanel reportPanel = (JetRptReportPanel) getRoot(this);
    TreeIterater it = new TreeIterater(reportPanel, false);
    JetObject obj;
    String cat = null;
    String ser = null;

    JetRptDataSource dataSource = reportPanel.getDataSource();
    DataSet dataSet = ReportTools.getDataSet(this);
    JetUUniverse universe;
    if (dataSet != null)
    {
      universe = dataSet.getCurrentUniverse();
    }
    else
    {
      universe = dataSource.getUniverse();
    }
    if (universe == null)
    {
      return;
    }

    String uquery;
    if (dataSet != null)
    {
      uquery = ((JetRptQueryDataSet) dataSet).getQueryName();
    }
    else
    {
      uquery = dataSource.uQueryName.get();
    }
    if (uquery == null || uquery.length() <= 0)
    {
      return;
    }

    if (dataSet != null)
    {
      universe.getDatabase(((JetRptQueryDataSet) dataSet).getDsName());
    }
    else
    {
      universe.getDatabase( dataSource.sourceName.get());
    }

    // Collects the GroupBy name of every group panel, in panel order, to compare against the
    // category and series columns.
    Vector gprops = reportPanel.getGroupPanels();

    int gpsize = gprops.size();
    Vector groupProps = new Vector(gpsize);

    for (int i = 0; i < gpsize; i++)
    {
      String gp = ( (JetRptGroupPanel) gprops.elementAt(i)).nameToProperty("GroupBy").
          toUnitString();
      groupProps.addElement(gp);
    }

    // Walks the report tree only until it reaches this object, and acts only on it.
    for (; ( (obj = (JetObject) it.next()) != null); )
    {
      if (obj == this)
      {
        JetRptChartPlatform chart = (JetRptChartPlatform) obj;
        if (!chart.isByOneGroup())
        {
          int index1 = 0, index2 = 0;
          Vector vec1 = chart.group1.get(), vec2 = chart.group2.get();

          if (vec1 != null && vec1.size() > 0)
          {
            cat = (String) vec1.elementAt(0);
          }
          if (vec2 != null && vec2.size() > 0)
          {
            ser = (String) vec2.elementAt(0);
          }

          // index1 is the last panel matching the category and index2 the last matching the
          // series. A panel matching both counts only for the category, and an unmatched name
          // leaves its index at 0.
          for (int i = 0; i < gpsize; i++)
          {
            if ( ( (String) groupProps.elementAt(i)).equalsIgnoreCase(cat))
            {
              index1 = i;
            }
            else if ( ( (String) groupProps.elementAt(i)).equalsIgnoreCase(ser))
            {
              index2 = i;
            }
          }

          // The columns are swapped when the series is not grouped at a deeper panel than the
          // category. For example, with panels [Region, Year], cat Year (index1 1) and ser Region
          // (index2 0), the swap gives category Region and series Year.
          if (index2 <= index1)
          { // need to be exchanged
            String strTemp = new String(cat);

            cat = ser;
            ser = strTemp;

            // reset the object
            group1 = new JetColumnVector(this, "Category");
            group2 = new JetColumnVector(this, "Series");
            group1.add(cat);
            group2.add(ser);
          }
        }
        break;
      }
    }

  }
  /** used for compatibles. */
  private void migrateLegacyChart()
  {
    // Only charts with neither new type set are migrated. An Integer type becomes a single primary
    // type. An ArrayList of two {family, variant} pairs becomes a combo through BUILTINTYPES. For
    // example, {0,1} and {2,0} give BUILTINTYPES[0][1] and BUILTINTYPES[2][0].
    if (primaryType.get() == null && secondType.get() == null)
    {
      if (type.get() instanceof Integer)
      {
        isCombo.set(false);
        primaryType.set(type.get());
      }
      else if (type.get() instanceof ArrayList)
      {
        ArrayList al = (ArrayList) type.get();
        int[] primary = (int[]) al.get(0);
        int[] second = (int[]) al.get(1);
        isCombo.set(true);
        primaryType.set(new Integer(ChartTypeInfo.BUILTINTYPES[primary[0]][primary[1]]));
        secondType.set(new Integer(ChartTypeInfo.BUILTINTYPES[second[0]][second[1]]));

        // An area secondary type (family 3) turns on reversePaintingOrder, so the chart must have
        // a 2D paper child at that point.
        if (second[0] == 3) // reverse draw order for area
        {
          get2DPaper().reversePaintingOrder.set(true);
        }
      }
    }

    int version = ( (JetRootable) JetObject.getRoot(this)).getVersion();
    // Versions 65541 to 65544 keep the old paper layout. Null label gaps are filled with 12 and
    // null tick lengths with 8.
    if (version >= 65541 && version < 65545) // migrate properties
    {
      JetRptChart2DCoordinatepaper paper = get2DPaper();
      if (paper != null)
      {
        paper.keepOldLayout.set(true);
        if (paper.labelAxisGapX.isNull())
        {
          paper.labelAxisGapX.set(12);
        }
        if (paper.labelAxisGapY.isNull())
        {
          paper.labelAxisGapY.set(12);
        }
        if (paper.labelAxisGapY2.isNull())
        {
          paper.labelAxisGapY2.set(12);
        }
        if (paper.tickMarkLengthX.isNull())
        {
          paper.tickMarkLengthX.set(8);
        }
        if (paper.tickMarkLengthY1.isNull())
        {
          paper.tickMarkLengthY1.set(8);
        }
        if (paper.tickMarkLengthY2.isNull())
        {
          paper.tickMarkLengthY2.set(8);
        }
      }

      // for not displaying the legend of one group chart
      JetRptChartLegend legend = getLegend();
      // A one-group, non-combo chart shows its legend unless the category part is hidden; every
      // other chart shows it unless the series part is hidden.
      legend.showlegend.set(isByOneGroup() && !isCombo.booleanValue() ?
                            !legend.hideCategory.booleanValue() :
                            !legend.hideSeries.booleanValue());
    }
  }

  /** Inits the chart types. */
  private void initChartTypes()
  {
    // The legacy type enumeration is a clone of chartTypes plus ten combo names. Each combo name
    // maps to an ArrayList of the primary and secondary {family, variant} pairs that
    // migrateLegacyChart reads.
    type.setEnumerationSet((Hashtable) chartTypes.clone());

    ArrayList al = new ArrayList();
    int[] p = new int[2];
    int[] s = new int[2];
    p[0] = 0;
    p[1] = 0;
    s[0] = 2;
    s[1] = 0;
    al.add(p);
    al.add(s);
    // For example, "2DBarSideBySide-LineArray2Y" stores {0,0} and {2,0}, which migrate to the same
    // codes as "2DBarSideBySide" and "2DLineArray" in chartTypes.
    type.add("2DBarSideBySide-LineArray2Y", al);

    al = new ArrayList();
    p = new int[2];
    p[0] = 0;
    p[1] = 1;
    al.add(p);
    al.add(s);
    // Consecutive entries share the same secondary array. A new s is created before its values
    // change, so pairs already added keep their values.
    type.add("2DBarStack-LineArray2Y", al);

    al = new ArrayList();
    p = new int[2];
    p[0] = 0;
    p[1] = 2;
    al.add(p);
    al.add(s);
    type.add("2DBarPercent-LineArray2Y", al);

    al = new ArrayList();
    p = new int[2];
    s = new int[2];
    p[0] = 0;
    p[1] = 0;
    s[0] = 2;
    s[1] = 1;
    al.add(p);
    al.add(s);
    type.add("2DBarSideBySide-LineStack2Y", al);

    al = new ArrayList();
    p = new int[2];
    p[0] = 0;
    p[1] = 1;
    al.add(p);
    al.add(s);
    type.add("2DBarStack-LineStack2Y", al);

    al = new ArrayList();
    p = new int[2];
    p[0] = 0;
    p[1] = 2;
    al.add(p);
    al.add(s);
    type.add("2DBarPercent-LineStack2Y", al);

    al = new ArrayList();
    p = new int[2];
    s = new int[2];
    p[0] = 2;
    p[1] = 0;
    s[0] = 2;
    s[1] = 0;
    al.add(p);
    al.add(s);
    type.add("2DLineArray-LineArray2Y", al);

    al = new ArrayList();
    p = new int[2];
    s = new int[2];
    s[0] = 3;
    s[1] = 1;
    p[0] = 0;
    p[1] = 0;
    al.add(p);
    al.add(s);
    type.add("2DBarSideBySide-AreaStack2Y", al);

    al = new ArrayList();
    p = new int[2];
    p[0] = 0;
    p[1] = 1;
    al.add(p);
    al.add(s);
    type.add("2DBarStack-AreaStack2Y", al);

    al = new ArrayList();
    p = new int[2];
    p[0] = 0;
    p[1] = 2;
    al.add(p);
    al.add(s);
    type.add("2DBarPercent-AreaStack2Y", al);

    // Same default selection the constructor relies on.
    type.set("3DBarArray");
  }

  /** Query method. All the property value will be assigned to java.util.Hashtable. */
  public Hashtable getPropertiesForAdhoc()
  {
    // Returns a shallow clone of the property table with chosen entries replaced. Geometry is
    // passed through Unit.convertPixelToUnit, the offsets are renamed to X/Z keys, enumeration and
    // style entries become int codes, and the pattern lists become encoded strings. The object's
    // own properties are not changed.
    ChartFillPattern[] patterns = null;
    ChartFillPattern[] patterns2 = null;
    ChartFillPattern[] patterns3 = null;

    int x, y, width, height, st2, end2, st1, end1;

    x = Unit.convertPixelToUnit(this.x.intValue());
    y = Unit.convertPixelToUnit(this.y.intValue());
    width = Unit.convertPixelToUnit(this.width.intValue());
    height = Unit.convertPixelToUnit(this.height.intValue());

    st2 = start2nd.intValue();
    end2 = end2nd.intValue();
    st1 = start1st.intValue();
    end1 = end1st.intValue();

    Hashtable props = (Hashtable) getProperties().clone();

    props.put("X", new Integer(x));
    props.put("Y", new Integer(y));
    props.put("Width", new Integer(width));
    props.put("Height", new Integer(height));

    props.put("StartOffsetX", new Integer(st1));
    props.put("EndOffsetX", new Integer(end1));
    props.put("StartOffsetZ", new Integer(st2));
    props.put("EndOffsetZ", new Integer(end2));
    props.put("SortX", new Integer(sortX.intValue()));
    props.put("SortZ", new Integer(sortZ.intValue()));

    //- for pattern list -------------------------------------------
    Vector patternVec = grp1Patternlist.get();
    int len = 0;
    if (patternVec != null)
    {
      len = patternVec.size();
    }
    if (len != 0)
    {
      patterns = JetChartPropertyValues.mapPatterns(patternVec);
    }
    if (patterns == null)
    {
      props.put("OuterPatternList", "");
    }
    else
    {
      String patternStr = getGroupPatternString(patterns);
      props.put("OuterPatternList", patternStr);

      props.put("OuterFillPatternLength", new Integer(patterns.length));
      props.put("PatternList", patternStr);
      props.put("FillPatternLength", new Integer(patterns.length));
    }

    //- for pattern list 2 ---------------------------------------
    patternVec = grp2Patternlist.get();
    len = 0;
    if (patternVec != null)
    {
      len = patternVec.size();
    }
    if (len != 0)
    {
      patterns2 = JetChartPropertyValues.mapPatterns(patternVec);
    }
    if (patterns2 == null)
    {
      props.put("InnerPatternList", "");
    }
    else
    {
      String patternStr = getGroupPatternString(patterns2);
      props.put("InnerPatternList", patternStr);
      props.put("InnerFillPatternLength", new Integer(patterns2.length));
      props.put("PatternList", patternStr);
      props.put("FillPatternLength", new Integer(patterns2.length));
    }

    //- for pattern list 3 -------------------------------------
    patternVec = grp3Patternlist.get();
    len = 0;
    if (patternVec != null)
    {
      len = patternVec.size();
    }
    if (len != 0)
    {
      patterns3 = JetChartPropertyValues.mapPatterns(patternVec);
    }
    // PatternList ends up from the general list, or "" when that list is empty, even if an outer
    // or inner list set it. FillPatternLength is overwritten only when the general list has
    // entries, so otherwise it keeps the inner or outer length.
    if (patterns3 == null)
    {
      props.put("PatternList", "");
    }
    else
    {
      props.put("PatternList", getGroupPatternString(patterns3));
      props.put("FillPatternLength", new Integer(patterns3.length));
    }

    //- for filters -----------------------------
    props.put("PrimaryDataFilter", "");
    props.put("SecondaryDataFilter", "");
    props.put("CategoryFilter", "");
    props.put("SeriesFilter", "");

    //- change pen and fill style -------
    props.put("BorderStyle", new Integer(borderStyle.intValue()));
    props.put("PenStyle", new Integer(penStyle.intValue()));
    props.put("EndCaps", new Integer(endCaps.intValue()));
    props.put("LineJoint", new Integer(lineJoint.intValue()));
    props.put("FillPattern", new Integer(fillPattern.intValue()));
    props.put("TextureStyle", new Integer(textureStyle.intValue()));
    props.put("GradientStyle", new Integer(gradientStyle.intValue()));
    props.put("ImageLayout", new Integer(layout.intValue()));
    return props;
  }

  /**
   * Encodes patterns as entries joined by '@'. Each entry starts with its index, then '~', alpha,
   * '~' and a kind: null is "i~0~0", color is kind 1 with one color, texture is kind 2 with a
   * two-digit style and two colors, and gradient is kind 3 with a style, two colors and four
   * three-digit percentages. A null color is written as "Transparent".
   */
  public String getGroupPatternString(ChartFillPattern[] patterns)
  {
    String ps = "";
    String addValueStr = "";
    int addValue = 0;
    String colorStr = "";
    Color color = null;

    for (int i = 0; i < patterns.length; i++)
    {
      if (i != 0)
      {
        ps += "@";
      }

      ps += i;
      if (patterns[i] == null)
      {
        ps += "~" + "0" + "~" + "0";
      }
      else if (patterns[i] instanceof ChartColorPattern)
      {
        // Alpha is written as the float's string, so full opacity appears as "1.0".
        ps += "~" + patterns[i].getAlpha() + "~" + "1" + "~";
        color = ( (ChartColorPattern) patterns[i]).getColor();
        if (color != null)
        {
          colorStr = MiscTools.mapColorToString(color);
        }
        else
        {
          colorStr = "Transparent";
        }
        ps += colorStr;
      }
      else if (patterns[i] instanceof ChartTexturePattern)
      {
        ps += "~" + patterns[i].getAlpha() + "~" + "2" + "~";

        ChartTexturePattern texturePattern = ( (ChartTexturePattern) patterns[i]);
        int textureStyle = texturePattern.getPattern();

        addValue = textureStyle;

        addValueStr = "";
        // Styles are padded to two digits, so 7 becomes "07" and 12 stays "12".
        if (addValue < 10)
        {
          addValueStr = "0";
        }

        ps += addValueStr + String.valueOf(new Integer(addValue)) + "~";

        color = texturePattern.getForeground().getColor();
        if (color != null)
        {
          colorStr = MiscTools.mapColorToString(color);
        }
        else
        {
          colorStr = "Transparent";
        }
        ps += colorStr + "~";

        color = texturePattern.getBackground().getColor();
        if (color != null)
        {
          colorStr = MiscTools.mapColorToString(color);
        }
        else
        {
          colorStr = "Transparent";
        }
        ps += colorStr;
      }
      else if (patterns[i] instanceof ChartGradientPattern)
      {
        ps += "~" + patterns[i].getAlpha() + "~" + "3" + "~";

        ChartGradientPattern gradientPattern = ( (ChartGradientPattern) patterns[i]);
        int gradientStyle = gradientPattern.getPattern();

        addValue = gradientStyle;

        addValueStr = "";
        if (addValue < 10)
        {
          addValueStr = "0";
        }

        ps += addValueStr + String.valueOf(new Integer(addValue)) + "~";

        color = gradientPattern.getStartColor().getColor();
        if (color != null)
        {
          colorStr = MiscTools.mapColorToString(color);
        }
        else
        {
          colorStr = "Transparent";
        }
        ps += colorStr + "~";

        color = gradientPattern.getEndColor().getColor();
        if (color != null)
        {
          colorStr = MiscTools.mapColorToString(color);
        }
        else
        {
          colorStr = "Transparent";
        }
        ps += colorStr;

        // Points go back to percentages with Y flipped, truncated by the int cast. For example, a
        // start of (0.2, 0.7) gives x1 20 and y1 30.
        int x1 = (int) (gradientPattern.getStartPoint().getX() * 100);
        int y1 = (int) ( (1.0 - gradientPattern.getStartPoint().getY()) * 100);
        int x2 = (int) (gradientPattern.getEndPoint().getX() * 100);
        int y2 = (int) ( (1.0 - gradientPattern.getEndPoint().getY()) * 100);

        // Each coordinate is padded to three digits: 5 becomes "005", 50 becomes "050" and 100
        // stays "100".
        String x1Str = "";
        if (x1 < 10)
        {
          x1Str = "00";
        }
        else if (x1 < 100)
        {
          x1Str = "0";
        }
        x1Str += String.valueOf(new Integer(x1));

        String x2Str = "";
        if (x2 < 10)
        {
          x2Str = "00";
        }
        else if (x2 < 100)
        {
          x2Str = "0";
        }
        x2Str += String.valueOf(new Integer(x2));

        String y1Str = "";
        if (y1 < 10)
        {
          y1Str = "00";
        }
        else if (y1 < 100)
        {
          y1Str = "0";
        }
        y1Str += String.valueOf(new Integer(y1));

        String y2Str = "";
        if (y2 < 10)
        {
          y2Str = "00";
        }
        else if (y2 < 100)
        {
          y2Str = "0";
        }
        y2Str += String.valueOf(new Integer(y2));

        ps += "~" + x1Str + "~" + y1Str + "~" + x2Str + "~" + y2Str;
      }

    }

    return ps;
  }

  @Override
  public JetRptChartPlatform deepDupWithoutCopyProperties(Hashtable oldLnk2Dup,
      Hashtable dupLnk2Old,
      boolean bDup,
      boolean bLnkCheck)
  {

    // The duplicate is linked to this object as its template and listens to its own primary and
    // secondary type properties. propertyChange then copies runtime type changes back to the
    // template.
    JetRptChartPlatform cp1 = (JetRptChartPlatform) super.deepDupWithoutCopyProperties(oldLnk2Dup,
        dupLnk2Old,
        bDup, bLnkCheck);

    cp1.setLinkedTemplate(this);

    cp1.primaryType.addPropertyChangeListener(cp1);
    cp1.secondType.addPropertyChangeListener(cp1);

    return cp1;
  }

  public JetRptChartPlatform getLinkedTemplate()
  {
    return this.linkedTemplate;
  }

  public void setLinkedTemplate(JetRptChartPlatform linked)
  {
    this.linkedTemplate = linked;
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt)
  {
    // Runs only on linked duplicates, holding the template's lock. The template's primary type is
    // always flagged runtime. A runtime primary type is copied over first; otherwise a runtime
    // secondary type is flagged and copied.
    if (linkedTemplate != null)
    {
      synchronized(linkedTemplate)
      {
        JetChartTypeEnumeration ptype = linkedTemplate.primaryType;
        JetChartTypeEnumeration stype = linkedTemplate.secondType;
        ptype.runtime = true;

        if (primaryType.runtime)
        {
          ptype.set(primaryType.get());
        }
        else if (secondType.runtime)
        {
          stype.runtime = true;
          stype.set(secondType.get());
        }
      }
    }
  }

  @Override
  public Vector getChildren()
  {
    Vector children;
    // A linked duplicate returns the template's children, so layout and the paper, legend and
    // label lookups on it all see the template's children.
    if (linkedTemplate != null)
    {
      children = linkedTemplate.getChildren();
    }
    else
    {
      children = super.getChildren();
    }
    return children;
  }
  /**
   * Static caches shared by every instance. The index map is built once under the class lock with
   * a null check before and after locking. The property-group description is built once by the
   * first editable instance.
   */
  private static HashMap indexMapCache = null;
  private static HashVector propGroupsCache = null;

  @Override
  public HashMap getIndecialMap()
  {
    if (indexMapCache == null)
    {
      synchronized (getClass())
      {
        if (indexMapCache == null)
        {
          HashMap indexMap = new HashMap();
          // This class's names are appended after the superclass entries, numbered from the
          // superclass size; the trailing numbers are offsets from it. With N superclass entries,
          // PenThickness gets N and BorderStyle N + 68. Each property name created in
          // initProperties gets one index. Appending a name at the end keeps existing indexes,
          // while inserting one shifts every later index.
          HashMap indexMap1 = super.getIndecialMap();
          indexMap.putAll(indexMap1);
          int index = indexMap1.size();
          indexMap.put("PenThickness", index++); // 0
          indexMap.put("Outline", index++); // 1
          indexMap.put("FillPattern", index++); // 2
          indexMap.put("SortX", index++); // 3
          indexMap.put("AntiAliasing", index++); // 4
          indexMap.put("Left", index++); // 5
          indexMap.put("GradientEndColor", index++); // 6
          indexMap.put("Section", index++); // 7
          indexMap.put("ColumnNumber", index++); // 8
          indexMap.put("VariabledDash", index++); // 9
          indexMap.put("SizeOfPart1", index++); // 10
          indexMap.put("GradientStartColor", index++); // 11
          indexMap.put("InnerGroupPatternList", index++); // 12
          indexMap.put("GradientStartX", index++); // 13
          indexMap.put("ImageLayout", index++); // 14
          indexMap.put("SortZ", index++); // 15
          indexMap.put("TextureBackColor", index++); // 16
          indexMap.put("SeriesFilter", index++); // 17
          indexMap.put("GroupValueFormat", index++); // 18
          indexMap.put("PrimaryDataFilter", index++); // 19
          indexMap.put("PrimaryType", index++); // 20
          indexMap.put("ImageX", index++); // 21
          indexMap.put("OuterGroupPatternList", index++); // 22
          indexMap.put("BackgroundColor", index++); // 23
          indexMap.put("IsCombo", index++); // 24
          indexMap.put("StartOffset(1st Data Set)", index++); // 25
          indexMap.put("Type", index++); // 26
          indexMap.put("Right", index++); // 27
          indexMap.put("GradientEndX", index++); // 28
          indexMap.put("ImageHeight", index++); // 29
          indexMap.put("CatGroup", index++); // 30
          indexMap.put("ImageY", index++); // 31
          indexMap.put("EndOffset(2nd Data Set)", index++); // 32
          indexMap.put("RowNumber", index++); // 33
          indexMap.put("SecondType", index++); // 34
          indexMap.put("PatternList", index++); // 35
          indexMap.put("Top", index++); // 36
          indexMap.put("ReverseRows", index++); // 37
          indexMap.put("BorderTransparency", index++); // 38
          indexMap.put("HintFormat", index++); // 39
          indexMap.put("Category", index++); // 40
          indexMap.put("Series", index++); // 41
          indexMap.put("ReverseColumns", index++); // 42
          indexMap.put("AutoLayout", index++); // 43
          indexMap.put("StartOffset(2nd Data Set)", index++); // 44
          indexMap.put("Bottom", index++); // 45
          indexMap.put("CategoryFilter", index++); // 46
          indexMap.put("SecondaryDataFilter", index++); // 47
          indexMap.put("ImageWidth", index++); // 48
          indexMap.put("EndOffset(1st Data Set)", index++); // 49
          indexMap.put("PenColor", index++); // 50
          indexMap.put("PenStyle", index++); // 51
          indexMap.put("TextureStyle", index++); // 52
          indexMap.put("LineJoint", index++); // 53
          indexMap.put("ZHyperLink", index++); // 54
          indexMap.put("BackgroundTransparency", index++); // 55
          indexMap.put("Horizontal", index++); // 56
          indexMap.put("GradientEndY", index++); // 57
          indexMap.put("TextureForeColor", index++); // 58
          indexMap.put("HyperLink", index++); // 59
          indexMap.put("DataSource", index++); // 60
          indexMap.put("Image", index++); // 61
          indexMap.put("EndCaps", index++); // 62
          indexMap.put("GradientStyle", index++); // 63
          indexMap.put("GradientStartY", index++); // 64
          indexMap.put("Value", index++); // 65
          indexMap.put("SameLevel", index++); // 66
          indexMap.put("XHyperLink", index++); // 67
          indexMap.put("BorderStyle", index++); // 68
          indexMapCache = indexMap;
        }
      }
    }
    return indexMapCache;
  }

  @Override
  public HashVector getPropGrpsDesc()
  {
    // Returns null unless editable. The first editable call copies the superclass description, so
    // later calls from any instance return the same shared object.
    if (bEditable)
    {
      if (propGroupsCache != null)
      {
        return propGroupsCache;
      }
      HashVector hv = super.getPropGrpsDesc();
      propGroupsCache = duplicatePropGrpsDesc(hv);
      if (propGroupsCache == null)
      {
        propGroupsCache = new HashVector();
      }
      // The copied description must already hold "Excel" and "Others" groups. The Color group and
      // the RecordLocation entry are dropped from the copy.
      List port = (List) propGroupsCache.get("Excel");
      port.add("ColumnNumber");
      port.add("RowNumber");

      propGroupsCache.remove("Color");
      List ct = (List) propGroupsCache.get("Others");
      ct.remove("RecordLocation");

      // The data group is inserted at position 0 so it comes first, and the Platform group is
      // added with put. Each vector's initial capacity matches its count of names: 23 and 35.
      String catName = "DataSource";
      List tableProps = new Vector(23);
      propGroupsCache.putAt(catName, tableProps, 0);
      tableProps.add("IsCombo");
      tableProps.add("PrimaryType");
      tableProps.add("SecondType");
      tableProps.add("Category");
      tableProps.add("Series");
      tableProps.add("Value");
      tableProps.add("StartOffset(1st Data Set)");
      tableProps.add("EndOffset(1st Data Set)");
      tableProps.add("StartOffset(2nd Data Set)");
      tableProps.add("EndOffset(2nd Data Set)");
      tableProps.add("ReverseRows");
      tableProps.add("ReverseColumns");
      tableProps.add("PatternList");
      tableProps.add("PrimaryDataFilter");
      tableProps.add("SecondaryDataFilter");
      tableProps.add("CategoryFilter");
      tableProps.add("SeriesFilter");
      tableProps.add("SizeOfPart1");
      tableProps.add("SortX");
      tableProps.add("SortZ");
      tableProps.add("HyperLink");
      tableProps.add("XHyperLink");
      tableProps.add("ZHyperLink");

      catName = "Platform";
      tableProps = new Vector(35);
      propGroupsCache.put(catName, tableProps);
      tableProps.add("BorderStyle");
      tableProps.add("PenStyle");
      tableProps.add("PenColor");
      tableProps.add("PenThickness");
      tableProps.add("EndCaps");
      tableProps.add("LineJoint");
      tableProps.add("Outline");
      tableProps.add("VariabledDash");
      tableProps.add("BorderTransparency");
      tableProps.add("FillPattern");
      tableProps.add("BackgroundTransparency");
      tableProps.add("Top");
      tableProps.add("Left");
      tableProps.add("Right");
      tableProps.add("Bottom");
      tableProps.add("BackgroundColor");
      tableProps.add("TextureStyle");
      tableProps.add("TextureForeColor");
      tableProps.add("TextureBackColor");
      tableProps.add("GradientStyle");
      tableProps.add("GradientStartColor");
      tableProps.add("GradientEndColor");
      tableProps.add("GradientStartX");
      tableProps.add("GradientStartY");
      tableProps.add("GradientEndX");
      tableProps.add("GradientEndY");
      tableProps.add("Image");
      tableProps.add("ImageLayout");
      tableProps.add("ImageX");
      tableProps.add("ImageY");
      tableProps.add("ImageWidth");
      tableProps.add("ImageHeight");
      tableProps.add("AntiAliasing");
      tableProps.add("HintFormat");
      tableProps.add("GroupValueFormat");
      return propGroupsCache;
    }
    return null;
  }
}

package jet.export.excel.v7x.xlsAffix;

import chart.ChartCoordinatePaper;
import chart.ChartPlatform;
import chart.axis.ChartAxis;
import chart.chart2d.Chart2DPaper;
import chart.data.Chart1DDataSeries;
import chart.data.Chart1DDataSet;
import chart.data.Chart2DDataSeries;
import chart.data.Chart2DDataSet;
import chart.data.Chart3DDataSeries;
import chart.data.Chart3DDataSet;
import chart.data.Chart4DDataSeries;
import chart.data.Chart4DDataSet;
import chart.data.ChartDataFilter;
import chart.data.ChartDataSet;
import chart.data.ChartDataSetInfo;
import chart.data.ChartDataSetModel;
import chart.data.ChartTypeInfo;
import chart.graphics.ChartColorPattern;
import chart.graphics.ChartFillPattern;
import chart.graphics.ChartGradientPattern;
import chart.graphics.ChartTexturePattern;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.datastream.DSChartCoordinatepaper;
import jet.datastream.DSChartPlatform;
import jet.datastream.JRObjectResult;
import jet.datastream.JetChartPropertyValues;
import jet.export.excel.ExcelCache;
import jet.export.excel.ExcelFontInfo;
import jet.export.excel.api.ColorFillInfo;
import jet.export.excel.api.ExcelFont;
import jet.export.excel.api.FillInfo;
import jet.export.excel.api.GradientInfo;
import jet.export.excel.api.LineStyle;
import jet.export.excel.api.PatternFillInfo;
import jet.export.excel.api.chart.Area3DType;
import jet.export.excel.api.chart.AreaType;
import jet.export.excel.api.chart.AxisInfo;
import jet.export.excel.api.chart.BarColumn3DType;
import jet.export.excel.api.chart.BarColumn3DTypeSeriesInfo;
import jet.export.excel.api.chart.BarColumnType;
import jet.export.excel.api.chart.BubbleType;
import jet.export.excel.api.chart.BubbleTypeSeriesInfo;
import jet.export.excel.api.chart.CatAxisInfo;
import jet.export.excel.api.chart.ChartAreaInfo;
import jet.export.excel.api.chart.ChartFactory;
import jet.export.excel.api.chart.ChartFloorInfo;
import jet.export.excel.api.chart.ChartInfo;
import jet.export.excel.api.chart.ChartPlotAreaInfo;
import jet.export.excel.api.chart.ChartWallInfo;
import jet.export.excel.api.chart.ComboChartInfo;
import jet.export.excel.api.chart.DoughnutType;
import jet.export.excel.api.chart.DoughnutTypeSeriesInfo;
import jet.export.excel.api.chart.LabelInfo;
import jet.export.excel.api.chart.LegendInfo;
import jet.export.excel.api.chart.Line3DType;
import jet.export.excel.api.chart.LineType;
import jet.export.excel.api.chart.LineTypeSeriesInfo;
import jet.export.excel.api.chart.MarkInfo;
import jet.export.excel.api.chart.Pie3DType;
import jet.export.excel.api.chart.PieComboType;
import jet.export.excel.api.chart.PieType;
import jet.export.excel.api.chart.PieTypeSeriesInfo;
import jet.export.excel.api.chart.RadarType;
import jet.export.excel.api.chart.RadarTypeSeriesInfo;
import jet.export.excel.api.chart.RectInfo;
import jet.export.excel.api.chart.ScatterType;
import jet.export.excel.api.chart.ScatterTypeSeriesInfo;
import jet.export.excel.api.chart.Series1VInfo;
import jet.export.excel.api.chart.Series1VType;
import jet.export.excel.api.chart.Series2VInfo;
import jet.export.excel.api.chart.Series2VType;
import jet.export.excel.api.chart.Series3VInfo;
import jet.export.excel.api.chart.Series3VType;
import jet.export.excel.api.chart.SeriesAxisInfo;
import jet.export.excel.api.chart.SeriesInfo;
import jet.export.excel.api.chart.StockType;
import jet.export.excel.api.chart.SurfaceType;
import jet.export.excel.api.chart.TitleInfo;
import jet.export.excel.api.chart.Type3DInfo;
import jet.export.excel.api.chart.TypeInfo;
import jet.export.excel.api.chart.ValAxisInfo;
import jet.export.util.CCUtil;
import jet.util.Propertiable;
import jet.util.PropertySetable;

public class V8ExcelChart implements ExcelChart {
	private DSChartPlatform platform;
	private ChartInfo chartInfo;
	private ChartFactory factory;
	private ExcelCache cache;
	private int width;
	private int height;

	private PropertySetable coordinatePaper;
	private FillInfo[] fillInfos;
	private Color[] lineColors;

	// per line style entry: width, smoothing flag, line type and whether the line color is dropped
	private double[] lineWidths;
	private boolean[] lineVisible;
	private int[] lineTypes;
	private boolean[] lineFlags;

	// the point mark components, or null for the default mark; nextMark makes a fresh mark of one
	private Vector markInfos;
	private int fillIndex = 0;
	private int lineIndex = 0;
	private int markIndex = 0;
	private boolean varyColor = false;

	private Hashtable<String, Object[]> bindedFills;

	private LineStyle defaultBorder;
	private Vector legendFilter;
	private ChartDataFilter dataFilter = null;

	private boolean axisYPercent = false;
	private boolean axisY2Percent = false;
	private int dataPointCount = 0;
	private ChartPlatform cachedPlatform;

	private boolean error = false;
	private Image errorImage;

	private static final int COLOR_FILL = 1;
	private static final int COMBO_CHART = 2;
	private static final int DATA_LABEL_FORMAT = 3;
	private static final int DOUGHNUT_TYPE = 4;
	private static final int DOUGHNUT_TYPE_SERIES = 5;

	private Vector hintFilter;
	private Vector percentFilter;

	private Object[] nextFill(String seriesName) {
		Object[] fillAndColor = null;
		if (seriesName != null) {
			fillAndColor = bindedFills.get(seriesName);
		}

		if (fillAndColor == null) {
			fillAndColor = new Object[] {
					fillInfos[fillIndex % fillInfos.length],
					lineColors[fillIndex % lineColors.length] };
		}

		fillIndex++;
		return fillAndColor;
	}

	private Object[] nextLineStyle() {
		Object[] lineStyle = new Object[] {lineFlags[lineIndex % lineFlags.length],
				lineTypes[lineIndex % lineTypes.length],
				lineWidths[lineIndex % lineWidths.length],
				lineVisible[lineIndex % lineVisible.length]};
		lineIndex++;
		return lineStyle;
	}

	private MarkInfo nextMark() {
		JRObjectResult component = (JRObjectResult) markInfos.get(markIndex % markInfos.size());
		markIndex++;
		return component == null ? factory.createMarkInfo((short) 0) : createPointMark(component);
	}

	public V8ExcelChart(ChartFactory factory, ExcelCache cache) {
		super();
		this.factory = factory;
		this.cache = cache;
	}

	@Override
	public void createChartInfo(DSChartPlatform platform) {
		this.platform = platform;
		try {
			collectSettings();
			buildChart();

			// add paper
			createPlotArea();

			// axes
			createAxes();

			Vector titleMaps = new Vector();
			Vector children = this.platform.getChildren();
			for (int i = 0; i < children.size(); i++) {
				JRObjectResult child = (JRObjectResult) children.get(i);
				switch (child.getObjectType()) {
				case 69:
					addTitle(titleMaps, child);
					break;
				case 70:
					if (((Boolean) this.platform.getPropertyByName("ShowLegend")
							.getObject()).booleanValue()) {
						createLegend(child);
					}
					break;
				}
			}
			convertTitles(titleMaps);
		} catch (ChartConvertingException e) {
			if (JRLog.isTrace(6)) {
				String message = "Can not convert chart to Excel chart.";
				String detailedInfo = e.getMessage();
				if (detailedInfo != null) {
					message += " Detail:" + detailedInfo;
				}
				JRLog.trace(6, message);
			}
			createErrorImage();
			return;
		} finally {
			clearState();
		}
	}

	String[] categoryNames(ChartDataSetModel datasetModel) {
		int categoryCount = datasetModel.getCategoryCount();
		if (categoryCount <= 0) {
			return new String[0];
		}

		String[] labels = new String[categoryCount];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = datasetModel.getFilteredCategoryName(i);
			if (labels[i] == null) {
				labels[i] = "";
			}
		}

		return labels;
	}

	private void buildChart() throws ChartConvertingException {
		ChartDataSetModel datasetModel = platform.createChartDataSetModel();
		ChartDataSetInfo[] dataSetInfos = datasetModel.getDatasetInfos();
		List datasets = datasetModel.getChartDataSets();

		String[] categoryNames = categoryNames(datasetModel);

		if (dataSetInfos.length < 1) {
			throw new ChartConvertingException(
					"The total count of dataset infos is less than 1.");
		} else if (dataSetInfos.length > 1) {
			varyColor = false;
		}

		if (dataSetInfos.length == 1 && dataSetInfos[0].getAxisInfo() == 0) {
			TypeInfo typeInfo = createSeriesType(datasetModel, dataSetInfos[0],
					(ChartDataSet) datasets.get(0), categoryNames, 0);

			chartInfo = factory.createSingleChart(typeInfo);

			if (chartInfo == null) {
				throw new ChartConvertingException("The Excel API does not support a single chart with the type "
						+ typeInfo.getType() + ".");
			}
		} else {
			int dataIndex = 0;
			for (int i = 0; i < dataSetInfos.length; i++) {
				TypeInfo typeInfo = createSeriesType(datasetModel,
						dataSetInfos[i], (ChartDataSet) datasets.get(i),
						categoryNames, dataIndex);
				dataIndex += typeInfo.getSeriesNum();

				boolean primaryAxis = true;
				if (dataSetInfos[i].getAxisInfo() == 1) {
					primaryAxis = false;
				}

				if (i == 0) {
					chartInfo = factory.createComboChart(typeInfo, primaryAxis);
					if (chartInfo == null) {
						throw new ChartConvertingException("The Excel API does not support a combo chart with the type "
								+ typeInfo.getType() + " as the first type.");
					}
				} else {
					if (!((ComboChartInfo) chartInfo).addChartType(typeInfo,
							primaryAxis)) {
						throw new ChartConvertingException("The Excel API does not allow the type "
								+ typeInfo.getType()
								+ " to be added to this combo chart.");
					}
				}
			}
		}

		// background
		ChartAreaInfo chartAreaInfo = factory.createChartAreaInfo();
		applyAreaAndBorder(chartAreaInfo, platform,
				"PlatformBackground",
				"PlatformBackground");

		Propertiable roundCornerProperty = platform
				.getPropertyByName("PlatformBackgroundBorderPenLineJoint");
		if (roundCornerProperty != null
				&& ((Number) roundCornerProperty.getObject()).intValue() == 3) {
			chartAreaInfo.setIsRoundCorner(true);
		}

		chartInfo.setChartAreaInfo(chartAreaInfo);

		addLabels(dataSetInfos);
	}

	private void addLabels(ChartDataSetInfo[] dataSetInfos)
			throws ChartConvertingException {
		LabelInfo labelInfo = factory.createDataLabelFormatInfo();
		labelInfo.setFont(createFont(coordinatePaper, "Hint"));

		Propertiable valuePropertyType = coordinatePaper
				.getPropertyByName("ValueLabelType");
		int labelType = -1;
		if (valuePropertyType != null) {
			labelType = ((Number) valuePropertyType.getObject()).intValue();
		}

		boolean[] flags = new boolean[] { false };
		String strFlags = coordinatePaper.getPropertyByName(
				"ValueLabelPositionList").getObject().toString();
		if (strFlags != null && !strFlags.equals("")) {
			flags = parseBooleanFlags(strFlags);
		}

		TypeInfo[] typeArray = chartInfo.getTypeList();
		for (int i = 0; i < typeArray.length; i++) {
			if (typeArray[i].getType() == 2) {
				boolean flag = false;
				if (i < flags.length) {
					flag = flags[i];
				}
				if (flag) {
					appendPieLabels((Pie3DType) typeArray[i], labelType,
							labelInfo);
				}
			} else {
				boolean flag = false;
				if (i < flags.length) {
					flag = flags[i];
				}
				if (flag) {
					if (dataSetInfos[i].getAxisInfo() == 1) {
						if (axisY2Percent) {
							if (labelType != 2) {
								throw new ChartConvertingException("When the axis is set to show percentage, the data label can not show value.");
							}
							applyLabels(typeArray[i], true, labelInfo);
						} else {
							applyLabels(typeArray[i], false, labelInfo);
						}
					} else {
						if (axisYPercent) {
							if (labelType != 2) {
								throw new ChartConvertingException("When the axis is set to show percentage, the data label can not show value.");
							}
							applyLabels(typeArray[i], true, labelInfo);
						} else {
							applyLabels(typeArray[i], false, labelInfo);
						}
					}
				}
			}
		}
	}

	private void appendPieLabels(Pie3DType pieType, int labelType,
			LabelInfo labelInfo) {
		int seriesNum = pieType.getSeriesNum();
		for (int j = 0; j < seriesNum; j++) {
			PieTypeSeriesInfo pieSeriesInfo = (PieTypeSeriesInfo) pieType
					.getSeries(j);
			if (pieSeriesInfo != null) {
				switch (labelType) {
				case 0:
					pieSeriesInfo.setIsShowValue(-1, true);

					String format =	findFormat(hintFilter);
					if (format != null) {
						pieSeriesInfo.setFormat(-1, format);
					}
					break;
				case 1:
					pieSeriesInfo.setIsShowCat(-1, true);
					break;
				case 2:
					pieSeriesInfo.setIsShowPercent(-1, true);

					format = findFormat(percentFilter);
					if (format == null) {
						format = "#,###.00%";
					}
					pieSeriesInfo.setFormat(-1, format);
					break;
				case 3:
					pieSeriesInfo.setIsShowValue(-1, true);
					pieSeriesInfo.setIsShowPercent(-1, true);

					format = findFormat(percentFilter);
					if (format == null) {
						format = "#,###.00%";
					}
					pieSeriesInfo.setFormat(-1, format);
					break;
				}
				pieSeriesInfo.setDataLabelInfo(-1, labelInfo);
			}
		}
	}

	private String findFormat(Vector filter) {
		if (filter == null || filter.size() == 0) {
			return null;
		}

		String format = null;
		for (int i = 0; i < filter.size(); i++) {
			String filterString = (String) filter.get(i);
			if (filterString.startsWith("1")) {
				format = filterString.substring(1);
				break;
			}
		}

		return format;
	}

	private void applyLabels(TypeInfo chartType, boolean forPercent,
			LabelInfo labelInfo) {
		int seriesNum = chartType.getSeriesNum();
		for (int j = 0; j < seriesNum; j++) {
			SeriesInfo seriesInfo = null;
			if (chartType.is1VSeriesChartType()) {
				seriesInfo = ((Series1VType) chartType).getSeries(j);
			} else if (chartType.is2VSeriesChartType()) {
				seriesInfo = ((Series2VType) chartType).getSeries(j);
			} else if (chartType.is3VSeriesChartType()) {
				seriesInfo = ((Series3VType) chartType).getSeries(j);
			}

			if (seriesInfo != null) {
				seriesInfo.setIsShowValue(-1, true);

				String format = null;
				if (forPercent) {
					format = findFormat(percentFilter);
					if (format == null) {
						format = "#,###.00%";
					}
				} else {
					format = findFormat(hintFilter);
				}

				if (format != null) {
					seriesInfo.setFormat(-1, format);
				}
				seriesInfo.setDataLabelInfo(-1, labelInfo);
			}
		}
	}

	private boolean[] parseBooleanFlags(String strFlags) {
		String[] split = strFlags.split("\u0007");
		int size = split.length;
		boolean[] flags = new boolean[size];
		for (int index = 0; index < size; index++) {
			if (split[index].endsWith("None")) {
				flags[index] = false;
			} else {
				flags[index] = true;
			}
		}
		return flags;
	}

	private void convertTitles(Vector titlePstMaps) {
		for (int i = 0; i < titlePstMaps.size(); i++) {
			PropertySetable titlePstMap = (PropertySetable) titlePstMaps
					.get(i);

			createTitle(titlePstMap);
		}
	}

	private void addTitle(Vector titleMaps, PropertySetable map) {
		switch (((Integer) map.getPropertyByName("TitleType")
				.getObject()).intValue()) {
		case 1:
		case 2:
		case 3:
		case 4:
			titleMaps.insertElementAt(map, 0);
			break;
		default:
			titleMaps.add(map);
			break;
		}
	}

	private void createTitle(PropertySetable map) {
		String value = (String) map.getPropertyByName("Text")
				.getObject();
		if (value == null) {
			return;
		}

		TitleInfo titleInfo = factory.createTitleInfo();
		titleInfo.setValue(value);

		double rot = ((Number) map.getPropertyByName("LabelTextRotation")
				.getObject()).doubleValue();
		titleInfo.setTextRotationDegree((short) toRotation(rot));

		applyAreaAndBorder(titleInfo, map,
				"LabelBackground",
				"LabelBackground");

		titleInfo.setFont(createFont(map, "Label"));

		double x = getIntProperty((JRObjectResult) map, "X");
		double y = getIntProperty((JRObjectResult) map, "Y");
		double cx = getIntProperty((JRObjectResult) map, "Width");
		double cy = getIntProperty((JRObjectResult) map, "Height");

		boolean appendTitle = false;
		int titleType = ((Integer) map.getPropertyByName("TitleType")
				.getObject()).intValue();

		if (cx / width > 0 && cy / height > 0) {
			titleInfo.setPosition(x / width, y / height, cx / width, cy / height);
		}

		if (titleType == 1) {
			chartInfo.setChartTitle(titleInfo);
		} else if (titleType == 2) {
			chartInfo.setXAxisTitle(titleInfo);
		} else if (titleType == 3) {
			chartInfo.setValueAxisTitle(titleInfo);
		} else if (titleType == 4) {
			if (chartInfo.isComboChart()) {
				((ComboChartInfo) chartInfo).setSecondValAxisTitle(titleInfo);
			} else {
				appendTitle = true;
			}
		} else {
			appendTitle = true;
		}

		// titles without a usable type are placed by their position
		if (appendTitle) {
			if (y < height / 4
					&& chartInfo.getChartTitle() == null
					&& Math.abs(rot) < 15) {
				chartInfo.setChartTitle(titleInfo);
			} else if (y < height * 3 / 4 && x < width / 3
					&& chartInfo.getValueAxisTitle() == null) {
				chartInfo.setValueAxisTitle(titleInfo);
			} else if (y < height * 3 / 4 && x >= width * 2 / 3) {
				// ignore
			} else if (y >= height * 3 / 4 && x < width * 2 / 3
					&& chartInfo.getXAxisTitle() == null) {
				chartInfo.setXAxisTitle(titleInfo);
			} else if (y >= height * 2 / 3 && x >= width * 2 / 3) {
				if (chartInfo.isComboChart()
						&& ((ComboChartInfo) chartInfo)
								.getSecondValAxisTitle() == null) {
					((ComboChartInfo) chartInfo).setSecondValAxisTitle(titleInfo);
				}
			}
		}
	}

	/**
	 * Converts a graphic rotation to a model rotation.
	 */
	private int toRotation(double rot) {
		double rotation = rot % 360;
		if (rotation >= -90 && rotation <= 90) {
			return -1 * (int) rotation;
		} else if (rotation >= 270 && rotation <= 360) {
			return (int) (360 - rotation);
		} else if (rotation >= -360 && rotation <= -270) {
			return -1 * (int) (360 + rotation);
		}
		return 0;
	}

	private MarkInfo createPointMark(JRObjectResult pstMap) {
		MarkInfo markInfo = null;
		if (((Boolean) pstMap.getPropertyByName("CusNormalPointFillColor")
				.getObject()).booleanValue()) {
			short style = ((Number) pstMap.getPropertyByName("LineNodeStyle")
					.getObject()).shortValue();
			markInfo = factory.createMarkInfo(toMarkStyle(style));
			markInfo.setForeColor((Color) pstMap.getPropertyByName(
					"LineNodeBorderPenColor").getObject());
			markInfo.setBackColor((Color) pstMap.getPropertyByName(
					"NormalPointFillColor").getObject());
			markInfo.setSize((int)toPoints(((Number) pstMap.getPropertyByName(
					"LineNodeWidth").getObject()).intValue()));
		} else {
			markInfo = factory.createMarkInfo((short) 0);
		}
		return markInfo;
	}

	private short toMarkStyle(short style) {
		switch (style) {
		case 0:
			return 0x1;
		case 1:
			return 0x2;
		case 2:
		case 3:
		case 4:
		case 5:
			return 0x3;
		case 6:
			return 0x8;
		case 7:
			return 0x9;
		case 8:
			return 0x4;
		case 10:
		case 11:
			return 0x5;
		}
		return 0;
	}

	private int toMarkType(int style) {
		switch (style) {
		case 0:
			return 0;
		case 1:
			return 2;
		case 2:
			return 6;
		case 3:
			return 6;
		case 4:
			return 8;
		case 5:
			return 10;
		case 6:
			return 2;
		case 7:
			return 2;
		case 8:
			return 8;
		}
		return 0;
	}

	/**
	 * Returns the fill for a chart pattern together with its main color.
	 */
	private Object[] patternFillAndColor(ChartFillPattern pattern) {
		Object[] fillAndColor = null;
		if (pattern == null) {
			// null chart pattern
			fillAndColor = new Object[] { factory.createColorFill(null), null };
		} else if (pattern instanceof ChartColorPattern) {
			Color c = ((ChartColorPattern) pattern).getColor();
			fillAndColor = new Object[] { factory.createColorFill(c), c };
		} else if (pattern instanceof ChartGradientPattern) {
			ChartGradientPattern grad = (ChartGradientPattern) pattern;
			int style = grad.getPattern();
			Color color1 = grad.getStartColor().getColor();
			Color color2 = grad.getEndColor().getColor();

			Point2D.Float p = grad.getStartPoint();
			int x1 = (int) ((1 - p.getX()) * 100);
			int y1 = (int) ((1 - p.getY()) * 100);

			p = grad.getEndPoint();
			int x2 = (int) ((1 - p.getX()) * 100);
			int y2 = (int) ((1 - p.getY()) * 100);

			FillInfo fill = createGradient(style, color1, color2, x1, y1, x2, y2);
			if (fill == null) {
				fill = factory.createColorFill(color1);
			}
			fillAndColor = new Object[] { fill, color1 };
		} else if (pattern instanceof ChartTexturePattern) {
			ChartTexturePattern texture = (ChartTexturePattern) pattern;
			int style = texture.getPattern();
			Color c = texture.getForeground().getColor();
			FillInfo info = createPatternFillInfo(c, texture.getBackground()
					.getColor(), style);
			if (info == null) {
				info = factory.createColorFill(null);
			}
			fillAndColor = new Object[] {info, c};
		} else {
			// unknown pattern
			fillAndColor = new Object[] { factory.createColorFill(null), null };
		}

		return fillAndColor;
	}

	private FillInfo createFillInfo(PropertySetable map, String prefix) {
		int type;
		String name = prefix + "Pattern";

		type = ((Number) map.getPropertyByName(name + "Type").getObject())
				.intValue();

		FillInfo fill = null;
		switch (type) {
		case 0:
			fill = factory.createColorFill(null);
			break;
		case 1:
			Color c = (Color) map.getPropertyByName(name + "Color").getObject();
			fill = factory.createColorFill(c);
			break;
		case 2:
			int style = ((Number) map.getPropertyByName(name + "TextureStyle")
					.getObject()).intValue();
			Color foreColor = (Color) map.getPropertyByName(
					name + "TextureForeColor").getObject();
			Color backColor = (Color) map.getPropertyByName(
					name + "TextureBackColor").getObject();

			fill = createPatternFillInfo(foreColor, backColor, style);
			if (fill == null) {
				fill = factory.createColorFill(null);
			}
			break;
		case 3:
			int gradientStyle = ((Number) map.getPropertyByName(
					name + "GradientStyle").getObject()).intValue();
			int x1 = ((Number) map.getPropertyByName(name + "GradientStartX")
					.getObject()).intValue();
			int y1 = ((Number) map.getPropertyByName(name + "GradientStartY")
					.getObject()).intValue();
			int x2 = ((Number) map.getPropertyByName(name + "GradientEndX")
					.getObject()).intValue();
			int y2 = ((Number) map.getPropertyByName(name + "GradientEndY")
					.getObject()).intValue();
			Color color1 = (Color) map.getPropertyByName(
					name + "GradientStartColor").getObject();
			Color color2 = (Color) map.getPropertyByName(
					name + "GradientEndColor").getObject();

			fill = createGradient(gradientStyle, color1, color2, x1, y1, x2, y2);
			if (fill == null) {
				fill = factory.createColorFill(color1);
			}
			break;
		case 4:
			fill = factory.createColorFill(null);
			break;
		}

		return fill;
	}

	private PatternFillInfo createPatternFillInfo(Color fore, Color back,
			int style) {
		int index = 3;
		switch (style) {
		case 0:
			index = 3;
			break;
		case 1:
			index = 44;
			break;
		case 2:
			index = 19;
			break;
		case 3:
			index = 18;
			break;
		case 4:
			index = 42;
			break;
		case 5:
			index = 13;
			break;
		case 6:
			index = 12;
			break;
		case 7:
			index = 4;
			break;
		case 8:
			index = 34;
			break;
		case 9:
			index = 45;
			break;
		case 10:
			index = 47;
			break;
		case 11:
			return null;
		}

		PatternFillInfo patternFill = factory.createPatternFill(index);
		patternFill.setForeColor(fore);
		patternFill.setBackColor(back);
		return patternFill;
	}

	private GradientInfo createGradient(int gradientStyle, Color color1,
			Color color2, int x1, int y1, int x2, int y2) {
		GradientInfo fill = null;

		switch (gradientStyle) {
		case 0:
			if (x1 < x2) {
				if (y1 < y2) {
					fill = factory
							.createGradientFill((byte) 3);
					fill.addGradientStop(color2, 0, 0);
					fill.addGradientStop(color1, 0, 100);
				} else if (y1 == y2) {
					fill = factory
							.createGradientFill((byte) 4);
					fill.addGradientStop(color1, 0, 0);
					fill.addGradientStop(color2, 0, 100);
				} else {
					fill = factory.createGradientFill((byte) 1);
					fill.addGradientStop(color1, 0, 0);
					fill.addGradientStop(color2, 0, 100);
				}
			} else if (x1 > x2) {
				if (y1 < y2) {
					fill = factory.createGradientFill((byte) 1);
					fill.addGradientStop(color2, 0, 0);
					fill.addGradientStop(color1, 0, 100);
				} else if (y1 == y2) {
					fill = factory
							.createGradientFill((byte) 4);
					fill.addGradientStop(color2, 0, 0);
					fill.addGradientStop(color1, 0, 100);
				} else {
					fill = factory
							.createGradientFill((byte) 3);
					fill.addGradientStop(color1, 0, 0);
					fill.addGradientStop(color2, 0, 100);
				}
			} else {
				if (y1 < y2) {
					fill = factory.createGradientFill((byte) 2);
					fill.addGradientStop(color2, 0, 0);
					fill.addGradientStop(color1, 0, 100);
				} else if (y1 > y2) {
					fill = factory.createGradientFill((byte) 2);
					fill.addGradientStop(color1, 0, 0);
					fill.addGradientStop(color2, 0, 100);
				}
			}
			break;
		case 1:
			if (x1 < x2) {
				if (y1 < y2) {
					fill = factory
							.createGradientFill((byte) 3);
					fill.addGradientStop(color1, 0, 0);
					fill.addGradientStop(color2, 0, 50);
					fill.addGradientStop(color1, 0, 100);
				} else if (y1 == y2) {
					fill = factory
							.createGradientFill((byte) 4);
					fill.addGradientStop(color1, 0, 0);
					fill.addGradientStop(color2, 0, 50);
					fill.addGradientStop(color1, 0, 100);
				} else {
					fill = factory.createGradientFill((byte) 1);
					fill.addGradientStop(color1, 0, 0);
					fill.addGradientStop(color2, 0, 50);
					fill.addGradientStop(color1, 0, 100);
				}
			} else if (x1 > x2) {
				if (y1 < y2) {
					fill = factory.createGradientFill((byte) 1);
					fill.addGradientStop(color1, 0, 0);
					fill.addGradientStop(color2, 0, 100);
				} else if (y1 == y2) {
					fill = factory
							.createGradientFill((byte) 4);
					fill.addGradientStop(color1, 0, 0);
					fill.addGradientStop(color2, 0, 100);
				} else {
					fill = factory
							.createGradientFill((byte) 3);
					fill.addGradientStop(color2, 0, 0);
					fill.addGradientStop(color1, 0, 100);
				}
			} else {
				if (y1 < y2) {
					fill = factory.createGradientFill((byte) 2);
					fill.addGradientStop(color2, 0, 0);
					fill.addGradientStop(color1, 0, 50);
					fill.addGradientStop(color2, 0, 100);
				} else {
					if (y1 == y2) {
						// same start and end point
					} else {
						fill = factory.createGradientFill((byte) 2);
						fill.addGradientStop(color1, 0, 0);
						fill.addGradientStop(color2, 0, 100);
					}
				}
			}
			break;
		case 2:
			fill = factory.createGradientFill((byte) 11);
			fill.addGradientStop(color2, 0, 0);
			fill.addGradientStop(color1, 0, 100);
			break;
		default:
			fill = factory.createGradientFill((byte) 2);
			fill.addGradientStop(color2, 0, 0);
			fill.addGradientStop(color1, 0, 100);
			break;
		}

		return fill;
	}

	private void applyAreaAndBorder(RectInfo rect, PropertySetable map, String keyFill,
			String keyBorder) {
		if (keyFill != null) {
			rect.setAreaInfo(createFillInfo(map, keyFill
					+ "Fill"));
		}

		if (keyBorder != null) {
			int border = ((Number) map.getPropertyByName(
					keyBorder + "BorderStyle").getObject()).intValue();
			switch (border) {
			case 1:
			case 2:
			case 3:
				rect.setIsShadow(true);
				break;
			case 4:
				break;
			default:
				return;
			}

			LineStyle lineStyle = createLineStyle(map, keyBorder
					+ "Border");
			rect.setBorderInfo(lineStyle);
		}
	}

	private void createLegend(JRObjectResult pstMap) {
		LegendInfo legend = factory.createLegend();

		double x = getIntProperty(pstMap, "X");
		double y = getIntProperty(pstMap, "Y");
		double cx = getIntProperty(pstMap, "Width");
		double cy = getIntProperty(pstMap, "Height");

		int placement = ((Number) pstMap.getPropertyByName("Placement")
				.getObject()).intValue();

		boolean top = true;
		switch (placement) {
		case 0:
			if (y <= height / 2 && x < width * 1 / 2 && cx > cy) {
				legend.setPresetPosition((byte) 2);
				top = false;
			} else if (y >= height * 1 / 2 && x < width * 1 / 2 && cx > cy) {
				legend.setPresetPosition((byte) 0);
				top = false;
			} else if (x <= width / 2) {
				legend.setPresetPosition((byte) 4);
			} else if (x >= width * 1 / 2) {
				legend.setPresetPosition((byte) 3);
			}
			break;
		case 1:
			top = false;
			legend.setPresetPosition((byte) 2);
			break;
		case 2:
			legend.setPresetPosition((byte) 3);
			break;
		case 3:
			legend.setPresetPosition((byte) 0);
			top = false;
			break;
		case 4:
			legend.setPresetPosition((byte) 4);
			break;
		default:
			legend.setPresetPosition((byte) 3);
			break;
		}

		legend.setIsMultiColumn(!top);
		legend
				.setTextRotationDegree((short) toRotation(((Number) pstMap
						.getPropertyByName("LabelTextRotation").getObject())
						.intValue()));
		legend.setFont(createFont(pstMap, "Label"));

		applyAreaAndBorder(legend, pstMap,
				"LegendBackground",
				"LegendBackground");

		chartInfo.setChartLegend(legend);
	}

	private double toPoints(int val) {
		return Unit.convertUnitToInch(val) * 72;
	}

	private ExcelFont createFont(PropertySetable map, String keyPrefix) {
		String name = keyPrefix + "Text";
		String fontName = (String) map.getPropertyByName(
				name + "FontName").getObject();
		int fontStyle = ((Number) map
				.getPropertyByName(name + "FontStyle")
				.getObject()).intValue();
		int fontSize = ((Number) map.getPropertyByName(
				name + "FontSize").getObject()).intValue();
		short fontSizeInPoints = (short)toPoints(fontSize);
		Color fontFill = (Color) map.getPropertyByName(
				name + "Pattern" + "Color").getObject();
		int underline = ((Number) map.getPropertyByName(
				name + "Underline").getObject()).intValue();
		int strikethrough = ((Number) map.getPropertyByName(
				name + "Strikethrough").getObject()).intValue();
		int effect1 = ((Number) map.getPropertyByName(
				name + "SpecialEffect1").getObject()).intValue();
		int effect2 = ((Number) map.getPropertyByName(
				name + "SpecialEffect2").getObject()).intValue();

		boolean shadow = false, outline = false;

		ExcelFontInfo fontInfo = cache.getExcelFontInfo(fontName,
				(fontStyle & 1) == 1, (fontStyle & 2) == 2);

		ExcelFont ret = factory.createFont(fontInfo.getFontFamily(), fontSizeInPoints);
		ret.setIsBold(fontInfo.isBold());
		ret.setIsItalic(fontInfo.isItalic());
		if (fontFill != null) {
			ret.setFontColor(fontFill);
		} else {
			ret.setFontColor(Color.black);
		}

		switch (underline) {
		case 0:
			ret.setUnderline((byte) 0);
			break;
		case 5:
		case 6:
			ret.setUnderline((byte) 2);
			break;
		default:
			ret.setUnderline((byte) 1);
			break;
		}

		switch (strikethrough) {
		case 0:
			ret.setIsStruckout(false);
			break;
		case 1:
		case 2:
		case 3:
			ret.setIsStruckout(true);
			break;
		default:
			ret.setIsStruckout(false);
			break;
		}

		// shadow and outline effects
		switch (effect1) {
		case 3:
			shadow = true;
			break;
		case 4:
			outline = true;
			break;
		case 5:
			shadow = true;
			outline = true;
			break;
		}

		ret.setIsOutline(outline);
		ret.setIsShadow(shadow);

		// superscript and subscript
		switch (effect2) {
		case 1:
			ret.setSuperSubScript((short) 1);
			break;
		case 2:
			ret.setSuperSubScript((short) 2);
			break;
		}

		return ret;
	}

	private void applyCatAxisSettings(CatAxisInfo cat, PropertySetable map,
			String keyPrefix) {
		String name = "Axis" + keyPrefix;

		Propertiable property = map.getPropertyByName("AxisXPosition");
		if (property != null) {
			int value = ((Number)property.getObject()).intValue();
			if (value == 0) {
				cat.setIsYAxisOnTickMark(true);
			}
		}

		cat.setLabelInterval(((Number) map
				.getPropertyByName(name + "LabelEveryNTickMarks").getObject())
				.intValue());
	}

	private void applySeriesAxisSettings(SeriesAxisInfo series, PropertySetable map,
			String keyPrefix) {
		String name = "Axis" + keyPrefix;

		series.setLabelInterval(((Number) map
				.getPropertyByName(name + "LabelEveryNTickMarks").getObject())
				.intValue());
	}

	private void applyValAxisSettings(ValAxisInfo value, PropertySetable map,
			String keyPrefix) {
		String name = "Axis" + keyPrefix;

		double increment = 0;
		double max = ((Number) map.getPropertyByName(name + "MaxValue").getObject())
						.doubleValue();
		double min = ((Number) map.getPropertyByName(
						name + "MinValue").getObject())
						.doubleValue();
		int nMarks = ((Number) map.getPropertyByName(
						name + "NumOfTickMarks").getObject())
						.intValue();

		if (max < min) {
			double temp = max;
			max = min;
			min = temp;
		}

		if (nMarks > 0) {
			increment = (max - min) / nMarks;
		} else {
			increment = ((Number) map.getPropertyByName(
					name + "Increment").getObject()).doubleValue();
		}

		if (max > min) {
			value.setMaxValue(max);
			value.setMinValue(min);
		}

		value.setCatAxisCrossPosition(0);
		if (increment > 0) {
			value.setMajorTickMarkInterval(increment);
		}
	}

	private void applyAxisSettings(AxisInfo axis, PropertySetable map,
			String keyPrefix, Vector filter, int axisType) {
		String name = "Axis" + keyPrefix;

		int tickType = ((Number) map
				.getPropertyByName(name + "TickMarkType").getObject())
				.intValue();
		boolean showLabels = ((Boolean) map.getPropertyByName(
				name + "ShowTickMarkLabels").getObject()).booleanValue();
		short tickStyle = 2;
		switch (tickType) {
		case 0:
			tickStyle = 0;
			break;
		case 2:
			tickStyle = 1;
			break;
		case 3:
			tickStyle = 3;
			break;
		}

		axis.setMajorTickType((byte) tickStyle);
		if (!showLabels) {
			axis.setTickMarkLabel((byte) 0);
		}

		axis.setAxisStyle(createLineStyle(map, name));

		axis.setFont(createFont(map, name + "Label"));

		// with automatic orientation the X and Y axes take the rotation
		// calculated by the chart engine
		int rotation = 0;
		if ((axisType == 1) || (axisType == 2)) {
			boolean isHorizontal = ((Boolean) map.getPropertyByName(name
					+ "LabelFontAutomaticOrientation").getObject())
					.booleanValue();
			if (!isHorizontal) {
				rotation = ((Number) map.getPropertyByName(
						name + "LabelTextRotation").getObject())
						.intValue();
			} else {
				ChartPlatform platform = getChartPlatform();
				ChartCoordinatePaper paper = platform.getChartCoordinatePaper();
				if (paper instanceof Chart2DPaper) {
					Chart2DPaper paper2d = (Chart2DPaper) paper;
					ChartAxis ax = null;
					if (axisType == 1) {
						ax = paper2d.getAxisX1();
					} else {
						ax = paper2d.getAxisY1();
					}
					if (ax != null) {
						rotation = (int) (ax.getProperties().getLabelTextStyle()
										.getRotation() * 180 / Math.PI);
					}
				}
			}
		} else {
			rotation = ((Number) map.getPropertyByName(
					name + "LabelTextRotation").getObject())
					.intValue();
		}

		axis.setRotation((short)toRotation(rotation));

		axis.setMajorGridLine(createGridLine(map, name));

		if (filter != null) {
			applyFormat(filter, axis);
		}
	}

	private ChartPlatform getChartPlatform() {
		if (cachedPlatform == null) {
			long begin = System.currentTimeMillis();
			cachedPlatform = platform.createChartPlatform();
			if (JRLog.isTrace(6)) {
				JRLog.trace(6,
						"The time cost on calculating chart is "
								+ (System.currentTimeMillis() - begin)
								+ " ms.");
			}
		}
		return cachedPlatform;
	}

	private LineStyle createLineStyle(PropertySetable map, String keyPrefix) {
		String name = keyPrefix + "Pen";
		int borderStyle = ((Number) map.getPropertyByName(
				name + "Style").getObject()).intValue();
		Color borderColor = (Color) map.getPropertyByName(
				name + "Color").getObject();
		int thickness = ((Number) map.getPropertyByName(
				name + "Thickness").getObject()).intValue();

		Color color = Color.black;
		boolean noBorder = true;
		int lineStyle = 0;

		if (borderColor != null) {
			color = borderColor;
			switch (borderStyle) {
			case 0:
				lineStyle = 0;
				noBorder = false;
				break;
			case 1:
			case 6:
				lineStyle = 2;
				noBorder = false;
				break;
			case 2:
			case 3:
				lineStyle = 6;
				noBorder = false;
				break;
			case 4:
				lineStyle = 8;
				noBorder = false;
				break;
			case 5:
			case 7:
			case 8:
				lineStyle = 10;
				noBorder = false;
				break;
			}
		}

		LineStyle border = factory.createLineStyle(lineStyle);
		if (noBorder) {
			border.setColor(null);
		} else {
			border.setColor(color);
		}
		double width = toPoints(thickness);
		border.setWidth(width);

		return border;
	}

	private void createPlotArea() {
		ChartPlotAreaInfo plotArea = factory.createChartPlotAreaInfo();

		double x = getIntProperty((JRObjectResult) coordinatePaper, "X");
		double y = getIntProperty((JRObjectResult) coordinatePaper, "Y");
		double cx = getIntProperty((JRObjectResult) coordinatePaper, "Width");
		double cy = getIntProperty((JRObjectResult) coordinatePaper, "Height");

		if (cx / width > 0 && cy / height > 0) {
			plotArea.setPosition(x / width, y / height, cx / width, cy / height);
		}

		TypeInfo[] typeArray = chartInfo.getTypeList();

		if (typeArray.length == 1 && typeArray[0] instanceof Type3DInfo) {
			applyAreaAndBorder(plotArea, coordinatePaper,
					"PaperBackground",
					"PaperBackground");

			applyType3D(coordinatePaper, (Type3DInfo) typeArray[0],
					typeArray[0].getType());
		} else {
			boolean noBorder = false;
			Propertiable property = coordinatePaper.getPropertyByName("ShowWall");
			if (property != null && ((Boolean) property.getObject()).booleanValue()) {
				FillInfo wallArea = createFillInfo(coordinatePaper, "WallFill");
				if (wallArea != null) {
					if (wallArea.isColorFill()) {
						if (!((ColorFillInfo) wallArea).isNoFill()) {
							noBorder = true;
							plotArea.setAreaInfo(wallArea);
						}
					} else {
						noBorder = true;
						plotArea.setAreaInfo(wallArea);
					}
				}
			}

			// a visible wall fill replaces the paper background fill
			applyAreaAndBorder(plotArea, coordinatePaper,
					noBorder ? null : "PaperBackground",
					"PaperBackground");
		}

		chartInfo.setChartPlotInfo(plotArea);
	}

	private void applyType3D(PropertySetable map, Type3DInfo type, byte chartType) {
		Propertiable property = map.getPropertyByName("ShowWall");
		if (property != null && ((Boolean) property.getObject()).booleanValue()) {
			ChartWallInfo wall = factory.createChartWallInfo();
			wall.setAreaInfo(createFillInfo(map, "WallFill"));
			type.setWallInfo(wall);

			ChartFloorInfo floor = factory.createChartFloorInfo();
			floor.setAreaInfo(createFillInfo(map,
					"FloorFill"));
			type.setFloorInfo(floor);
		}

		// chart type 2 is the 3D pie
		property = map.getPropertyByName("AngleX");
		if (property != null) {
			int angleX = ((Number) property.getObject()).intValue() % 360;

			if (chartType == 2) {
				if (angleX >= 0 && angleX <= 360) {
					angleX = angleX - 360;
				}
				type.setRotation((short) -angleX);
			} else {
				if (angleX >= -90 && angleX <= 90) {
					angleX = -angleX;
				} else if (angleX >= 270 && angleX <= 360) {
					angleX = 360 - angleX;
				} else if (angleX >= -360 && angleX <= -270) {
					angleX = -360 - angleX;
				} else {
					angleX = -angleX;
				}
				type.setElevation((short) angleX);
			}
		}

		property = map.getPropertyByName("AngleY");
		if (property != null) {
			int angleY = ((Number) property.getObject()).intValue() % 360;

			if (chartType == 2) {
				type.setElevation((short) (90 - angleY));
			} else {
				type.setRotation((short) angleY);
			}
		}

		if (chartType != 2) {
			property = map.getPropertyByName("ScaleX");
			if (property != null) {
				int scaleX = ((Number) property.getObject()).intValue();
				type.setGap((short) scaleX);
			}
		}

		property = map.getPropertyByName("ScaleY");
		if (property != null) {
			int scaleY = ((Number) property.getObject()).intValue();
			type.setHeight(((short) scaleY));
		}

		if (chartType != 2) {
			property = map.getPropertyByName("ScaleZ");
			if (property != null) {
				int scaleZ = ((Number) property.getObject()).intValue();
				type.setDepth(((short) scaleZ));
			}
		}

		property = map.getPropertyByName("Perspective");
		if (property != null) {
			int perspective = ((Number) property.getObject()).intValue();
			if (perspective >= 0 && perspective <= 100) {
				type.setPerspective((short) (100 - perspective));
			}
		}
	}

	private void createAxes() {
		Propertiable property;
		property = coordinatePaper.getPropertyByName("ShowAxisX");
		if (((Boolean) property.getObject()).booleanValue()) {
			property = platform.getPropertyByName("CategoryFilter");
			Vector filter = (Vector) property.getObject();

			if (!chartInfo.isComboChart()) {
				if (chartInfo.isCatXAxisNeededShown()) {
					CatAxisInfo axis = factory.createCategoryAxis();
					applyAxisSettings(axis, coordinatePaper,
							"X", filter, 1);
					applyCatAxisSettings(axis, coordinatePaper,
							"X");
					chartInfo.setXAxisInfo(axis);
				} else if (chartInfo.isValXAxisNeededShown()) {
					ValAxisInfo axis = factory.createValueAxis();
					applyAxisSettings(axis, coordinatePaper,
							"X", filter, 1);
					applyValAxisSettings(axis, coordinatePaper,
							"X");
					chartInfo.setXAxisInfo(axis);
				}
			} else {
				ComboChartInfo combo = (ComboChartInfo) chartInfo;
				if (combo.isCatXAxisNeededShown()) {
					CatAxisInfo axis = factory.createCategoryAxis();
					applyAxisSettings(axis, coordinatePaper,
							"X", filter, 1);
					applyCatAxisSettings(axis, coordinatePaper,
							"X");
					combo.setXAxisInfo(axis);
				} else if (combo.isValXAxisNeededShown()) {
					ValAxisInfo axis = factory.createValueAxis();
					applyAxisSettings(axis, coordinatePaper,
							"X", filter, 1);
					applyValAxisSettings(axis, coordinatePaper,
							"X");
					combo.setXAxisInfo(axis);
				}

				if (combo.isSecondCatXAxisNeededShown()) {
					CatAxisInfo axis2 = factory.createCategoryAxis();
					applyAxisSettings(axis2, coordinatePaper,
							"X", filter, 3);
					applyCatAxisSettings(axis2, coordinatePaper,
							"X");
					combo.setSecondXAxis(axis2);
				} else if (combo.isSecondValXAxisNeededShown()) {
					ValAxisInfo axis2 = factory.createValueAxis();
					applyAxisSettings(axis2, coordinatePaper,
							"X", filter, 3);
					applyValAxisSettings(axis2, coordinatePaper,
							"X");
					combo.setSecondXAxis(axis2);
				}
			}
		}
		property = coordinatePaper.getPropertyByName("ShowAxisY");
		if (((Boolean) property.getObject()).booleanValue()) {
			property = platform.getPropertyByName("PrimaryDataFilter");
			Vector filter = (Vector) property.getObject();

			if (chartInfo.isValAxisNeededShown()) {
				ValAxisInfo axis = factory.createValueAxis();

				if (axisYPercent) {
					axis.setFormat("#,###.00%");
					axis.setUnit((byte) -1, false);
					applyAxisSettings(axis, coordinatePaper,
							"Y", null, 2);
				} else {
					if (filter != null) {
						applyUnit(filter, axis);
					}
					applyAxisSettings(axis, coordinatePaper, "Y", filter, 2);
				}

				applyValAxisSettings(axis, coordinatePaper, "Y");

				chartInfo.setValAxisInfo(axis);
			}
		}
		property = coordinatePaper.getPropertyByName("ShowAxisY2");
		if (((Boolean) property.getObject()).booleanValue()) {
			property = platform.getPropertyByName("SecondaryDataFilter");
			Vector filter = (Vector) property.getObject();

			if (chartInfo.isComboChart()) {
				ComboChartInfo combo = (ComboChartInfo) chartInfo;
				if (combo.isSecondValAxisNeededShown()) {
					ValAxisInfo axis2 = factory.createValueAxis();

					if (axisY2Percent) {
						axis2.setFormat("#,###.00%");
						axis2.setUnit((byte) -1, false);
						applyAxisSettings(axis2, coordinatePaper,
								"Y2", null, 4);
					} else {
						if (filter != null) {
							applyUnit(filter, axis2);
						}
						applyAxisSettings(axis2, coordinatePaper,
								"Y2", filter, 4);
					}

					applyValAxisSettings(axis2, coordinatePaper,
							"Y2");

					combo.setSecondValAxis(axis2);
				}
			}
		}
		property = coordinatePaper.getPropertyByName("ShowAxisZ");
		if (((Boolean) property.getObject()).booleanValue()) {
			property = platform.getPropertyByName("SeriesFilter");
			Vector filter = (Vector) property.getObject();

			TypeInfo[] typeArray = chartInfo.getTypeList();
			if (typeArray.length == 1 && typeArray[0] instanceof Type3DInfo) {
				SeriesAxisInfo series = factory.createSeriesAxis();
				applyAxisSettings(series, coordinatePaper,
						"Z", filter, 5);
				applySeriesAxisSettings(series, coordinatePaper,
						"Z");
				((Type3DInfo) typeArray[0]).setSeriesAxis(series);
			}
		}
	}

	private void applyUnit(Vector extraIndex, ValAxisInfo axis) {
		int unit = -1;
		boolean first = true;
		for (int i = 0; i < extraIndex.size(); i++) {
			String s = extraIndex.elementAt(i).toString();
			switch (Integer.valueOf(s.substring(0, 1)).intValue()) {
			case 0:
				if (first) {
					String pattern = s.substring(1);
					if ("Hundreds".equals(pattern)) {
						unit = 1;
					} else if ("Thousands".equals(pattern)) {
						unit = 2;
					} else if ("Millions".equals(pattern)) {
						unit = 5;
					} else if ("Billions".equals(pattern)) {
						unit = 8;
					} else if ("Trillions".equals(pattern)) {
						unit = 9;
					}
					first = false;
				} else {
					unit = -1;
				}
				break;
			}
		}
		axis.setUnit((byte) unit, false);
	}

	private void applyFormat(Vector extraIndex, AxisInfo axis) {
		String format = null;
		for (int i = 0; i < extraIndex.size(); i++) {
			String s = extraIndex.elementAt(i).toString();
			switch (Integer.valueOf(s.substring(0, 1)).intValue()) {
			case 1:
				if (format == null) {
					String pattern = s.substring(1).trim();
					if (pattern.length() != 0) {
						format = pattern;
					}
				}
				break;
			case 2:
				if (format == null) {
					String pattern = s.substring(1);
					if (" a"
							.equalsIgnoreCase(pattern.substring(pattern
									.length() - 2))) {
						format = pattern.substring(0, pattern.length() - 2)
								+ "\\ AM/PM";
						break;
					}
					format = pattern;
				}
				break;
			}
		}
		axis.setFormat(format);
	}

	private void applyTextFilters(Vector extraIndexes, String[] cat) {
		for (int i = 0; i < extraIndexes.size(); i++) {
			String extraIndex = extraIndexes.elementAt(i).toString();
			switch (Integer.valueOf(extraIndex.substring(0, 1)).intValue()) {
			case 3:
				trimSuffix(extraIndex, cat);
				break;
			case 4:
				try {
					applyTextRule(extraIndex, cat);
				} catch (Exception e) {
					// ignore
				}
				break;
			}
		}
	}

	private void trimSuffix(String extraIndex, String[] cat) {
		int chars = extraIndex.length() - 1;
		for (int i = 0; i < cat.length; i++) {
			String label = cat[i];
			if (chars < label.length()) {
				cat[i] = label.substring(0, chars);
			}
		}
	}

	private void applyTextRule(String extraIndex, String[] cat) {
		if (extraIndex
				.matches("4\\{\\d+\\}->.+")) {
			int beginIndex = extraIndex.indexOf('}') + 3;
			int index = Integer.parseInt(extraIndex.substring(2,
					beginIndex - 3));
			String text = extraIndex.substring(beginIndex);
			if (index < cat.length && index >= 0) {
				cat[index] = text;
			}
		} else if (extraIndex.matches("4\\{\\d+\\}:\\{-?\\d+\\}->.+")) {
			int beginIndex = extraIndex.indexOf('}');
			int from = Integer.parseInt(extraIndex.substring(2, beginIndex));
			String rest = extraIndex.substring(beginIndex + 3);
			beginIndex = rest.indexOf('}');
			int to = Integer.parseInt(rest.substring(0, beginIndex));
			String text = rest.substring(beginIndex + 3);
			if (to < 0) {
				to = cat.length - 1;
			} else if (to < from) {
				int temp = to;
				to = from;
				from = temp;
			}
			for (int i = from; i <= to; i++) {
				if (i >= 0 && i < cat.length) {
					cat[i] = text;
				}
			}
		} else if (extraIndex.matches("4Text:.+~.+")) {
			String rest = extraIndex.substring(1 + "Text:".length());
			String from = rest.substring(0, rest.indexOf("~")).trim();
			String to = rest.substring(rest.indexOf("~") + 1).trim();
			for (int i = 0; i < cat.length; i++) {
				if (cat[i].equals(from)) {
					cat[i] = to;
				}
			}
		} else if (extraIndex
				.matches("4Prefix:.+")) {
			String prefix = extraIndex.substring(1 + "Prefix:".length());
			for (int i = 0; i < cat.length; i++) {
				cat[i] = prefix + cat[i];
			}
		} else if (extraIndex
				.matches("4Suffix:.+")) {
			String suffix = extraIndex.substring(1 + "Suffix:".length());
			for (int i = 0; i < cat.length; i++) {
				cat[i] += suffix;
			}
		}
	}

	private LineStyle createGridLine(PropertySetable map, String keyPrefix) {
		String key = keyPrefix + "ShowGrid";
		boolean show = ((Boolean) map.getPropertyByName(key).getObject())
				.booleanValue();
		if (show) {
			return createLineStyle(map, keyPrefix + "Grid");
		}
		return null;
	}

	private TypeInfo createSeriesType(ChartDataSetModel datasetModel,
			ChartDataSetInfo dataSetInfo, ChartDataSet dataSet, String[] categoryNames, int dataIndex)
			throws ChartConvertingException {
		int chartType = dataSetInfo.getChartType();

		int primType = ChartTypeInfo.getPrimType(chartType);
		int subType = ChartTypeInfo.getSubType(chartType);
		int seriesType = ChartTypeInfo.getSeriesType(chartType);

		boolean is3D = ChartTypeInfo.getEffect(dataSetInfo.getChartType()) == 0x1000;
		// 3D types are checked against the 3D data point limit
		boolean uses3DLimit = false;

		TypeInfo typeInfo = null;
		switch (primType) {
		case 0:
			if (is3D) {
				uses3DLimit = true;
				typeInfo = factory.createBarColumn3DType(false);
				BarColumn3DType b3dType = (BarColumn3DType) typeInfo;
				switch (subType) {
				case 0:
					b3dType.setSubType((byte) 2);
					break;
				case 256:
					b3dType.setSubType((byte) 6);
					break;
				case 512:
					b3dType.setSubType((byte) 7);
					break;
				}
			} else {
				Propertiable prop = coordinatePaper.getPropertyByName("BarStyle");
				if (prop != null && ((Number) prop.getObject()).intValue() == 1) {
					uses3DLimit = true;
					typeInfo = factory.createBarColumn3DType(false);
					BarColumn3DType b3dType = (BarColumn3DType) typeInfo;
					switch (subType) {
					case 0:
						b3dType.setSubType((byte) 2);
						break;
					case 256:
						b3dType.setSubType((byte) 6);
						break;
					default:
						b3dType.setSubType((byte) 7);
					}
				} else {
					typeInfo = factory.createBarColumnType(false);
					switch (subType) {
					case 0:
						((BarColumnType) typeInfo).setSubType((byte) 2);
						break;
					case 256:
						((BarColumnType) typeInfo).setSubType((byte) 6);
						break;
					}
				}
			}
			break;
		case 1:
			if (is3D) {
				uses3DLimit = true;
				BarColumn3DType bcType = factory.createBarColumn3DType(true);
				typeInfo = bcType;
				switch (subType) {
				case 0:
					bcType.setSubType((byte) 2);
					break;
				case 256:
					bcType.setSubType((byte) 6);
					break;
				case 512:
					bcType.setSubType((byte) 7);
					break;
				}
			} else {
				Propertiable prop = coordinatePaper.getPropertyByName("BarStyle");
				if (prop != null && ((Number) prop.getObject()).intValue() == 1) {
					uses3DLimit = true;
					BarColumn3DType bcType = factory.createBarColumn3DType(true);
					typeInfo = bcType;
					switch (subType) {
					case 0:
						bcType.setSubType((byte) 2);
						break;
					case 256:
						bcType.setSubType((byte) 6);
						break;
					default:
						bcType.setSubType((byte) 7);
					}
				} else {
					typeInfo = factory.createBarColumnType(true);
					switch (subType) {
					case 0:
						((BarColumnType) typeInfo).setSubType((byte) 2);
						break;
					case 256:
						((BarColumnType) typeInfo).setSubType((byte) 6);
						break;
					}
				}
			}
			break;
		case 2:
			if (!is3D) {
				typeInfo = factory.createLineType();
				switch (subType) {
				case 0:
					((LineType) typeInfo).setSubType((byte) 2);
					break;
				case 256:
					((LineType) typeInfo).setSubType((byte) 6);
					break;
				}
			} else {
				uses3DLimit = true;
				typeInfo = factory.createLine3DType();
			}
			break;
		case 3:
			if (!is3D) {
				typeInfo = factory.createAreaType();
				switch (subType) {
				case 0:
					((AreaType) typeInfo).setSubType((byte) 2);
					break;
				case 256:
					((AreaType) typeInfo).setSubType((byte) 6);
					break;
				}
			} else {
				uses3DLimit = true;
				typeInfo = factory.createArea3DType();
				Area3DType areaType = (Area3DType) typeInfo;
				switch (subType) {
				case 0:
					areaType.setSubType((byte) 2);
					break;
				case 256:
					areaType.setSubType((byte) 6);
					break;
				}
			}
			break;
		case 4:
			if (subType == 256) {
				typeInfo = factory.createDoughnutType();
			} else {
				uses3DLimit = true;
				typeInfo = factory.createPie3DType();
			}
			break;
		case 5:
			typeInfo = factory.createRadarType();

			if (((Boolean) coordinatePaper.getPropertyByName("RadarIsFill").getObject()).booleanValue()) {
				((RadarType) typeInfo).setIsFilled(true);
			}

			boolean showCategory = ((Boolean) coordinatePaper.getPropertyByName("RadarIsShowColumnName").getObject()).booleanValue();
			((RadarType) typeInfo).setIsShowCategoryLabel(showCategory);

			break;
		case 7:
			uses3DLimit = true;
			typeInfo = factory.createBarColumn3DType(false);
			break;
		case 8:
			typeInfo = factory.createScatterType();
			ScatterType scatterType = (ScatterType) typeInfo;
			switch (subType) {
			case 0:
				scatterType.setSubType((byte) 0);
				break;
			case 256:
				scatterType.setSubType((byte) 2);
				break;
			case 512:
				scatterType.setSubType((byte) 1);
				break;
			}
			break;
		case 9:
			typeInfo = factory.createBubbleType();
			((BubbleType) typeInfo).setSizeRepresents((byte) 2);
			break;
		}

		if (typeInfo == null) {
			throw new ChartConvertingException("Chart type not supported.");
		}

		// max data point check
		int n = dataSet.getCategorySize();
		if (uses3DLimit && n > factory.get3DMaxDataPointInOneSeries()) {
			throw new ChartConvertingException("The data point count in one series for 3D chart exceeds the limit (" + factory.get3DMaxDataPointInOneSeries() + ").");
		}
		if (!uses3DLimit && n > factory.get2DMaxDataPointInOneSeries()) {
			throw new ChartConvertingException("The data point count in one series for 2D chart exceeds the limit (" + factory.get2DMaxDataPointInOneSeries() + ").");
		}

		// add data
		addSeriesData(datasetModel, typeInfo, dataSetInfo, dataSet, seriesType,
				categoryNames, dataIndex);

		if (typeInfo.getType() == 13) {
			if (typeInfo.getSeriesNum() < 2) {
				throw new ChartConvertingException("The total series count of surface chart type is less than 2.");
			}
		} else if (typeInfo.getType() == 15) {
			if (typeInfo.getSeriesNum() != 3 && typeInfo.getSeriesNum() != 4) {
				throw new ChartConvertingException("The total series count of stock chart type can only be 3 or 4.");
			}
		}

		return typeInfo;
	}

	private void applyDoughnutSettings(DoughnutTypeSeriesInfo doughnutSeries) {
		applyExplode(doughnutSeries);

		Propertiable property = coordinatePaper.getPropertyByName("PieDoughnutPercent");
		if (property != null) {
			short percent = ((Number) property.getObject()).shortValue();
			if (percent >= 10 && percent <= 90) {
				doughnutSeries.setPcDonut(percent);
			}
		}
	}

	private void applyExplode(PieTypeSeriesInfo pie) {
		Propertiable property = coordinatePaper.getPropertyByName("SectionExplodeGap");

		if (property != null) {
			double percent = ((Number) property.getObject()).doubleValue() * 2000 / width;
			if (percent < 0) {
				percent = 0;
			}
			pie.setExplodedPercent(-1, (short) percent);
		}
	}

	private void addSeriesData(ChartDataSetModel datasetModel,
			TypeInfo typeInfo, ChartDataSetInfo dataSetInfo,
			ChartDataSet dataSet, int seriesType, String[] categoryNames, int dataIndex)
			throws ChartConvertingException {
		Chart1DDataSet dataSet1D = null;
		Chart2DDataSet dataSet2D = null;
		Chart3DDataSet dataSet3D = null;
		Chart4DDataSet dataSet4D = null;

		switch (seriesType) {
		case 0:
			dataSet1D = (Chart1DDataSet) dataSet;

			int seriesSize = dataSet1D.getSeriesSize();
			if (dataIndex + seriesSize > factory.getMaxSeriesNum()) {
				throw new ChartConvertingException("The series count exceeds the max value(" + factory.getMaxSeriesNum() + ").");
			}

			int categorySize = dataSet1D.getCategorySize();
			List seriesLabels = dataSet1D.getFilterLegendSeriesLabels();
			int seriesLabelsSize = seriesLabels.size();
			boolean showPercent = false;
			if (dataSetInfo.getAxisInfo() == 1) {
				if (axisY2Percent) {
					showPercent = true;
				}
			} else {
				if (axisYPercent) {
					showPercent = true;
				}
			}

			boolean oneGroup = datasetModel.isOneGroup();
			for (int j = 0; j < seriesSize; j++) {
				Chart1DDataSeries dataSerie = (Chart1DDataSeries) dataSet1D
						.getSeries(j);

				String rawSeriesName = null;
				if (typeInfo.getType() != 2
						&& typeInfo.getType() != 4) {
					if (seriesLabelsSize != 0) {
						rawSeriesName = (String) seriesLabels.get(j % seriesLabelsSize);
					} else {
						rawSeriesName = datasetModel.getSeriesName(j).toString();
					}

					if (legendFilter != null) {
						for (int iLegendFilter = 0; iLegendFilter < legendFilter.size(); iLegendFilter++) {
							String extraIndex = legendFilter.elementAt(iLegendFilter).toString();
							if (extraIndex.startsWith("4Text:")) {
								String rest = extraIndex.substring(1
										+ "Text:".length());
								String from = rest.substring(0, rest
										.indexOf("~")).trim();
								String to = rest.substring(rest.indexOf("~") + 1).trim();
								if (rawSeriesName.equals(from)) {
									rawSeriesName = to;
								}
							}
						}
					}
				} else {
					showPercent = false;
					if (oneGroup) {
						rawSeriesName = datasetModel.getValuesName()[j];
					} else {
						rawSeriesName = datasetModel.getSeriesName(
										 j % datasetModel.getSeriesNames().size()).toString();
					}
				}

				rawSeriesName = filterSeriesName(rawSeriesName, dataIndex + j);

				// check
				dataPointCount += categorySize;
				if (dataPointCount > factory.getMaxDataPointInChart()) {
					throw new ChartConvertingException("The total data points count exceeds the limit (" + factory.getMaxDataPointInChart() + ").");
				}

				double[] values = new double[categorySize];
				boolean[] nulls = new boolean[categorySize];
				for (int k = 0; k < categorySize; k++) {
					Number number = dataSerie.getValue(k);
					if (number == null) {
						nulls[k] = true;
					} else {
						nulls[k] = false;

						if (showPercent) {
							double divider = 0;
							if (oneGroup) {
								divider = dataSet1D.getAbsoluteValueSum();
							} else {
								divider = dataSet1D.getAbsoluteValueSumOfCategory(k);
							}
							if (divider == 0) {
								throw new ChartConvertingException("The value sum of a category is 0.");
							}
							values[k] = number.doubleValue() / divider;
						} else {
							values[k] = number.doubleValue();
						}
					}
				}

				SeriesInfo series = createSeries(typeInfo, rawSeriesName,
						categoryNames, seriesSize, oneGroup);

				if (series instanceof Series1VInfo) {
					((Series1VInfo) series).setCategories(categoryNames);
					((Series1VInfo) series).setValue(values, nulls);
				} else {
					throw new ChartConvertingException("The series value dimension should be 1.");
				}
			}

			break;
		case 65536:
			dataSet2D = (Chart2DDataSet) dataSet;

			seriesSize = dataSet2D.getSeriesSize();
			if (dataIndex + seriesSize > factory.getMaxSeriesNum()) {
				throw new ChartConvertingException("The series count exceeds the max value (" + factory.getMaxSeriesNum() + ").");
			}

			categorySize = dataSet2D.getCategorySize();
			seriesLabels = dataSet2D.getFilterLegendSeriesLabels();
			for (int j = 0; j < seriesSize; j++) {
				Chart2DDataSeries dataSerie = (Chart2DDataSeries) dataSet2D
						.getSeries(j);

				String rawSeriesName = seriesLabels.get(j).toString();
				rawSeriesName = filterSeriesName(rawSeriesName, dataIndex + j);

				// check
				dataPointCount += categorySize;
				if (dataPointCount > factory.getMaxDataPointInChart()) {
					throw new ChartConvertingException("The total data points count exceeds the limit (" + factory.getMaxDataPointInChart() + ").");
				}

				double[] values = new double[categorySize];
				double[] values2 = new double[categorySize];
				boolean[] nulls = new boolean[categorySize];
				boolean[] nulls2 = new boolean[categorySize];
				for (int k = 0; k < categorySize; k++) {
					Number number = dataSerie.getX(k);
					Number number2 = dataSerie.getY(k);
					if (number == null) {
						nulls[k] = true;
					} else {
						nulls[k] = false;
						values[k] = number.doubleValue();
					}
					if (number2 == null) {
						nulls2[k] = true;
					} else {
						nulls2[k] = false;
						values2[k] = number2.doubleValue();
					}
				}

				SeriesInfo series = createSeries(typeInfo, rawSeriesName, categoryNames,
						seriesSize, false);
				if (series instanceof Series2VInfo) {
					((Series2VInfo) series).setValue(values, nulls);
					((Series2VInfo) series).set2VValue(values2, nulls2);
				} else {
					throw new ChartConvertingException("The series value dimension should be 2.");
				}
			}

			break;
		case 131072:
			dataSet3D = (Chart3DDataSet) dataSet;

			seriesSize = dataSet3D.getSeriesSize();
			if (dataIndex + seriesSize > factory.getMaxSeriesNum()) {
				throw new ChartConvertingException("The series count exceeds the max value (" + factory.getMaxSeriesNum() + ").");
			}

			categorySize = dataSet3D.getCategorySize();
			seriesLabels = dataSet3D.getFilterLegendSeriesLabels();
			for (int j = 0; j < seriesSize; j++) {
				Chart3DDataSeries dataSerie = (Chart3DDataSeries) dataSet3D
						.getSeries(j);
				String rawSeriesName = seriesLabels.get(j).toString();
				rawSeriesName = filterSeriesName(rawSeriesName, dataIndex + j);

				double[] values = new double[categorySize];
				double[] values2 = new double[categorySize];
				double[] values3 = new double[categorySize];
				boolean[] nulls = new boolean[categorySize];
				boolean[] nulls2 = new boolean[categorySize];
				boolean[] nulls3 = new boolean[categorySize];
				for (int k = 0; k < categorySize; k++) {
					Number number = dataSerie.getX(k);
					Number number2 = dataSerie.getY(k);
					Number number3 = dataSerie.getZ(k);

					if (number == null) {
						nulls[k] = true;
					} else {
						nulls[k] = false;
						values[k] = number.doubleValue();
					}
					if (number2 == null) {
						nulls2[k] = true;
					} else {
						nulls2[k] = false;
						values2[k] = number2.doubleValue();
					}
					if (number3 == null) {
						nulls3[k] = true;
					} else {
						nulls3[k] = false;
						values3[k] = number3.doubleValue();
					}
				}

				if (typeInfo.getType() == 15) {
					// for stock
					dataPointCount += categorySize * 3;
					if (dataPointCount > factory.getMaxDataPointInChart()) {
						throw new ChartConvertingException("The total data points count exceeds the limit (" + factory.getMaxDataPointInChart() + ").");
					}

					SeriesInfo series = createSeries(typeInfo, rawSeriesName,
							categoryNames, 3, false);
					SeriesInfo series2 = createSeries(typeInfo, rawSeriesName,
							categoryNames, 3, false);
					SeriesInfo series3 = createSeries(typeInfo, rawSeriesName,
							categoryNames, 3, false);
					if (series instanceof Series1VInfo
							&& series2 instanceof Series1VInfo
							&& series3 instanceof Series1VInfo) {
						((Series1VInfo) series).setCategories(categoryNames);
						((Series1VInfo) series).setValue(values, nulls);
						((Series1VInfo) series2).setCategories(categoryNames);
						((Series1VInfo) series2).setValue(values2, nulls2);
						((Series1VInfo) series3).setCategories(categoryNames);
						((Series1VInfo) series3).setValue(values3, nulls3);
					} else {
						throw new ChartConvertingException("The series value dimension for stock chart with 3 group values should be 1.");
					}
				} else {
					dataPointCount += categorySize;
					if (dataPointCount > factory.getMaxDataPointInChart()) {
						throw new ChartConvertingException("The total data points count exceeds the limit (" + factory.getMaxDataPointInChart() + ").");
					}

					SeriesInfo series = createSeries(typeInfo, rawSeriesName, categoryNames,
							seriesSize, false);
					if (series instanceof Series3VInfo) {
						((Series3VInfo) series).setValue(values, nulls);
						((Series3VInfo) series).set2VValue(values2, nulls2);
						((Series3VInfo) series).set3VValue(values3, nulls3);
					} else {
						throw new ChartConvertingException("The series value dimension should be 3.");
					}
				}
			}

			break;
		case 196608:
			dataSet4D = (Chart4DDataSet) dataSet;

			seriesSize = dataSet4D.getSeriesSize();
			if (dataIndex + seriesSize > factory.getMaxSeriesNum()) {
				throw new ChartConvertingException("The series count exceeds the max value (" + factory.getMaxSeriesNum() + ").");
			}

			categorySize = dataSet4D.getCategorySize();
			seriesLabels = dataSet4D.getFilterLegendSeriesLabels();
			for (int j = 0; j < seriesSize; j++) {
				Chart4DDataSeries dataSerie = (Chart4DDataSeries) dataSet4D
						.getSeries(j);
				String rawSeriesName = null;
				if (j < seriesLabels.size()) {
					rawSeriesName = seriesLabels.get(j).toString();
					rawSeriesName = filterSeriesName(rawSeriesName, dataIndex + j);
				}

				double[] values = new double[categorySize];
				double[] values2 = new double[categorySize];
				double[] values3 = new double[categorySize];
				double[] values4 = new double[categorySize];
				boolean[] nulls = new boolean[categorySize];
				boolean[] nulls2 = new boolean[categorySize];
				boolean[] nulls3 = new boolean[categorySize];
				boolean[] nulls4 = new boolean[categorySize];
				for (int k = 0; k < categorySize; k++) {
					Number number = dataSerie.getV1(k);
					Number number2 = dataSerie.getV2(k);
					Number number3 = dataSerie.getV3(k);
					Number number4 = dataSerie.getV4(k);
					if (number == null) {
						nulls[k] = true;
					} else {
						nulls[k] = false;
						values[k] = number.doubleValue();
					}
					if (number2 == null) {
						nulls2[k] = true;
					} else {
						nulls2[k] = false;
						values2[k] = number2.doubleValue();
					}
					if (number3 == null) {
						nulls3[k] = true;
					} else {
						nulls3[k] = false;
						values3[k] = number3.doubleValue();
					}
					if (number4 == null) {
						nulls4[k] = true;
					} else {
						nulls4[k] = false;
						values4[k] = number4.doubleValue();
					}
				}

				if (typeInfo.getType() == 15) {
					// for stock
					dataPointCount += categorySize * 4;
					if (dataPointCount > factory.getMaxDataPointInChart()) {
						throw new ChartConvertingException("The total data points count exceeds the limit (" + factory.getMaxDataPointInChart() + ").");
					}

					SeriesInfo series = createSeries(typeInfo, rawSeriesName,
							categoryNames, 4, false);
					SeriesInfo series2 = createSeries(typeInfo, rawSeriesName,
							categoryNames, 4, false);
					SeriesInfo series3 = createSeries(typeInfo, rawSeriesName,
							categoryNames, 4, false);
					SeriesInfo series4 = createSeries(typeInfo, rawSeriesName,
							categoryNames, 4, false);

					if (series instanceof Series1VInfo
							&& series2 instanceof Series1VInfo
							&& series3 instanceof Series1VInfo
							&& series4 instanceof Series1VInfo) {
						((Series1VInfo) series).setCategories(categoryNames);
						((Series1VInfo) series).setValue(values, nulls);
						((Series1VInfo) series2).setCategories(categoryNames);
						((Series1VInfo) series2).setValue(values2, nulls2);
						((Series1VInfo) series3).setCategories(categoryNames);
						((Series1VInfo) series3).setValue(values3, nulls3);
						((Series1VInfo) series4).setCategories(categoryNames);
						((Series1VInfo) series4).setValue(values4, nulls4);
					} else {
						throw new ChartConvertingException("The series value dimension for stock chart with 4 group values should be 1.");
					}
				} else {
					throw new ChartConvertingException("The chart type only can be stock here.");
				}
			}
			break;
		default:
			throw new ChartConvertingException("Series type not supported.");
		}
	}

	private String filterSeriesName(String rawSeriesName, int index) {
		if (dataFilter != null) {
			String filtered = dataFilter.filter(rawSeriesName, index);
			if (filtered != null) {
				return filtered;
			}
		}
		return rawSeriesName;
	}

	private SeriesInfo createSeries(TypeInfo type, String name,
			String[] categories, int seriesNum, boolean onlyOneSerie) throws ChartConvertingException {
		SeriesInfo series = null;
		boolean varyColor = false;

		switch (type.getType()) {
		case 1:
			series = factory.createPieTypeSeries(name);
			if (this.varyColor) {
				varyColor = true;
			} else {
				series.setAreaInfo(-1, (FillInfo) nextFill(name)[0]);
				series.setBorderInfo(-1, defaultBorder);
			}
			applyExplode((PieTypeSeriesInfo) series);
			((PieType) type).addSeries((Series1VInfo) series);
			break;
		case 2:
			series = factory.createPieTypeSeries(name);
			if (this.varyColor) {
				varyColor = true;
			} else {
				series.setAreaInfo(-1, (FillInfo) nextFill(name)[0]);
				series.setBorderInfo(-1, defaultBorder);
			}
			applyExplode((PieTypeSeriesInfo) series);
			((Pie3DType) type).addSeries((Series1VInfo) series);
			break;
		case 3:
			series = factory.createPieTypeSeries(name);
			if (this.varyColor) {
				varyColor = true;
			} else {
				series.setAreaInfo(-1, (FillInfo) nextFill(name)[0]);
				series.setBorderInfo(-1, defaultBorder);
			}
			applyExplode((PieTypeSeriesInfo) series);
			((PieComboType) type).addSeries((Series1VInfo) series);
			break;
		case 4:
			series = factory.createDougnutTypeSeries(name);
			if (this.varyColor) {
				varyColor = true;
			} else {
				series.setAreaInfo(-1, (FillInfo) nextFill(name)[0]);
				series.setBorderInfo(-1, defaultBorder);
			}
			applyDoughnutSettings((DoughnutTypeSeriesInfo) series);
			((DoughnutType) type).addSeries((Series1VInfo) series);
			break;
		case 5:
			series = factory.createBarColTypeSeries(name);
			if (seriesNum == 1 && onlyOneSerie && this.varyColor) {
				varyColor = true;
			} else {
				series.setAreaInfo(-1, (FillInfo) nextFill(name)[0]);
				series.setBorderInfo(-1, defaultBorder);
			}
			((BarColumnType) type).addSeries((Series1VInfo) series);
			break;
		case 6:
			series = factory.createBarCol3DTypeSeries(name);
			BarColumn3DTypeSeriesInfo series3DColumn = (BarColumn3DTypeSeriesInfo) series;

			Propertiable prop = coordinatePaper.getPropertyByName("BarStyle");
			if (prop != null && ((Number) prop.getObject()).intValue() == 1) {
				series3DColumn.setShape((byte) 4);
			}
			if (seriesNum == 1 && onlyOneSerie && this.varyColor) {
				varyColor = true;
			} else {
				series.setAreaInfo(-1, (FillInfo) nextFill(name)[0]);
				series.setBorderInfo(-1, defaultBorder);
			}

			((BarColumn3DType) type).addSeries((Series1VInfo) series);
			break;
		case 7:
			series = factory.createLineTypeSereies(name);
			series.setBorderInfo(-1, createBorder(series, (Color) nextFill(name)[1]));
			MarkInfo mark = nextMark();
			((LineTypeSeriesInfo) series).setLineMarkInfo(-1, mark);
			((LineType) type).addSeries((Series1VInfo) series);
			break;
		case 8:
			series = factory.createLineTypeSereies(name);
			series.setAreaInfo(-1, (FillInfo) nextFill(name)[0]);
			series.setBorderInfo(-1, defaultBorder);
			((Line3DType) type).addSeries((Series1VInfo) series);
			break;
		case 9:
			series = factory.createScatterTypeSeries(name);
			Color markColor = (Color) nextFill(name)[1];
			mark = nextMark();
			mark.setBackColor(markColor);
			((ScatterTypeSeriesInfo) series).setLineMarkInfo(-1, mark);

			if (((ScatterType) type).getSubType() != 0) {
				series.setBorderInfo(-1, createBorder(series, markColor));
			}

			((ScatterType) type).addSeries((Series2VInfo) series);
			break;
		case 14:
			series = factory.createBubbleTypeSeries(name);
			series.setAreaInfo(-1, (FillInfo) nextFill(name)[0]);
			applyBubbleSettings((BubbleTypeSeriesInfo) series);
			((BubbleType) type).addSeries((Series3VInfo) series);
			break;
		case 10:
			series = factory.createAreaTypeSeries(name);
			series.setAreaInfo(-1, (FillInfo) nextFill(name)[0]);
			series.setBorderInfo(-1, defaultBorder);
			((AreaType) type).addSeries((Series1VInfo) series);
			break;
		case 11:
			series = factory.createAreaTypeSeries(name);
			series.setAreaInfo(-1, (FillInfo) nextFill(name)[0]);
			series.setBorderInfo(-1, defaultBorder);
			((Area3DType) type).addSeries((Series1VInfo) series);
			break;
		case 12:
			series = factory.createRadarTypeSeries(name);

			Object[] fillAndColor = nextFill(name);
			if (((RadarType) type).getIsFilled()) {
				series.setBorderInfo(-1, defaultBorder);
			} else {
				series.setBorderInfo(-1, createBorder(series, (Color) fillAndColor[1]));
			}
			series.setAreaInfo(-1, (FillInfo) fillAndColor[0]);

			mark = nextMark();
			((RadarTypeSeriesInfo) series).setLineMarkInfo(-1, mark);
			((RadarType) type).addSeries((Series1VInfo) series);

			break;
		case 13:
			series = factory.createSurfaceTypeSeries(name);
			((SurfaceType) type).addSeries((Series1VInfo) series);
			break;
		case 15:
			series = factory.createStockTypeSeries(name);
			((StockType) type).addSeries((Series1VInfo) series);
			break;
		}

		if (series == null) {
			throw new ChartConvertingException("The series for type " + type.getType() + " can not be created.");
		}

		// per-point fills must not advance the shared fill index
		if (varyColor) {
			int fillIndex = this.fillIndex;
			applyLabelNames(series, categories);
			this.fillIndex = fillIndex;
		}

		return series;
	}

	private void applyBubbleSettings(BubbleTypeSeriesInfo bubbleSeries) {
	}

	private LineStyle createBorder(SeriesInfo series, Color borderColor) {
		Object[] lineStyle = nextLineStyle();
		LineStyle border = factory.createLineStyle((Integer)lineStyle[1]);
		border.setWidth((Double)lineStyle[2]);

		if ((Boolean)lineStyle[0]) {
			border.setColor(null);
		} else {
			border.setColor(borderColor);
		}

		if ((Boolean)lineStyle[3]){
			((LineTypeSeriesInfo)series).setIsSmoothed(true);
		}

		series.setBorderInfo(-1, border);
		return border;
	}

	private void applyLabelNames(SeriesInfo info, String[] names) {
		if (names == null) {
			return;
		}

		for (int i = 0; i < names.length; i++) {
			info.setAreaInfo(i, (FillInfo) nextFill(names[i])[0]);
			info.setBorderInfo(i, defaultBorder);
		}
	}

	private void clearState() {
		platform = null;
		coordinatePaper = null;
		factory = null;
		cache = null;

		fillInfos = null;
		lineColors = null;

		lineWidths = null;
		lineVisible = null;
		lineTypes = null;
		lineFlags = null;

		if (markInfos != null) {
			markInfos.clear();
			markInfos = null;
		}

		if (bindedFills != null) {
			bindedFills.clear();
			bindedFills = null;
		}

		defaultBorder = null;

		legendFilter = null;
		dataFilter = null;
		cachedPlatform = null;
	}

	@Override
	public ChartInfo getChartInfo() {
		return chartInfo;
	}

	private void collectSettings() throws ChartConvertingException {
		width = getIntProperty(platform, "Width");
		height = getIntProperty(platform, "Height");

		if (platform.isConditionalChart()) {
			throw new ChartConvertingException("Can not convert conditional chart.");
		}

		if (width <= 100 || height <= 100) {
			throw new ChartConvertingException("The chart width or height is less than 100 units.");
		}

		hintFilter = (Vector) platform.getPropertyByName("HintFilter").getObject();
		percentFilter = (Vector) platform.getPropertyByName("HintPercentFilter").getObject();

		// find the coordinate paper and the legend filter
		Vector components = platform.getChildren();
		for (int i = 0; i < components.size(); i++) {
			JRObjectResult component = (JRObjectResult) components.get(i);

			switch (component.getObjectType()) {
			case 72:
			case 74:
			case 75:
				coordinatePaper = component;
				break;
			default:
				if (component.getTemplate().getObjectType() == 70) {
					legendFilter = (Vector) component.getTemplate()
							.getPropertyByName("LegendFilter").getObject();
					Propertiable labelFilterSource = component.getTemplate()
							.getPropertyByName("LabelFilterSource");
					if (labelFilterSource != null
							&& ((Integer) labelFilterSource.getObject())
									.intValue() == 1) {
						if (legendFilter != null && legendFilter.size() > 0) {
							Vector filters = new Vector();
							for (int j = 0; j < legendFilter.size(); j++) {
								String s = (String) legendFilter.get(j);
								Object[] filter = new Object[2];
								filter[0] = new Integer(Integer.valueOf(
										s.substring(0, 1)).intValue());
								filter[1] = s.substring(1);
								filters.add(filter);
							}
							dataFilter = new ChartDataFilter(filters);
						}
					}
				}
				break;
			}
		}

		if (coordinatePaper == null) {
			throw new ChartConvertingException("The coordinate paper is not found.");
		}

		Propertiable property;
		property = coordinatePaper.getPropertyByName("VaryColorByValues");
		if (property != null) {
			varyColor = ((Boolean) property.getObject()).booleanValue();
		}

		property = coordinatePaper.getPropertyByName("AxisYShowPercent");
		if (property != null) {
			axisYPercent = ((Boolean) property.getObject()).booleanValue();
		}
		property = coordinatePaper.getPropertyByName("AxisY2ShowPercent");
		if (property != null) {
			axisY2Percent = ((Boolean) property.getObject()).booleanValue();
		}

		readProperties();
	}

	private void readProperties() {
		Vector patterns = (Vector) platform.getPropertyByName("PatternList").getObject();

		Object[] fillAndColor = null;
		if (patterns == null || patterns.size() == 0) {
			fillInfos = new FillInfo[] { factory.createColorFill(null) };
			lineColors = new Color[] { null };
		} else {
			ChartFillPattern[] patternArray = JetChartPropertyValues.mapPatterns(patterns);

			fillInfos = new FillInfo[patternArray.length];
			lineColors = new Color[patternArray.length];
			for (int i = 0; i < patternArray.length; i++) {
				fillAndColor = patternFillAndColor(patternArray[i]);
				fillInfos[i] = (FillInfo) fillAndColor[0];
				lineColors[i] = (Color) fillAndColor[1];
			}
		}

		// line style
		String[] styleList = null;
		Propertiable styleListPro = coordinatePaper.getPropertyByName("LineStyleList");
		if (styleListPro != null) {
			String value = (String)styleListPro.getObject();
			styleList = value.split(";");
		}

		if (styleList != null && styleList.length > 0) {
			lineVisible = new boolean[styleList.length];
			lineTypes = new int[styleList.length];
			lineFlags = new boolean[styleList.length];
			lineWidths = new double[styleList.length];

			for (int i = 0; i < styleList.length; i++) {
				String[] split = styleList[i].split(",");
				lineVisible[i] = Integer.parseInt(split[0]) == 0 ? true : false;
				int markNodeType = Integer.parseInt(split[1]);
				lineTypes[i] = toMarkType(markNodeType);
				lineFlags[i] = markNodeType == 9 ? true : false;

				if (split.length > 2) {
					lineWidths[i] = toPoints(Integer.parseInt(split[2]));
				} else {
					lineWidths[i] = 3;
				}
			}
		} else {
			lineVisible = new boolean[] {false};
			lineTypes = new int[] { 0 };
			lineFlags = new boolean[] { false };
			lineWidths = new double[] {2};
		}

		Propertiable property;
		markInfos = new Vector();
		if (coordinatePaper instanceof DSChartCoordinatepaper) {
			Vector components = ((DSChartCoordinatepaper) coordinatePaper)
					.getChildren();

			for (int i = 0; i < components.size(); i++) {
				JRObjectResult component = (JRObjectResult) components.get(i);
				if (component.getObjectType() == 76) {
					markInfos.add(component);
				}
			}
		}
		if (markInfos.size() == 0) {
			markInfos.add(null);
		}

		bindedFills = new Hashtable<>();
		property = platform.getPropertyByName("BindedValues");
		if (property != null) {
			Vector colorValues = (Vector) property.getObject();
			Vector patterns2 = (Vector) platform.getPropertyByName("BindedPatterns").getObject();

			ChartFillPattern[] patternArray2 = null;
			if (patterns2 != null && patterns2.size() != 0) {
				patternArray2 = JetChartPropertyValues.mapPatterns(patterns2);
			}

			if (colorValues != null && patternArray2 != null) {
				for (int i = 0, size = colorValues.size(); i < size; ++i) {
					bindedFills.put((String) colorValues.get(i),
							patternFillAndColor(patternArray2[i]));
				}
			}
		}

		if (((Boolean) coordinatePaper.getPropertyByName("Contour").getObject())
				.booleanValue()) {
			defaultBorder = createLineStyle(coordinatePaper, "Contour");
		} else {
			defaultBorder = factory.createLineStyle(0);
			defaultBorder.setColor(null);
		}
	}

	private int getIntProperty(JRObjectResult map, String key) {
		return CCUtil.getIntPropertyByName(map, key);
	}

	private void createErrorImage() {
		int pixelWidth = Unit.convertUnitToPixel(width, platform.getResolution());
		int pixelHeight = Unit.convertUnitToPixel(height, platform.getResolution());
		BufferedImage image = new BufferedImage(pixelWidth, pixelHeight, BufferedImage.TYPE_INT_RGB);
		Graphics g = null;
		try {
			g = image.getGraphics();
			Color oc = g.getColor();
			g.setColor(Color.white);
			g.setClip(0, 0, pixelWidth, pixelHeight);
			g.fillRect(0, 0, pixelWidth, pixelHeight);
			g.setColor(oc);
			platform.paint(g);
		} finally {
			if (g != null) {
				g.dispose();
				g = null;
			}
		}

		errorImage = image;
		error = true;
	}

	@Override
	public Image getErrorImage() {
		return errorImage;
	}

	@Override
	public boolean isError() {
		return error;
	}
}

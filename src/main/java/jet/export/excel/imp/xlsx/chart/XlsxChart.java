/*
 * Collects the chart types of one chart, each paired with the axis pair it goes on, and writes
 * them as a DrawingML chart space. The factory builds it with the first type and addChartType
 * appends more, so types and primary are parallel lists read by index. The first method finds the
 * leading type of an axis pair; the axis queries and write both rely on it. write emits the title,
 * one chart group per type with series numbered across all groups, the axes of each pair in use,
 * and then the legend.
 */
package jet.export.excel.imp.xlsx.chart;

import java.util.Vector;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import jet.export.excel.api.chart.AreaType;
import jet.export.excel.api.chart.BarColumnType;
import jet.export.excel.api.chart.CatAxisInfo;
import jet.export.excel.api.chart.ChartAreaInfo;
import jet.export.excel.api.chart.ChartPlotAreaInfo;
import jet.export.excel.api.chart.ComboChartInfo;
import jet.export.excel.api.chart.LegendInfo;
import jet.export.excel.api.chart.LineType;
import jet.export.excel.api.chart.TitleInfo;
import jet.export.excel.api.chart.TypeInfo;
import jet.export.excel.api.chart.ValAxisInfo;
import jet.export.excel.imp.xls.chartInfo.BaseChartType;
import jet.export.excel.imp.xls.chartInfo.SeriesInfoImp;
import jet.export.excel.imp.xls.chartInfo.TitleInfoImp;

/**
 * A chart of bars or columns (type 5), lines (7), areas (10) or a pie (2), made of the chart
 * types of the BIFF chart model with their series; the bar, line and area types of a combo chart
 * go on the first or the second axis pair. Its chart space holds a chart group for each type,
 * each series with its name, categories and values, the axes, the title and the legend; the
 * fills, fonts and axis settings are left to Excel.
 */
public class XlsxChart extends ChartArea implements ComboChartInfo {
	/**
	 * The DrawingML main namespace, used for the rich-text paragraph of the title.
	 */
	private static final String A = "http://schemas.openxmlformats.org/drawingml/2006/main";

	/**
	 * The chart types in the order added; entry i of primary gives the axis pair of entry i here.
	 */
	private Vector types = new Vector();
	/** whether each type goes on the first axis pair */
	private Vector primary = new Vector();
	private LegendInfo legend;
	private TitleInfo title, valueAxisTitle, xAxisTitle, secondValAxisTitle, secondXAxisTitle;

	/**
	 * Package-private: the factory checks writes before calling it, so the first type is one this
	 * class can write.
	 */
	XlsxChart(TypeInfo type, boolean isFirst) {
		types.add(type);
		primary.add(Boolean.valueOf(isFirst));
	}

	/** whether the type is one this chart writes; only a pie stands alone */
	static boolean writes(TypeInfo type, boolean alone) {
		byte t = type.getType();
		// With alone false a pie is refused: writes(pie, true) is true for a single chart but
		// writes(pie, false) is false, so a pie never joins a combo.
		return t == 5 || t == 7 || t == 10 || alone && t == 2;
	}

	public TypeInfo[] getTypeList() {
		return (TypeInfo[]) types.toArray(new TypeInfo[types.size()]);
	}

	public boolean isComboChart() {
		return types.size() > 1;
	}

	public boolean addChartType(TypeInfo type, boolean isFirst) {
		// A refused type is not added and false is returned, leaving the chart unchanged.
		if (!writes(type, false))
			return false;
		types.add(type);
		primary.add(Boolean.valueOf(isFirst));
		return true;
	}

	/** the first type on the axis pair, null when none is on it */
	private TypeInfo first(boolean onFirst) {
		// Scans in the order added, so the earliest type on the pair decides its axes even when
		// later types on it differ.
		for (int i = 0; i < types.size(); i++)
			if (((Boolean) primary.get(i)).booleanValue() == onFirst)
				return (TypeInfo) types.get(i);
		return null;
	}

	public boolean isCatXAxisNeededShown() {
		// A type for which is1VSeriesChartType is true gets a category axis, and any other type
		// gets a value x axis, so exactly one of the two x-axis queries is true when the pair is
		// in use.
		return first(true) != null && first(true).is1VSeriesChartType();
	}

	public boolean isValAxisNeededShown() {
		return first(true) != null;
	}

	public boolean isValXAxisNeededShown() {
		return first(true) != null && !isCatXAxisNeededShown();
	}

	public boolean isSecondCatXAxisNeededShown() {
		return first(false) != null && first(false).is1VSeriesChartType();
	}

	public boolean isSecondValAxisNeededShown() {
		return first(false) != null;
	}

	public boolean isSecondValXAxisNeededShown() {
		return first(false) != null && !isSecondCatXAxisNeededShown();
	}

	public void setChartLegend(LegendInfo legendInfo) {
		legend = legendInfo;
	}

	public void setChartTitle(TitleInfo title) {
		this.title = title;
	}

	public TitleInfo getChartTitle() {
		return title;
	}

	public void setValueAxisTitle(TitleInfo axisTitle) {
		valueAxisTitle = axisTitle;
	}

	public TitleInfo getValueAxisTitle() {
		return valueAxisTitle;
	}

	public void setXAxisTitle(TitleInfo axisTitle) {
		xAxisTitle = axisTitle;
	}

	public TitleInfo getXAxisTitle() {
		return xAxisTitle;
	}

	public void setSecondValAxisTitle(TitleInfo axisTitle) {
		secondValAxisTitle = axisTitle;
	}

	public TitleInfo getSecondValAxisTitle() {
		return secondValAxisTitle;
	}

	public void setSecondXAxisTitle(TitleInfo axisTitle) {
		secondXAxisTitle = axisTitle;
	}

	public TitleInfo getSecondXAxisTitle() {
		return secondXAxisTitle;
	}

	/** the look of the areas and axes is Excel's own */
	public void setChartAreaInfo(ChartAreaInfo areaInfo) {
	}

	public void setChartPlotInfo(ChartPlotAreaInfo plotInfo) {
	}

	public void setValAxisInfo(ValAxisInfo axisInfo) {
	}

	public void setXAxisInfo(CatAxisInfo axisInfo) {
	}

	public void setXAxisInfo(ValAxisInfo axisInfo) {
	}

	public void setSecondValAxis(ValAxisInfo axisInfo) {
	}

	public void setSecondXAxis(CatAxisInfo axisInfo) {
	}

	public void setSecondXAxis(ValAxisInfo axisInfo) {
	}

	/**
	 * Ignored as well: write never emits a data table.
	 */
	public void setIsShowDataTable(boolean isShowDataTable) {
	}

	public void write(XMLStreamWriter w) throws XMLStreamException {
		// The prefixes are bound before the root starts, so every c: and a: element is written
		// with them, and writeNamespace then declares both on chartSpace.
		w.setPrefix("c", C);
		w.setPrefix("a", A);
		w.writeStartElement(C, "chartSpace");
		w.writeNamespace("c", C);
		w.writeNamespace("a", A);
		w.writeStartElement(C, "chart");
		// Only a TitleInfoImp yields text; another TitleInfo, null or an empty title writes
		// autoTitleDeleted=1 instead, so Excel shows no automatic title.
		String text = title instanceof TitleInfoImp ? ((TitleInfoImp) title).getTitle() : null;
		if (text != null && text.length() > 0)
			writeTitle(w, text);
		else
			value(w, "autoTitleDeleted", "1");
		w.writeStartElement(C, "plotArea");
		w.writeEmptyElement(C, "layout");
		// Series indexes run on across groups so that idx and order stay unique: a line type with
		// 3 series followed by a bar type with 2 gives 0 to 2, then 3 to 4.
		int index = 0;
		for (int i = 0; i < types.size(); i++) {
			boolean onFirst = ((Boolean) primary.get(i)).booleanValue();
			// The first pair uses axis ids 1 and 2 and the second uses 3 and 4; each group refers
			// to both ids of its pair.
			index = writeType(w, (TypeInfo) types.get(i), onFirst ? 1 : 3, index);
		}
		// A pie on the first pair has no axes, and since a pie only stands alone, no second pair
		// follows it.
		if (first(true) != null && first(true).getType() != 2)
			writeAxes(w, 1, first(true), false);
		if (first(false) != null)
			writeAxes(w, 3, first(false), first(true) != null);
		w.writeEndElement();
		// Any legend object turns the legend on, but its contents are not read: it always sits on
		// the right without overlapping the plot.
		if (legend != null) {
			w.writeStartElement(C, "legend");
			value(w, "legendPos", "r");
			value(w, "overlay", "0");
			w.writeEndElement();
		}
		value(w, "plotVisOnly", "1");
		w.writeEndElement();
		w.writeEndElement();
	}

	private static void value(XMLStreamWriter w, String name, String value) throws XMLStreamException {
		w.writeEmptyElement(C, name);
		w.writeAttribute("val", value);
	}

	/**
	 * A single run in a single paragraph holds the text, and overlay 0 keeps the title from lying
	 * over the plot.
	 */
	private static void writeTitle(XMLStreamWriter w, String text) throws XMLStreamException {
		w.writeStartElement(C, "title");
		w.writeStartElement(C, "tx");
		w.writeStartElement(C, "rich");
		w.writeEmptyElement(A, "bodyPr");
		w.writeStartElement(A, "p");
		w.writeStartElement(A, "r");
		w.writeStartElement(A, "t");
		w.writeCharacters(text);
		w.writeEndElement();
		w.writeEndElement();
		w.writeEndElement();
		w.writeEndElement();
		w.writeEndElement();
		value(w, "overlay", "0");
		w.writeEndElement();
	}

	/** the grouping of a sub type: 2 side by side, 6 stacked, 7 stacked to 100% */
	private static String grouping(byte subType, String plain) {
		// Sub types other than 6 and 7 take the plain grouping: sub type 2 gives clustered on a
		// bar type and standard on a line or area type.
		return subType == 6 ? "stacked" : subType == 7 ? "percentStacked" : plain;
	}

	/**
	 * Writes the chart group of the type on the axes from axisId, its series numbered from index;
	 * the index of the next series.
	 */
	private static int writeType(XMLStreamWriter w, TypeInfo type, int axisId, int index) throws XMLStreamException {
		byte t = type.getType();
		// Stays 2 for line, area and pie types, so only a stacked bar or column gets the overlap
		// below.
		byte subType = 2;
		if (t == 5) {
			w.writeStartElement(C, "barChart");
			value(w, "barDir", ((BarColumnType) type).isHorizontal() ? "bar" : "col");
			subType = ((BarColumnType) type).getSubType();
			value(w, "grouping", grouping(subType, "clustered"));
		} else if (t == 7) {
			w.writeStartElement(C, "lineChart");
			value(w, "grouping", grouping(((LineType) type).getSubType(), "standard"));
		} else if (t == 10) {
			w.writeStartElement(C, "areaChart");
			value(w, "grouping", grouping(((AreaType) type).getSubType(), "standard"));
		} else {
			w.writeStartElement(C, "pieChart");
		}
		// Only a pie varies colours by point, which gives each slice its own colour.
		value(w, "varyColors", t == 2 ? "1" : "0");
		// Every type written must be a BaseChartType to give its series; any other TypeInfo fails
		// here with a ClassCastException.
		BaseChartType base = (BaseChartType) type;
		for (int i = 0; i < base.getSeriesNum(); i++)
			writeSeries(w, base.getSeriesImp(i), index++);
		// Stacked bars overlap fully so that each series' segment sits on the same bar; the
		// element follows the series, as the schema orders it.
		if (t == 5 && subType != 2)
			value(w, "overlap", "100");
		if (t != 2) {
			value(w, "axId", String.valueOf(axisId));
			value(w, "axId", String.valueOf(axisId + 1));
		}
		w.writeEndElement();
		return index;
	}

	private static void writeSeries(XMLStreamWriter w, SeriesInfoImp series, int index) throws XMLStreamException {
		w.writeStartElement(C, "ser");
		value(w, "idx", String.valueOf(index));
		value(w, "order", String.valueOf(index));
		if (series.getSeriesName() != null) {
			w.writeStartElement(C, "tx");
			w.writeStartElement(C, "v");
			w.writeCharacters(series.getSeriesName());
			w.writeEndElement();
			w.writeEndElement();
		}
		String[] categories = series.getCategories();
		// Categories and values are written as literals rather than cell references, so the chart
		// does not depend on the sheet's cells.
		if (categories != null) {
			w.writeStartElement(C, "cat");
			w.writeStartElement(C, "strLit");
			value(w, "ptCount", String.valueOf(categories.length));
			for (int i = 0; i < categories.length; i++)
				writePoint(w, i, categories[i]);
			w.writeEndElement();
			w.writeEndElement();
		}
		double[] values = series.getValue();
		if (values != null) {
			w.writeStartElement(C, "val");
			w.writeStartElement(C, "numLit");
			value(w, "ptCount", String.valueOf(values.length));
			for (int i = 0; i < values.length; i++)
				if (!Double.isNaN(values[i]) && !Double.isInfinite(values[i]))
					writePoint(w, i, String.valueOf(values[i]));
			w.writeEndElement();
			w.writeEndElement();
		}
		w.writeEndElement();
	}

	private static void writePoint(XMLStreamWriter w, int index, String value) throws XMLStreamException {
		w.writeStartElement(C, "pt");
		w.writeAttribute("idx", String.valueOf(index));
		w.writeStartElement(C, "v");
		// A null category is written as an empty value so that its point keeps its place.
		w.writeCharacters(value == null ? "" : value);
		w.writeEndElement();
		w.writeEndElement();
	}

	/**
	 * Writes the category (or x value) axis axisId and the value axis axisId + 1 of the type; the
	 * second pair's category axis is hidden and its value axis stands on the right.
	 */
	private static void writeAxes(XMLStreamWriter w, int axisId, TypeInfo type, boolean second) throws XMLStreamException {
		// Horizontal bars swap sides: the category axis goes on the left and the value axis at the
		// bottom, or on top for the second pair.
		boolean horizontal = type instanceof BarColumnType && ((BarColumnType) type).isHorizontal();
		w.writeStartElement(C, "catAx");
		value(w, "axId", String.valueOf(axisId));
		w.writeStartElement(C, "scaling");
		value(w, "orientation", "minMax");
		w.writeEndElement();
		value(w, "delete", second ? "1" : "0");
		value(w, "axPos", horizontal ? "l" : "b");
		value(w, "crossAx", String.valueOf(axisId + 1));
		w.writeEndElement();
		w.writeStartElement(C, "valAx");
		value(w, "axId", String.valueOf(axisId + 1));
		w.writeStartElement(C, "scaling");
		value(w, "orientation", "minMax");
		w.writeEndElement();
		value(w, "delete", "0");
		value(w, "axPos", second ? (horizontal ? "t" : "r") : horizontal ? "b" : "l");
		if (!second)
			w.writeEmptyElement(C, "majorGridlines");
		value(w, "crossAx", String.valueOf(axisId));
		// crosses max puts the second value axis at the far end of its category axis, opposite the
		// first value axis.
		if (second)
			value(w, "crosses", "max");
		w.writeEndElement();
	}
}

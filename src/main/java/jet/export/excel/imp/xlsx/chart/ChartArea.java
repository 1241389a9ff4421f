package jet.export.excel.imp.xlsx.chart;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import jet.export.excel.api.chart.ChartInfo;

/**
 * The chart of a chart part of an xlsx drawing: the chart types of the xlsx chart factory extend
 * it and write their chart space (the root c:chartSpace element and what is in it).
 */
public abstract class ChartArea implements ChartInfo {
	/**
	 * This is the namespace of every element of the chart part, written under the prefix c.
	 */
	public static final String C = "http://schemas.openxmlformats.org/drawingml/2006/chart";

	/** writes the chart space of the chart */
	public abstract void write(XMLStreamWriter writer) throws XMLStreamException;
}

package jet.report.chart;

import java.util.Hashtable;

import chart.ChartDefinition;
import chart.properties.control.ChartValProperties;

import jet.dataengine.api.expression.IExpression;
import jet.reportset.DataSet;

/**
 * What a chart is created from: its definition, the data set it reads, its titles (by title
 * type: 1 the chart, 2 the x axis, 3 the y axis, 4 the z axis), the filter of its data and its
 * show-value settings.
 */
public class JetChartCreateInfos {

	private ChartDefinition chartDefinition;
	private DataSet dataset;
	private Hashtable titles = new Hashtable();
	private IExpression expression;
	private ChartValProperties chartValProperties;

	/**
	 * The filter and the show-value settings stay null until set.
	 */
	public JetChartCreateInfos(ChartDefinition chartDefinition, DataSet dataset) {
		this.chartDefinition = chartDefinition;
		this.dataset = dataset;
	}

	public ChartDefinition getChartDefinition() {
		return chartDefinition;
	}

	public DataSet getDataset() {
		return dataset;
	}

	/**
	 * The table itself is returned, so titles put into it through here are the chart's titles.
	 */
	public Hashtable getTitles() {
		return titles;
	}

	public void setTitle(int titleType, String title) {
		// The key is the boxed title type; a second title of the same type replaces the first.
		titles.put(new Integer(titleType), title);
	}

	public IExpression getExpression() {
		return expression;
	}

	public void setExpression(IExpression expression) {
		this.expression = expression;
	}

	public ChartValProperties getChartValProperties() {
		return chartValProperties;
	}

	public void setChartValProperties(ChartValProperties chartValProperties) {
		this.chartValProperties = chartValProperties;
	}
}

package jet.report.chart;

import chart.ChartShowValueInfo;

import jet.controls.JetNumber;
import jet.controls.JetString;

/**
 * The show-value settings of one value of a chart, found by its axis, chart type, field and
 * value type; its children are its functions (a JetRptChartShValFillColorFunction).
 */
public class JetRptChartShowValueFunc extends JetRptChartShValContainer {

	public JetNumber aixsType;
	public JetNumber chartType;
	public JetString valueOrignName;
	public JetNumber valueType;

	public JetRptChartShowValueFunc() {
		aixsType = new JetNumber(this, "AixsType", 0);
		chartType = new JetNumber(this, "ChartType", 0);
		valueOrignName = new JetString(this, "ValueOrignName");
		valueType = new JetNumber(this, "ValueType", 0);
	}

	public String getInstancePrefix() {
		return "ShowValueFunc";
	}

	/** Whether these are the settings of the value. */
	public boolean isFor(int aixs, int chart, String colName, int type) {
		String name = valueOrignName.get();
		return aixsType.get() == aixs && chartType.get() == chart && valueType.get() == type
				&& (name == null ? colName == null : name.equals(colName));
	}

	public ChartShowValueInfo getShowValueInfo() {
		// The constructor takes value type, chart type and axis type, in the reverse of the order
		// isFor uses.
		ChartShowValueInfo info = new ChartShowValueInfo(valueType.get(), chartType.get(), aixsType.get(), null);
		info.setValueOrignName(valueOrignName.get());
		return info;
	}
}

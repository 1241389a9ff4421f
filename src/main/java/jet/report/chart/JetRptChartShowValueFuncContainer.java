package jet.report.chart;

import java.util.List;
import java.util.Vector;

import chart.ChartShowValueInfo;
import chart.properties.control.ChartValProperties;

/**
 * The show-value settings of a chart platform: one JetRptChartShowValueFunc child per value
 * that has settings.
 */
public class JetRptChartShowValueFuncContainer extends JetRptChartShValContainer {

	public String getInstancePrefix() {
		return "ShowValueFuncContainer";
	}

	/** The settings of the value (axis, chart type, field, value type), null when it has none. */
	public JetRptChartShowValueFunc getShowValueFunction(int ser, int cat, String colName, int showValueType) {
		// A linear search. If two children have the same keys, the first one wins.
		List funcs = getAllShowValueFunction();
		for (int i = 0; i < funcs.size(); i++) {
			JetRptChartShowValueFunc f = (JetRptChartShowValueFunc) funcs.get(i);
			if (f.isFor(ser, cat, colName, showValueType))
				return f;
		}
		return null;
	}

	public List getAllShowValueFunction() {
		return childrenOf(JetRptChartShowValueFunc.class);
	}

	/** Which values have settings. */
	public ChartValProperties getChartValProperties() {
		// One info per child, in child order.
		ChartValProperties val = new ChartValProperties();
		List funcs = getAllShowValueFunction();
		for (int i = 0; i < funcs.size(); i++)
			val.add(((JetRptChartShowValueFunc) funcs.get(i)).getShowValueInfo());
		return val;
	}

	/**
	 * Keeps the settings of the values listed, adds empty settings for the listed values that
	 * have none, and drops those of the values not listed.
	 */
	public void setChartValProperties(ChartValProperties val) {
		// val must not be null. Listed infos with the same keys share one settings object.
		List infos = val.getShowValueInfos();
		Vector keep = new Vector();
		for (int i = 0; i < infos.size(); i++) {
			ChartShowValueInfo s = (ChartShowValueInfo) infos.get(i);
			JetRptChartShowValueFunc f = getShowValueFunction(s.getAixsType(), s.getChartType(),
					s.getValueOrignName(), s.getValueType());
			if (f == null) {
				// New settings get only the four keys and no function children.
				f = new JetRptChartShowValueFunc();
				f.aixsType.set(s.getAixsType());
				f.chartType.set(s.getChartType());
				f.valueOrignName.set(s.getValueOrignName());
				f.valueType.set(s.getValueType());
				add(f);
			}
			keep.addElement(f);
		}
		// The list is taken again after adding, so the new settings are in it and kept. childrenOf
		// returns a copy, so removing while looping is sound.
		List funcs = getAllShowValueFunction();
		for (int i = 0; i < funcs.size(); i++) {
			if (!keep.contains(funcs.get(i)))
				remove((JetRptChartShowValueFunc) funcs.get(i));
		}
	}
}

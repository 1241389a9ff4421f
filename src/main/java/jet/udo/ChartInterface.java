package jet.udo;

import jet.dataengine.api.Group;

/**
 * A user defined object result that is a chart: the engine hands it the data of its chart once it
 * is created.
 */
public interface ChartInterface {
	/** The group (with its records) the chart draws, the engine's current group. */
	void setChartData(Group group);
}

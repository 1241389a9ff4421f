package chart;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The show value conditions of a chart, in the order of its show values.
 */
public class ChartShowValueConditionControl
{
	private Vector conditions = new Vector();

	public void addCondition(ChartShowValueCondition condition)
	{
		conditions.add(condition);
	}

	public Vector getConditions()
	{
		// The list itself, not a copy: conditions added through this getter are also seen by
		// getConditions(int, int).
		return conditions;
	}

	/** The conditions of the data set of the chart type on the axis, in order. */
	public List getConditions(int chartType, int axis)
	{
		List result = new ArrayList();
		for (int i = 0; i < conditions.size(); i++)
		{
			ChartShowValueCondition c = (ChartShowValueCondition) conditions.get(i);
			if (c.isFor(chartType, axis))
				result.add(c);
		}
		return result;
	}
}

package chart;

import java.util.List;
import java.util.Vector;

import chart.graphics.ChartFillPattern;

/**
 * The conditional fill of the items of one show value: by expressions (types 1, 4 and 5), where
 * the condition index list tells for each item which expression holds, or by value ranges
 * (type 2). An item no choice takes gets the other fill.
 */
public class ChartShowValueCondition
{
	/**
	 * Any type other than BY_RANGE is matched by expression, which covers types 1, 4 and 5.
	 */
	public static final int BY_EXPRESSION = 1;
	public static final int BY_RANGE = 2;

	private ChartShowValueInfo showValueInfo;

	private int conditionType;

	private Vector conditions = new Vector();

	private List conditionIndexList;

	private ChartFillPattern otherColor;

	private String otherCusLabel;

	public ChartShowValueCondition(ChartShowValueInfo showValueInfo)
	{
		this.showValueInfo = showValueInfo;
	}

	public ChartShowValueInfo getShowValueInfo()
	{
		return showValueInfo;
	}

	public int getConditionType()
	{
		return conditionType;
	}

	public void setConditionType(int conditionType)
	{
		this.conditionType = conditionType;
	}

	public void addCondition(ChartShowValueSubCondition condition)
	{
		conditions.add(condition);
	}

	public Vector getConditions()
	{
		return conditions;
	}

	/**
	 * For each item (series by series, category by category within a series) the index of the
	 * expression that holds for it (an Integer), or null where none does.
	 */
	public void setConditionIndexList(List conditionIndexList)
	{
		this.conditionIndexList = conditionIndexList;
	}

	public ChartFillPattern getOtherColor()
	{
		return otherColor;
	}

	public void setOtherColor(ChartFillPattern otherColor)
	{
		this.otherColor = otherColor;
	}

	public String getOtherCusLabel()
	{
		return otherCusLabel;
	}

	public void setOtherCusLabel(String otherCusLabel)
	{
		this.otherCusLabel = otherCusLabel;
	}

	/** Whether the condition is for the data set of the chart type on the axis (0 or 1). */
	public boolean isFor(int chartType, int axis)
	{
		// A condition without show value info applies to every chart type and axis.
		return showValueInfo == null || (showValueInfo.getChartType() == chartType && showValueInfo.getAixsType() == axis);
	}

	/**
	 * The choice that takes the item, null when none does: the item's expression for expression
	 * conditions (itemIndex into the condition index list), else the first range holding the value.
	 */
	public ChartShowValueSubCondition match(double value, int itemIndex)
	{
		// Ranges are tried in the order they were added, so where ranges overlap the earlier one
		// wins.
		if (conditionType == BY_RANGE)
		{
			for (int i = 0; i < conditions.size(); i++)
				if (((ChartShowValueSubCondition) conditions.get(i)).inRange(value))
					return (ChartShowValueSubCondition) conditions.get(i);
			return null;
		}
		// A missing list or an item index outside it matches nothing, so the item gets the other
		// fill.
		if (conditionIndexList == null || itemIndex < 0 || itemIndex >= conditionIndexList.size())
			return null;
		Object index = conditionIndexList.get(itemIndex);
		// A null entry means no expression held for the item.
		if (!(index instanceof Number))
			return null;
		// Choices are found by their expression index, not by their position among the conditions.
		for (int i = 0; i < conditions.size(); i++)
		{
			ChartShowValueSubCondition c = (ChartShowValueSubCondition) conditions.get(i);
			if (c.getExpressionIndex() == ((Number) index).intValue())
				return c;
		}
		return null;
	}

	/** The fill of the item: its choice's, else the other fill. */
	public ChartFillPattern getFill(double value, int itemIndex)
	{
		ChartShowValueSubCondition c = match(value, itemIndex);
		// The result is null when nothing matches and no other fill is set.
		return c != null ? c.getFillColor() : otherColor;
	}
}

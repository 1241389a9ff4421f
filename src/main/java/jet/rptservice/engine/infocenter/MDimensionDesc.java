package jet.rptservice.engine.infocenter;

import java.util.HashMap;
import java.util.Map;

/**
 * A measure of the cube of a data set, as a crosstab aggregate uses it: its name in the cube
 * (measure0, ...), the column it aggregates, the aggregate function and how it is calculated.
 * Two descriptions are the same measure when column, function and calculation are; the name
 * does not count.
 */
public class MDimensionDesc
{
	/**
	 * The codes of the aggregate functions by their names: 0 Count, 1 Sum, 2 Min, 3 Max,
	 * 4 DistinctCount, 5 Average, 6 PopulationStdDev, 7 PopulationVariance, 8 StdDev, 9 Variance.
	 */
	public static final Map FunTypeMap = new HashMap();

	/**
	 * Filled once, when the class loads.
	 */
	static
	{
		// Each name's index is its code, so this order fixes the codes; inserting a name in the
		// middle would shift every later code.
		String[] names = { "Count", "Sum", "Min", "Max", "DistinctCount", "Average",
				"PopulationStdDev", "PopulationVariance", "StdDev", "Variance" };
		for (int i = 0; i < names.length; i++)
			FunTypeMap.put(names[i], new Integer(i));
	}

	private String mdimensionName;
	private String basedFieldName;
	private int functionType;
	private int caculateType;

	public MDimensionDesc(String mdimensionName, String basedFieldName, int functionType,
			int caculateType)
	{
		this.mdimensionName = mdimensionName;
		this.basedFieldName = basedFieldName;
		this.functionType = functionType;
		this.caculateType = caculateType;
	}

	public String getMdimensionName()
	{
		return mdimensionName;
	}

	public String getBasedFieldName()
	{
		return basedFieldName;
	}

	public int getFunctionType()
	{
		return functionType;
	}

	public int getCaculateType()
	{
		return caculateType;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof MDimensionDesc))
			return false;
		MDimensionDesc d = (MDimensionDesc) o;
		// So measure0 and measure3 over the same column, function and calculation compare equal.
		return (basedFieldName == null ? d.basedFieldName == null : basedFieldName.equals(d.basedFieldName))
				&& functionType == d.functionType && caculateType == d.caculateType;
	}

	@Override
	public int hashCode()
	{
		// Same fields as equals; e.g. a null column, function 1 (Sum) and calculate type 0 give
		// 0*31 + 1*7 + 0 = 7.
		return (basedFieldName == null ? 0 : basedFieldName.hashCode()) * 31 + functionType * 7 + caculateType;
	}

	@Override
	public String toString()
	{
		return mdimensionName + "(" + basedFieldName + ")";
	}
}

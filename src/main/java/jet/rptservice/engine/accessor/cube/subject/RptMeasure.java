package jet.rptservice.engine.accessor.cube.subject;

/**
 * A measure of the cube of a data set: its name in the cube, the mapping name of the column it
 * aggregates and the code of the aggregate function (0 Count, 1 Sum, 2 Min, 3 Max,
 * 4 DistinctCount, 5 Average, 6 PopulationStdDev, 7 PopulationVariance, 8 StdDev, 9 Variance).
 */
public class RptMeasure
{
	private String name;
	private String mappingName;
	private int functionType;

	public RptMeasure(String name, String mappingName, int functionType)
	{
		this.name = name;
		this.mappingName = mappingName;
		// The function code is stored without a range check, so a value outside 0 to 9 passes
		// through.
		this.functionType = functionType;
	}

	public String getName()
	{
		return name;
	}

	public String getmappingName()
	{
		return mappingName;
	}

	public int getFunctionType()
	{
		return functionType;
	}

	@Override
	public String toString()
	{
		// For example, measure0 summing column Amount prints as measure0(Amount, 1).
		return name + "(" + mappingName + ", " + functionType + ")";
	}
}

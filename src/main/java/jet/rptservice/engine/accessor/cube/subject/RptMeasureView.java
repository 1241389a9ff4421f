package jet.rptservice.engine.accessor.cube.subject;

/**
 * A measure as a crosstab shows it, with how it is calculated.
 */
public class RptMeasureView extends RptMeasure
{
	/**
	 * How the measure is calculated; this class stores it unchanged, and RptMeasure holds the
	 * rest.
	 */
	private int calculateType;

	public RptMeasureView(String name, String mappingName, int functionType, int calculateType)
	{
		super(name, mappingName, functionType);
		this.calculateType = calculateType;
	}

	public int getCalculateType()
	{
		return calculateType;
	}
}

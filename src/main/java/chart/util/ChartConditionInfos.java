package chart.util;

import chart.data.ChartTypeInfo;

/**
 * This class is for proper condition and data to draw charts.
 * Proper condition and data depending on the chart type is needed. 
 */
public class ChartConditionInfos {

	/**
	 * Set only by init; any flag a branch of init leaves unassigned stays false, the Java default.
	 */
	boolean singleFill;

	boolean multipleFill;

	boolean advance;
	
	boolean numberFormat;
	
	boolean percentFormat;
	
	boolean useQuery;

	/**
	 * Create a new instance of this class 
	 * using chartType value defined at ChartTypeInfo class.
	 * 
	 * @param chartType chart type value defined at chart.data.ChartTypeInfo
	 */
	public ChartConditionInfos(int chartType)
	{	
		// All six flags are fixed once here, and no setter exists, so an instance always describes
		// the chart type it was built with.
		init(chartType);
	}
	
	void init(int chartType)
	{		
		int primType = ChartTypeInfo.getPrimType(chartType);
		int subType = ChartTypeInfo.getSubType(chartType);
		int effect = ChartTypeInfo.getEffect(chartType);
		// An effect value of 0 selects the first subType table below; any other effect value
		// selects the second.
		boolean isComplex = effect == ChartTypeInfo.EFFECT_2D;
		
		switch (primType) {
			case 0:
			case 1:
				// Primary types 0 and 1 always allow single fill, even when subType matches no
				// case and the other flags stay false.
				singleFill = true;
				if(isComplex)
				{
					switch (subType) {
						case 0:
							singleFill = true;
							multipleFill = false;
							numberFormat = true;
							percentFormat = true;
							useQuery = true;
							advance = true;
							break;
						case 256:
							singleFill = true;
							multipleFill = false;
							numberFormat = true;
							percentFormat = true;
							useQuery = true;
							advance = true;
							break;
						case 512:
							singleFill = true;
							multipleFill = true;
							numberFormat = true;
							percentFormat = false;
							useQuery = true;
							advance = true;
							break;
					}
				}
				else
				{
					// This table has the extra case 768, so subType 768 leaves every flag but
					// singleFill false when effect is 0.
					switch (subType) {
					case 0:
						singleFill = true;
						multipleFill = false;
						numberFormat = true;
						percentFormat = false;
						useQuery = true;
						advance = true;
						break;
					case 256:
						singleFill = true;
						multipleFill = false;
						numberFormat = true;
						percentFormat = true;
						useQuery = true;
						advance = true;
						break;
					case 512:
						singleFill = true;
						multipleFill = true;
						numberFormat = true;
						percentFormat = false;
						useQuery = true;
						advance = true;
						break;
					case 768:
						singleFill = true;
						multipleFill = true;
						numberFormat = true;
						percentFormat = false;
						useQuery = true;
						advance = true;
						break;
					}
				}
				
				break;
			case 2:
				// With a non-zero effect nothing is assigned, so primary type 2 then reports false
				// for every flag.
				if(isComplex)
				{
					singleFill = true;
					multipleFill = false;
					numberFormat = true;
					percentFormat = true;
					useQuery = true;
					advance = true;
					
					// Only subType 512 differs from the defaults set just above, by turning
					// percent format off.
					switch (subType) {
						case 512:
							percentFormat = false;
							break;
					}
				}
				break;
			case 3:
				switch (subType) {
					case 512:
						singleFill = false;
						multipleFill = true;
						numberFormat = true;
						percentFormat = false;
						useQuery = false;
						advance = false;
						break;
					// Every subType other than 512 shares this profile, which enables percent
					// format.
					default:
						singleFill = false;
						multipleFill = true;
						numberFormat = true;
						percentFormat = true;
						useQuery = false;
						advance = false;
				}
				
				break;
			// Primary type 4 ignores subType and effect completely.
			case 4:
				singleFill = true;
				multipleFill = false;
				numberFormat = true;
				percentFormat = true;
				useQuery = true;
				advance = true;
				break;
		}
	}


	/**
	 * Return single fill condition.
	 * If true, single fill is possible.
	 * 
	 * @return true if single fill condition for a specific chart type
	 */
	public boolean isSingleFill()
	{
		return singleFill;
	}
	
	/**
	 * Return multiple fill condition.
	 * If true, multiple fill is possible.
	 * 
	 * @return true if multiple fill condition for a specific chart type
	 */
	public boolean isMultipleFill()
	{
		return multipleFill;
	}
	
	/**
	 * Return number format condition for a specific chart type.
	 * 
	 * @return true if number format condition for a specific chart type
	 */
	public boolean isNumberFormat()
	{
		return numberFormat;
	}
	
	/**
	 * Return percent format condition for a specific chart type.
	 * 
	 * @return true if percent format condition for a specific chart type
	 */
	public boolean isPercentFormat()
	{
		return percentFormat;
	}
	
	/**
	 * Return advance info condition for a specific chart type.
	 * 
	 * @return true if advance info condition for a specific chart type
	 */
	public boolean isAdvance()
	{
		return advance;
	}
	
	/**
	 * Return use query condition for a specific chart type.
	 * 
	 * @return true if use query condition for a specific chart type
	 */
	public boolean isUseQuery()
	{
		return useQuery;
	}
}

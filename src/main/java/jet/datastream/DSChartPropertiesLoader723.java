package jet.datastream;

/**
 * Properties loader of a chart read from a result stream of an old version
 * (up to 262145), whose data was loaded by a DSChartDataLoader723.
 */
public class DSChartPropertiesLoader723 extends DSChartPropertiesLoader {

	/**
	 * This is the data loader given at construction; this class only keeps it.
	 */
	protected DSChartDataLoader723 dataLoader;

	public DSChartPropertiesLoader723(DSChartPlatform platform, DSChartDataLoader723 dataLoader) {
		super(platform);
		this.dataLoader = dataLoader;
	}
}

package jet.rptservice.listener;

/**
 * Attached to the center of a data set to follow its raw data queries; the centers keep one for
 * the query of their own data and one for the general raw data query.
 */
public class DataSetListener
{
	/**
	 * This class has no state or behavior of its own.
	 */
	public DataSetListener()
	{
	}
}

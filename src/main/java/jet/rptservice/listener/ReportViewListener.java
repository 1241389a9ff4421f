package jet.rptservice.listener;

/**
 * Attached to the center of a report view to follow what happens to the view.
 */
public class ReportViewListener
{
	/**
	 * This class has no state or behavior of its own.
	 */
	public ReportViewListener()
	{
	}
}

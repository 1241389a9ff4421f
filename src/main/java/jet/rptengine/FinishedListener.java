package jet.rptengine;

/**
 * Is told when the layout of a report is over, whether it ended well or failed.
 */
public interface FinishedListener
{
	/**
	 * Called both after a normal end and after a failure.
	 */
	void finished();
}

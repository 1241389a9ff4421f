package jet.rptengine;

import jet.datastream.DSPage;

/**
 * The stream of a run that failed before any page was made: it has no pages, so readers get an
 * answer instead of waiting.
 */
public class JNullStream extends JDataStream
{
	public JNullStream(JCommunicator communicator)
	{
		super(communicator, 0, 0);
		// Marked finished from the start, so no reader waits for pages.
		finish();
	}

	@Override
	public DSPage getPage(int pageNum)
	{
		return null;
	}
}

package jet.rptengine;

import jet.datastream.DSSubStream;

/**
 * The results of a subreport (or other report part with its own data) of a communicator, by
 * the index of its data buffer there.
 */
public class JSubStream extends DSSubStream
{
	public JSubStream(JCommunicator communicator, int subIndex)
	{
		// subIndex picks the data buffer of the communicator.
		super(communicator, subIndex);
	}
}

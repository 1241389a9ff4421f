package jet.rptengine;

import jet.util.ThreadErrorListener;

/**
 * Follows the work of an engine thread: its progress messages, the error that ended it and its
 * end.
 */
public interface EngineListener extends ThreadErrorListener
{
	/**
	 * Called with each progress message of the engine thread.
	 */
	void messageOut(String msg);

	/**
	 * Called when the engine thread ends.
	 */
	void finished();
}

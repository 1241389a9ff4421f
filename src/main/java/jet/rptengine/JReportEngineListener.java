package jet.rptengine;

import java.util.Vector;

import jet.util.EngineErrorListener;

/**
 * Takes the errors met while a report engine lays out its report: each is passed to the error
 * listeners added to the engine, and an error that stops the run (level 1 and above) marks the
 * engine as failed.
 */
public class JReportEngineListener implements EngineErrorListener
{
	private JReportEngine engine;

	public JReportEngineListener(JReportEngine engine)
	{
		this.engine = engine;
	}

	public void noteError(Thread thread, Exception e, int level, String msg)
	{
		// Level 1 and above marks the engine failed before the listeners hear of it.
		if (level >= 1)
			engine.setErrorFlag();
		Vector listeners = engine.getListeners();
		if (listeners == null)
			return;
		// A copy is called; each element must be an EngineErrorListener or the cast throws.
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++)
			((EngineErrorListener) all[i]).noteError(thread, e, level, msg);
	}
}

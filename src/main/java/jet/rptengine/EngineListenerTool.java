package jet.rptengine;

import java.util.Vector;

/**
 * Sends the progress messages of an engine to the EngineListener ones of its listeners.
 */
public class EngineListenerTool
{
	private EngineListenerTool()
	{
	}

	public static void sendMsgOut(Vector listeners, String msg)
	{
		if (listeners == null)
			return;
		// A copy, so listeners changing during the calls do not disturb the loop.
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++)
		{
			if (all[i] instanceof EngineListener)
				((EngineListener) all[i]).messageOut(msg);
		}
	}
}

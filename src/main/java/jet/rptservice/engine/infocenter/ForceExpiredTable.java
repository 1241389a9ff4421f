package jet.rptservice.engine.infocenter;

import java.util.List;
import java.util.Vector;

/**
 * The data containers of a report view whose cached data must not be used again: the cursors
 * on their data are closed before the next run.
 */
public class ForceExpiredTable
{
	private Vector expired = new Vector();

	public ForceExpiredTable()
	{
	}

	public void addDataContainer(String instName)
	{
		// Each name is kept once, in the order it was first added. The getter returns this live
		// Vector.
		if (!expired.contains(instName))
			expired.addElement(instName);
	}

	public List getExpiredDataContainers()
	{
		return expired;
	}
}

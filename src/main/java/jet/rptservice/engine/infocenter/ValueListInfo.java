package jet.rptservice.engine.infocenter;

import java.util.List;
import java.util.Vector;

import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferData;

/**
 * The values of a field of a data container, as a viewer pages through them: the cursor on the
 * values, and those already read.
 */
public class ValueListInfo
{
	private JDbBufferCursor cursor;
	/**
	 * Starts empty; the getter hands out this list itself, so whatever callers add to it is kept
	 * here.
	 */
	private List listBuffer = new Vector();

	public ValueListInfo(JDbBufferData data)
	{
		// Each info makes one cursor when it is built; data must not be null.
		this.cursor = data.createCursor();
	}

	public JDbBufferCursor getCursor()
	{
		return cursor;
	}

	/**
	 * The values read so far, in order.
	 */
	public List getListBuffer()
	{
		return listBuffer;
	}
}

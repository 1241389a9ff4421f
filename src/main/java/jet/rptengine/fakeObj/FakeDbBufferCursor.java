package jet.rptengine.fakeObj;

import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;

/**
 * The data buffer of a report part that has no data: it has no rows, and its records are fake
 * records.
 */
public class FakeDbBufferCursor implements JDbBufferCursor
{
	private JRecordModel model;

	public FakeDbBufferCursor(JRecordModel model)
	{
		this.model = model;
	}

	public JRecordModel getRecordModel()
	{
		return model;
	}

	public JRecord createRecord() throws DSException
	{
		// Every record of this cursor is a FakeRecord tied to it.
		return new FakeRecord(this);
	}

	public boolean next()
	{
		// There are no rows, so any loop over the buffer ends at once.
		return false;
	}

	public void beforeFirst()
	{
	}

	public int getPosition()
	{
		return 0;
	}

	public int size()
	{
		return 0;
	}

	public int getCurrentEnd()
	{
		return 0;
	}

	public int isNoRecord()
	{
		return 2;
	}

	public void close()
	{
	}
}

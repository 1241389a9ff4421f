package jet.dataengine.api.dbbuffer;

import jet.dataengine.api.DSException;
import jet.dataengine.api.query.GroupQueryOption;
import jet.dataengine8.dbbuffer.DbBufferDataImpl;

/**
 * Makes the data buffers of the engine.
 */
public class DbBufferDataFactory {
	/** An empty buffer of records of the model, filled with addRecord. */
	public JDbBufferData createDbBufferData(RecordModelInfo model) throws DSException {
		return new DbBufferDataImpl(model, 0L, 0L);
	}

	/**
	 * An empty buffer of records of the model.
	 * 
	 * @param memorySize and
	 * @param blockSize how much memory the buffer may take
	 */
	public JDbBufferData createDbBufferData(RecordModelInfo model, long memorySize, long blockSize) throws DSException {
		return new DbBufferDataImpl(model, memorySize, blockSize);
	}

	/**
	 * The buffer the engine keeps the grouped records in when it reads them straight from the
	 * source (fast pass): sized by the pages of the query option.
	 */
	public JDbBufferData createDbBufferData(RecordModelInfo model, GroupQueryOption option, boolean fastPass)
			throws DSException {
		return new DbBufferDataImpl(model, option.getRecordsPerPage(), option.getMaxPageNumber());
	}
}

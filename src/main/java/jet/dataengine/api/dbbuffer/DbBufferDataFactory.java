package jet.dataengine.api.dbbuffer;

import jet.dataengine.api.DSException;
import jet.dataengine.api.query.GroupQueryOption;
import jet.dataengine8.dbbuffer.DbBufferDataEmpty;
import jet.dataengine8.dbbuffer.DbBufferDataImpl;
import jet.dataengine8.dbbuffer.DbBufferDataRefImpl;

/**
 * Makes the data buffers of the engine.
 */
public class DbBufferDataFactory {
	/** An empty buffer of records of the model, filled with addRecord. */
	public JDbBufferData createDbBufferData(RecordModelInfo model) throws DSException {
		// Both sizes are passed as zero.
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
		// The records per page and the maximum page number become the buffer's two sizes.
		return new DbBufferDataImpl(model, option.getRecordsPerPage(), option.getMaxPageNumber());
	}

	/**
	 * A buffer over the rows of the reference cursor, which keeps the columns the cursor does not
	 * have; sized by the pages of the query option.
	 */
	public JDbBufferData createDbBufferDataRef(JDbBufferCursor refCursor, RecordModelInfo model, GroupQueryOption option)
			throws DSException {
		// Reads its rows through refCursor. The query option gives its records per page and
		// maximum page number.
		return new DbBufferDataRefImpl(refCursor, model, option.getRecordsPerPage(), option.getMaxPageNumber());
	}

	/**
	 * A buffer over the rows of the reference cursor.
	 * 
	 * @param recordsPerPage and
	 * @param maxPages how much memory the buffer may take
	 */
	public JDbBufferData createDbBufferDataRef(JDbBufferCursor refCursor, RecordModelInfo model, long recordsPerPage,
			long maxPages) throws DSException {
		// The two sizes go to the buffer in the same order as in the option-based overload.
		return new DbBufferDataRefImpl(refCursor, model, recordsPerPage, maxPages);
	}

	/** The buffer of a query that got no record: its one placeholder row starts from the record. */
	public JDbBufferData createDbBufferDataEmpty(JRecord record, RecordModelInfo model) throws DSException {
		// The record gives the values of the single placeholder row.
		return new DbBufferDataEmpty(record, model);
	}
}

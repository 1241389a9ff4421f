package jet.dataservice.api.adapter;

import jet.dataengine.api.dbbuffer.JDbBufferCursor;

/**
 * The result of a crosstab query: its aggregate cells over the records of the base query.
 */
public interface CrosstabDataModel {

	/** Indexes, in the base query's records, of the records summed into the aggregate cell. */
	int[] getDetailRecordsIndex(int aggId);

	/** The cursor over the base query's records the detail indexes point into. */
	JDbBufferCursor getBufferCursor();
}

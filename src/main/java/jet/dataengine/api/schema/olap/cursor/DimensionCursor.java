package jet.dataengine.api.schema.olap.cursor;

import jet.dataengine.api.DSException;

/**
 * Walks the members of one dimension of an edge.
 */
public interface DimensionCursor {
	/** Moves the cursor before its first member, so that the next move reads the first. */
	void beforeFirst() throws DSException;
}

package jet.dataengine.api.schema.olap.cursor;

import java.util.List;

import jet.dataengine.api.DSException;

/**
 * Walks the tuples of one edge of a cube view.
 */
public interface EdgeCursor {
	/** The cursors of the edge's dimensions, outermost first, DimensionCursor elements. */
	List getDimensionCursor() throws DSException;
}

package jet.dataengine.api.schema.olap.cursor;

import java.util.List;

import jet.dataengine.api.DSException;

/**
 * Reads the cells of a cube view: one edge cursor per ordinate edge (columns, rows), each walking
 * the members of its dimensions.
 */
public interface CubeCursor {
	/** The edge cursors of the view's ordinate edges, EdgeCursor elements. */
	List getOrdinateEdge() throws DSException;

	/** True when the cube the cursor reads has no record. */
	boolean isNoRecord() throws DSException;

	/**
	 * Ends this cursor. A fresh one from CubeView.createCursor reads the edges as they stand then.
	 */
	void close() throws DSException;
}

package jet.dataengine.api.schema.olap.query.querycoremodel;

import java.util.List;

import jet.dataengine.api.DSException;
import jet.dataengine.api.schema.olap.cursor.CubeCursor;

/**
 * The view of a cube that a cursor reads: its ordinate edges, each with its dimension views.
 */
public interface CubeView {
	/** Creates a new ordinate edge and adds it after the existing ones. */
	EdgeView createOrdinateEdge() throws DSException;

	/** The ordinate edges created so far, EdgeView elements in order. */
	List getOrdinateEdges();

	/** A cursor reading the cells of the view as its edges stand now. */
	CubeCursor createCursor() throws DSException;
}

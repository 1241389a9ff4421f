package jet.dataengine.api.schema.olap.query.querycoremodel;

import jet.dataengine.api.DSException;

/**
 * The view of a cube that a cursor reads: its ordinate edges, each with its dimension views.
 */
public interface CubeView {
	/** Creates a new ordinate edge and adds it after the existing ones. */
	EdgeView createOrdinateEdge() throws DSException;
}

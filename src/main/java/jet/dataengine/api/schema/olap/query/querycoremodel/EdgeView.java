package jet.dataengine.api.schema.olap.query.querycoremodel;

import jet.dataengine.api.DSException;

/**
 * One edge (columns or rows) of a cube view: the dimension views laid along it, in order.
 */
public interface EdgeView {
	/** Creates a view of the named dimension; it is on the edge once added. */
	DimensionView createDimensionView(String dimensionName) throws DSException;

	/** Creates the view of the measures, laid along an edge like a dimension. */
	DimensionView createMeasreView() throws DSException;

	/**
	 * Lays a created view along the edge after those added before; creating a view alone does not
	 * place it.
	 */
	void addDimensionView(DimensionView dimensionView) throws DSException;
}

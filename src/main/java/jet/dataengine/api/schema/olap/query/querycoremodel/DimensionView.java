package jet.dataengine.api.schema.olap.query.querycoremodel;

import jet.dataengine.api.DSException;

/**
 * A dimension as a cube view shows it on an edge, with the steps that select its members.
 */
public interface DimensionView {
	/**
	 * The manager whose steps select which members of this dimension the view shows.
	 */
	DimensionStepManager createDimensionStepManager() throws DSException;
}

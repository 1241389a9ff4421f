package jet.dataengine.api.schema.olap.query.querycoremodel;

import jet.dataengine.api.DSException;
import jet.dataengine.api.schema.olap.enumerations.DimensionStepType;

/**
 * Creates and keeps, in order, the steps that select the members of a dimension view.
 */
public interface DimensionStepManager {
	/**
	 * The new step is kept after the steps created before it.
	 */
	DimensionStep createDimensionStep(DimensionStepType type) throws DSException;
}

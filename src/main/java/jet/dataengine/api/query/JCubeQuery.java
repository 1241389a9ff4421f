package jet.dataengine.api.query;

import jet.dataengine.api.DSException;

/**
 * A query that aggregates the measures of a data set over its dimensions into a cube.
 */
public interface JCubeQuery extends JQuery {
	void setDimensions(Dimension[] dimensions) throws DSException;

	void setMeasureMembers(MeasureMember[] measureMembers) throws DSException;

	void setOption(CubeQueryOption option) throws DSException;

	/** The query (the raw data of the data set) whose rows the cube aggregates. */
	int getBaseId();

	/**
	 * Unlike the other setters here, setting the base throws nothing.
	 */
	void setBaseId(int baseId);
}

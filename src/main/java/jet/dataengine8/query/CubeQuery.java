/*
 * Holds the grouping and aggregation settings of a cube query as fields, with getters and setters
 * the engine reads and writes.
 */
package jet.dataengine8.query;

import jet.dataengine.api.DSException;
import jet.dataengine.api.query.CubeQueryOption;
import jet.dataengine.api.query.Dimension;
import jet.dataengine.api.query.JCubeQuery;
import jet.dataengine.api.query.MeasureMember;

/**
 * A query of a cube: the dimensions to group by and the measures to aggregate.
 */
public class CubeQuery extends AQuery implements JCubeQuery {

	/**
	 * Starts as an empty array, and setDimensions rejects null, so getDimensions never returns
	 * null.
	 */
	private Dimension[] dimensions = new Dimension[0];

	/**
	 * Follows the same rule as the dimensions: empty at first and never null after a set.
	 */
	private MeasureMember[] measureMembers = new MeasureMember[0];

	private CubeQueryOption option = new CubeQueryOption();

	private int baseId = -1;

	public int getBaseId() {
		return baseId;
	}

	public void setBaseId(int baseId) {
		this.baseId = baseId;
	}

	public Dimension[] getDimensions() {
		return dimensions;
	}

	public void setDimensions(Dimension[] dimensions) throws DSException {
		if (dimensions == null)
			throw new DSException("the dimensions of a cube query are null");
		this.dimensions = dimensions;
	}

	public MeasureMember[] getMeasureMembers() {
		return measureMembers;
	}

	public void setMeasureMembers(MeasureMember[] measureMembers) throws DSException {
		if (measureMembers == null)
			throw new DSException("the measures of a cube query are null");
		this.measureMembers = measureMembers;
	}

	public CubeQueryOption getOption() {
		return option;
	}

	/**
	 * Unlike the two array setters, this one stores null as given.
	 */
	public void setOption(CubeQueryOption option) throws DSException {
		this.option = option;
	}
}

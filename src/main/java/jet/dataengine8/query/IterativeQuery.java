package jet.dataengine8.query;

import jet.dataengine.api.query.JIterativeQuery;

/**
 * A query that reads the rows of a shared base query again, with its own filters, sort, columns
 * and report formulas. The input mapping names are the columns of the base query.
 */
public class IterativeQuery extends ARawDataQuery implements JIterativeQuery {

	private int baseId = -1;

	/**
	 * Starts empty; setInputMappingNames stores the array given, null included.
	 */
	private String[] inputMappingNames = new String[0];

	public int getBaseId() {
		return baseId;
	}

	/**
	 * This also moves getRawDataId, which returns baseId and is -1 until a base is set.
	 */
	public void setBaseId(int baseId) {
		this.baseId = baseId;
	}

	/** The rows are those of the base query. */
	public int getRawDataId() {
		return baseId;
	}

	public String[] getInputMappingNames() {
		return inputMappingNames;
	}

	public void setInputMappingNames(String[] inputMappingNames) {
		this.inputMappingNames = inputMappingNames;
	}
}

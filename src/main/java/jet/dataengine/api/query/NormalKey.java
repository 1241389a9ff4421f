package jet.dataengine.api.query;

import jet.dataengine.api.DSException;

/**
 * The key of a cube dimension taken straight from one column, by its mapping name.
 */
public class NormalKey {
	private String mappingName;

	/**
	 * A null or empty mapping name is refused, so toString never returns null.
	 */
	public NormalKey(String mappingName) throws DSException {
		if (mappingName == null || mappingName.length() == 0)
			throw new DSException("A dimension key needs a mapping name.");
		this.mappingName = mappingName;
	}

	public String getMappingName() {
		return mappingName;
	}

	public String toString() {
		return mappingName;
	}
}

package jet.reportLogic.objectInfo;

import java.util.Vector;

/**
 * Names one summary cell of a crosstab by the header fields above it and beside it.
 */
public class AggFieldKey {

	private Vector horizontalPath;
	private Vector verticalPath;

	/**
	 * The paths are kept as given, so changing them after the key is in a hash table breaks
	 * lookups.
	 */
	public AggFieldKey(Vector horizontalPath, Vector verticalPath) {
		this.horizontalPath = horizontalPath;
		this.verticalPath = verticalPath;
	}

	public boolean equals(Object o) {
		if (!(o instanceof AggFieldKey)) {
			return false;
		}
		AggFieldKey other = (AggFieldKey) o;
		// Two keys are equal only when both paths match element by element, in order.
		return horizontalPath.equals(other.horizontalPath) && verticalPath.equals(other.verticalPath);
	}

	public int hashCode() {
		return horizontalPath.hashCode() * 31 + verticalPath.hashCode();
	}
}

package jet.dataengine8.olap.util;

/**
 * A value with its data type, reused to carry results out of the cube.
 */
public class DataValue {

	private int type;

	private Object value;

	public void set(int type, Object value) {
		// Type and value are set together, so a reused instance never holds the type of one result
		// with the value of another.
		this.type = type;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}
}

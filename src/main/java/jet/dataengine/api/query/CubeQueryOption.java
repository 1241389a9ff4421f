package jet.dataengine.api.query;

/**
 * The settings of a cube query: whether grouping and ordering are handed to the data source, and
 * whether members break on each change of value.
 */
public class CubeQueryOption extends QueryOption {
	/**
	 * By default grouping and ordering are handed to the data source, and members do not break on
	 * each change of value.
	 */
	private boolean pushdownGroup = true;
	private boolean pushdownOrder = true;
	private boolean valueChange = false;

	public boolean isPushdownGroup() {
		return pushdownGroup;
	}

	public void setPushdownGroup(boolean pushdownGroup) {
		this.pushdownGroup = pushdownGroup;
	}

	public boolean isPushdownOrder() {
		return pushdownOrder;
	}

	public void setPushdownOrder(boolean pushdownOrder) {
		this.pushdownOrder = pushdownOrder;
	}

	public boolean isValueChange() {
		return valueChange;
	}

	public void setValueChange(boolean valueChange) {
		this.valueChange = valueChange;
	}
}

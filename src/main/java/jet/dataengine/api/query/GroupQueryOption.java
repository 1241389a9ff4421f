package jet.dataengine.api.query;

import jet.dataengine.listener.JGroupListener;

/**
 * The settings of a query that groups the rows of another query into a group tree.
 */
public class GroupQueryOption extends QueryOption {
	private boolean valueChange = false;
	private String reportName;
	private JGroupListener[] groupListeners;

	/** True when a group breaks on each change of value, not on the value's sorted position. */
	public boolean isValueChange() {
		return valueChange;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	/**
	 * The array itself is returned, and it is null until the first listener is added.
	 */
	public JGroupListener[] getGroupListeners() {
		return groupListeners;
	}

	/** Adds a listener told as the group tree grows. */
	public void addGroupListener(JGroupListener listener) {
		// The array is copied into one a slot longer on each add; a null listener is stored like
		// any other.
		int n = groupListeners == null ? 0 : groupListeners.length;
		JGroupListener[] listeners = new JGroupListener[n + 1];
		for (int i = 0; i < n; i++)
			listeners[i] = groupListeners[i];
		listeners[n] = listener;
		groupListeners = listeners;
	}
}

package jet.dataengine.api.query;

import jet.dataengine.listener.JGroupListener;

/**
 * The settings of a hierarchical (multi-branch) query.
 */
public class HDSQueryOption extends QueryOption {
	private JGroupListener[] groupListeners;

	public JGroupListener[] getGroupListeners() {
		return groupListeners;
	}

	/** Adds a listener told as the group tree grows. */
	public void addGroupListener(JGroupListener listener) {
		// The array is copied into one a slot longer on each add, and it is null until the first
		// listener.
		int n = groupListeners == null ? 0 : groupListeners.length;
		JGroupListener[] listeners = new JGroupListener[n + 1];
		for (int i = 0; i < n; i++)
			listeners[i] = groupListeners[i];
		listeners[n] = listener;
		groupListeners = listeners;
	}
}

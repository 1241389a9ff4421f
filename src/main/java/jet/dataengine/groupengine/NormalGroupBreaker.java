package jet.dataengine.groupengine;

import jet.connect.DbValue;

/**
 * Decides where the groups of a level break: a new group starts at each new value of the
 * group-by column. Two null values are the same group.
 */
public class NormalGroupBreaker {
	protected GroupModel model;

	public NormalGroupBreaker(GroupModel model) {
		this.model = model;
	}

	public GroupModel getModel() {
		return model;
	}

	/** True when a record with the current value starts a group after one with the last value. */
	public boolean isBreak(DbValue last, DbValue current) {
		if (last == null)
			return true;
		// The first record always starts a group; after it, any value comparing unequal to the
		// last starts one.
		return last.compareTo(current) != 0;
	}
}

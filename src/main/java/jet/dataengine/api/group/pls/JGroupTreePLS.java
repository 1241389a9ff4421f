package jet.dataengine.api.group.pls;

import jet.dataengine.api.Group;

/**
 * A group tree with the row-level security of its levels.
 */
public interface JGroupTreePLS {
	/** The root of the tree. */
	Group getGroup();

	/** The security of the levels that have any. */
	PLSInfo[] getPLS();
}

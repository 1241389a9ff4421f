package jet.cs.jacl;

import java.util.Enumeration;

/** A rule limiting a permission; the policies of one permission met on several paths are joined. */
public interface JPolicy {
	/** @return the policy that allows what this one or any of the given policies allows */
	public JPolicy unionJPolicies(Enumeration policies) throws JPolicyLinkException;
}

package jet.acl;

import java.util.Enumeration;

import jet.cs.jacl.JPolicy;
import jet.cs.jacl.JPolicyLinkException;

/**
 * A row-level security policy: the condition the rows a user may see meet, as a formula
 * condition over the fields of the query ("@REGION = 'East'"). Policies granted through several
 * roles or groups join by OR.
 */
public class JetPolicy implements JPolicy {
	private String condition;

	public JetPolicy(String condition) {
		this.condition = condition;
	}

	public String getCondition() {
		return condition;
	}

	/** @return the policy whose rows are the rows of this policy or of any of the others */
	public JPolicy unionJPolicies(Enumeration policies) throws JPolicyLinkException {
		// Each condition is bracketed so an OR inside one can not bind with the next: "(a) or
		// (b)".
		StringBuffer sb = new StringBuffer("(").append(condition).append(')');
		while (policies.hasMoreElements()) {
			Object p = policies.nextElement();
			// Null entries are skipped; a policy of any other kind can not be joined and fails.
			if (p == null)
				continue;
			if (!(p instanceof JetPolicy))
				throw new JPolicyLinkException("can not join the policy " + p + " with " + this);
			sb.append(" or (").append(((JetPolicy) p).condition).append(')');
		}
		return new JetPolicy(sb.toString());
	}

	public String toString() {
		return condition;
	}
}

/*
 * Checks that a JetPolicy joins the conditions of other policies with "or", each condition in
 * parentheses and null entries passed over, and that joining a policy of any other class throws
 * JPolicyLinkException.
 */
package jet.acl;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import jet.cs.jacl.JPolicy;
import jet.cs.jacl.JPolicyLinkException;

import org.junit.Test;

public class JetPolicyTest {
	@Test
	public void policiesJoinByOr() throws Exception {
		Vector others = new Vector();
		others.addElement(new JetPolicy("@B = 2"));
		// The null element must be skipped: the expected text still holds only the two conditions.
		others.addElement(null);
		assertEquals("(@A = 1) or (@B = 2)", ((JetPolicy) new JetPolicy("@A = 1").unionJPolicies(others.elements())).getCondition());
	}

	@Test(expected = JPolicyLinkException.class)
	public void onlyPoliciesOfConditionsJoin() throws Exception {
		Vector others = new Vector();
		others.addElement(new JPolicy() {
			public JPolicy unionJPolicies(java.util.Enumeration policies) {
				return this;
			}
		});
		new JetPolicy("@A = 1").unionJPolicies(others.elements());
	}
}

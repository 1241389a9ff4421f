package jet.universe.webservice.policy;

import java.util.Hashtable;

import com.mirevo.webservice.policy.PolicyMap;

import jet.controls.JetObject;
import jet.universe.JetUTreeNode;

/**
 * Holds the policies (WS-Policy) read with the web service description, for the calls made to
 * the service. The map is kept in memory only; a duplicate shares it.
 */
public class JetUPolicyMap extends JetUTreeNode {
	private PolicyMap policyMap;

	public JetUPolicyMap() {
	}

	public JetUPolicyMap(PolicyMap policyMap) {
		this.policyMap = policyMap;
	}

	public PolicyMap getPolicyMap() {
		return policyMap;
	}

	public JetObject deepDupWithoutCopyProperties(Hashtable orig2Dup, Hashtable dup2Orig,
			boolean withTemplate, boolean withName) {
		// The super class makes the duplicate; the map is only handed over when it gave one back.
		JetUPolicyMap dup = (JetUPolicyMap)super.deepDupWithoutCopyProperties(orig2Dup, dup2Orig,
				withTemplate, withName);
		if (dup != null) {
			// The duplicate refers to the same PolicyMap object as the original, so a change made
			// through one is seen through the other.
			dup.policyMap = policyMap;
		}
		return dup;
	}
}

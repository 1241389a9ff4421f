package jet.universe.webservice;

import java.util.Hashtable;

import com.mirevo.dataservice.api.wsdl20.Description;

import jet.controls.JetObject;
import jet.universe.JetUTreeNode;

/**
 * Holds the WSDL 2.0 description a web service connection was made from. The description is
 * kept in memory only; a duplicate shares it.
 */
public class JetUDescription extends JetUTreeNode {
	private Description description;

	public JetUDescription() {
	}

	public Description getDescription() {
		return description;
	}

	public void setDescription(Description description) {
		this.description = description;
	}

	public JetObject deepDupWithoutCopyProperties(Hashtable orig2Dup, Hashtable dup2Orig,
			boolean withTemplate, boolean withName) {
		// The cast assumes the super copy is a JetUDescription; a null copy is passed through.
		JetUDescription dup = (JetUDescription)super.deepDupWithoutCopyProperties(orig2Dup, dup2Orig,
				withTemplate, withName);
		if (dup != null) {
			// The super copy is made without copying properties, so the description is set here.
			// It is shared, not copied, so a change to it shows in both.
			dup.description = description;
		}
		return dup;
	}
}

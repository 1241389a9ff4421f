package jet.universe.webservice.wsdl_1;

import jet.controls.JetString;
import jet.universe.JetUTreeNode;

/**
 * The text of one schema of the types of a WSDL 1.1 definitions, with the base URI its imports
 * and includes are resolved against.
 */
public class JetUXmlSchema extends JetUTreeNode {
	public JetString source = new JetString(this, "Source");
	/**
	 * May be null or "". getXmlSchemas then leaves the collection's base URI unchanged.
	 */
	public JetString baseURI = new JetString(this, "BaseURI");

	public JetUXmlSchema() {
	}

	public JetUXmlSchema(String source, String baseURI) {
		this.source.set(source);
		this.baseURI.set(baseURI);
	}

	public String getSource() {
		return source.get();
	}

	public String getBaseURI() {
		return baseURI.get();
	}
}

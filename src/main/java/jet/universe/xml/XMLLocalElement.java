package jet.universe.xml;

import javax.xml.namespace.QName;

/**
 * An element declared inside its parent's content.
 */
public class XMLLocalElement extends XMLElement {
	public XMLLocalElement() {
	}

	/**
	 * Takes only the name; the other values keep their defaults.
	 */
	public XMLLocalElement(QName name) {
		super(name);
	}
}

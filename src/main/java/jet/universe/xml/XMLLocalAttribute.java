package jet.universe.xml;

import javax.xml.namespace.QName;

/**
 * An attribute declared in its element's type.
 */
public class XMLLocalAttribute extends XMLAttribute {
	public XMLLocalAttribute() {
	}

	/**
	 * Same as XMLElement's attribute, with the name alone.
	 */
	public XMLLocalAttribute(QName name) {
		super(name);
	}
}

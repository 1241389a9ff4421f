package jet.universe.xml;

import javax.xml.namespace.QName;

import jet.dataengine.api.datasource.xml.AttributeNode;
import jet.dataengine.api.datasource.xml.ElementNode;

/**
 * An element that refers to a global element; its type, attributes and sub elements are those of
 * the global element, which stays a child of the container.
 */
public class XMLRefElement extends XMLElement {
	/**
	 * A plain field, so after loading it is null until getReferdElement finds it.
	 */
	private XMLElement referd;

	public XMLRefElement() {
	}

	public XMLRefElement(QName name) {
		super(name);
	}

	public void setReferdElement(XMLElement element) {
		referd = element;
	}

	/**
	 * The global element referred to; when it was not set (as after loading) it is looked up by
	 * name among the top elements of the tree.
	 */
	public XMLElement getReferdElement() {
		if (referd == null) {
			// The search climbs to the topmost XMLElement and looks among its children for one
			// with this element's QName.
			XMLElement top = this;
			while (top.getParent() instanceof XMLElement)
				top = (XMLElement) top.getParent();
			// When this element is itself the top, nothing is searched and the field stays null,
			// so the search runs again on every call.
			if (top != this)
				referd = top.getSubEltByName(getQName());
		}
		return referd;
	}

	public String getType() {
		XMLElement element = getReferdElement();
		// Without a referred element, the element's own values are used.
		return element == null ? super.getType() : element.getType();
	}

	public AttributeNode[] getAttributes() {
		XMLElement element = getReferdElement();
		return element == null ? super.getAttributes() : element.getAttributes();
	}

	public ElementNode[] getSubElements() {
		XMLElement element = getReferdElement();
		return element == null ? super.getSubElements() : element.getSubElements();
	}
}

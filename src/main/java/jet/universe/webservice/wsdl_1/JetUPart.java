package jet.universe.webservice.wsdl_1;

import javax.wsdl.Part;
import javax.xml.namespace.QName;

import jet.controls.JetObject;
import jet.controls.JetString;
import jet.universe.xml.QNameProperty;

/**
 * A part of a WSDL 1.1 message: it names either a schema element (element=) or a schema type
 * (type=).
 */
public class JetUPart extends JetObject {
	public JetString name = new JetString(this, "Name");
	public QNameProperty refElementName = new QNameProperty(this, "Element");
	public QNameProperty refTypeName = new QNameProperty(this, "Type");

	public JetUPart() {
	}

	public JetUPart(String partName, QName elementName, QName typeName) {
		name.set(partName);
		refElementName.set(elementName);
		refTypeName.set(typeName);
	}

	/**
	 * Same as the three-argument constructor, with the values taken from the WSDL4J part.
	 */
	public JetUPart(Part part) {
		this(part.getName(), part.getElementName(), part.getTypeName());
	}

	/** The part name as an unqualified name. */
	public QName getName() {
		// The part name has no namespace, e.g. "body" becomes a QName with namespace "" and local
		// part "body".
		return name.get() == null ? null : new QName(name.get());
	}

	public QName getRefElementName() {
		return refElementName.get();
	}

	public QName getRefTypeName() {
		return refTypeName.get();
	}

	/** The element the part names, or its type when it names no element. */
	public QName getRefQName() {
		// Gives null when the part names neither an element nor a type.
		return getRefElementName() != null ? getRefElementName() : getRefTypeName();
	}
}

/*
 * Holds the metadata of one XML attribute for the data engine: qualified name, type, pattern,
 * default and fixed values, and an array flag, each kept in a property. getXPathExpression builds
 * the attribute's path from the owning element's path.
 */
package jet.universe.xml;

import javax.xml.namespace.QName;

import jet.controls.JetBoolean;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.dataengine.api.datasource.xml.AttributeNode;

/**
 * An attribute node of an XML metadata tree; it is a child of its element.
 */
public abstract class XMLAttribute extends JetObject implements AttributeNode {
	public QNameProperty qName = new QNameProperty(this, "QName");
	public JetString type = new JetString(this, "Type");
	public JetString pattern = new JetString(this, "Pattern");
	public JetString defaultValue = new JetString(this, "Default");
	public JetString fixedValue = new JetString(this, "Fixed");
	public JetBoolean array = new JetBoolean(this, "Array", false);

	public XMLAttribute() {
	}

	public XMLAttribute(QName name) {
		qName.set(name);
	}

	public QName getQName() {
		return qName.get();
	}

	/**
	 * Only the local part is returned, so attributes in different namespaces can share a name.
	 */
	public String getName() {
		QName name = getQName();
		return name == null ? null : name.getLocalPart();
	}

	public String getType() {
		return type.get();
	}

	public void setType(String typeName) {
		type.set(typeName);
	}

	public String getPattern() {
		return pattern.get();
	}

	public void setPattern(String patternText) {
		pattern.set(patternText);
	}

	public String getDefault() {
		return defaultValue.get();
	}

	public void setDefault(String value) {
		defaultValue.set(value);
	}

	public String getFixed() {
		return fixedValue.get();
	}

	public void setFixed(String value) {
		fixedValue.set(value);
	}

	public boolean isArray() {
		return array.get();
	}

	public void setArray(boolean b) {
		array.set(b);
	}

	/** The path of the owning element followed by /@name. */
	public String getXPathExpression() {
		JetContainable parent = getParent();
		// A parent that isn't an XMLElement adds "". For example, attribute id on element order
		// under top element shop gives "/shop/order/@id", while an attribute with no element
		// parent gives "/@id".
		String prefix = parent instanceof XMLElement ? ((XMLElement) parent).getXPathExpression() : "";
		return prefix + "/@" + getName();
	}
}

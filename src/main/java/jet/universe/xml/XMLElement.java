/*
 * Holds the metadata of one XML element for the data engine: name, type, pattern, format, default
 * and fixed values, delimiter and flags. Attributes and sub elements share one child list and are
 * told apart by interface when asked for. The name lookups scan the same children.
 * getXPathExpression recurses up through parent elements.
 */
package jet.universe.xml;

import java.util.Vector;

import javax.xml.namespace.QName;

import jet.controls.JetBoolean;
import jet.controls.JetContainable;
import jet.controls.JetString;
import jet.dataengine.api.datasource.xml.AttributeNode;
import jet.dataengine.api.datasource.xml.ElementNode;
import jet.dataengine.api.datasource.xml.InterNode;
import jet.universe.JetUTreeNode;

/**
 * An element node of an XML metadata tree. Its children are its attributes and sub elements, in
 * the order they were added.
 */
public abstract class XMLElement extends JetUTreeNode implements ElementNode {
	public QNameProperty qName = new QNameProperty(this, "QName");
	public JetString type = new JetString(this, "Type");
	public JetString pattern = new JetString(this, "Pattern");
	public JetString format = new JetString(this, "Format");
	public JetString defaultValue = new JetString(this, "Default");
	public JetString fixedValue = new JetString(this, "Fixed");
	public JetString delim = new JetString(this, "Delimiter", InterNode.delims[0]);
	public JetBoolean multi = new JetBoolean(this, "Multi", false);
	public JetBoolean array = new JetBoolean(this, "Array", false);
	public JetBoolean conflict = new JetBoolean(this, "Conflict", false);
	public JetBoolean simContDef = new JetBoolean(this, "SimpleContent", false);

	public XMLElement() {
	}

	public XMLElement(QName name) {
		qName.set(name);
	}

	/**
	 * Default, fixed and simple content keep their defaults. The given delimiter replaces the
	 * InterNode.delims[0] default.
	 */
	public XMLElement(QName name, String typeName, String patternText, String formatName,
			boolean isMulti, boolean isArray, String delimiter, boolean isConflict) {
		qName.set(name);
		type.set(typeName);
		pattern.set(patternText);
		format.set(formatName);
		multi.set(isMulti);
		array.set(isArray);
		delim.set(delimiter);
		conflict.set(isConflict);
	}

	public QName getQName() {
		return qName.get();
	}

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

	public String getDelim() {
		return delim.get();
	}

	public boolean isMulti() {
		return multi.get();
	}

	public void setMulti(boolean b) {
		multi.set(b);
	}

	public boolean isArray() {
		return array.get();
	}

	public void setArray(boolean b) {
		array.set(b);
	}

	public boolean isConflict() {
		return conflict.get();
	}

	public void setConflict(boolean b) {
		conflict.set(b);
	}

	public boolean isSimContDef() {
		return simContDef.get();
	}

	public void setSimContDef(boolean b) {
		simContDef.set(b);
	}

	/**
	 * Attributes don't count, so an element with only attributes is simple. Subclasses that
	 * override getSubElements change this answer as well.
	 */
	public boolean isSimple() {
		return getSubElements().length == 0;
	}

	/**
	 * Filters by the AttributeNode interface, not by class, and returns a new array in child
	 * order, empty when there are none.
	 */
	public AttributeNode[] getAttributes() {
		Vector v = new Vector();
		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i) instanceof AttributeNode)
				v.addElement(children.elementAt(i));
		}
		AttributeNode[] nodes = new AttributeNode[v.size()];
		v.copyInto(nodes);
		return nodes;
	}

	public ElementNode[] getSubElements() {
		Vector v = new Vector();
		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i) instanceof ElementNode)
				v.addElement(children.elementAt(i));
		}
		ElementNode[] nodes = new ElementNode[v.size()];
		v.copyInto(nodes);
		return nodes;
	}

	/** The child element with the name, null when there is none. */
	public XMLElement getSubEltByName(QName name) {
		for (int i = 0; i < children.size(); i++) {
			Object child = children.elementAt(i);
			// A null name matches nothing, and the first of repeated names wins. QName equality
			// compares namespace URI and local part but not prefix.
			if (child instanceof XMLElement && name != null && name.equals(((XMLElement) child).getQName()))
				return (XMLElement) child;
		}
		return null;
	}

	/** The child attribute with the name, null when there is none. */
	public XMLAttribute getAttrByName(QName name) {
		for (int i = 0; i < children.size(); i++) {
			Object child = children.elementAt(i);
			if (child instanceof XMLAttribute && name != null && name.equals(((XMLAttribute) child).getQName()))
				return (XMLAttribute) child;
		}
		return null;
	}

	/**
	 * The path of local names from the top element down to this one; the container above the top
	 * element adds nothing.
	 */
	public String getXPathExpression() {
		JetContainable parent = getParent();
		// Recursion ends at the first parent that isn't an XMLElement. For example, container >
		// shop > order gives "/shop/order".
		String prefix = parent instanceof XMLElement ? ((XMLElement) parent).getXPathExpression() : "";
		String name = getName();
		// An element with no name adds no step, so its children's paths continue straight from the
		// prefix.
		return name == null ? prefix : prefix + "/" + name;
	}
}

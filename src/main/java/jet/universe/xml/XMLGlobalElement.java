package jet.universe.xml;

import javax.xml.namespace.QName;

/**
 * An element declared at the top of a schema; it sits directly in the metadata container.
 */
public class XMLGlobalElement extends XMLElement {
	public XMLGlobalElement() {
	}

	public XMLGlobalElement(QName name) {
		super(name);
	}

	/**
	 * Its parent is the container rather than an XMLElement, so its XPath starts with its own
	 * name.
	 */
	public XMLGlobalElement(QName name, String typeName, String patternText, String formatName,
			boolean isMulti, boolean isArray, String delimiter, boolean isConflict) {
		super(name, typeName, patternText, formatName, isMulti, isArray, delimiter, isConflict);
	}
}

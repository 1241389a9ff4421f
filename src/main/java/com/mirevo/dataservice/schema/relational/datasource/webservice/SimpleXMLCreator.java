/*
 * Walks XML Schema definitions to build skeleton request elements. A global element, or a WSDL 1.1
 * message part, becomes a JetUWSElement tree with one child for each attribute and each nested
 * element. Every node gets an empty constant value, and simple content also gets a data type
 * index. Each entry point uses a fresh creator, so prefix numbering restarts for each root.
 * Prefixes are handed out while the tree is built and are declared only once it is complete.
 */
package com.mirevo.dataservice.schema.relational.datasource.webservice;

import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaAttribute;
import org.apache.ws.commons.schema.XmlSchemaComplexContentExtension;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaGroupBase;
import org.apache.ws.commons.schema.XmlSchemaObject;
import org.apache.ws.commons.schema.XmlSchemaObjectCollection;
import org.apache.ws.commons.schema.XmlSchemaSimpleType;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeRestriction;
import org.apache.ws.commons.schema.XmlSchemaType;

import jet.universe.webservice.JetUWSElement;
import jet.universe.webservice.wsdl_1.JetUMessage;
import jet.universe.webservice.wsdl_1.JetUPart;

/**
 * Derives the request elements of a web service operation (JetUWSElement trees whose values are
 * filled in later) from the schemas of its description. Each namespace used gets a prefix
 * ("ns1", "ns2" ...) declared on the root element.
 */
public class SimpleXMLCreator {
	/**
	 * Only type names in this namespace count as built in for dataType; every other name falls
	 * back to TYPE_STRING.
	 */
	private static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";
	/** Deeper elements are not expanded, which stops recursive types. */
	private static final int DEPTH_LIMIT = 10;
	/** XSD simple type names by the index of their data type name (EnumerationConstant.DATATYPE_STR_NAMES). */
	private static final String[][] XSD_TYPES = {
		{}, {"boolean"}, {"byte"}, {"short", "unsignedByte"},
		{"int", "integer", "unsignedShort", "positiveInteger", "negativeInteger",
			"nonPositiveInteger", "nonNegativeInteger"},
		{"long", "unsignedInt", "unsignedLong"}, {"float"}, {"double"}, {"decimal"}, {}, {}, {}, {},
		{"date"}, {"time"}, {"dateTime"}, {"base64Binary", "hexBinary"}};
	/**
	 * Returned for any name not found in the table. It lies outside the table's indexes 0 to 16,
	 * so it cannot collide with a listed type.
	 */
	private static final int TYPE_STRING = 17;

	private final XmlSchema[] schemas;
	/**
	 * LinkedHashMap keeps insertion order, so the nth namespace met gets "ns" plus n and is also
	 * the nth one declared. Example: "urn:a" becomes ns1, then "urn:b" becomes ns2.
	 */
	private final Map prefixes = new LinkedHashMap();

	private SimpleXMLCreator(XmlSchema[] schemas) {
		this.schemas = schemas;
	}

	/**
	 * Returns the request element of the global element of the name, or null when the schemas
	 * have no such element.
	 */
	public static JetUWSElement deriveXMLFromXSD(XmlSchema[] schemas, QName elementName) {
		// A new creator for each call starts with an empty prefix map.
		SimpleXMLCreator creator = new SimpleXMLCreator(schemas);
		XmlSchemaElement element = creator.findElement(elementName);
		if (element == null) {
			return null;
		}
		JetUWSElement root = creator.createElement(element, elementName, 0);
		// Runs after createElement because the prefix map is complete only once the whole tree has
		// been built.
		creator.declarePrefixes(root);
		return root;
	}

	/**
	 * Returns the request elements of the parts of a WSDL 1.1 message: the element a part refers
	 * to, or an element of the part's name with the part's type.
	 */
	public static JetUWSElement[] deriveXMLFromXSD(XmlSchema[] schemas, JetUMessage msg) {
		Vector v = new Vector();
		JetUPart[] parts = msg.getParts();
		for (int i = 0; i < parts.length; i++) {
			JetUWSElement e = null;
			// A part that refers to an element goes through the element entry point, which builds
			// its own creator. Otherwise the part's name is used with no prefix, typed by the
			// part's type name. A part with neither gives no element and is skipped.
			if (parts[i].getRefElementName() != null) {
				e = deriveXMLFromXSD(schemas, parts[i].getRefElementName());
			} else if (parts[i].getName() != null) {
				SimpleXMLCreator creator = new SimpleXMLCreator(schemas);
				e = new JetUWSElement(parts[i].getName().getLocalPart(), "");
				e.setElementType(JetUWSElement.elementType_element);
				e.setValue("", JetUWSElement.valueType_constant);
				// Passing a null type makes fillType look up the type name in the schemas,
				// starting at depth 0.
				creator.fillType(e, parts[i].getRefTypeName(), null, 0);
				creator.declarePrefixes(e);
			}
			if (e != null) {
				v.add(e);
			}
		}
		return (JetUWSElement[])v.toArray(new JetUWSElement[v.size()]);
	}

	private XmlSchemaElement findElement(QName name) {
		for (int i = 0; i < schemas.length; i++) {
			XmlSchemaElement e = schemas[i].getElementByName(name);
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	private XmlSchemaType findType(QName name) {
		// A null name returns null without searching, because the loop condition fails at once.
		for (int i = 0; i < schemas.length && name != null; i++) {
			XmlSchemaType t = schemas[i].getTypeByName(name);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	private String prefix(String namespace) {
		// Names without a namespace get an empty prefix and no declaration.
		if (namespace == null || namespace.length() == 0) {
			return "";
		}
		String p = (String)prefixes.get(namespace);
		if (p == null) {
			// The size is read before the put, so the first namespace gets ns1 and the second gets
			// ns2.
			p = "ns" + (prefixes.size() + 1);
			prefixes.put(namespace, p);
		}
		return p;
	}

	private void declarePrefixes(JetUWSElement root) {
		int i = 0;
		for (Iterator it = prefixes.entrySet().iterator(); it.hasNext(); i++) {
			Map.Entry entry = (Map.Entry)it.next();
			JetUWSElement attr = new JetUWSElement((String)entry.getValue(), "xmlns");
			attr.setElementType(JetUWSElement.elementType_Attribute);
			attr.setValue((String)entry.getKey(), JetUWSElement.valueType_constant);
			// The running index i, starting at 0, goes with each declaration in prefix-number
			// order.
			root.add(attr, i);
		}
	}

	private JetUWSElement createElement(XmlSchemaElement element, QName name, int depth) {
		// A reference element takes its name and content from the global declaration it names, but
		// keeps the minOccurs of the referring particle. Example: ref="tns:item" with minOccurs 0
		// builds item from its global declaration, then sets 0, overriding the global value.
		if (element.getRefName() != null) {
			XmlSchemaElement ref = findElement(element.getRefName());
			name = element.getRefName();
			// When the reference cannot be found, the code falls through and builds an element
			// named by the reference, using whatever type the referring particle carries.
			if (ref != null) {
				long min = element.getMinOccurs();
				element = ref;
				JetUWSElement e = createElement(element, name, depth);
				e.setMiniOccurs((int)min);
				return e;
			}
		}
		if (name == null) {
			// A local element without a QName is named by its bare name, with no namespace.
			name = element.getQName() != null ? element.getQName() : new QName(element.getName());
		}
		JetUWSElement e = new JetUWSElement(name.getLocalPart(), prefix(name.getNamespaceURI()));
		e.setElementType(JetUWSElement.elementType_element);
		e.setValue("", JetUWSElement.valueType_constant);
		e.setMiniOccurs((int)element.getMinOccurs());
		// The depth is passed on unchanged here; it grows only in addParticle, so it counts levels
		// of element nesting.
		fillType(e, element.getSchemaTypeName(), element.getSchemaType(), depth);
		return e;
	}

	/**
	 * Adds the attributes and child elements of a complex type to the element, or sets the data
	 * type of a simple one.
	 */
	private void fillType(JetUWSElement e, QName typeName, XmlSchemaType type, int depth) {
		if (type == null) {
			// An anonymous type arrives directly, while a named type is looked up. An unknown name
			// leaves type null, which goes to the simple branch, where dataType decides.
			type = findType(typeName);
		}
		if (type instanceof XmlSchemaComplexType) {
			// Elements at depths 0 to 9 get their children. An element at depth 10 is still
			// created, but it gets no children and no data type.
			if (depth < DEPTH_LIMIT) {
				addComplexContent(e, (XmlSchemaComplexType)type, depth);
			}
		} else {
			QName simple = typeName;
			if (type instanceof XmlSchemaSimpleType
					&& ((XmlSchemaSimpleType)type).getContent() instanceof XmlSchemaSimpleTypeRestriction) {
				// For a restriction, the base type name decides the data type, for example xs:int
				// gives 4. Only one level is followed, so a restriction of a user type becomes a
				// string.
				simple = ((XmlSchemaSimpleTypeRestriction)((XmlSchemaSimpleType)type).getContent()).getBaseTypeName();
			}
			e.setXsdType(dataType(simple));
		}
	}

	private void addComplexContent(JetUWSElement e, XmlSchemaComplexType type, int depth) {
		// For an extension, the base content is added first, then the extension's own attributes
		// and particle, and after that the type's own attributes and particle.
		if (type.getContentModel() != null
				&& type.getContentModel().getContent() instanceof XmlSchemaComplexContentExtension) {
			XmlSchemaComplexContentExtension ext =
				(XmlSchemaComplexContentExtension)type.getContentModel().getContent();
			XmlSchemaType base = findType(ext.getBaseTypeName());
			if (base instanceof XmlSchemaComplexType) {
				// Follows a chain of complex bases at the same depth. A base that is simple or not
				// found adds nothing.
				addComplexContent(e, (XmlSchemaComplexType)base, depth);
			}
			addAttributes(e, ext.getAttributes());
			addParticle(e, ext.getParticle(), depth);
		}
		addAttributes(e, type.getAttributes());
		addParticle(e, type.getParticle(), depth);
	}

	private void addAttributes(JetUWSElement e, XmlSchemaObjectCollection attrs) {
		for (int i = 0; attrs != null && i < attrs.getCount(); i++) {
			XmlSchemaObject o = attrs.getItem(i);
			if (o instanceof XmlSchemaAttribute) {
				XmlSchemaAttribute a = (XmlSchemaAttribute)o;
				QName name = a.getRefName() != null ? a.getRefName() : a.getQName();
				String local = name != null ? name.getLocalPart() : a.getName();
				// Only referenced attributes get a namespace prefix; local attributes stay
				// unqualified even when their QName has a namespace.
				String prefix = a.getRefName() != null ? prefix(name.getNamespaceURI()) : "";
				JetUWSElement attr = new JetUWSElement(local, prefix);
				attr.setElementType(JetUWSElement.elementType_Attribute);
				attr.setValue("", JetUWSElement.valueType_constant);
				// Only the type name is used, so an attribute with an anonymous simple type has a
				// null name and becomes a string.
				attr.setXsdType(dataType(a.getSchemaTypeName()));
				e.add(attr);
			}
		}
	}

	private void addParticle(JetUWSElement e, Object particle, int depth) {
		// Sequence, choice and all groups are flattened, and every item is added, so a choice
		// yields all of its options. Nested groups recurse, and particles of any other kind are
		// ignored.
		if (particle instanceof XmlSchemaGroupBase) {
			XmlSchemaObjectCollection items = ((XmlSchemaGroupBase)particle).getItems();
			for (int i = 0; i < items.getCount(); i++) {
				addParticle(e, items.getItem(i), depth);
			}
		} else if (particle instanceof XmlSchemaElement) {
			// The only place where depth grows: each nested element sits one level below its
			// parent.
			e.add(createElement((XmlSchemaElement)particle, null, depth + 1));
		}
	}

	/**
	 * Returns the index of the data type name of an XSD simple type; a type that is not built in
	 * is taken as a string.
	 */
	static int dataType(QName typeName) {
		// Names from any other namespace, including user-defined types, count as strings.
		if (typeName == null || !XSD_NS.equals(typeName.getNamespaceURI())) {
			return TYPE_STRING;
		}
		for (int i = 0; i < XSD_TYPES.length; i++) {
			for (int j = 0; j < XSD_TYPES[i].length; j++) {
				// The first row holding the local name wins. For example, unsignedShort is found
				// in row 4 and gives the same index as int.
				if (XSD_TYPES[i][j].equals(typeName.getLocalPart())) {
					return i;
				}
			}
		}
		return TYPE_STRING;
	}
}

package jet.export.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import jet.export.xml.xs.RefElement;
import jet.export.xml.xs.SchemaSymbols;
import jet.export.xml.xs.XSAttribute;
import jet.export.xml.xs.XSComplexType;
import jet.export.xml.xs.XSElement;
import jet.export.xml.xs.XSSimpleElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The schema (XML Schema) that XML documents of objects, results and styles are written and read
 * by: its notation (the kind of document, the name of its first notation), its top-level
 * attributes, its complex types (simple elements and attributes with their defaults) and its
 * elements (with the elements their content refers to). A schema is read from a file or stream
 * (setExistXSFile, setExistXSInputStream), or, as a new schema, built while a document is written
 * (registerType, declareElement, declareAttribute, createComplexType, addTypeElement).
 */
public class XSSerializer
{
	public static final String SEPARATOR = ":";
	public static final String PREFIX_SEPARATOR = ":";
	public static final String NS_SEPARATOR = ":";
	public static final String XMLNS = "xmlns";
	public static final String XMLNS_PREFIX = "xmlns";
	/** the attribute that names the class of an object */
	public static final String CLASS = "class";

	/** encloses a value the report changes by formula */
	public String delimiter = "@@";
	/**
	 * Copied when the object is made, so a later change to delimiter does not reach it.
	 */
	public String changeByDelimiter = delimiter;
	/** encloses a value that is a quoted string */
	public String stringQuote = "\"";

	/** the top-level XSAttributes by name */
	public Hashtable attributes = new Hashtable();

	private String notation;
	private String fullPath = "";
	private boolean newXS;
	private boolean tagMapping = true;
	private boolean schemaBased;
	private Hashtable complexTypes = new Hashtable();
	private Vector typeOrder = new Vector();
	private Hashtable elements = new Hashtable();
	/** element tag to the name of its type, for a new schema */
	private Hashtable elementTypes = new Hashtable();
	private Hashtable displayNames = new Hashtable();
	private Vector enumTypes = new Vector();

	/** a new schema, built while a document is written */
	public XSSerializer(String notation)
	{
		this.notation = notation;
		// Only this constructor makes a new schema; the private one is left to read to fill in.
		this.newXS = true;
	}

	private XSSerializer()
	{
	}

	/** the schema of the file, null when there is no such file */
	public static XSSerializer setExistXSFile(String fileName, boolean newXS) throws IOException
	{
		// Both tag mapping and schema-based building are on by default.
		return setExistXSFile(fileName, newXS, true, true);
	}

	/**
	 * @param tagMapping whether names of properties and classes are mapped to tags
	 * @param schemaBased whether documents are built by the elements of the schema
	 */
	public static XSSerializer setExistXSFile(String fileName, boolean newXS, boolean tagMapping,
			boolean schemaBased) throws IOException
	{
		File f = new File(fileName);
		// A missing path or a folder gives null, not an IOException. Callers can so tell "no
		// schema" from "unreadable schema".
		if (!f.isFile())
			return null;
		InputStream in = new FileInputStream(f);
		try
		{
			XSSerializer s = read(in, newXS);
			// Set only for a file; a stream or a new schema keeps "".
			s.fullPath = f.getAbsolutePath();
			s.tagMapping = tagMapping;
			s.schemaBased = schemaBased;
			return s;
		}
		finally
		{
			in.close();
		}
	}

	/** the schema of the stream, null without a stream */
	public static XSSerializer setExistXSInputStream(InputStream in, boolean newXS) throws IOException
	{
		if (in == null)
			return null;
		XSSerializer s = read(in, newXS);
		// Tag mapping keeps its default of true for a stream, and the stream is left open for the
		// caller.
		s.schemaBased = true;
		return s;
	}

	private static XSSerializer read(InputStream in, boolean newXS) throws IOException
	{
		Document doc;
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// Namespace awareness gives local names, so "xs:element" and "element" are read alike.
			f.setNamespaceAware(true);
			doc = f.newDocumentBuilder().parse(in);
		}
		catch (ParserConfigurationException e)
		{
			// Parser errors become IOException, the one failure callers of this class expect.
			throw new IOException(e.getMessage());
		}
		catch (SAXException e)
		{
			throw new IOException(e.getMessage());
		}
		XSSerializer s = new XSSerializer();
		s.newXS = newXS;
		Element root = doc.getDocumentElement();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (!(n instanceof Element))
				continue;
			Element e = (Element) n;
			String kind = e.getLocalName() == null ? e.getTagName() : e.getLocalName();
			String name = e.getAttribute(SchemaSymbols.ATT_NAME);
			if (kind.equals("notation"))
			{
				// Only the first notation of the file names the schema.
				if (s.notation == null)
					s.notation = name;
			}
			else if (kind.equals("attribute"))
				s.attributes.put(name, readAttribute(e));
			else if (kind.equals("complexType"))
				s.putComplexType(readComplexType(name, e, null));
			else if (kind.equals("element"))
			{
				String type = attr(e, SchemaSymbols.ATT_TYPE);
				// An element without a type takes its own name as the type, and "xs:string" is
				// stored as "string".
				XSElement element = new XSElement(name, type == null ? name : stripPrefix(type));
				Element inline = child(e, "complexType");
				if (inline != null)
					s.putComplexType(readComplexType(name, inline, element));
				s.elements.put(name, element);
			}
			else if (kind.equals("simpleType"))
				s.enumTypes.addElement(name);
		}
		// an element of a named type takes the references of the type's content
		for (Enumeration en = s.elements.elements(); en.hasMoreElements();)
		{
			XSElement element = (XSElement) en.nextElement();
			Element typeNode = findNamed(root, "complexType", element.getType());
			if (typeNode != null && element.getRefElements().size() == 0)
				readRefs(typeNode, element);
		}
		return s;
	}

	private static String stripPrefix(String name)
	{
		int k = name.indexOf(':');
		return k < 0 ? name : name.substring(k + 1);
	}

	private static String attr(Element e, String name)
	{
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static String localName(Node n)
	{
		return n.getLocalName() == null ? n.getNodeName() : n.getLocalName();
	}

	private static Element child(Element e, String kind)
	{
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && localName(n).equals(kind))
				return (Element) n;
		return null;
	}

	private static Element findNamed(Element root, String kind, String name)
	{
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && localName(n).equals(kind) && name.equals(((Element) n).getAttribute(SchemaSymbols.ATT_NAME)))
				return (Element) n;
		return null;
	}

	private static XSAttribute readAttribute(Element e)
	{
		String type = attr(e, SchemaSymbols.ATT_TYPE);
		XSAttribute att = new XSAttribute(e.getAttribute(SchemaSymbols.ATT_NAME), type == null ? null : stripPrefix(type),
				attr(e, "default"));
		att.setRequired("required".equals(e.getAttribute("use")));
		return att;
	}

	/**
	 * The simple elements (named elements of the content) and attributes of a complex type; the
	 * references (ref) of the content go to the element, when given.
	 */
	private static XSComplexType readComplexType(String name, Element typeNode, XSElement element)
	{
		XSComplexType ct = new XSComplexType(name);
		// Every descendant in document order, so elements nested in sequence or choice are found
		// as well.
		NodeList all = typeNode.getElementsByTagNameNS("*", "*");
		for (int i = 0; i < all.getLength(); i++)
		{
			Element e = (Element) all.item(i);
			String kind = localName(e);
			if (kind.equals("attribute"))
			{
				XSAttribute att = readAttribute(e);
				if (element != null)
					element.setAttribute(att);
				ct.setAttribute(att);
			}
			else if (kind.equals("element") && e.hasAttribute(SchemaSymbols.ATT_NAME))
			{
				String type = attr(e, SchemaSymbols.ATT_TYPE);
				ct.addSimpleElement(new XSSimpleElement(e.getAttribute(SchemaSymbols.ATT_NAME),
						type == null ? null : stripPrefix(type), attr(e, "default")));
			}
		}
		if (element != null)
			readRefs(typeNode, element);
		return ct;
	}

	private static void readRefs(Element typeNode, XSElement element)
	{
		NodeList all = typeNode.getElementsByTagNameNS("*", "element");
		for (int i = 0; i < all.getLength(); i++)
		{
			Element e = (Element) all.item(i);
			if (!e.hasAttribute("ref"))
				continue;
			// getAttribute gives "" when the attribute is absent, so a missing maxOccurs reads as
			// 1.
			String max = e.getAttribute("maxOccurs");
			element.addRefElement(new RefElement(stripPrefix(e.getAttribute("ref")),
					e.hasAttribute("minOccurs") ? Integer.parseInt(e.getAttribute("minOccurs")) : 1,
					max.length() == 0 ? 1 : max.equals("unbounded") ? -1 : Integer.parseInt(max)));
		}
	}

	private void putComplexType(XSComplexType ct)
	{
		// typeOrder keeps the position of the name's first addition, and the schema writes types
		// in that order.
		if (!complexTypes.containsKey(ct.getName()))
			typeOrder.addElement(ct);
		complexTypes.put(ct.getName(), ct);
	}

	/** the keys of the properties, in the order of their names when sort is true */
	public static Object[] sortPropKey(Hashtable properties, boolean sort)
	{
		if (properties == null)
			return new Object[0];
		Object[] keys = properties.keySet().toArray();
		if (sort)
			Arrays.sort(keys);
		return keys;
	}

	public String getNotation()
	{
		return notation;
	}

	/** the full path of the file the schema was read from, "" for a stream or a new schema */
	public String getExistFullPath()
	{
		return fullPath;
	}

	/** whether the schema is new, built while a document is written */
	public boolean isNewXS()
	{
		return newXS;
	}

	public boolean useTagMapping()
	{
		return tagMapping;
	}

	public boolean isSchemaBased()
	{
		return schemaBased;
	}

	public XSComplexType getComplexType(String name)
	{
		return name == null ? null : (XSComplexType) complexTypes.get(name);
	}

	public XSElement getElement(String name)
	{
		return name == null ? null : (XSElement) elements.get(name);
	}

	/** the top-level element of the name, null when the schema has none */
	public XSElement findElement(String name)
	{
		return getElement(name);
	}

	/**
	 * What the schema declares under the parent for the tag: a reference of its element, a simple
	 * element or an attribute of its type; null when nothing.
	 */
	public Object findElement(Element parent, String tag)
	{
		if (parent == null)
			return getElement(tag);
		// The parent's element references are searched first, then its type's simple elements,
		// then its attributes.
		XSElement element = getElement(parent.getTagName());
		if (element != null)
		{
			Vector refs = element.getRefElements();
			for (int i = 0; i < refs.size(); i++)
				if (((RefElement) refs.elementAt(i)).getName().equals(tag))
					return refs.elementAt(i);
		}
		XSComplexType ct = typeOf(parent.getTagName());
		if (ct == null)
			return null;
		Object found = ct.getSimpleElement(tag);
		return found != null ? found : ct.getAttribute(tag);
	}

	private XSComplexType typeOf(String tag)
	{
		return getComplexType(typeNameOf(tag));
	}

	private String typeNameOf(String tag)
	{
		String type = (String) elementTypes.get(tag);
		if (type == null)
		{
			XSElement element = getElement(tag);
			// An unknown tag is its own type name: "Label" looks for the type "Label".
			type = element == null ? tag : element.getType();
		}
		return type;
	}

	/** the attribute the schema declares for the element, null when none */
	public XSAttribute findAttribute(Element element, String name)
	{
		XSComplexType ct = typeOf(element.getTagName());
		return ct == null ? null : ct.getAttribute(name);
	}

	/**
	 * Declares the attribute for the element's type, with the written value as its default.
	 * @return whether the value the element has is the attribute's default, so it need not be
	 *         written; a required attribute is always written
	 */
	public boolean declareAttribute(Element element, XSAttribute att)
	{
		String tag = element.getTagName();
		XSComplexType ct = typeOf(tag);
		if (ct == null)
		{
			// A tag with no type yet gets one, so the attribute always has somewhere to be
			// declared.
			ct = new XSComplexType(typeNameOf(tag));
			putComplexType(ct);
		}
		XSAttribute known = ct.getAttribute(att.getName());
		if (known == null)
		{
			// The first declaration makes the written value the default, so it need not be written
			// again when it has one.
			ct.setAttribute(att);
			return !att.isRequired() && att.getDefault() != null;
		}
		// A required attribute is always written, on either side.
		if (known.isRequired() || att.isRequired())
			return false;
		return known.getDefault() != null && known.getDefault().equals(att.getDefault());
	}

	/** the element of the tag takes the type named after the class */
	public void registerType(String tag, String className)
	{
		String type = className == null ? tag : className;
		// The first registration of a tag wins, both for its type and for its element.
		if (!elementTypes.containsKey(tag))
			elementTypes.put(tag, type);
		if (!elements.containsKey(tag))
			elements.put(tag, new XSElement(tag, type));
	}

	/** the element of the tag is of the type of the name */
	public void mapElementType(String tag, String typeName)
	{
		// Unlike registerType this replaces the tag's type, though an element already made keeps
		// its own.
		elementTypes.put(tag, typeName);
		if (!elements.containsKey(tag))
			elements.put(tag, new XSElement(tag, typeName));
	}

	/** the content of the parent's element refers to the child's element */
	public void declareElement(Element parent, Element child)
	{
		String tag = child.getTagName();
		if (!elements.containsKey(tag))
			registerType(tag, null);
		XSElement element = getElement(parent.getTagName());
		if (element == null)
		{
			registerType(parent.getTagName(), null);
			element = getElement(parent.getTagName());
		}
		// The reference allows any count, from none to unbounded. writeComplexType lists each name
		// only once.
		element.addRefElement(new RefElement(tag, 0, -1));
	}

	/** a new complex type of the name, null when the schema has one */
	public XSComplexType createComplexType(String name)
	{
		return createComplexType(name, null);
	}

	/** a new complex type of the name shown under the display name, null when the schema has one */
	public XSComplexType createComplexType(String name, String displayName)
	{
		// Null tells the caller the name was declared already, and the existing type is left
		// unchanged.
		if (complexTypes.containsKey(name))
			return null;
		XSComplexType ct = new XSComplexType(name);
		putComplexType(ct);
		if (displayName != null)
			displayNames.put(name, displayName);
		return ct;
	}

	/** the enumeration type of the name is declared in the schema */
	public void addEnumType(String typeName)
	{
		if (!enumTypes.contains(typeName))
			enumTypes.addElement(typeName);
	}

	/** adds a simple element of the type to the complex type, its value the default */
	public void addTypeElement(XSComplexType ct, String tag, String typeName, boolean isEnum, String value,
			boolean resetable)
	{
		// The type is declared as an enumeration only when isEnum is set.
		if (isEnum)
			addEnumType(typeName);
		ct.addSimpleElement(new XSSimpleElement(tag, typeName, value));
	}

	/** the complex types of the styles (those with a StyleType attribute), in schema order */
	public Vector getStlKeys()
	{
		Vector v = new Vector();
		for (int i = 0; i < typeOrder.size(); i++)
		{
			XSComplexType ct = (XSComplexType) typeOrder.elementAt(i);
			// Styles are recognized only by a declared StyleType attribute.
			if (ct.getAttribute("StyleType") != null)
				v.addElement(ct);
		}
		return v;
	}

	/**
	 * Writes the schema: its notation, top-level attributes, enumeration types (strings), complex
	 * types (simple elements, optional with their defaults, then the elements of the types'
	 * elements' content in any order and count, then attributes) and elements.
	 */
	public void write(OutputStream out, String encoding) throws IOException
	{
		String xs = "http://www.w3.org/2001/XMLSchema";
		try
		{
			XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out, encoding);
			w.writeStartDocument(encoding, "1.0");
			// The prefix is bound before the first element so that "xs:schema" and its children
			// use it.
			w.setPrefix("xs", xs);
			w.writeStartElement(xs, "schema");
			w.writeNamespace("xs", xs);
			if (notation != null)
			{
				w.writeEmptyElement(xs, "notation");
				w.writeAttribute(SchemaSymbols.ATT_NAME, notation);
				// The notation's public identifier repeats its name.
				w.writeAttribute("public", notation);
			}
			// Hashtable order is unspecified, so top-level attributes and elements appear in no
			// fixed order.
			for (Enumeration e = attributes.elements(); e.hasMoreElements();)
				writeAttribute(w, xs, (XSAttribute) e.nextElement());
			for (int i = 0; i < enumTypes.size(); i++)
			{
				w.writeStartElement(xs, "simpleType");
				w.writeAttribute(SchemaSymbols.ATT_NAME, (String) enumTypes.elementAt(i));
				w.writeEmptyElement(xs, "restriction");
				// Enumerations are written as plain strings, with no listed values.
				w.writeAttribute("base", "xs:string");
				w.writeEndElement();
			}
			Vector types = new Vector(typeOrder);
			for (Enumeration e = elements.elements(); e.hasMoreElements();)
			{
				XSElement element = (XSElement) e.nextElement();
				// An element whose type is undeclared and not built in gets an empty complex type,
				// so every type named is declared. These types stay in the schema after writing.
				if (getComplexType(element.getType()) == null && !isSimple(element))
				{
					XSComplexType ct = new XSComplexType(element.getType());
					complexTypes.put(ct.getName(), ct);
					typeOrder.addElement(ct);
					// Added to this copy too, so this call writes them; types is a copy because
					// typeOrder grows inside the loop.
					types.addElement(ct);
				}
			}
			for (int i = 0; i < types.size(); i++)
				writeComplexType(w, xs, (XSComplexType) types.elementAt(i));
			for (Enumeration e = elements.elements(); e.hasMoreElements();)
			{
				XSElement element = (XSElement) e.nextElement();
				w.writeEmptyElement(xs, "element");
				w.writeAttribute(SchemaSymbols.ATT_NAME, element.getName());
				// A built-in type gets the xs prefix, while a complex type is referred to by its
				// bare name.
				w.writeAttribute(SchemaSymbols.ATT_TYPE, isSimple(element) ? typeRef(element.getType()) : element.getType());
			}
			w.writeEndElement();
			w.writeEndDocument();
			w.close();
		}
		catch (XMLStreamException e)
		{
			throw new IOException(e.getMessage());
		}
	}

	private void writeComplexType(XMLStreamWriter w, String xs, XSComplexType ct) throws XMLStreamException
	{
		w.writeStartElement(xs, "complexType");
		w.writeAttribute(SchemaSymbols.ATT_NAME, ct.getName());
		// a type named after a built-in value type (string, ...) holds its value as text beside
		// its elements
		if (Character.isLowerCase(ct.getName().charAt(0)))
			w.writeAttribute("mixed", "true");
		w.writeStartElement(xs, "sequence");
		for (int i = 0; i < ct.simpleElements.size(); i++)
		{
			XSSimpleElement e = (XSSimpleElement) ct.simpleElements.elementAt(i);
			w.writeEmptyElement(xs, "element");
			w.writeAttribute(SchemaSymbols.ATT_NAME, e.getName());
			w.writeAttribute(SchemaSymbols.ATT_TYPE, typeRef(e.getType()));
			// Every simple element is optional, so a document may leave out any value equal to its
			// default.
			w.writeAttribute("minOccurs", "0");
			if (e.getDefault() != null)
				w.writeAttribute("default", e.getDefault());
		}
		Vector refs = new Vector();
		// The references of every element of this type are gathered, and each name is written
		// once.
		for (Enumeration en = elements.elements(); en.hasMoreElements();)
		{
			XSElement element = (XSElement) en.nextElement();
			if (!ct.getName().equals(element.getType()))
				continue;
			Vector r = element.getRefElements();
			for (int i = 0; i < r.size(); i++)
			{
				String name = ((RefElement) r.elementAt(i)).getName();
				if (!refs.contains(name))
					refs.addElement(name);
			}
		}
		if (refs.size() > 0)
		{
			w.writeStartElement(xs, "choice");
			// Referred elements may come in any order and number.
			w.writeAttribute("minOccurs", "0");
			w.writeAttribute("maxOccurs", "unbounded");
			for (int i = 0; i < refs.size(); i++)
			{
				w.writeEmptyElement(xs, "element");
				w.writeAttribute("ref", (String) refs.elementAt(i));
			}
			w.writeEndElement();
		}
		// Attributes follow the content model, as XML Schema requires.
		w.writeEndElement();
		for (Enumeration e = ct.attributes.elements(); e.hasMoreElements();)
			writeAttribute(w, xs, (XSAttribute) e.nextElement());
		w.writeEndElement();
	}

	private void writeAttribute(XMLStreamWriter w, String xs, XSAttribute att) throws XMLStreamException
	{
		w.writeEmptyElement(xs, "attribute");
		w.writeAttribute(SchemaSymbols.ATT_NAME, att.getName());
		w.writeAttribute(SchemaSymbols.ATT_TYPE, typeRef(att.getType()));
		// A required attribute gets no default, since XML Schema does not allow both.
		if (att.isRequired())
			w.writeAttribute("use", "required");
		else if (att.getDefault() != null)
			w.writeAttribute("default", att.getDefault());
	}

	/**
	 * whether the element holds only a value of a built-in type (named in lower case, such as
	 * string or unsignedInt), with no elements in it
	 */
	private boolean isSimple(XSElement element)
	{
		String type = element.getType();
		// A name in lower case such as "string" is simple, but "Label", or any name declared as a
		// complex type, is not.
		return element.getRefElements().size() == 0 && type != null && type.length() > 0
				&& Character.isLowerCase(type.charAt(0)) && !complexTypes.containsKey(type);
	}

	/** a type of the schema by its name, a built-in type with the xs prefix */
	private String typeRef(String type)
	{
		// An untyped value is a string.
		if (type == null)
			return "xs:string";
		// Prefixed names, enumerations and complex types are the schema's own and stay as they
		// are, while "unsignedInt" becomes "xs:unsignedInt".
		if (type.indexOf(':') >= 0 || enumTypes.contains(type) || complexTypes.containsKey(type))
			return type;
		return "xs:" + type;
	}
}

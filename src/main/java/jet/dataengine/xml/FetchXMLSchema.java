package jet.dataengine.xml;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jet.dataengine.util.DSLog;
import jet.universe.xml.XMLElement;
import jet.universe.xml.XMLGlobalElement;
import jet.universe.xml.XMLLocalAttribute;
import jet.universe.xml.XMLLocalElement;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Works out a metadata tree from an XML instance document. Elements of the same name under one
 * parent become one node marked multi, holding the attributes and sub elements of all of them;
 * namespace declarations are not taken as attributes.
 */
public class FetchXMLSchema
{
	private static DSLog log = DSLog.getDSLog(FetchXMLSchema.class.getName());//$NON-NLS-1$

	/** The root of the document at uri, null when it cannot be read. */
	public static XMLElement fetchRoot(String uri)
	{
		return fetchRoot(new InputSource(uri));
	}

	/** The root of the document read from source, null when it cannot be read. */
	public static XMLElement fetchRoot(InputSource source)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness fills in the local name and namespace URI that qNameOf reads,
			// and it lets xmlns declarations be told apart by their namespace.
			factory.setNamespaceAware(true);
			// These settings keep the parser from reading external entities, external DTDs or
			// XInclude targets, so only the given source is read.
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);//$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);//$NON-NLS-1$
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);//$NON-NLS-1$
			factory.setXIncludeAware(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(source);
			Element root = doc.getDocumentElement();
			XMLElement node = new XMLGlobalElement(qNameOf(root));
			fetchElement(node, root);
			return node;
		}
		catch (Exception e)
		{
			// Any failure, a parse error or an unreadable source alike, is logged and gives null
			// rather than an exception.
			log.error(e.getMessage(), e);
			return null;
		}
	}

	private static void fetchElement(XMLElement node, Element element)
	{
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
		{
			Attr attr = (Attr) attrs.item(i);
			// With namespace awareness, xmlns and xmlns:p declarations carry this namespace URI,
			// so they are never taken as attributes.
			if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attr.getNamespaceURI()))
				continue;
			QName name = qNameOf(attr);
			// The node may already hold the attributes of an earlier element of the same name, so
			// it ends up with the union of them.
			if (node.getAttrByName(name) == null)
				node.add(new XMLLocalAttribute(name));
		}
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE)
				continue;
			QName name = qNameOf(child);
			// The node found here may come from an earlier parent of the same name. Multi is set
			// only when one parent holds the name more than once; a name met once under each of
			// several parents stays single.
			XMLElement sub = node.getSubEltByName(name);
			if (sub == null)
			{
				sub = new XMLLocalElement(name);
				node.add(sub);
			}
			else if (countNamed(element, name) > 1)
			{
				sub.setMulti(true);
			}
			// Recursing into the shared node adds the children of every same-named element to one
			// subtree.
			fetchElement(sub, (Element) child);
		}
	}

	private static int countNamed(Element element, QName name)
	{
		int count = 0;
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(qNameOf(child)))
				count++;
		}
		return count;
	}

	private static QName qNameOf(Node node)
	{
		// getLocalName is null for a node made without namespaces; the node name stands in for it
		// then.
		String local = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
		// QName equality compares namespace URI and local part, not prefix, so p:a and q:a in one
		// namespace become one node.
		String ns = node.getNamespaceURI() != null ? node.getNamespaceURI() : XMLConstants.NULL_NS_URI;
		String prefix = node.getPrefix() != null ? node.getPrefix() : XMLConstants.DEFAULT_NS_PREFIX;
		return new QName(ns, local, prefix);
	}
}

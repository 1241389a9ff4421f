/*
 * Converts a parsed WSDL4J Definition into a tree of catalog nodes and answers lookups on that
 * tree. The constructor adds children in a fixed order: the types schemas as serialized text with
 * their base URIs, then messages with their ordered parts, port types, bindings and services.
 * Qualified names are stored as text by toText and turned back by toQName. getXmlSchemas parses
 * the stored schema texts on its first call and caches the result. find and getServices scan the
 * children by class.
 */
package jet.universe.webservice.wsdl_1;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.wsdl.Part;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.schema.Schema;
import javax.xml.namespace.QName;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jet.controls.JetString;
import jet.log.JRLogger;
import jet.universe.JetUTreeNode;

import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A WSDL 1.1 definitions kept in the catalog: its messages, port types, bindings and services as
 * children, and the schemas of its types as text (JetUXmlSchema children), read again when they
 * are asked for.
 */
public class JetUDefinitions extends JetUTreeNode {
	private static JRLogger logger = JRLogger.getLogger(JetUDefinitions.class.getName());

	public JetString targetNamespace = new JetString(this, "TargetNamespace");

	/**
	 * Filled on the first getXmlSchemas call and returned unchanged afterwards, so JetUXmlSchema
	 * children added later are not seen.
	 */
	private XmlSchema[] xmlSchemas;

	public JetUDefinitions() {
	}

	public JetUDefinitions(Definition def) {
		targetNamespace.set(def.getTargetNamespace());
		if (def.getTypes() != null) {
			for (Iterator it = def.getTypes().getExtensibilityElements().iterator(); it.hasNext();) {
				Object ext = it.next();
				Element element = null;
				// The definition's base URI is the default. A Schema with its own base URI
				// replaces it, so relative imports resolve against that schema's location.
				String base = def.getDocumentBaseURI();
				if (ext instanceof Schema) {
					element = ((Schema)ext).getElement();
					if (((Schema)ext).getDocumentBaseURI() != null) {
						base = ((Schema)ext).getDocumentBaseURI();
					}
				} else if (ext instanceof UnknownExtensibilityElement) {
					element = ((UnknownExtensibilityElement)ext).getElement();
				}
				if (element != null) {
					add(new JetUXmlSchema(toSource(element), base));
				}
			}
		}
		for (Iterator it = def.getMessages().values().iterator(); it.hasNext();) {
			Message msg = (Message)it.next();
			JetUMessage juMsg = new JetUMessage(msg.getQName());
			for (Iterator parts = msg.getOrderedParts(null).iterator(); parts.hasNext();) {
				Part part = (Part)parts.next();
				juMsg.add(new JetUPart(part.getName(), part.getElementName(), part.getTypeName()));
			}
			add(juMsg);
		}
		for (Iterator it = def.getPortTypes().values().iterator(); it.hasNext();) {
			add(new JetUPortType((PortType)it.next()));
		}
		for (Iterator it = def.getBindings().values().iterator(); it.hasNext();) {
			add(new JetUBinding11((Binding)it.next()));
		}
		for (Iterator it = def.getServices().values().iterator(); it.hasNext();) {
			add(new JetUService11((Service)it.next(), def.getTargetNamespace()));
		}
	}

	/**
	 * Inverse of toText: null or "" gives null, and "{urn:a}Op" parses to namespace urn:a with
	 * local part Op.
	 */
	static QName toQName(String s) {
		return s == null || s.length() == 0 ? null : QName.valueOf(s);
	}

	/**
	 * null becomes "", which toQName turns back into null.
	 */
	static String toText(QName name) {
		return name == null ? "" : name.toString();
	}

	/**
	 * Writes the schema element as a document of its own. The namespaces declared on the elements
	 * around it (the definitions) are declared on it, since names in attribute values use them.
	 */
	private static String toSource(Element element) {
		try {
			Element schema = (Element)element.cloneNode(true);
			// Walks up from the nearest enclosing element and copies each xmlns or xmlns:p
			// declaration the clone lacks, so the nearest declaration wins. For example, xmlns:tns
			// on the definitions element reaches the schema, and type="tns:Foo" still resolves in
			// the standalone text.
			for (Node n = element.getParentNode(); n instanceof Element; n = n.getParentNode()) {
				NamedNodeMap attrs = n.getAttributes();
				for (int i = 0; i < attrs.getLength(); i++) {
					Attr attr = (Attr)attrs.item(i);
					String name = attr.getName();
					if ((name.equals("xmlns") || name.startsWith("xmlns:"))
							&& !schema.hasAttribute(name)) {
						// Namespace declaration attributes must be set in the xmlns namespace URI
						// for DOM to treat them as declarations.
						schema.setAttributeNS("http://www.w3.org/2000/xmlns/", name, attr.getValue());
					}
				}
			}
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(schema), new StreamResult(w));
			return w.toString();
		} catch (Exception e) {
			// On any failure the error is logged and "" becomes the stored source.
			logger.error("", e);
			return "";
		}
	}

	public String getTargetNamespace() {
		return targetNamespace.get();
	}

	public XmlSchema[] getXmlSchemas() {
		if (xmlSchemas == null) {
			Vector vec = new Vector();
			XmlSchemaCollection collection = new XmlSchemaCollection();
			for (int i = 0; i < children.size(); i++) {
				if (children.elementAt(i) instanceof JetUXmlSchema) {
					JetUXmlSchema s = (JetUXmlSchema)children.elementAt(i);
					// The base URI is only set when non-empty, so a schema without one keeps the
					// base URI left by the previous schema in the loop.
					if (s.getBaseURI() != null && s.getBaseURI().length() > 0) {
						collection.setBaseUri(s.getBaseURI());
					}
					vec.add(collection.read(new StringReader(s.getSource()), null));
				}
			}
			xmlSchemas = (XmlSchema[])vec.toArray(new XmlSchema[vec.size()]);
		}
		return xmlSchemas;
	}

	/**
	 * Returns the first child that is an instance of type and whose QName equals name. A null name
	 * returns null at once. Only messages, port types and bindings yield a name here, so other
	 * classes never match.
	 */
	private JetUTreeNode find(Class type, QName name) {
		if (name == null) {
			return null;
		}
		for (int i = 0; i < children.size(); i++) {
			Object child = children.elementAt(i);
			if (!type.isInstance(child)) {
				continue;
			}
			QName n = null;
			if (child instanceof JetUMessage) {
				n = ((JetUMessage)child).getQName();
			} else if (child instanceof JetUPortType) {
				n = ((JetUPortType)child).getQName();
			} else if (child instanceof JetUBinding11) {
				n = ((JetUBinding11)child).getQName();
			}
			if (name.equals(n)) {
				return (JetUTreeNode)child;
			}
		}
		return null;
	}

	public JetUMessage getMessage(QName name) {
		return (JetUMessage)find(JetUMessage.class, name);
	}

	public JetUPortType getPortType(QName name) {
		return (JetUPortType)find(JetUPortType.class, name);
	}

	public JetUBinding11 getBinding(QName name) {
		return (JetUBinding11)find(JetUBinding11.class, name);
	}

	/**
	 * A new Vector of the service children in child order.
	 */
	public Vector getServices() {
		Vector services = new Vector();
		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i) instanceof JetUService11) {
				services.add(children.elementAt(i));
			}
		}
		return services;
	}
}

/*
 * Loads a web service description from a URL or local file into one DOM document, then builds a
 * WSDL 2.0 model itself or gives the document to wsdl4j, choosing by the root element's namespace.
 * readDescription reads WSDL 2.0 in a fixed order (interfaces, then bindings, then services)
 * because each later kind looks up an earlier one by qualified name in the description being
 * built. For both versions, readPolicies then scans the same DOM for WS-Policy elements, and
 * readComponent turns each into a tree of operators, references and assertions.
 */
package com.mirevo.dataservice.schema.relational.datasource.webservice;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;
import java.util.Vector;

import javax.wsdl.Definition;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.mirevo.dataservice.api.wsdl20.Binding;
import com.mirevo.dataservice.api.wsdl20.Description;
import com.mirevo.dataservice.api.wsdl20.Direction;
import com.mirevo.dataservice.api.wsdl20.Interface;
import com.mirevo.webservice.policy.All;
import com.mirevo.webservice.policy.Assertion;
import com.mirevo.webservice.policy.ExactlyOne;
import com.mirevo.webservice.policy.Policy;
import com.mirevo.webservice.policy.PolicyComponent;
import com.mirevo.webservice.policy.PolicyMap;
import com.mirevo.webservice.policy.PolicyOperator;
import com.mirevo.webservice.policy.PolicyReference;

import jet.dataengine.api.DSException;

/**
 * Reads a web service description: a WSDL 1.1 definitions (read with wsdl4j) or a WSDL 2.0
 * description, and the WS-Policy policies given in it.
 */
public class WSDLParser {
	public static final String WSDL11_NS = "http://schemas.xmlsoap.org/wsdl/";
	public static final String WSDL20_NS = "http://www.w3.org/ns/wsdl";
	public static final String WSDL20_SOAP_NS = "http://www.w3.org/ns/wsdl/soap";
	/**
	 * The two accepted WS-Policy namespaces; elements are tested against them in order, and
	 * Optional is looked up in each of them.
	 */
	private static final String[] POLICY_NS = {
		"http://schemas.xmlsoap.org/ws/2004/09/policy", "http://www.w3.org/ns/ws-policy"};
	private static final String WSU_NS =
		"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";

	/**
	 * What was read: def for WSDL 1.1 or desc for WSDL 2.0 (the other is null), and the
	 * policies by the string form of the URI they are referred to by ("#id", or their name).
	 */
	public static class ParseResult {
		public Definition def;
		public Description desc;
		public PolicyMap policy;
	}

	/**
	 * Reads the description at the uri, a URL or the path of a local file. A user that is given
	 * is sent with its password by HTTP basic authentication.
	 */
	public static ParseResult parse(String uri, String user, String password) throws DSException {
		ParseResult result = new ParseResult();
		String base = uri;
		try {
			// A string without ":/" becomes a file: URI, and so does one naming an existing file;
			// a Windows path such as C:\ws\a.wsdl is one case, since its colon is followed by a
			// backslash. Anything else, such as an http URL, is opened as given.
			if (uri.indexOf(":/") < 0 || new File(uri).exists()) {
				base = new File(uri).toURI().toString();
			}
			URLConnection conn = new URL(base).openConnection();
			// Credentials go only when user is non-empty; a null password is sent as empty, so
			// "user:" is encoded.
			if (user != null && user.length() > 0) {
				String auth = user + ":" + (password == null ? "" : password);
				conn.setRequestProperty("Authorization",
						"Basic " + Base64.getEncoder().encodeToString(auth.getBytes("UTF-8")));
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// Every later test compares namespace URIs and local names, so namespace awareness is
			// required; external entities, external DTDs and XInclude are turned off so parsing
			// reads only the fetched stream.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			Document doc;
			InputStream in = conn.getInputStream();
			try {
				doc = factory.newDocumentBuilder().parse(in, base);
			} finally {
				in.close();
			}

			Element root = doc.getDocumentElement();
			// Only a root in the WSDL 2.0 namespace goes to readDescription; any other root, WSDL
			// 1.1 or not, goes to wsdl4j.
			if (WSDL20_NS.equals(root.getNamespaceURI())) {
				result.desc = readDescription(root, base);
			} else {
				WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
				reader.setFeature("javax.wsdl.verbose", false);
				// wsdl4j reads the already parsed document; base is the location it resolves
				// relative references against.
				result.def = reader.readWSDL(base, doc);
			}
			result.policy = new PolicyMap();
			readPolicies(root, result.policy);
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new DSException(4101, new Object[]{uri}, e);
		}
		return result;
	}

	/**
	 * Turns a prefixed value into a QName using the namespaces in scope at e. "tns:Op" gives the
	 * namespace bound to tns and local name "Op"; "Op" has no colon, so the null prefix looks up
	 * the default namespace and substring(0) keeps the whole value. An unbound prefix yields the
	 * empty namespace, and null or empty input yields null.
	 */
	private static QName resolve(Element e, String value) {
		if (value == null || value.length() == 0) {
			return null;
		}
		int colon = value.indexOf(':');
		String prefix = colon < 0 ? null : value.substring(0, colon);
		String ns = e.lookupNamespaceURI(prefix);
		return new QName(ns == null ? "" : ns, value.substring(colon + 1));
	}

	/**
	 * Direct child elements of e in namespace ns, in document order; a null localName matches any
	 * name, and deeper descendants are not visited.
	 */
	private static Vector children(Element e, String ns, String localName) {
		Vector v = new Vector();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ns.equals(n.getNamespaceURI())
					&& (localName == null || localName.equals(n.getLocalName()))) {
				v.add(n);
			}
		}
		return v;
	}

	/**
	 * Names of interfaces, operations, bindings, services and endpoints are qualified with the
	 * root's targetNamespace, which is "" when the attribute is absent.
	 */
	static Description readDescription(Element root, String base) throws Exception {
		DescriptionImpl desc = new DescriptionImpl();
		String tns = root.getAttribute("targetNamespace");

		Vector schemas = new Vector();
		Vector types = children(root, WSDL20_NS, "types");
		for (int i = 0; i < types.size(); i++) {
			Vector v = children((Element)types.elementAt(i), XMLConstants.W3C_XML_SCHEMA_NS_URI, "schema");
			for (int j = 0; j < v.size(); j++) {
				// Each inline schema gets its own collection, so schemas in one types section are
				// read independently, with base for resolving their imports.
				XmlSchemaCollection collection = new XmlSchemaCollection();
				collection.setBaseUri(base);
				schemas.add(collection.read((Element)v.elementAt(j), base));
			}
		}
		desc.xmlSchemas = (XmlSchema[])schemas.toArray(new XmlSchema[schemas.size()]);

		Vector interfaces = children(root, WSDL20_NS, "interface");
		for (int i = 0; i < interfaces.size(); i++) {
			Element ie = (Element)interfaces.elementAt(i);
			InterfaceImpl in = new InterfaceImpl(new QName(tns, ie.getAttribute("name")), desc);
			Vector ops = children(ie, WSDL20_NS, "operation");
			for (int j = 0; j < ops.size(); j++) {
				Element oe = (Element)ops.elementAt(j);
				InterfaceOperationImpl op =
					new InterfaceOperationImpl(new QName(tns, oe.getAttribute("name")), in);
				// All children in the WSDL 2.0 namespace are visited, but only input and output
				// become message references; faults and others are skipped.
				Vector msgs = children(oe, WSDL20_NS, null);
				for (int k = 0; k < msgs.size(); k++) {
					Element me = (Element)msgs.elementAt(k);
					Direction dir = "input".equals(me.getLocalName()) ? Direction.IN
						: "output".equals(me.getLocalName()) ? Direction.OUT : null;
					if (dir != null) {
						// An absent element attribute reads as "", and resolve maps that to null
						// just like the # tokens.
						String element = me.getAttribute("element");
						// #any, #none and #other name no element
						QName name = element.startsWith("#") ? null : resolve(me, element);
						op.messageReferences.add(new InterfaceMessageReferenceImpl(dir, name, op));
					}
				}
				in.operations.add(op);
			}
			desc.interfaces.add(in);
		}

		Vector bindings = children(root, WSDL20_NS, "binding");
		for (int i = 0; i < bindings.size(); i++) {
			Element be = (Element)bindings.elementAt(i);
			// The interface is looked up among those already added, so bindings must be read after
			// interfaces.
			Interface in = desc.getInterface(resolve(be, be.getAttribute("interface")));
			String version = null;
			// Only a binding of the WSDL 2.0 SOAP type gets a SOAP version, "1.2" when
			// wsoap:version is absent; any other binding type gets null.
			if (WSDL20_SOAP_NS.equals(be.getAttribute("type"))) {
				version = be.getAttributeNS(WSDL20_SOAP_NS, "version");
				if (version.length() == 0) {
					version = "1.2";
				}
			}
			BindingImpl binding = new BindingImpl(new QName(tns, be.getAttribute("name")), in, version, desc);
			Vector ops = children(be, WSDL20_NS, "operation");
			for (int j = 0; j < ops.size(); j++) {
				Element oe = (Element)ops.elementAt(j);
				// Operation refs are resolved against the binding's interface and are skipped when
				// that lookup gave null.
				if (in != null) {
					binding.addOperation(in.getInterfaceOperation(resolve(oe, oe.getAttribute("ref"))));
				}
			}
			desc.bindings.add(binding);
		}

		Vector services = children(root, WSDL20_NS, "service");
		for (int i = 0; i < services.size(); i++) {
			Element se = (Element)services.elementAt(i);
			ServiceImpl service = new ServiceImpl(new QName(tns, se.getAttribute("name")),
					desc.getInterface(resolve(se, se.getAttribute("interface"))), desc);
			Vector eps = children(se, WSDL20_NS, "endpoint");
			for (int j = 0; j < eps.size(); j++) {
				Element ee = (Element)eps.elementAt(j);
				// Endpoints refer to bindings read above, so services are read last.
				Binding binding = desc.getBinding(resolve(ee, ee.getAttribute("binding")));
				String address = ee.getAttribute("address");
				// An empty address gives a null URI; a malformed one throws URISyntaxException,
				// which parse wraps.
				service.addEndpoint(new QName(tns, ee.getAttribute("name")), binding,
						address.length() == 0 ? null : new URI(address));
			}
			desc.services.add(service);
		}
		return desc;
	}

	private static String policyNamespace(Node n) {
		for (int i = 0; i < POLICY_NS.length; i++) {
			if (POLICY_NS[i].equals(n.getNamespaceURI())) {
				return POLICY_NS[i];
			}
		}
		return null;
	}

	/**
	 * Puts every wsp:Policy of the document that has an id or a name in the map.
	 */
	static void readPolicies(Element e, PolicyMap map) throws Exception {
		// Walks only the children of e, depth first, so the element passed in is never taken as a
		// policy itself. A Policy is read whole and not descended into, so policies nested inside
		// it are not registered separately.
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			Element child = (Element)n;
			if (policyNamespace(child) != null && "Policy".equals(child.getLocalName())) {
				Policy policy = (Policy)readComponent(child);
				// A policy with both an id and a name is stored under two keys, such as "#p1" and
				// its name; one with neither is read and dropped.
				if (policy.getId() != null) {
					map.put("#" + policy.getId(), policy);
				}
				if (policy.getName() != null) {
					map.put(policy.getName(), policy);
				}
			} else {
				readPolicies(child, map);
			}
		}
	}

	/**
	 * In a policy namespace, Policy, ExactlyOne and All become operators and PolicyReference
	 * becomes a leaf; everything else is read as an assertion, including unknown names in a policy
	 * namespace.
	 */
	private static PolicyComponent readComponent(Element e) throws Exception {
		String ns = policyNamespace(e);
		PolicyOperator operator = null;
		if (ns != null) {
			String name = e.getLocalName();
			if ("Policy".equals(name)) {
				// Absent attributes read as "" and are mapped to null, so readPolicies sees null
				// for a missing id or name.
				String id = e.getAttributeNS(WSU_NS, "Id");
				String policyName = e.getAttribute("Name");
				operator = new Policy(id.length() == 0 ? null : id,
						policyName.length() == 0 ? null : policyName, ns);
			} else if ("ExactlyOne".equals(name)) {
				operator = new ExactlyOne();
			} else if ("All".equals(name)) {
				operator = new All();
			} else if ("PolicyReference".equals(name)) {
				// Returns at once, so a reference never has sub-components.
				return new PolicyReference(new URI(e.getAttribute("URI")));
			}
		}
		if (operator != null) {
			// Every child element becomes a sub-component, including those in other namespaces,
			// which recurse into assertions.
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					operator.addSubComponent(readComponent((Element)n));
				}
			}
			return operator;
		}

		// an assertion, with the nested policy it may hold
		String optional = null;
		// Tries each policy namespace until a non-empty Optional is found; only the exact text
		// "true" makes the assertion optional, so "1" or "TRUE" do not.
		for (int i = 0; i < POLICY_NS.length && (optional == null || optional.length() == 0); i++) {
			optional = e.getAttributeNS(POLICY_NS[i], "Optional");
		}
		Assertion assertion = new Assertion(new QName(e.getNamespaceURI() == null ? "" : e.getNamespaceURI(),
				e.getLocalName()), "true".equals(optional));
		// Unlike an operator, an assertion keeps only children in a policy namespace, such as a
		// nested Policy; its other child elements are ignored.
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && policyNamespace(n) != null) {
				assertion.addSubComponent(readComponent((Element)n));
			}
		}
		return assertion;
	}
}

package com.mirevo.dataservice.expression.executor;

import com.mirevo.dataservice.relational.datasource.xml.XMLRelationReader;
import com.mirevo.dataservice.schema.relational.TransformRelationModel;
import com.mirevo.webservice.policy.PolicyMap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import jet.dataengine.api.DSException;
import jet.dataengine.api.datasource.xml.InstanceSOAPInfo;
import jet.dataengine.api.datasource.xml.XMLInstanceSource;
import jet.dataengine.util.DSLog;
import jet.dataengine8.core.queryengine.transform.PrepareInfoTools;
import jet.dataengine8.core.queryengine.transform.SoapRespondToolkit;
import jet.universe.JetUWebServiceConnection;

/**
 * Reads the relations of transform relation models from the instance of an XML source: the
 * stream the application gives, else the document at the instance URI (a URL, or a file path).
 * For a web service source the instance is the response of the operation, called at the first
 * address of its ports with the request elements in the SOAP body; the document read is the
 * element in the body of the response. The relations are given by model.
 */
public class XMLQueryExecutor {

	/**
	 * SOAP 1.1 envelope namespace, used for every version other than the SOAP 1.2 WSDL one.
	 */
	private static final String SOAP11_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private static final String SOAP12_ENV = "http://www.w3.org/2003/05/soap-envelope";

	private static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

	private DSLog log = DSLog.getDSLog(getClass().getName());

	private XMLRelationReader reader;

	/**
	 * Volatile so that a cancel from another thread is seen by the read loop and after the service
	 * call.
	 */
	private volatile boolean cancelled = false;

	/** The relation (a relation pool) of each model, read from the instance of the source. */
	public Map getAllResultSets(TransformRelationModel[] models, XMLInstanceSource source) throws DSException {
		// parse closes the stream whether it succeeds or fails.
		return read(models, parse(openInstance(source)).getDocumentElement(), source);
	}

	/**
	 * The relation of each model, read from the response of the web service operation of the
	 * source to the request elements. A stream given by the application is read in place of the
	 * call.
	 *
	 * @param inputElements the request elements; null or null entries for none
	 * @param policyMap the policies of the service description, null for none
	 * @param securityInfos the security user and password (PrepareInfoTools keys); a user sends a
	 *        WS-Security user name token in the header
	 * @param version the WSDL version of the connection: "20" calls with SOAP 1.2, others with 1.1
	 */
	public Map getAllResultSets(TransformRelationModel[] models, XMLInstanceSource source, Element[] inputElements,
			PolicyMap policyMap, Hashtable securityInfos, String version) throws DSException {
		// A stream from the application, or a source with no SOAP info, is read as a plain
		// instance and no call is made.
		if (source.getStreamInfo() != null || source.getSOAPInfo() == null)
			return getAllResultSets(models, source);
		InstanceSOAPInfo soap = source.getSOAPInfo();
		Vector addresses = soap.getPortAddresses();
		// Only the first address is called; an empty list is an error rather than a skipped call.
		if (addresses == null || addresses.size() == 0)
			throw new DSException(4101, new Object[] { "no address for " + soap.getOperationName() });
		String address = String.valueOf(addresses.elementAt(0));
		// A missing style gives "", which builds a document style body with the elements not
		// wrapped.
		String style = soap.getPortStyles() != null && soap.getPortStyles().size() > 0
				? String.valueOf(soap.getPortStyles().elementAt(0)) : "";
		// A missing or null action is sent as "".
		String action = soap.getSoapActions() != null && soap.getSoapActions().size() > 0
				&& soap.getSoapActions().elementAt(0) != null ? String.valueOf(soap.getSoapActions().elementAt(0)) : "";
		// Any other version, null included, calls with SOAP 1.1.
		boolean soap12 = JetUWebServiceConnection.WSDL_VERSION_20.equals(version);
		String envelope = createEnvelope(soap.getOperationName(), style, inputElements, securityInfos, soap12);
		if (log.isDebugEnabled())
			log.debug("call " + address + " : " + envelope);
		String response;
		try {
			response = SoapRespondToolkit.call(address, action, envelope, soap12, null, null, 0);
		} catch (Exception e) {
			throw new DSException(4101, new Object[] { address + " : " + e.getMessage() }, e);
		}
		// A cancel during the call gives an empty map and the response is not parsed.
		if (cancelled)
			return new HashMap();
		Document document;
		try {
			document = parse(new ByteArrayInputStream(response.getBytes("UTF-8")));
		} catch (IOException e) {
			throw new DSException(4101, new Object[] { e.getMessage() }, e);
		}
		// Relations are read from the element inside the body, not from the envelope.
		return read(models, bodyContent(document), source);
	}

	/** Stops the reading going on. */
	public void cancel() {
		cancelled = true;
		XMLRelationReader r = reader;
		if (r != null)
			r.cancel();
	}

	private Map read(TransformRelationModel[] models, Element root, XMLInstanceSource source) throws DSException {
		String zone = source.getTimeZone();
		// An empty or missing zone falls back to the default zone of the JVM.
		reader = new XMLRelationReader(zone == null || zone.length() == 0 ? TimeZone.getDefault()
				: TimeZone.getTimeZone(zone), Locale.getDefault());
		Map result = new HashMap();
		// A cancel stops before the next model, and the models already read stay in the map. A
		// model given twice is read once.
		for (int i = 0; i < models.length && !cancelled; i++) {
			if (!result.containsKey(models[i]))
				result.put(models[i], reader.read(root, models[i]));
		}
		return result;
	}

	private static InputStream openInstance(XMLInstanceSource source) throws DSException {
		String uri = null;
		try {
			// The application's stream wins over the instance URI.
			if (source.getStreamInfo() != null)
				return source.getStreamInfo().getInputStream();
			uri = source.getInstURI();
			if (uri == null || uri.length() == 0)
				throw new DSException(4101, new Object[] { "no instance of the XML source" });
			// A path that exists as a file is opened as one; anything else must be a URL. A
			// malformed URL throws an IOException, so it also ends as error 4101.
			File file = new File(uri);
			if (file.exists())
				return new FileInputStream(file);
			return new URL(uri).openStream();
		} catch (IOException e) {
			// uri is still null here only when the stream could not be got.
			throw new DSException(4101, new Object[] { uri + " : " + e.getMessage() }, e);
		}
	}

	private static Document parse(InputStream in) throws DSException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness is needed by child and bodyContent, which match on getLocalName;
			// without it local names are null.
			factory.setNamespaceAware(true);
			// External entities and external DTDs are not loaded, so parsing reads only the given
			// stream.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			return factory.newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new DSException(4101, new Object[] { e.getMessage() }, e);
		} finally {
			// A failure to close is ignored so that it does not replace the result of the parse.
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/** The element in the body of a SOAP response; a fault is thrown with its text. */
	private static Element bodyContent(Document response) throws DSException {
		Element envelope = response.getDocumentElement();
		// Matching on the local name finds the Body of either SOAP version.
		Element body = child(envelope, "Body");
		// The first element child of Body; text and comments before it are skipped.
		Element content = body == null ? null : child(body, null);
		if (content == null)
			throw new DSException(4101, new Object[] { "no SOAP body in the response" });
		// The fault's text is the text of all its descendants, trimmed.
		if ("Fault".equals(content.getLocalName()))
			throw new DSException(4101, new Object[] { "SOAP fault : " + content.getTextContent().trim() });
		return content;
	}

	/** The first child element of the local name, or of any name for null. */
	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		}
		return null;
	}

	/**
	 * The request: the elements in the body, wrapped in an element of the operation's name for the
	 * rpc style, with a user name token in the header when a security user is given.
	 */
	static String createEnvelope(QName operation, String style, Element[] inputElements, Hashtable securityInfos,
			boolean soap12) throws DSException {
		StringBuffer body = new StringBuffer();
		if (inputElements != null) {
			for (int i = 0; i < inputElements.length; i++) {
				if (inputElements[i] != null)
					body.append(toText(inputElements[i]));
			}
		}
		// Only the rpc style with a known operation wraps the body in the operation's element.
		if ("rpc".equals(style) && operation != null) {
			body.insert(0, "<op:" + operation.getLocalPart() + " xmlns:op=\"" + operation.getNamespaceURI() + "\">");
			body.append("</op:" + operation.getLocalPart() + ">");
		}
		StringBuffer header = new StringBuffer();
		// The header is written only when a user is given; a missing password is sent empty.
		Object user = securityInfos == null ? null : securityInfos.get(PrepareInfoTools.SECURITY_USER);
		if (user != null) {
			Object password = securityInfos.get(PrepareInfoTools.SECURITY_PASSWORD);
			header.append("<soapenv:Header><wsse:Security xmlns:wsse=\"").append(WSSE)
					.append("\"><wsse:UsernameToken><wsse:Username>").append(escape(user.toString()))
					.append("</wsse:Username><wsse:Password>")
					.append(escape(password == null ? "" : password.toString()))
					.append("</wsse:Password></wsse:UsernameToken></wsse:Security></soapenv:Header>");
		}
		// The soapenv prefix of the header and the body is the one declared here.
		return "<soapenv:Envelope xmlns:soapenv=\"" + (soap12 ? SOAP12_ENV : SOAP11_ENV) + "\">" + header
				+ "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
	}

	private static String toText(Element element) throws DSException {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			// No declaration, so each element can be put inside the body text.
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(element), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new DSException(4101, new Object[] { e.getMessage() }, e);
		}
	}

	private static String escape(String s) {
		// & is replaced first so that the &lt; and &gt; added after are not escaped again. Only
		// these three characters are replaced, which covers element text, where the values go.
		return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}
}

package jet.dataengine8.core.queryengine.transform;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Vector;

import javax.xml.namespace.QName;

import com.mirevo.dataservice.api.wsdl20.Description;
import com.mirevo.dataservice.api.wsdl20.Endpoint;
import com.mirevo.dataservice.api.wsdl20.Service;

import jet.JRException;
import jet.universe.JetUUniverse;
import jet.universe.JetUWSOperationConnection;
import jet.universe.JetUWebServiceConnection;
import jet.universe.webservice.JetUWSElement;
import jet.universe.webservice.wsdl_1.JetUBinding11;
import jet.universe.webservice.wsdl_1.JetUBindingOperation11;
import jet.universe.webservice.wsdl_1.JetUDefinitions;
import jet.universe.webservice.wsdl_1.JetUPort;
import jet.universe.webservice.wsdl_1.JetUService11;

/**
 * Calls the operation of a web service connection once with its request elements as they are
 * set, and returns the SOAP response, so the metadata of the operation can be taken from a real
 * response. WSDL 1.1 operations are sent as SOAP 1.1 (with the SOAP action of their binding),
 * WSDL 2.0 operations as SOAP 1.2.
 */
public class SoapRespondToolkit {
	/**
	 * The SOAP 1.1 and SOAP 1.2 envelope namespaces. createEnvelope picks one, and call sets the
	 * matching Content-Type.
	 */
	private static final String SOAP11_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String SOAP12_ENV = "http://www.w3.org/2003/05/soap-envelope";

	/**
	 * Returns the text of the response of the operation of the web service connection of the
	 * data source of the name.
	 */
	public String getSoapRespond(JetUUniverse universe, String dbName, JetUWSOperationConnection opConn)
			throws JRException {
		JetUWebServiceConnection con =
			(JetUWebServiceConnection)universe.getDatabase(dbName).getConnection();
		String address = null;
		String soapAction = "";
		String style = "";
		boolean soap12 = false;

		JetUDefinitions def = con.getDefinition();
		if (def != null) {
			Vector services = def.getServices();
			// Both loops stop at the first port whose binding is of the operation's port type. Its
			// address, style and SOAP action are the ones used.
			for (int i = 0; i < services.size() && address == null; i++) {
				JetUService11 service = (JetUService11)services.elementAt(i);
				// A null service name on the operation matches every service.
				if (opConn.getServiceName() != null && !opConn.getServiceName().equals(service.getQName())) {
					continue;
				}
				Vector ports = service.getPorts();
				for (int j = 0; j < ports.size() && address == null; j++) {
					JetUPort port = (JetUPort)ports.elementAt(j);
					JetUBinding11 binding = def.getBinding(port.getRefBinding());
					if (binding == null || !binding.getRefPortType().equals(opConn.getPortTypeName())) {
						continue;
					}
					address = port.getUri();
					style = binding.getStyle();
					Vector ops = binding.getBindingOperations();
					// No break here, so the last binding operation with the local name gives the
					// action. With no match the action stays "", and call still sends it as a
					// quoted empty header.
					for (int k = 0; k < ops.size(); k++) {
						JetUBindingOperation11 op = (JetUBindingOperation11)ops.elementAt(k);
						if (op.getName().equals(opConn.getOperationName().getLocalPart())) {
							soapAction = op.getSoapAction();
						}
					}
				}
			}
		} else {
			Description desc = con.getMemDescription();
			Service service = desc == null ? null : desc.getService(opConn.getServiceName());
			if (service != null) {
				Endpoint[] eps = service.getEndpoints();
				for (int i = 0; i < eps.length && address == null; i++) {
					// Endpoints without an address are skipped. Any SOAP version other than "1.1",
					// null included, is sent as SOAP 1.2.
					if (eps[i].getAddress() != null) {
						address = eps[i].getAddress().toString();
						soap12 = !"1.1".equals(eps[i].getBinding().getSoapVersion());
					}
				}
			}
		}
		// An empty address fails the same way as no address, before any connection is opened.
		if (address == null || address.length() == 0) {
			throw new JRException("No address for the operation " + opConn.getOperationName());
		}

		try {
			return call(address, soapAction, createEnvelope(opConn, style, soap12), soap12,
					con.getUser(), con.getPassword(), con.getTimeOut());
		} catch (JRException e) {
			throw e;
		} catch (Exception e) {
			throw new JRException(0, new Object[]{address}, e);
		}
	}

	/**
	 * The request: the operation's elements in the body of an envelope, wrapped in an element of
	 * the operation's name for the rpc style.
	 */
	static String createEnvelope(JetUWSOperationConnection opConn, String style, boolean soap12) {
		StringBuffer body = new StringBuffer();
		JetUWSElement[] elements = opConn.getWSElements();
		for (int i = 0; i < elements.length; i++) {
			body.append(elements[i].toString());
		}
		// Only the "rpc" style wraps the elements. For an operation getX in urn:a the body becomes
		// <op:getX xmlns:op="urn:a">…</op:getX>; any other style sends the elements bare.
		if ("rpc".equals(style)) {
			QName op = opConn.getOperationName();
			body.insert(0, "<op:" + op.getLocalPart() + " xmlns:op=\"" + op.getNamespaceURI() + "\">");
			body.append("</op:" + op.getLocalPart() + ">");
		}
		return "<soapenv:Envelope xmlns:soapenv=\"" + (soap12 ? SOAP12_ENV : SOAP11_ENV) + "\">"
			+ "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
	}

	/**
	 * Posts the envelope to the address (with the SOAP action for SOAP 1.1, and basic
	 * authentication when a user is given) and returns the text of the response.
	 */
	public static String call(String address, String soapAction, String envelope, boolean soap12,
			String user, String password, int timeOut) throws Exception {
		HttpURLConnection http = (HttpURLConnection)new URL(address).openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		// The timeout is in seconds, so 30 gives 30000 ms for both connect and read. Zero or less
		// keeps the connection's defaults.
		if (timeOut > 0) {
			http.setConnectTimeout(timeOut * 1000);
			http.setReadTimeout(timeOut * 1000);
		}
		if (soap12) {
			http.setRequestProperty("Content-Type", "application/soap+xml; charset=UTF-8");
		} else {
			http.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			// The SOAPAction header is sent only for SOAP 1.1.
			http.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		}
		if (user != null && user.length() > 0) {
			String auth = user + ":" + (password == null ? "" : password);
			http.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(auth.getBytes("UTF-8")));
		}
		OutputStream out = http.getOutputStream();
		try {
			out.write(envelope.getBytes("UTF-8"));
		} finally {
			out.close();
		}

		int code = http.getResponseCode();
		// For status 400 and up the body comes from the error stream, so the fault text ends up in
		// the exception. That stream can be null, giving empty text.
		InputStream in = code >= 400 ? http.getErrorStream() : http.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			try {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					bytes.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
		}
		// The body is decoded as UTF-8, whatever charset the response declares.
		String response = bytes.toString("UTF-8");
		if (code >= 400) {
			throw new JRException("HTTP " + code + " from " + address + ": " + response);
		}
		return response;
	}
}

/*
 * Writes a WSDL 1.1 and a WSDL 2.0 document to temporary files and reads them with
 * WSDLParser.parse. The returned ParseResult holds a 1.1 definition in def, a 2.0 Description in
 * desc, and policies keyed by reference in policy. The 1.1 test checks the definition and its
 * policy. The 2.0 test follows the service to its interface operation, message references,
 * bindings and endpoint, checking that parents and references point to the same objects. The last
 * test expects a DSException for a file that cannot be read.
 */
package com.mirevo.dataservice.schema.relational.datasource.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;

import javax.xml.namespace.QName;

import org.junit.Test;

import com.mirevo.dataservice.api.wsdl20.Description;
import com.mirevo.dataservice.api.wsdl20.Direction;
import com.mirevo.dataservice.api.wsdl20.Endpoint;
import com.mirevo.dataservice.api.wsdl20.InterfaceMessageReference;
import com.mirevo.dataservice.api.wsdl20.InterfaceOperation;
import com.mirevo.dataservice.api.wsdl20.Service;
import com.mirevo.webservice.policy.Policy;

import jet.dataengine.api.DSException;

public class WSDLParserTest {
	/**
	 * Target namespace shared by both documents, used to build the QNames looked up in the
	 * results.
	 */
	public static final String TNS = "urn:stock";

	/**
	 * A document-style 1.1 description with one operation and one policy with id p1 holding a
	 * single assertion. The operation's input element has a sequence and an attribute, and its
	 * output uses a named complex type.
	 */
	public static final String WSDL11 =
		"<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/'"
		+ " xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:tns='urn:stock' targetNamespace='urn:stock'"
		+ " xmlns:wsp='http://www.w3.org/ns/ws-policy'"
		+ " xmlns:wsu='http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd'>"
		+ "<wsp:Policy wsu:Id='p1'><wsp:ExactlyOne><wsp:All><tns:Secure/></wsp:All></wsp:ExactlyOne></wsp:Policy>"
		+ "<types><xs:schema targetNamespace='urn:stock' elementFormDefault='qualified'>"
		+ "<xs:element name='GetPrice'><xs:complexType><xs:sequence>"
		+ "<xs:element name='symbol' type='xs:string'/><xs:element name='count' type='xs:int' minOccurs='0'/>"
		+ "</xs:sequence><xs:attribute name='currency' type='xs:string'/></xs:complexType></xs:element>"
		+ "<xs:element name='GetPriceResponse' type='tns:PriceType'/>"
		+ "<xs:complexType name='PriceType'><xs:sequence><xs:element name='price' type='xs:double'/>"
		+ "</xs:sequence></xs:complexType></xs:schema></types>"
		+ "<message name='In'><part name='body' element='tns:GetPrice'/></message>"
		+ "<message name='Out'><part name='body' element='tns:GetPriceResponse'/></message>"
		+ "<portType name='StockPT'><operation name='GetPrice'><input message='tns:In'/><output message='tns:Out'/></operation></portType>"
		+ "<binding name='StockB' type='tns:StockPT'><soap:binding style='document' transport='http://schemas.xmlsoap.org/soap/http'/>"
		+ "<operation name='GetPrice'><soap:operation soapAction='urn:GetPrice'/>"
		+ "<input><soap:body use='literal'/></input><output><soap:body use='literal'/></output></operation></binding>"
		+ "<service name='StockService'><port name='StockPort' binding='tns:StockB'>"
		+ "<soap:address location='http://localhost:8080/stock'/></port></service></definitions>";

	/**
	 * A 2.0 description with one in-out operation and two bindings: a SOAP binding with a version,
	 * and one of another type without a version. The service has one endpoint on the SOAP binding.
	 */
	public static final String WSDL20 =
		"<description xmlns='http://www.w3.org/ns/wsdl' xmlns:tns='urn:stock' targetNamespace='urn:stock'"
		+ " xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:wsoap='http://www.w3.org/ns/wsdl/soap'>"
		+ "<types><xs:schema targetNamespace='urn:stock'><xs:element name='Req' type='xs:string'/>"
		+ "<xs:element name='Res' type='xs:string'/></xs:schema></types>"
		+ "<interface name='StockI'><operation name='GetPrice' pattern='http://www.w3.org/ns/wsdl/in-out'>"
		+ "<input element='tns:Req'/><output element='tns:Res'/></operation></interface>"
		+ "<binding name='StockB' interface='tns:StockI' type='http://www.w3.org/ns/wsdl/soap' wsoap:version='1.1'>"
		+ "<operation ref='tns:GetPrice'/></binding>"
		+ "<binding name='HttpB' interface='tns:StockI' type='http://www.w3.org/ns/wsdl/http'/>"
		+ "<service name='StockService' interface='tns:StockI'>"
		+ "<endpoint name='Ep' binding='tns:StockB' address='http://localhost:8080/stock2'/></service></description>";

	/**
	 * The temp file is deleted when the JVM exits, and its absolute path is what parse takes.
	 */
	public static String write(String text) throws Exception {
		File f = File.createTempFile("wsdl", ".wsdl");
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f.getAbsolutePath();
	}

	@Test
	public void wsdl11IsReadWithItsPolicies() throws Exception {
		// For 1.1 the result has a definition and no Description, and the policy is found under
		// its id prefixed with #.
		WSDLParser.ParseResult r = WSDLParser.parse(write(WSDL11), "", "");
		assertNull(r.desc);
		assertEquals(TNS, r.def.getTargetNamespace());
		assertNotNull(r.def.getService(new QName(TNS, "StockService")));
		assertTrue(r.policy.get("#p1") instanceof Policy);
		// One sub component is expected, since the document's policy has a single ExactlyOne
		// child.
		assertEquals(1, ((Policy)r.policy.get("#p1")).getSubComponents().size());
	}

	@Test
	public void wsdl20IsReadAsDescription() throws Exception {
		// For 2.0 the result has a Description and no 1.1 definition.
		WSDLParser.ParseResult r = WSDLParser.parse(write(WSDL20), null, null);
		assertNull(r.def);
		Description desc = r.desc;
		Service service = desc.getService(new QName(TNS, "StockService"));
		InterfaceOperation op = service.getInterface().getInterfaceOperation(new QName(TNS, "GetPrice"));
		InterfaceMessageReference[] refs = op.getInterfaceMessageReferences();
		// Message references keep document order: the input first, then the output.
		assertSame(Direction.IN, refs[0].getDirection());
		assertSame(Direction.OUT, refs[1].getDirection());
		assertEquals(new QName(TNS, "Res"), refs[1].getElementDeclaration().getName());
		// The operation's parent is the interface, and the interface's parent is the same
		// Description object.
		assertSame(desc, ((InterfaceImpl)op.getParent()).getParent());

		Endpoint ep = service.getEndpoints()[0];
		// The endpoint's binding is the description's first binding by identity, and that
		// binding's operation points back to the same interface operation.
		assertSame(desc.getBindings()[0], ep.getBinding());
		assertEquals("1.1", ep.getBinding().getSoapVersion());
		assertSame(op, ep.getBinding().getBindingOperations()[0].getInterfaceOperation());
		// The second binding is not a SOAP binding, so it has no SOAP version and getSoapVersion
		// gives null.
		assertNull(desc.getBindings()[1].getSoapVersion());
		assertEquals("http://localhost:8080/stock2", ep.getAddress().toString());
		// Schemas inside types are read too, so the Req element is found by its QName.
		assertNotNull(desc.getXmlSchemas()[0].getElementByName(new QName(TNS, "Req")));
	}

	@Test
	public void aMissingFileIsADSException() {
		try {
			// The path lies under a directory that does not exist, so parse cannot open the file
			// and must throw DSException. fail catches a normal return.
			WSDLParser.parse(new File("no-such-dir", "x.wsdl").getAbsolutePath(), null, null);
			fail();
		} catch (DSException e) {
		}
	}
}

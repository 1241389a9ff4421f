/*
 * Checks how a parsed WSDL 1.1 document is wrapped in JetUDefinitions and then used to build
 * sample requests. The first test walks the model from a service to its port. It follows the
 * port's binding reference to the binding, then to the port type and a message, and finally checks
 * that a deep copy can still resolve schema types. The second test passes the definitions' schemas
 * and the In message to SimpleXMLCreator. It then parses the generated root element with a
 * namespace-aware DOM parser to check its namespaces.
 */
package jet.universe.webservice.wsdl_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

import com.mirevo.dataservice.schema.relational.datasource.webservice.SimpleXMLCreator;
import com.mirevo.dataservice.schema.relational.datasource.webservice.WSDLParser;
import com.mirevo.dataservice.schema.relational.datasource.webservice.WSDLParserTest;

import jet.universe.webservice.JetUWSElement;

public class JetUDefinitionsTest {
	@Test
	public void wsdl11IsKeptAsDefinitionsWithItsPortsBindingsAndSchemas() throws Exception {
		// The shared WSDL11 sample goes through WSDLParserTest.write to WSDLParser.parse with two
		// empty strings, and only the def field of the result is used.
		JetUDefinitions def = new JetUDefinitions(WSDLParser.parse(WSDLParserTest.write(WSDLParserTest.WSDL11), "", "").def);
		JetUService11 service = (JetUService11)def.getServices().elementAt(0);
		JetUPort port = (JetUPort)service.getPorts().elementAt(0);
		assertEquals(new QName(WSDLParserTest.TNS, "StockPort"), port.getQName());
		assertEquals("http://localhost:8080/stock", port.getUri());

		// The port holds only the QName of its binding, and getBinding resolves it; the binding's
		// getRefPortType then gives the key for getPortType below.
		JetUBinding11 binding = def.getBinding(port.getRefBinding());
		assertEquals(new QName(WSDLParserTest.TNS, "StockPT"), binding.getRefPortType());
		assertEquals("document", binding.getStyle());
		assertEquals("urn:GetPrice", ((JetUBindingOperation11)binding.getBindingOperations().elementAt(0)).getSoapAction());

		assertNotNull(def.getPortType(binding.getRefPortType()).getOperation(new QName(WSDLParserTest.TNS, "GetPrice")));
		JetUMessage in = def.getMessage(new QName(WSDLParserTest.TNS, "In"));
		// A message part refers to a schema element by QName; the first part of In points at the
		// GetPrice element.
		assertEquals(new QName(WSDLParserTest.TNS, "GetPrice"), in.getParts()[0].getRefQName());

		// the schema text carries the prefixes declared on the definitions (type='tns:PriceType')
		JetUDefinitions dup = (JetUDefinitions)def.deepDup();
		// The lookups run on the copy, so these checks show that the schemas survive deepDup with
		// their types and element-to-type links still resolvable.
		assertNotNull(dup.getXmlSchemas()[0].getTypeByName(new QName(WSDLParserTest.TNS, "PriceType")));
		assertNotNull(dup.getXmlSchemas()[0].getElementByName(new QName(WSDLParserTest.TNS, "GetPriceResponse")).getSchemaType());
	}

	@Test
	public void requestElementsDeclareTheirNamespaces() throws Exception {
		JetUDefinitions def = new JetUDefinitions(WSDLParser.parse(WSDLParserTest.write(WSDLParserTest.WSDL11), "", "").def);
		JetUWSElement[] elements = SimpleXMLCreator.deriveXMLFromXSD(def.getXmlSchemas(),
				def.getMessage(new QName(WSDLParserTest.TNS, "In")));
		assertEquals(1, elements.length);
		JetUWSElement root = elements[0];
		assertEquals("GetPrice", root.getLocalpart());
		JetUWSElement[] children = root.getElementChildren();
		assertEquals(2, children.length);
		// The second child is optional, so its minimum occurrence count is 0.
		assertEquals(0, children[1].getMiniOccurs());

		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		// root.toString() gives the request XML; parsing it namespace-aware is what lets
		// getNamespaceURI report the namespace instead of null.
		org.w3c.dom.Element e = f.newDocumentBuilder()
			.parse(new InputSource(new StringReader(root.toString()))).getDocumentElement();
		assertEquals(WSDLParserTest.TNS, e.getNamespaceURI());
		assertTrue(e.hasAttribute("currency"));
		// The child element symbol must be in the target namespace too, not only the root.
		assertEquals(WSDLParserTest.TNS, e.getElementsByTagNameNS(WSDLParserTest.TNS, "symbol").item(0).getNamespaceURI());
	}
}

/*
 * Tests web service connections built from WSDL files that a helper test class writes out. A WSDL
 * 1.1 file fills getDefinition and leaves the in-memory description null, while a 2.0 file does
 * the reverse. The tests also check the timeout, that a copy made by createNew shares the policy
 * map, the request elements of an operation imported from the WSDL, and the default time and
 * timestamp formats. Each connection parses its file in the constructor, so all checks run
 * straight after it.
 */
package jet.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.Time;
import java.sql.Timestamp;

import javax.xml.namespace.QName;

import org.junit.Test;

import com.mirevo.dataservice.schema.relational.datasource.webservice.WSDLParserTest;

import jet.connect.DbTime;
import jet.connect.DbTimestamp;
import jet.universe.webservice.JetUWSElement;
import jet.universe.webservice.wsdl_1.JetUPort;
import jet.universe.webservice.wsdl_1.JetUService11;

public class JetUWebServiceConnectionTest {
	@Test
	public void aWsdl11ConnectionKeepsItsDefinitionsAndPolicies() throws Exception {
		String file = WSDLParserTest.write(WSDLParserTest.WSDL11);
		// A timeout argument of 0 yields a reported timeout of 3 * 60, while the 2.0 test passes
		// 10 and gets 10 back.
		JetUWebServiceConnection con = new JetUWebServiceConnection(file,
				JetUWebServiceConnection.type_LocalFile, "", "", 0);

		assertEquals(JetUWebServiceConnection.WSDL_VERSION_11, con.getWsdlVersion());
		assertNull(con.getMemDescription());
		assertEquals(3 * 60, con.getTimeOut());
		JetUService11 service = (JetUService11)con.getDefinition().getServices().elementAt(0);
		assertEquals(new QName(WSDLParserTest.TNS, "StockService"), service.getQName());
		assertEquals("http://localhost:8080/stock", ((JetUPort)service.getPorts().elementAt(0)).getUri());
		assertNotNull(con.getJetUPolicyMap().getPolicyMap().get("#p1"));

		// The copy is expected to hold the very same policy map object, not an equal one.
		JetUWebServiceConnection dup = (JetUWebServiceConnection)con.createNew();
		assertSame(con.getJetUPolicyMap().getPolicyMap(), dup.getJetUPolicyMap().getPolicyMap());
	}

	@Test
	public void aWsdl20ConnectionKeepsItsDescription() throws Exception {
		String file = WSDLParserTest.write(WSDLParserTest.WSDL20);
		JetUWebServiceConnection con = new JetUWebServiceConnection(file,
				JetUWebServiceConnection.type_URI, null, null, 10);

		assertEquals(JetUWebServiceConnection.WSDL_VERSION_20, con.getWsdlVersion());
		assertNull(con.getDefinition());
		assertNotNull(con.getMemDescription().getService(new QName(WSDLParserTest.TNS, "StockService")));
		assertEquals(10, con.getTimeOut());
	}

	/** An operation imported from the WSDL gets its request as elements, written as XML with the values set. */
	@Test
	public void anOperationGetsItsRequestElements() throws Exception {
		JetUWebServiceConnection con = new JetUWebServiceConnection(WSDLParserTest.write(WSDLParserTest.WSDL11),
				JetUWebServiceConnection.type_LocalFile, "", "", 0);
		QName service = new QName(WSDLParserTest.TNS, "StockService");
		QName portType = new QName(WSDLParserTest.TNS, "StockPT");
		QName operation = new QName(WSDLParserTest.TNS, "GetPrice");
		// The operation is found through its service and port type names; its request is a single
		// element whose two children are its parameters, with count second.
		JetUWSOperationConnection op = con.createOperationConnection(service, portType, operation);
		JetUWSElement[] elements = op.getWSElements();
		assertEquals(1, elements.length);
		JetUWSElement[] fields = elements[0].getElementChildren();
		assertEquals(2, fields.length);
		assertEquals("count", fields[1].getLocalpart());
		// A constant value is written as the element's text, with the ns1 prefix and a newline
		// ahead of the value.
		fields[0].setValue("ACME", JetUWSElement.valueType_constant);
		assertEquals("<ns1:symbol>\nACME</ns1:symbol>", fields[0].toString());
		// The currency attribute is written with an empty value because nothing was set on it.
		assertTrue(elements[0].toString().startsWith("<ns1:GetPrice xmlns:ns1=\"urn:stock\"   currency=\"\"  >"));
		// an operation is imported once
		con.add(op);
		// Once op has been added to the connection, asking for the same operation returns null
		// rather than a second connection.
		assertNull(con.createOperationConnection(service, portType, operation));
	}

	/** The default formats write afternoon values on the 24-hour clock, as the JDBC connection's do. */
	@Test
	public void defaultFormatsWriteAfternoonValues() {
		JetUWebServiceConnection con = new JetUWebServiceConnection();
		// An hour of 15 written as 15, not 3, shows the default time format counts hours on the
		// 24-hour clock.
		assertEquals("15:04:05", new DbTime(Time.valueOf("15:04:05")).toFormatString(con.getTimeFormat()));
		assertEquals("2020-01-02 15:04:05",
				new DbTimestamp(Timestamp.valueOf("2020-01-02 15:04:05")).toFormatString(con.getTimestampFormat()));
	}
}

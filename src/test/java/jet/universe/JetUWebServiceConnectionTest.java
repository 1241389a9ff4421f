package jet.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.xml.namespace.QName;

import org.junit.Test;

import com.mirevo.dataservice.schema.relational.datasource.webservice.WSDLParserTest;

import jet.universe.webservice.wsdl_1.JetUPort;
import jet.universe.webservice.wsdl_1.JetUService11;

public class JetUWebServiceConnectionTest {
	@Test
	public void aWsdl11ConnectionKeepsItsDefinitionsAndPolicies() throws Exception {
		String file = WSDLParserTest.write(WSDLParserTest.WSDL11);
		JetUWebServiceConnection con = new JetUWebServiceConnection(file,
				JetUWebServiceConnection.type_LocalFile, "", "", 0);

		assertEquals(JetUWebServiceConnection.WSDL_VERSION_11, con.getWsdlVersion());
		assertNull(con.getMemDescription());
		assertEquals(3 * 60, con.getTimeOut());
		JetUService11 service = (JetUService11)con.getDefinition().getServices().elementAt(0);
		assertEquals(new QName(WSDLParserTest.TNS, "StockService"), service.getQName());
		assertEquals("http://localhost:8080/stock", ((JetUPort)service.getPorts().elementAt(0)).getUri());
		assertNotNull(con.getJetUPolicyMap().getPolicyMap().get("#p1"));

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
}

/*
 * Tests web service queries against a local HTTP server from the JDK's com.sun.net.httpserver,
 * started for each test on a free loopback port. Its handler records the request body and the
 * SOAPAction header, then answers with the response the test set, using status 500 when that
 * response holds a fault. engine builds a WebServiceDataSourceQueryInfo by hand from three parts.
 * A transform schema with the model order is read from GetOrdersResponse. A SOAP source points at
 * the server. An input body and a security user complete it. The third test goes through a catalog
 * instead: a WSDL, an operation connection and a catalog query, read through
 * DataSourceQueryTransformTest.rowsThroughService.
 */
package jet.dataengine8.core.queryengine.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mirevo.dataservice.api.expression.relational.IRelationExpression;
import com.mirevo.dataservice.api.schema.relational.datasource.JTransformRelationSchema;
import com.mirevo.dataservice.relational.ARelation;
import com.mirevo.dataservice.schema.relational.TransformRelationModel;
import com.mirevo.dataservice.schema.relational.TransformRelationSchema;
import com.mirevo.dataservice.schema.relational.datasource.webservice.WSDLParserTest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.sql.Types;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import jet.dataengine.api.DSException;
import jet.dataengine.api.datasource.xml.InstanceSOAPInfo;
import jet.dataengine.api.datasource.xml.XMLInstanceSource;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.IOperatorInforFactory;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;
import jet.dataengine8.core.queryengine.transform.PrepareInfoTools;
import jet.dataengine8.core.queryengine.transform.WebServiceDataSourceQueryInfo;
import jet.dataengine8.core.queryengine.transform.DataSourceQueryTransformTest;
import jet.universe.JetUDatabase;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import jet.universe.JetUWSOperationConnection;
import jet.universe.JetUWebServiceConnection;
import jet.universe.psql.RptPsqlQuery;
import jet.universe.webservice.JetUWSElement;
import toolkit.db.PsqlSelColumn;
import toolkit.db.query.parser.QueryParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * response, request and soapAction are shared between the test thread and the server's handler.
 * response must be set before execute runs, and request and soapAction are read only after execute
 * returns.
 */
public class WebServiceDataSourceQueryEngineImplTest {

	private HttpServer server;

	private String response;

	private String request;

	private String soapAction;

	@Before
	public void startService() throws Exception {
		// Port 0 lets the system choose a free port; the actual port is read back from
		// server.getAddress when the endpoint URL is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/shop", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// Reads the request body byte by byte until read returns -1 at its end.
				for (int b; (b = in.read()) >= 0;)
					bytes.write(b);
				request = bytes.toString("UTF-8");
				// getFirst gives the header's first value, or null if the request sent none.
				soapAction = exchange.getRequestHeaders().getFirst("SOAPAction");
				byte[] body = response.getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/xml");
				// The length is sent up front. Matching Fault> catches soap:Fault under any
				// prefix, and 500 is the HTTP status SOAP over HTTP uses for a fault.
				exchange.sendResponseHeaders(response.contains("Fault>") ? 500 : 200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				// Closing the response body finishes the exchange.
				out.close();
			}
		});
		server.start();
	}

	@After
	public void stopService() {
		// Stops with no delay, not waiting for exchanges still in progress.
		server.stop(0);
	}

	private WebServiceDataSourceQueryEngineImpl engine() throws Exception {
		IExpressionFactory ef = ExpressionFactoryCreator.getIExpressionFactory();
		IOperatorFactory of = ExpressionFactoryCreator.getIOperatorFactory();
		IOperatorInforFactory inf = ExpressionFactoryCreator.getIOperatorInforFactory();
		// Each order element becomes a row: oid comes from its attribute and amount from its child
		// element, typed INTEGER and DOUBLE.
		TransformRelationModel orders = XMLDataSourceQueryEngineImplTest.model("order", "/GetOrdersResponse/order",
				new Object[][] { { "oid", new Integer(Types.INTEGER), "/GetOrdersResponse/order/@oid" },
						{ "amount", new Integer(Types.DOUBLE), "/GetOrdersResponse/order/amount" } });
		TransformRelationSchema schema = new TransformRelationSchema("GetOrders");
		schema.addRelationModel(orders);
		// Projects oid and amount of the model order; the engine evaluates this expression over
		// the parsed response.
		IRelationExpression exp = ef.createSingleRelationExp("PROJECT(order)", of.createProjectOp(
				inf.createProjectInfo(new String[][] { { "oid", "amount" }, { "oid", "amount" } })),
				ef.createRelationModelExp("order", "order", schema, orders));

		// The address, action and style vectors hold one entry each for the single port. The
		// address carries the port the server actually got.
		Vector addresses = new Vector();
		addresses.add("http://127.0.0.1:" + server.getAddress().getPort() + "/shop");
		Vector actions = new Vector();
		actions.add("urn:shop/GetOrders");
		Vector styles = new Vector();
		styles.add("document");
		QName op = new QName("urn:shop", "GetOrders");
		XMLInstanceSource source = new XMLInstanceSource(new InstanceSOAPInfo(new QName("urn:shop", "Shop"), op,
				new Vector(), addresses, styles, actions), "GMT");

		// The request body is GetOrders in namespace urn:shop with the child min set to 5; the
		// first test looks for <min>5</min> in what was sent.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element input = doc.createElementNS("urn:shop", "GetOrders");
		input.appendChild(doc.createElementNS("urn:shop", "min")).setTextContent("5");
		Hashtable security = new Hashtable();
		// The security user clerk must appear as a wsse:Username in the request that is sent.
		security.put(PrepareInfoTools.SECURITY_USER, "clerk");

		JetUUniverse universe = new JetUUniverse();
		universe.addDatabase("shop").add(new JetUWebServiceConnection());
		// The input elements form one array per source, here a single source with a single
		// element.
		WebServiceDataSourceQueryInfo info = new WebServiceDataSourceQueryInfo(1,
				new JTransformRelationSchema[] { schema }, exp, null, new SpecialFields(), new AttributeContainer(),
				new QueryOption(), null, false, new XMLInstanceSource[] { source }, TimeZone.getTimeZone("GMT"),
				universe, "shop", "q", new FetchMessage(), new Element[][] { { input } }, security);
		return new WebServiceDataSourceQueryEngineImpl(info);
	}

	/** A web service query: the request goes to the local service and the rows come from its response. */
	@Test
	public void readsTheRowsOfTheServiceResponse() throws Exception {
		response = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<GetOrdersResponse xmlns=\"urn:shop\"><order oid=\"10\"><amount>12.5</amount></order>"
				+ "<order oid=\"11\"><amount>7</amount></order></GetOrdersResponse></soap:Body></soap:Envelope>";
		WebServiceDataSourceQueryEngineImpl engine = engine();
		engine.execute();

		// The header arrives in double quotes around the action given above.
		assertEquals("\"urn:shop/GetOrders\"", soapAction);
		assertTrue(request, request.contains("<min>5</min>") && request.contains(">clerk</wsse:Username>"));
		ARelation r = engine.getRelationData().createRelation();
		// The response holds two order elements, so the relation has two rows.
		assertEquals(2, r.size());
		r.next();
		assertEquals(10, r.getInt(1));
		// amount is typed DOUBLE, so 12.5 is read exactly, and the delta of 0 demands an exact
		// match.
		assertEquals(12.5, r.getDouble(2), 0);
		r.next();
		assertEquals(11, r.getInt(1));
		r.close();
		engine.close();
	}

	/** A SOAP fault of the service fails the query and leaves it an empty relation. */
	@Test
	public void aFaultFailsTheQuery() throws Exception {
		response = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>no shop</faultstring></soap:Fault>"
				+ "</soap:Body></soap:Envelope>";
		WebServiceDataSourceQueryEngineImpl engine = engine();
		try {
			// The handler answers this fault with status 500, and execute must throw a DSException
			// rather than return.
			engine.execute();
			fail("fault accepted");
		} catch (DSException expected) {
		}
		// Even after the failure the engine still gives relation data, with no rows.
		assertEquals(0, engine.getRelationData().createRelation().size());
		engine.close();
	}

	/**
	 * A catalog query names the table of an operation of its web service connection, and the data
	 * service gives the rows of the service's answer.
	 */
	@Test
	public void aCatalogQueryOfAnOperationsTableGivesTheRowsOfTheAnswer() throws Exception {
		response = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<GetOrdersResponse xmlns=\"urn:shop\"><sale oid=\"11\"><item>ink</item><amount>25</amount></sale>"
				+ "<sale oid=\"12\"><item>book</item><amount>40</amount></sale></GetOrdersResponse></soap:Body></soap:Envelope>";
		// The WSDL declares the operation GetOrders with the input min and a response of repeated
		// sale elements, each with the attribute oid and the children item and amount. Its address
		// uses the server's actual port.
		String wsdl = "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/'"
				+ " xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:tns='urn:shop' targetNamespace='urn:shop'>"
				+ "<types><xs:schema targetNamespace='urn:shop' elementFormDefault='qualified'>"
				+ "<xs:element name='GetOrders'><xs:complexType><xs:sequence><xs:element name='min' type='xs:int'/>"
				+ "</xs:sequence></xs:complexType></xs:element>"
				+ "<xs:element name='GetOrdersResponse'><xs:complexType><xs:sequence>"
				+ "<xs:element name='sale' maxOccurs='unbounded'><xs:complexType><xs:sequence>"
				+ "<xs:element name='item' type='xs:string'/><xs:element name='amount' type='xs:int'/></xs:sequence>"
				+ "<xs:attribute name='oid' type='xs:int'/></xs:complexType></xs:element>"
				+ "</xs:sequence></xs:complexType></xs:element></xs:schema></types>"
				+ "<message name='In'><part name='body' element='tns:GetOrders'/></message>"
				+ "<message name='Out'><part name='body' element='tns:GetOrdersResponse'/></message>"
				+ "<portType name='ShopPT'><operation name='GetOrders'><input message='tns:In'/><output message='tns:Out'/></operation></portType>"
				+ "<binding name='ShopB' type='tns:ShopPT'><soap:binding style='document' transport='http://schemas.xmlsoap.org/soap/http'/>"
				+ "<operation name='GetOrders'><soap:operation soapAction='urn:shop/GetOrders'/>"
				+ "<input><soap:body use='literal'/></input><output><soap:body use='literal'/></output></operation></binding>"
				+ "<service name='ShopService'><port name='ShopPort' binding='tns:ShopB'>"
				+ "<soap:address location='http://127.0.0.1:" + server.getAddress().getPort() + "/shop'/></port></service></definitions>";
		JetUUniverse catalog = new JetUUniverse();
		JetUDatabase db = catalog.addDatabase("Shop");
		// The WSDL is passed as returned by WSDLParserTest.write and is read as a local file, as
		// type_LocalFile says.
		JetUWebServiceConnection ws = new JetUWebServiceConnection(WSDLParserTest.write(wsdl),
				JetUWebServiceConnection.type_LocalFile, "", "", 0);
		db.addConnection(ws);
		// Picks the service ShopService, the port type ShopPT and the operation GetOrders from the
		// parsed WSDL.
		JetUWSOperationConnection op = ws.createOperationConnection(new QName("urn:shop", "ShopService"),
				new QName("urn:shop", "ShopPT"), new QName("urn:shop", "GetOrders"));
		// The first child of the first input element is min; it is fixed to the constant 20, which
		// the last check looks for in the request.
		op.getWSElements()[0].getElementChildren()[0].setValue("20", JetUWSElement.valueType_constant);
		ws.addOperationConnection(op);
		RptPsqlQuery q = new RptPsqlQuery("Sales");
		q.setUniverse(catalog, "Shop");
		q.setUConnection(ws);
		q.bShowMappingName = true;
		// The table sale is the repeated element of the operation's response.
		q.reloadFromQueryTree(QueryParser.parse("SELECT sale.oid, sale.item, sale.amount FROM sale"));
		JetUQuery uq = new JetUQuery("Sales", q);
		Vector columns = q.getSelColsVector();
		// Each selected column becomes a field of the catalog query under its mapping name.
		for (int i = 0; i < columns.size(); i++)
			uq.add(new JetUFldQueryField(((PsqlSelColumn) columns.get(i)).getMappingName(), "",
					(PsqlSelColumn) columns.get(i)));
		db.addQuery(uq);

		// Each row is joined as oid/item/amount, and rows are separated by spaces in the order of
		// the response.
		assertEquals("11/ink/25 12/book/40", DataSourceQueryTransformTest.rowsThroughService(catalog, "Shop", "Sales",
				new String[] { "sale_oid", "sale_item", "sale_amount" }));
		// Both the plain and the prefixed form of min are accepted, since the request may write
		// the element with a namespace prefix.
		assertTrue(request, request.contains("<min>20</min>") || request.contains(":min>20<"));
	}
}

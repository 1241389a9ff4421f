package jet.dataengine8.core.queryengine.transform;

import static org.junit.Assert.assertEquals;

import com.mirevo.dataservice.relational.ARelation;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Types;

import jet.connect.DbColDesc;
import jet.dataengine.api.datasource.xml.ModelCreator;
import jet.dataengine.api.datasource.xml.ModelCreatorFactory;
import jet.dataengine.api.datasource.xml.SchemaURIInfo;
import jet.dataengine.api.datasource.xml.XMLInstanceSource;
import jet.dataengine.api.datasource.xml.XMLModelSource;
import jet.dataengine.xml.MetadataContainerImpl;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.impl.XMLDataSourceQueryEngineImpl;
import jet.dataengine8.query.DataSourceQuery;
import jet.universe.JetUDatabase;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUParameter;
import jet.universe.JetUProcField;
import jet.universe.JetUProcParameter;
import jet.universe.JetUProcedure;
import jet.universe.JetUQuery;
import jet.universe.JetUTransformDataField;
import jet.universe.JetUTransformRelationModel;
import jet.universe.JetUTransformRelationSchema;
import jet.universe.JetUUniverse;
import jet.universe.JetUXMLConnection;
import jet.universe.psql.RptPsqlQuery;
import toolkit.db.query.parser.QueryParser;

import org.junit.Test;

/** Data source queries of a catalog through the query transform: a stored procedure and an XML source. */
public class DataSourceQueryTransformTest {

	/** A procedure of the catalog becomes the call of the procedure with the catalog parameter's value. */
	@Test
	public void aProcedureBecomesItsCallWithTheParameterValues() throws Exception {
		String url = "jdbc:hsqldb:mem:dsquerytransformproc";
		Connection c = DriverManager.getConnection(url, "SA", "");
		Statement st = c.createStatement();
		st.execute("CREATE TABLE ORDERS(ID INT, REGION VARCHAR(10))");
		st.execute("CREATE PROCEDURE BYREGION(IN R VARCHAR(10)) READS SQL DATA DYNAMIC RESULT SETS 1 "
				+ "BEGIN ATOMIC DECLARE CUR CURSOR WITH RETURN FOR SELECT ID FROM ORDERS WHERE REGION = R; "
				+ "OPEN CUR; END");
		JetUUniverse catalog = new JetUUniverse();
		JetUDatabase db = catalog.addDatabase("Data");
		JetUJDBCConnection con = db.addConnection("Con", "", url, "SA", "", 0, "org.hsqldb.jdbc.JDBCDriver");
		con.fetchSupportInfo();
		JetUProcedure proc = new JetUProcedure("ByRegion", "");
		proc.procedureName.set("BYREGION");
		proc.add(new JetUProcParameter("Region", "", 1, 10, 0, 10));
		proc.add(new JetUProcField("ID", "", 1, "BYREGION", new DbColDesc("ID", Types.INTEGER, 10, 0, 1)));
		con.addProcedure(proc);
		JetUParameter region = new JetUParameter("Region", "", "Region", "String", "EAST");
		db.addParameter(region);

		DataSourceQuery query = new DataSourceQuery();
		query.setCatalog(catalog);
		query.setDataSourceName("Data");
		query.setQueryName("ByRegion");
		query.setMappingNames(new String[] { "ID" });
		ParameterValueList values = new ParameterValueList();
		values.addParameterValue(region.getParamDesc());
		query.setParameterValues(values);
		ProcedureQueryInfo info = (ProcedureQueryInfo) new QueryTransform().getQueryInfo(query, null, null,
				new FetchMessage());
		assertEquals("{call BYREGION(?)}", info.getSqlStatement());
		assertEquals(1, info.getParameterMappings().length);
		assertEquals("EAST", info.getParameterMappings()[0].getDbValue().toString());
		st.execute("DROP PROCEDURE BYREGION");
		c.close();
	}

	/** A query of an XML source of the catalog becomes a relation expression that reads the XML file. */
	@Test
	public void anXmlQueryReadsTheRowsOfTheFile() throws Exception {
		String xml = "<shop><customer><no>7</no><name>Ann</name></customer>"
				+ "<customer><no>8</no><name>Bob</name></customer></shop>";
		ModelCreator creator = ModelCreatorFactory.create(new XMLModelSource(new SchemaURIInfo(xml, SchemaURIInfo.XML,
				true)));
		creator.setRootDocs(creator.getNameList()[0]);
		creator.process();
		MetadataContainerImpl meta = (MetadataContainerImpl) creator.getMetadataContainer();
		File file = File.createTempFile("shop", ".xml");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(xml.getBytes("UTF-8"));
		out.close();
		meta.setInstanceSource(new XMLInstanceSource(file.getPath(), "GMT"));
		JetUXMLConnection cnn = new JetUXMLConnection();
		cnn.setXMLMetadata(meta);
		JetUTransformRelationSchema schema = new JetUTransformRelationSchema("shop");
		JetUTransformRelationModel customer = new JetUTransformRelationModel("customer");
		customer.xpath.set("/shop/customer");
		customer.absoluteXpath.set("/shop/customer");
		customer.add(field("no", Types.INTEGER, "no", "/shop/customer/no"));
		customer.add(field("name", Types.VARCHAR, "name", "/shop/customer/name"));
		schema.add(customer);
		cnn.setTransformRelationSchema(schema);

		JetUUniverse catalog = new JetUUniverse();
		JetUDatabase db = catalog.addDatabase("Shop");
		db.addConnection(cnn);
		cnn.addTableViews(null, "shop", "%", JetUUniverse.TYPE_TABLE);
		RptPsqlQuery q = new RptPsqlQuery("Customers");
		q.setUniverse(catalog, db.getResourceName());
		q.setUConnection(cnn);
		// a query of an XML source names its columns by their mapping names
		q.bShowMappingName = true;
		q.reloadFromQueryTree(QueryParser.parse("SELECT customer.no, customer.name FROM customer"));
		db.addQuery(new JetUQuery("Customers", q));

		DataSourceQuery query = new DataSourceQuery();
		query.setCatalog(catalog);
		query.setDataSourceName("Shop");
		query.setQueryName("Customers");
		// the mapping names the catalog gives the columns of the table view customer
		query.setMappingNames(new String[] { "customer_no", "customer_name" });
		query.setParameterValues(new ParameterValueList());
		query.setSpecialFields(new SpecialFields());
		XMLDataSourceQueryInfo info = (XMLDataSourceQueryInfo) new QueryTransform().getQueryInfo(query, null, null,
				new FetchMessage());
		XMLDataSourceQueryEngineImpl engine = new XMLDataSourceQueryEngineImpl(info);
		engine.execute();
		ARelation r = engine.getRelationData().createRelation();
		assertEquals(2, r.size());
		r.next();
		assertEquals(7, r.getInt(1));
		assertEquals("Ann", r.getString(2));
		r.close();
		engine.close();
	}

	private static JetUTransformDataField field(String name, int type, String xpath, String absolute) {
		JetUTransformDataField f = new JetUTransformDataField(name);
		f.dataType.set(type);
		f.xpath.set(xpath);
		f.absoluteXpath.set(absolute);
		return f;
	}
}

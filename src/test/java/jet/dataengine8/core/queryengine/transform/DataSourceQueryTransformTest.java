/*
 * Runs catalog data source queries through the query transform. For a stored procedure on an
 * in-memory HSQLDB database, it checks the JDBC call and parameter values the transform produces.
 * For an XML source, metadata is derived from an XML text and the data is read from a temp file
 * holding the same text. A catalog query over it is run through a data service, and its rows are
 * read back flat through a group query by rowsThroughService.
 */
package jet.dataengine8.core.queryengine.transform;

import static org.junit.Assert.assertEquals;

import com.mirevo.api.objectmanager.CatalogKey;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.api.datasource.xml.ModelCreator;
import jet.dataengine.api.datasource.xml.ModelCreatorFactory;
import jet.dataengine.api.datasource.xml.SchemaURIInfo;
import jet.dataengine.api.datasource.xml.XMLInstanceSource;
import jet.dataengine.api.datasource.xml.XMLModelSource;
import jet.dataengine.xml.MetadataContainerImpl;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.query.DataSourceQuery;
import jet.dataservice.api.DataServiceConfig;
import jet.dataservice.api.DataServiceFactory;
import jet.dataservice.api.JDataService;
import jet.formula.JavaFormulaContainer;
import jet.universe.JetUDatabase;
import jet.universe.JetUFldQueryField;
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
import toolkit.db.PsqlSelColumn;
import toolkit.db.query.parser.QueryParser;

import org.junit.Test;

/** Data source queries of a catalog through the query transform: a stored procedure and an XML source. */
public class DataSourceQueryTransformTest {

	/** A procedure of the catalog becomes the call of the procedure with the catalog parameter's value. */
	@Test
	public void aProcedureBecomesItsCallWithTheParameterValues() throws Exception {
		// A named in-memory HSQLDB database, which exists while the connection is open.
		String url = "jdbc:hsqldb:mem:dsquerytransformproc";
		Connection c = DriverManager.getConnection(url, "SA", "");
		Statement st = c.createStatement();
		st.execute("CREATE TABLE ORDERS(ID INT, REGION VARCHAR(10))");
		// The procedure returns one result set of IDs filtered by its single region argument.
		st.execute("CREATE PROCEDURE BYREGION(IN R VARCHAR(10)) READS SQL DATA DYNAMIC RESULT SETS 1 "
				+ "BEGIN ATOMIC DECLARE CUR CURSOR WITH RETURN FOR SELECT ID FROM ORDERS WHERE REGION = R; "
				+ "OPEN CUR; END");
		JetUUniverse catalog = new JetUUniverse();
		JetUDatabase db = catalog.addDatabase("Data");
		JetUJDBCConnection con = db.addConnection("Con", "", url, "SA", "", 0, "org.hsqldb.jdbc.JDBCDriver");
		// Support information is fetched from the live database before the procedure is added to
		// the connection.
		con.fetchSupportInfo();
		// The catalog name ByRegion maps to the database's BYREGION, with one parameter and one ID
		// result field.
		JetUProcedure proc = new JetUProcedure("ByRegion", "");
		proc.procedureName.set("BYREGION");
		proc.add(new JetUProcParameter("Region", "", 1, 10, 0, 10));
		proc.add(new JetUProcField("ID", "", 1, "BYREGION", new DbColDesc("ID", Types.INTEGER, 10, 0, 1)));
		con.addProcedure(proc);
		// The catalog parameter has the default "EAST", the value expected at the end of the test.
		JetUParameter region = new JetUParameter("Region", "", "Region", "String", "EAST");
		db.addParameter(region);

		DataSourceQuery query = new DataSourceQuery();
		query.setCatalog(catalog);
		query.setDataSourceName("Data");
		query.setQueryName("ByRegion");
		query.setMappingNames(new String[] { "ID" });
		ParameterValueList values = new ParameterValueList();
		// The parameter's descriptor goes into the query's value list, which is how EAST reaches
		// the call's parameter mapping.
		values.addParameterValue(region.getParamDesc());
		query.setParameterValues(values);
		// For a procedure query the transform returns procedure info; the cast fails if another
		// kind is returned.
		ProcedureQueryInfo info = (ProcedureQueryInfo) new QueryTransform().getQueryInfo(query, null, null,
				new FetchMessage());
		// A JDBC call escape with one placeholder for the procedure's one parameter.
		assertEquals("{call BYREGION(?)}", info.getSqlStatement());
		assertEquals(1, info.getParameterMappings().length);
		assertEquals("EAST", info.getParameterMappings()[0].getDbValue().toString());
		// The procedure is dropped and the connection closed only after the asserts pass.
		st.execute("DROP PROCEDURE BYREGION");
		c.close();
	}

	/**
	 * A query of an XML source of the catalog becomes a relation expression that reads the XML file;
	 * its rows are there when the data service's group query reads them.
	 */
	@Test
	public void anXmlQueryReadsTheRowsOfTheFile() throws Exception {
		String xml = "<shop><customer><no>7</no><name>Ann</name></customer>"
				+ "<customer><no>8</no><name>Bob</name></customer></shop>";
		// The model creator derives the metadata from the XML text itself.
		ModelCreator creator = ModelCreatorFactory.create(new XMLModelSource(new SchemaURIInfo(xml, SchemaURIInfo.XML,
				true)));
		// The first name the creator lists becomes the root, and process() must follow to build
		// the metadata container.
		creator.setRootDocs(creator.getNameList()[0]);
		creator.process();
		MetadataContainerImpl meta = (MetadataContainerImpl) creator.getMetadataContainer();
		File file = File.createTempFile("shop", ".xml");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(xml.getBytes("UTF-8"));
		out.close();
		// The instance source points at the temp file, so the metadata and the rows come from the
		// same text.
		meta.setInstanceSource(new XMLInstanceSource(file.getPath(), "GMT"));
		JetUXMLConnection cnn = new JetUXMLConnection();
		cnn.setXMLMetadata(meta);
		// The transform schema is built by hand: a customer model at /shop/customer whose fields
		// no and name map to child elements.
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
		// Adds table views for schema "shop" matching every name ("%").
		cnn.addTableViews(null, "shop", "%", JetUUniverse.TYPE_TABLE);
		RptPsqlQuery q = new RptPsqlQuery("Customers");
		q.setUniverse(catalog, db.getResourceName());
		q.setUConnection(cnn);
		// a query of an XML source names its columns by their mapping names
		q.bShowMappingName = true;
		// The query's columns come from parsing this SQL over the customer table view.
		q.reloadFromQueryTree(QueryParser.parse("SELECT customer.no, customer.name FROM customer"));
		JetUQuery uq = new JetUQuery("Customers", q);
		Vector columns = q.getSelColsVector();
		// Each selected column becomes a query field named by its mapping name.
		for (int i = 0; i < columns.size(); i++)
			uq.add(new JetUFldQueryField(((PsqlSelColumn) columns.get(i)).getMappingName(), "",
					(PsqlSelColumn) columns.get(i)));
		db.addQuery(uq);

		// the mapping names the catalog gives the columns of the table view customer
		assertEquals("7/Ann 8/Bob", rowsThroughService(catalog, "Shop", "Customers",
				new String[] { "customer_no", "customer_name" }));
	}

	/**
	 * The rows of the catalog query run by a data service as its config makes it (each query in a
	 * thread of its own) and read through a group query: the columns of a row joined by '/', the
	 * rows by ' '.
	 */
	public static String rowsThroughService(JetUUniverse catalog, String dataSource, String queryName,
			String[] names) throws Exception {
		// The service works in the system temp directory, given with a trailing separator.
		JDataService service = DataServiceFactory.createDataSerivce(new DataServiceConfig(null,
				System.getProperty("java.io.tmpdir") + File.separator, null));
		try {
			// nanoTime makes the catalog key's name unique for each call.
			CatalogKey key = service.registCatalog(new CatalogKey(queryName + System.nanoTime() + ".cat", 1, 1),
					catalog);
			JDataSourceQuery query = service.getQueryFactory().createDataSourceQuery(key);
			query.setDataSourceName(dataSource);
			query.setQueryName(queryName);
			query.setMappingNames(names);
			// An empty Java formula container and special fields with an empty user name are set
			// before the query is sent.
			query.setJavaFormula(new JavaFormulaContainer());
			SpecialFields fields = new SpecialFields();
			fields.setUserName(new DbChar(""));
			query.setSpecialFields(fields);
			service.sendQuery(query);
			// The group model is used flat: the group query hands back the base query's records
			// without grouping them.
			GroupModel flat = new GroupModel(null, null, null, 0, -1, 0, -1, null, -1);
			DbColDesc[] descs = new DbColDesc[names.length];
			for (int i = 0; i < names.length; i++)
				descs[i] = new DbColDesc(names[i], Types.VARCHAR, 20, 0, 1);
			flat.setRecordModelInfo(new RecordModelInfo(descs));
			JGroupQuery group = service.getQueryFactory().createGroupQuery();
			// The base id ties the group query to the rows of the data source query sent before
			// it.
			group.setBaseId(query.getQueryId());
			group.setGroupModel(flat);
			service.sendQuery(group);
			Group root = service.getResult(group.getQueryId());
			// Blocks until all records are in, so allRecords() below sees every row.
			root.waitWholeReady();
			JRecord record = root.getDbBuffer().createRecord();
			StringBuffer rows = new StringBuffer();
			int[] positions = root.allRecords();
			for (int p = 0; p < positions.length; p++) {
				record.setPosition(positions[p]);
				// The record must be refreshed after each setPosition before its values are read.
				record.refresh();
				for (int i = 0; i < names.length; i++)
					rows.append(i > 0 ? "/" : p > 0 ? " " : "").append(record.getValue(names[i]));
			}
			return rows.toString();
		} finally {
			// Clears the service even when a step above throws.
			service.clear();
		}
	}

	/**
	 * Builds a catalog transform field with its type code and both its relative and absolute
	 * xpath.
	 */
	private static JetUTransformDataField field(String name, int type, String xpath, String absolute) {
		JetUTransformDataField f = new JetUTransformDataField(name);
		f.dataType.set(type);
		f.xpath.set(xpath);
		f.absoluteXpath.set(absolute);
		return f;
	}
}

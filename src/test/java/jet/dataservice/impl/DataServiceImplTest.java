/*
 * Tests the data service end to end on an in-memory HSQLDB table T with IDs 1 to 4 named apple,
 * banana, cherry and banana. Each test gets a fresh database URL and a new service. Helpers send a
 * dynamic query over a JDBC result set, register a catalog with the select query Q1 and the
 * on-demand query D1, build an ID filter, build a group query by NAME, and print a relation as
 * "id:name". Queries built on others name their base by query id, so the base is sent first.
 * registerCatalog sets the data source name that catalog queries use, so it runs before them.
 */
package jet.dataservice.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Locale;
import java.util.Vector;

import com.mirevo.api.crd.CRDManager;
import com.mirevo.api.crd.CRDResult;
import com.mirevo.api.crd.DataResult;
import com.mirevo.api.crd.QueryInformation;
import com.mirevo.api.datatypes.Types;
import com.mirevo.api.objectmanager.CatalogKey;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.ITuple;

import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.Dimension;
import jet.dataengine.api.query.JComponentFilterQuery;
import jet.dataengine.api.query.JCubeQuery;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JDemandQuery;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.MappingNameBindInfo;
import jet.dataengine.api.query.MeasureMember;
import jet.dataengine.api.query.NormalKey;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.api.schema.olap.AggregationType;
import jet.dataengine.api.schema.olap.cursor.CubeCursor;
import jet.dataengine.api.schema.olap.cursor.EdgeCursor;
import jet.dataengine.api.schema.olap.query.querycoremodel.CubeView;
import jet.dataengine.api.schema.olap.query.querycoremodel.EdgeView;
import jet.dataengine.groupengine.GroupConstant;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupModel;
import jet.dataengine.groupengine.ParaGroupModel;
import jet.dataengine.groupengine.ParaLeafGroupModel;
import jet.dataengine.api.dbbuffer.ParallelRecordModel;
import jet.dataengine.api.query.HDSBranchDescription;
import jet.dataengine.api.query.JHDSQuery;
import jet.formula.FormulaQueue;
import jet.universe.JetUHDSField;
import jet.universe.JetUHDSTable;
import jet.universe.JetUHierDataSource;
import java.util.Hashtable;
import jet.dataengine8.query.IterativeQuery;
import jet.dataservice.api.DataServiceConfig;
import jet.dataservice.api.DetailBVDataInfo;
import jet.dataservice.api.GroupDetailInfo;
import jet.dataservice.api.JGTReuseInfo;
import jet.dataservice.api.JParameterCRD;
import jet.dataservice.api.ParameterInfo;
import jet.dataservice.api.ShareInfo;
import jet.dataservice.api.autocachekey.JAutoCacheKey;
import jet.formula.JavaFormulaContainer;
import jet.datasource.JRUserDataSource;
import jet.universe.JetUDatabase;
import jet.universe.JetUDemandQuery;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUParameter;
import jet.universe.JetUQuery;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUDSField;
import jet.universe.JetUUniverse;
import jet.universe.JetUUserDataSource;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DimensionInfo;
import jet.universe.businesslogic.FilterInfo;
import jet.universe.businesslogic.JBusinessLogic;
import jet.universe.businesslogic.JBusinessView;
import jet.universe.psql.RptPsqlQuery;

import toolkit.db.ColumnInfo;
import toolkit.db.PsqlSelColumn;
import toolkit.db.query.parser.QueryParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Queries sent to the data service run in its data engine on an embedded database: a dynamic
 * query on a result set, a component filter and an iterative query on its rows.
 */
public class DataServiceImplTest {

	/**
	 * Opened in start on this test's database and closed in stop; tests that change rows run their
	 * SQL through it.
	 */
	private Connection connection;

	private DataServiceImpl service;

	private String url;

	/**
	 * The resource name of the catalog's default database. It is set only by registerCatalog and
	 * is then used as the data source name of catalog queries.
	 */
	private String dataSource;

	/**
	 * nanoTime gives each test its own database name, so rows one test deletes, as the auto cache
	 * test does, never reach another. Banana is stored twice, at IDs 2 and 4, which the value list
	 * and grouping tests rely on.
	 */
	@Before
	public void start() throws Exception {
		url = "jdbc:hsqldb:mem:dsi" + System.nanoTime();
		connection = DriverManager.getConnection(url, "SA", "");
		Statement st = connection.createStatement();
		st.execute("CREATE TABLE T (ID INTEGER, NAME VARCHAR(20))");
		st.execute("INSERT INTO T VALUES (1, 'apple')");
		st.execute("INSERT INTO T VALUES (2, 'banana')");
		st.execute("INSERT INTO T VALUES (3, 'cherry')");
		st.execute("INSERT INTO T VALUES (4, 'banana')");
		st.close();
		// The config gets the temp directory with a trailing separator. Its third argument is null
		// here; the auto cache test passes its CRD manager there.
		service = new DataServiceImpl(new DataServiceConfig(null, System.getProperty("java.io.tmpdir")
				+ File.separator, null));
	}

	@After
	public void stop() throws Exception {
		// The service is cleared first, while the database connection is still open.
		service.clear();
		connection.close();
	}

	/** A dynamic query of the rows of the table, sent to the service. */
	private JDynamicQuery sendTable() throws Exception {
		// The result set goes to the service unread. ORDER BY ID gives the row order 1 to 4 that
		// the checks expect.
		ResultSet rs = connection.createStatement().executeQuery("SELECT ID, NAME FROM T ORDER BY ID");
		JDynamicQuery query = service.getQueryFactory().createDynammicQuery();
		query.setMappingNames(new String[] { "ID", "NAME" });
		// Each mapping name is bound to a result set column by 1-based index: ID to 1 and NAME to
		// 2.
		query.setDataDescription(DataDescription.create(rs, (JetUUniverse) null, null, null,
				new MappingNameBindInfo[] { new MappingNameBindInfo("ID", 1), new MappingNameBindInfo("NAME", 2) }));
		service.sendQuery(query);
		return query;
	}

	/**
	 * Builds the condition ID > value from a reference to ID and a constant. The constant is made
	 * from the value's string form and then typed INTEGER to match the ID column.
	 */
	private static IExpression idMoreThan(int value) throws Exception {
		IExpressionFactory f = ExpressionFactoryCreator.getIExpressionFactory();
		IConstant c = f.createConstant(String.valueOf(value));
		c.setDataType(Types.INTEGER);
		return f.createBinaryConditionExp(ExpressionFactoryCreator.getIOperatorFactory().createBinaryConditionOp(
				OperatorTypes.MORE_THAN), (IVariableExpression) f.createReference("ID"), c);
	}

	/**
	 * Prints the rows in row-id order as "id:name", separated by commas with none after the last.
	 * Column positions are looked up by name once. One tuple is initialised again for each row and
	 * handed back through removeTuple at the end.
	 */
	private static String rows(IRelationData relation) throws Exception {
		StringBuffer sb = new StringBuffer();
		IRowID rows = relation.createRowID();
		ITuple t = relation.createTuple();
		int name = relation.getMetaData().findColumn("NAME");
		int id = relation.getMetaData().findColumn("ID");
		while (rows.next()) {
			t.init(rows.getCurrentRowID());
			sb.append(sb.length() == 0 ? "" : ",").append(t.getInt(id)).append(':').append(t.getString(name));
		}
		relation.removeTuple(t);
		return sb.toString();
	}

	/** A catalog of the table, with the query Q1 on it, registered with the service. */
	private CatalogKey registerCatalog() throws Exception {
		JetUUniverse catalog = new JetUUniverse();
		JetUDatabase db = new JetUDatabase("", "");
		db.setDefaultDB(true);
		catalog.add(db);
		// The connection points at this test's URL, and addTableViews loads the tables of schema
		// PUBLIC so the parsed queries can name T.
		JetUJDBCConnection con = new JetUJDBCConnection("Conn", "org.hsqldb.jdbc.JDBCDriver", url, "SA", "");
		db.addConnection(con);
		con.fetchSupportInfo();
		con.addTableViews(null, "PUBLIC", "%", JetUUniverse.TYPE_TABLE);
		RptPsqlQuery psql = new RptPsqlQuery("Q1");
		psql.setUniverse(catalog, db.getResourceName());
		psql.setUConnection(con);
		psql.reloadFromQueryTree(QueryParser.parse("SELECT T.ID, T.NAME FROM T"));
		// Q1 is a plain catalog query over the parsed select. D1, added below, runs the same
		// select as an on-demand query.
		JetUQuery query = new JetUQuery("Q1", psql);
		// the fields of the query, as a catalog keeps them for its select columns
		Vector columns = psql.getSelColsVector();
		for (int i = 0; i < columns.size(); i++) {
			PsqlSelColumn column = (PsqlSelColumn) columns.elementAt(i);
			query.add(new JetUFldQueryField(column.getMappingName(), "", column));
		}
		db.addQuery(query);
		RptPsqlQuery demand = new RptPsqlQuery("D1");
		demand.setUniverse(catalog, db.getResourceName());
		demand.setUConnection(con);
		demand.reloadFromQueryTree(QueryParser.parse("SELECT T.ID, T.NAME FROM T"));
		db.addQuery(new JetUDemandQuery("D1", demand));
		dataSource = db.getResourceName();
		// Later queries are created with the key the service returns here.
		return service.registCatalog(new CatalogKey("test.cat", 1, 1), catalog);
	}

	/** The user data source of the test catalog: the rows of the table T. */
	public static class TableRows implements JRUserDataSource {

		/**
		 * Static so that an instance made from the class name set on the data source still finds
		 * this test's URL, which the test sets before sending its query.
		 */
		static String url;

		private Connection connection;

		/**
		 * Each call opens its own connection and keeps it for releaseResultSet to close. A failure
		 * is rethrown unchecked because the method declares no exception.
		 */
		public ResultSet getResultSet(String param) {
			try {
				connection = DriverManager.getConnection(url, "SA", "");
				return connection.createStatement().executeQuery("SELECT ID, NAME FROM T ORDER BY ID");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		public void releaseResultSet() {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
	}

	/** The rows of a user data source are read, and the mapping names of its columns are told. */
	@Test
	public void aUserDataSourceIsReadAndTellsTheMappingNamesOfItsColumns() throws Exception {
		// The user data source is added to the catalog the service already holds, after
		// registration. TableRows.url is set before the query is sent.
		CatalogKey key = registerCatalog();
		TableRows.url = url;
		JetUUserDataSource uds = new JetUUserDataSource("Rows", "");
		uds.className.set(TableRows.class.getName());
		// Each field gets column info with its 1-based index in TableRows' select, its name and
		// its SQL type.
		uds.add(new JetUUDSField("ID", "", "", column(1, "ID", java.sql.Types.INTEGER)));
		uds.add(new JetUUDSField("NAME", "", "", column(2, "NAME", java.sql.Types.VARCHAR)));
		service.getCatalog(key).getDatabase(dataSource).addDataSource(uds);
		JDataSourceQuery query = service.getQueryFactory().createDataSourceQuery(key);
		query.setDataSourceName(dataSource);
		query.setQueryName("Rows");
		query.setMappingNames(new String[] { "ID", "NAME" });
		SpecialFields fields = new SpecialFields();
		// As in every catalog query here, the special fields carry an empty user name.
		fields.setUserName(new DbChar(""));
		query.setSpecialFields(fields);
		service.sendQuery(query);
		assertEquals("1:apple,2:banana,3:cherry,4:banana", rows(service.getRelation(query.getQueryId())));
		assertEquals("[ID, NAME]", java.util.Arrays.asList(service.getUDSMappingNames(query.getQueryId())).toString());
	}

	/**
	 * Only the index, name, SQL type and a precision of 20 are filled in.
	 */
	private static ColumnInfo column(int index, String name, int type) {
		ColumnInfo column = new ColumnInfo();
		column.iIndex = index;
		column.strName = name;
		column.iSQLType = type;
		column.iPrecision = 20;
		return column;
	}

	/** A catalog query Q1 of the ID and NAME of the rows with an ID above the value, sent to the service. */
	private JDataSourceQuery sendCatalogQuery(CatalogKey key, int idAbove) throws Exception {
		JDataSourceQuery query = catalogQuery(key, idAbove);
		service.sendQuery(query);
		return query;
	}

	/**
	 * Builds the query without sending it, so a test can change it first. The filter keeps IDs
	 * above idAbove, and the query gets an empty Java formula container and special fields with an
	 * empty user name.
	 */
	private JDataSourceQuery catalogQuery(CatalogKey key, int idAbove) throws Exception {
		JDataSourceQuery query = service.getQueryFactory().createDataSourceQuery(key);
		query.setDataSourceName(dataSource);
		query.setQueryName("Q1");
		query.setMappingNames(new String[] { "ID", "NAME" });
		query.setFilters(idMoreThan(idAbove));
		query.setJavaFormula(new JavaFormulaContainer());
		SpecialFields fields = new SpecialFields();
		fields.setUserName(new DbChar(""));
		query.setSpecialFields(fields);
		return query;
	}

	/**
	 * ID > 1 brings back rows 2 to 4. Read after the query ran, special field 1 is the SQL that
	 * was sent, showing the filter merged into Q1's own statement as a WHERE clause on T.ID.
	 */
	@Test
	public void aCatalogQueryRunsOnItsConnectionWithItsFilterPushedIntoItsSQL() throws Exception {
		JDataSourceQuery query = sendCatalogQuery(registerCatalog(), 1);
		assertEquals("2:banana,3:cherry,4:banana", rows(service.getRelation(query.getQueryId())));
		// the filter went to the database, in the query's own where clause
		assertEquals("SELECT T.ID, T.NAME FROM T WHERE T.ID > 1", service.getSpecialField(query.getQueryId(), 1)
				.toString());
	}

	/** A query of a catalog query the catalog lacks is refused, naming it. */
	@Test
	public void aQueryOfAnUnknownCatalogQueryIsRefused() throws Exception {
		// Sending fails, not building: catalogQuery only names Q9, and sendQuery throws with the
		// message checked below.
		JDataSourceQuery query = catalogQuery(registerCatalog(), 1);
		query.setQueryName("Q9");
		try {
			service.sendQuery(query);
			fail("the unknown query Q9 was sent");
		} catch (DSException e) {
			assertEquals("[DS-4164] , Q9", e.getMessage());
		}
	}

	/** An on-demand query of the catalog runs the SQL the query transform writes for the fields asked for. */
	@Test
	public void anOnDemandQueryRunsTheStatementOfTheFieldsItAsksFor() throws Exception {
		// D1 is filtered by ID > 2, so only 3:cherry and 4:banana come back.
		JDemandQuery query = service.getQueryFactory().createDemandQuery(registerCatalog());
		query.setDataSourceName(dataSource);
		query.setQueryName("D1");
		query.setMappingNames(new String[] { "ID", "NAME" });
		query.setFilters(idMoreThan(2));
		SpecialFields fields = new SpecialFields();
		fields.setUserName(new DbChar(""));
		query.setSpecialFields(fields);
		service.sendQuery(query);
		assertEquals("3:cherry,4:banana", rows(service.getRelation(query.getQueryId())));
	}

	/** The catalog and the data source of a dynamic query are those its description names. */
	@Test
	public void aDynamicQueryRunsTheCatalogQueryOfItsDescriptionOnTheURLItGives() throws Exception {
		// The description names the driver, URL, user, password, catalog key, data source and
		// query Q1. With no filter, all four rows come back.
		CatalogKey key = registerCatalog();
		JDynamicQuery query = service.getQueryFactory().createDynammicQuery();
		query.setMappingNames(new String[] { "ID", "NAME" });
		query.setDataDescription(DataDescription.create("org.hsqldb.jdbc.JDBCDriver", url, "SA", "", key,
				dataSource, "Q1", null, null, null));
		SpecialFields fields = new SpecialFields();
		fields.setUserName(new DbChar(""));
		query.setSpecialFields(fields);
		service.sendQuery(query);
		assertEquals("1:apple,2:banana,3:cherry,4:banana", rows(service.getRelation(query.getQueryId())));
	}

	@Test
	public void theDataOfACatalogQueryIsGivenForCaching() throws Exception {
		CatalogKey key = registerCatalog();
		DataResult result = service.getDataResult(new QueryInformation(key, "Q1", 1, dataSource, null,
				Locale.getDefault()));
		ResultSet rs = result.getResultSet();
		StringBuffer sb = new StringBuffer();
		while (rs.next())
			sb.append(rs.getString("NAME")).append(' ');
		assertEquals("apple banana cherry banana ", sb.toString());
	}

	@Test
	public void aDynamicQueryOnAResultSetIsRunAndReadAsAResultSet() throws Exception {
		JDynamicQuery query = sendTable();
		ResultSet rs = service.getDataResult(query.getQueryId());
		StringBuffer sb = new StringBuffer();
		while (rs.next())
			sb.append(rs.getInt("ID")).append(rs.getString("NAME"));
		assertEquals("1apple2banana3cherry4banana", sb.toString());
		assertEquals(4, service.getDataCacheInfo(query.getQueryId()).getUsedMemory());
		// the bind info of the result set, as the query was prepared with it
		String[][] bind = service.getBindInfo(query.getQueryId());
		assertEquals("NAME", bind[0][1]);
		assertEquals("NAME", bind[1][1]);
	}

	@Test
	public void aComponentFilterKeepsTheRowsOfItsBaseThatMeetItsFilterUnderTheirRowIDs() throws Exception {
		// ID > 1 drops apple, and the other rows keep their row ids. The value list of NAME over
		// the filter then holds banana once, though IDs 2 and 4 both carry it, and no apple.
		JDynamicQuery base = sendTable();
		JComponentFilterQuery filter = service.getQueryFactory().createComponentFilterQuery();
		filter.setBaseId(base.getQueryId());
		filter.setComponentFilter(idMoreThan(1));
		service.sendQuery(filter);
		IRelationData relation = service.getRelation(filter.getQueryId());
		assertEquals("2:banana,3:cherry,4:banana", rows(relation));
		// the value list of the filtered rows: sorted, each value once
		JDbBufferData values = service.getValueList(new int[] { filter.getQueryId() }, "NAME", false);
		JDbBufferCursor cursor = values.createCursor();
		JRecord record = cursor.createRecord();
		StringBuffer sb = new StringBuffer();
		while (cursor.next()) {
			record.setPosition(cursor.getPosition());
			record.refresh();
			sb.append(record.getCell("NAME").toString()).append(' ');
		}
		assertEquals("banana cherry ", sb.toString());
	}

	@Test
	public void anIterativeQueryReadsTheRowsOfItsBaseAgainWithItsOwnFilter() throws Exception {
		// The iterative query is set up by hand. queryKeys gives it an id, its base is the table
		// query, and its filter is ID > 2. The manager must be set before prepareQuery.
		JDynamicQuery base = sendTable();
		IterativeQuery iterative = new IterativeQuery();
		service.queryKeys.getQueryId(iterative);
		iterative.setBaseId(base.getQueryId());
		iterative.setInputMappingNames(new String[] { "ID", "NAME" });
		iterative.setMappingNames(new String[] { "ID", "NAME" });
		iterative.setFilters(idMoreThan(2));
		// as the service prepares the iterative query of a shared raw data query
		iterative.setManager(service.engine.getQueryManager());
		service.engine.prepareQuery(new JQuery[] { iterative });
		assertEquals("3:cherry,4:banana", rows(service.getRelation(iterative.getQueryId())));
		// the base keeps all its rows
		assertEquals("1:apple,2:banana,3:cherry,4:banana", rows(service.getRelation(base.getQueryId())));
	}

	/** A group query of the rows of the base query by NAME, sent to the service. */
	private JGroupQuery groupByName(int baseId) throws Exception {
		// The leaf model, which groups by NAME ascending, is given top and used only through it.
		// The record model puts a KEY column ahead of ID and NAME.
		DbColDesc name = new DbColDesc("NAME", java.sql.Types.VARCHAR, 20, 0, 1);
		GroupModel top = new GroupModel(null, null, null, 0, -1, 0, -1, null, -1);
		new LeafGroupModel(name, null, top, 1, -1, GroupConstant.ASCENDING, -1, null, -1);
		top.setRecordModelInfo(new RecordModelInfo(new DbColDesc[] {
				new DbColDesc("KEY", java.sql.Types.INTEGER, 10, 0, 1),
				new DbColDesc("ID", java.sql.Types.INTEGER, 10, 0, 1), name }));
		JGroupQuery group = service.getQueryFactory().createGroupQuery();
		group.setBaseId(baseId);
		group.setGroupModel(top);
		service.sendQuery(group);
		return group;
	}

	@Test
	public void aGroupQueryGroupsTheRowsOfItsBase() throws Exception {
		JGroupQuery group = groupByName(sendTable().getQueryId());
		Group root = service.getResult(group.getQueryId());
		root.waitWholeReady();
		StringBuffer sb = new StringBuffer();
		Vector groups = root.getSubgroups();
		for (int i = 0; i < groups.size(); i++)
			sb.append(((Group) groups.elementAt(i)).getGroupValue()).append(((Group) groups.elementAt(i))
					.getRecordIndexs());
		assertEquals("apple[1]banana[2, 4]cherry[3]", sb.toString());
		assertEquals(4, service.getDataCacheInfo(group.getQueryId()).getUsedMemory());
	}

	/**
	 * Positions a record of the group's buffer at the group's first record and refreshes it with
	 * true before NAME is read.
	 */
	private static String firstName(Group group) throws Exception {
		JRecord record = group.getDbBuffer().createRecord();
		record.setPosition(group.allRecords()[0]);
		record.refresh(true);
		return record.getCell("NAME").toString();
	}

	/** A group tree kept for reuse stays readable when its query is closed. */
	@Test
	public void aGroupTreeKeptForReuseStaysReadableAfterItsQueryIsClosed() throws Exception {
		// The tree is waited on until whole, marked for reuse, and then its query is closed. The
		// query is gone, yet peek still reaches the root's second subgroup, banana in name order,
		// and its buffer still reads.
		JGroupQuery kept = groupByName(sendTable().getQueryId());
		Group root = service.getResult(kept.getQueryId());
		root.waitWholeReady();
		service.dataProcess(new JGTReuseInfo(kept.getQueryId(), true));
		service.closeQuery(kept.getQueryId());
		assertNull(service.getQuery(kept.getQueryId()));
		assertEquals("banana", firstName(root.peek(new int[][] { { -1 }, { 1 } })));
	}

	/**
	 * A view of a cube query is laid out with the query's dimensions and measures; another
	 * dimension is refused. Its cursor has records when the base query has rows.
	 */
	@Test
	public void aCubeViewIsLaidOutWithTheDimensionsOfItsQuery() throws Exception {
		// The cube has one dimension, Name on NAME, and one measure that counts ID.
		JCubeQuery cube = service.getQueryFactory().createCubeQuery();
		cube.setBaseId(sendTable().getQueryId());
		cube.setDimensions(new Dimension[] { new Dimension("Name", new NormalKey("NAME"), null) });
		cube.setMeasureMembers(new MeasureMember[] { new MeasureMember("Count", "ID", AggregationType.COUNT) });
		service.sendQuery(cube);
		CubeView view = service.createCubeView(cube.getQueryId());
		EdgeView edge = view.createOrdinateEdge();
		// The edge gets the Name dimension first and then the measure view. Region is not a
		// dimension of the query, so creating its view throws.
		edge.addDimensionView(edge.createDimensionView("Name"));
		edge.addDimensionView(edge.createMeasreView());
		try {
			edge.createDimensionView("Region");
			fail();
		} catch (DSException expected) {
		}
		CubeCursor cursor = view.createCursor();
		// There is one ordinate edge holding two dimension cursors, Name and the measure, and the
		// four-row base gives records.
		assertEquals(1, cursor.getOrdinateEdge().size());
		assertEquals(2, ((EdgeCursor) cursor.getOrdinateEdge().get(0)).getDimensionCursor().size());
		assertFalse(cursor.isNoRecord());
		cursor.close();
		// The same cube is sent again over a catalog query with ID > 4, which has no rows, and the
		// new view's cursor reports no record.
		cube.setBaseId(sendCatalogQuery(registerCatalog(), 4).getQueryId());
		service.sendQuery(cube);
		assertTrue(service.createCubeView(cube.getQueryId()).createCursor().isNoRecord());
	}

	/** The detail rows of a group are those of its records in the base query, with the base query's columns. */
	@Test
	public void theDetailRowsOfAGroupAreReadFromItsBaseQuery() throws Exception {
		// The base is Q1 with no filter, so it has all four rows. The path {-1},{1} leads to the
		// root's second group, banana, whose detail rows are IDs 2 and 4 with the base's columns
		// ID and NAME.
		CatalogKey key = registerCatalog();
		JDataSourceQuery base = service.getQueryFactory().createDataSourceQuery(key);
		base.setDataSourceName(dataSource);
		base.setQueryName("Q1");
		base.setMappingNames(new String[] { "ID", "NAME" });
		SpecialFields fields = new SpecialFields();
		fields.setUserName(new DbChar(""));
		base.setSpecialFields(fields);
		service.sendQuery(base);
		JGroupQuery group = groupByName(base.getQueryId());
		service.getResult(group.getQueryId()).waitWholeReady();

		DetailBVDataInfo detail = service.getDetailDataResult(new GroupDetailInfo(group.getQueryId(),
				new int[][] { { -1 }, { 1 } }, false));
		assertEquals("2:banana,4:banana", rows(detail.getRelation()));
		assertEquals("[ID, NAME]", java.util.Arrays.asList(detail.getColumnNames()).toString());
	}

	@Test
	public void aReleasedResultIsBuiltAgainOnTheNextReadUntilTheQueryIsClosed() throws Exception {
		JDynamicQuery base = sendTable();
		JComponentFilterQuery filter = service.getQueryFactory().createComponentFilterQuery();
		filter.setBaseId(base.getQueryId());
		// ID > 3 leaves only 4:banana.
		filter.setComponentFilter(idMoreThan(3));
		service.sendQuery(filter);
		IRelationData first = service.getRelation(filter.getQueryId());
		// the refresh of a realtime query releases its result
		new DSTimerTask(filter.getQueryId(), 0, 0, service.engine).run();
		// The next read builds the relation again: it is a different object from the first but
		// holds the same row.
		IRelationData second = service.getRelation(filter.getQueryId());
		assertEquals(false, first == second);
		assertEquals("4:banana", rows(second));

		// Once closed, the query is gone, and getRelation throws instead of building the result
		// again.
		service.closeQuery(filter.getQueryId());
		assertNull(service.getQuery(filter.getQueryId()));
		try {
			service.getRelation(filter.getQueryId());
			fail();
		} catch (DSException expected) {
		}
	}

	/**
	 * The value list of a parameter is given by the query of its values; a cascading parameter
	 * needs the values of those above it, and a parameter the catalog lacks is refused.
	 */
	@Test
	public void aParameterValueListIsReadFromItsQueryAndACascadingOneNeedsTheValuesAbove() throws Exception {
		CatalogKey key = registerCatalog();
		JetUDatabase db = service.getCatalog(key).getDatabase(dataSource);
		// Name has the default apple. Id names Name as its previous level, so Id needs a value of
		// Name.
		db.addParameter(new JetUParameter("Name", "", "Name", "String", "apple"));
		JetUParameter id = new JetUParameter("Id", "", "Id", "Integer", "1");
		id.previousLevel.set("Name");
		db.addParameter(id);
		JDataSourceQuery query = service.getQueryFactory().createDataSourceQuery(key);
		query.setDataSourceName(dataSource);
		query.setQueryName("Q1");
		query.setMappingNames(new String[] { "ID", "NAME" });
		query.setJavaFormula(new JavaFormulaContainer());
		SpecialFields fields = new SpecialFields();
		fields.setUserName(new DbChar(""));
		query.setSpecialFields(fields);

		// Q1 has no filter here, so the values of Name are all four names, banana twice.
		ResultSet rs = service.getDataResult(new ParameterInfo("Name", query));
		StringBuffer names = new StringBuffer();
		while (rs.next())
			names.append(rs.getString("NAME")).append(' ');
		assertEquals("apple banana cherry banana ", names.toString());

		// With no parameter values set, Id has no value of Name and fails with key 4179. A
		// parameter the catalog lacks fails with 4178.
		query.setParameterValues(null);
		try {
			service.getDataResult(new ParameterInfo("Id", query));
			fail();
		} catch (DSException e) {
			assertEquals(4179, e.getErrorKey());
		}
		try {
			service.getDataResult(new ParameterInfo("Nothing", query));
			fail();
		} catch (DSException e) {
			assertEquals(4178, e.getErrorKey());
		}
	}

	/** A catalog query's rows kept in the auto cache serve the next query of the catalog query, filtered anew. */
	@Test
	public void theRowsOfACatalogQueryKeptInTheAutoCacheServeTheNextQuery() throws Exception {
		// The setup's service is cleared and replaced with one whose CRD manager keeps auto cache
		// results in the map; stop clears this new one. getCRDResult never serves a result, and
		// getAutoCacheResult wraps the result kept under the key, or gives null when none is kept.
		service.clear();
		final java.util.Map kept = new java.util.HashMap();
		// the host's cache of query results
		service = new DataServiceImpl(new DataServiceConfig(null, System.getProperty("java.io.tmpdir") + File.separator,
				new CRDManager() {
					public CRDResult getCRDResult(QueryInformation queryInfo) {
						return null;
					}

					public CRDResult getAutoCacheResult(JAutoCacheKey key) {
						final DataResult result = (DataResult) kept.get(key);
						return result == null ? null : new CRDResult() {
							public int getType() {
								return 1;
							}

							public DataResult generateDataResult() {
								return result;
							}

							public JParameterCRD getPrameterCRD() {
								return null;
							}

							public void releaseDataResult() {
							}
						};
					}

					public void registerDataResult(JAutoCacheKey key, DataResult result) {
						kept.put(key, result);
					}
				}));
		// The auto cache is switched on before the catalog is registered and any query is sent.
		service.setEnableAutoCache(true);
		CatalogKey key = registerCatalog();
		// The first query, ID > 1, leaves one result in the map. Row 4 is then deleted from the
		// table, yet a second query with ID > 2 still returns 4:banana, so it was served from the
		// kept rows with its own filter applied to them.
		assertEquals("2:banana,3:cherry,4:banana", rows(service.getRelation(sendCatalogQuery(key, 1).getQueryId())));
		assertEquals(1, kept.size());
		// the table changes, the cached rows do not
		connection.createStatement().execute("DELETE FROM T WHERE ID = 4");
		assertEquals("3:cherry,4:banana", rows(service.getRelation(sendCatalogQuery(key, 2).getQueryId())));
	}

	/** The business view of the catalog query Q1: its columns ID and NAME. */
	public static class View extends JetUResourceEntity implements JBusinessView {
		/**
		 * Answers its two column names and its own names; a lookup of a node, dimensions, filters
		 * or business logic returns null.
		 */
		public String[] getAllAvailableNodes() {
			return new String[] { "ID", "NAME" };
		}

		public String getName() {
			return "View";
		}

		public BLNode get(String name) {
			return null;
		}

		public DimensionInfo[] getDimensions() {
			return null;
		}

		public FilterInfo getBCFilterInfo() {
			return null;
		}

		public FilterInfo[] getPrefilterInfo() {
			return null;
		}

		public int getElementType() {
			return BLNode.BUSINESS_VIEW;
		}

		public String getBLQualifyName() {
			return "View";
		}

		public String getDisplayName() {
			return "View";
		}

		public String getQualifyDisplayName() {
			return "View";
		}

		public JBusinessLogic getBusinessLogic() {
			return null;
		}
	}

	/**
	 * Raw data queries of one business view, report, session and user share one query of all the
	 * view's columns, each reading its own rows from it with its own filter.
	 */
	@Test
	public void rawDataQueriesOfOneShareInfoShareOneBaseQuery() throws Exception {
		// The view is added to Q1 so the share info can name it. The two queries differ only in
		// their filters, ID > 1 and ID > 2, and are sent with equal share infos.
		CatalogKey key = registerCatalog();
		service.getCatalog(key).getDatabase(dataSource).GetQueryByResourceName("Q1").add(new View());
		JDataSourceQuery first = catalogQuery(key, 1);
		JDataSourceQuery second = catalogQuery(key, 2);
		service.sendRawDataQuery(new ShareInfo("View", "r", "s", "u"), first);
		service.sendRawDataQuery(new ShareInfo("View", "r", "s", "u"), second);
		assertEquals("2:banana,3:cherry,4:banana", rows(service.getRelation(first.getQueryId())));
		assertEquals("3:cherry,4:banana", rows(service.getRelation(second.getQueryId())));
		// Each query sent this way is kept as an IterativeQuery, and both name one base query id.
		assertEquals(((IterativeQuery) service.getQuery(first.getQueryId())).getBaseId(),
				((IterativeQuery) service.getQuery(second.getQueryId())).getBaseId());
		try {
			// A raw data query with no share info is refused with key 4163.
			service.sendRawDataQuery(null, catalogQuery(key, 1));
			fail();
		} catch (DSException e) {
			assertEquals(4163, e.getErrorKey());
		}
	}

	/** A hierarchical query of a registered catalog reads its branch and groups its rows by the group model. */
	@Test
	public void aHierarchicalQueryGroupsTheRowsOfItsBranch() throws Exception {
		// The XML holds order 7 of Ann with lines of quantity 2 and 5, and order 8 of Bob with one
		// line of quantity 1. The file is deleted when the JVM exits, not when the test ends.
		File f = File.createTempFile("dsihds", ".xml");
		f.deleteOnExit();
		java.io.FileWriter w = new java.io.FileWriter(f);
		w.write("<orders><order id='7'><customer>Ann</customer><line><qty>2</qty></line><line><qty>5</qty></line>"
				+ "</order><order id='8'><customer>Bob</customer><line><qty>1</qty></line></order></orders>");
		w.close();
		// The order table maps Customer from the element customer, and the line table, nested
		// under order, maps Qty from qty. The source reads the file given as its uri.
		JetUUniverse catalog = new JetUUniverse();
		JetUDatabase db = catalog.addDatabase("Data");
		JetUHierDataSource hds = new JetUHierDataSource("Shop", "");
		hds.uri.set(f.getPath());
		JetUHDSTable order = new JetUHDSTable("order", "");
		order.add(new JetUHDSField("Customer", "", "customer", java.sql.Types.VARCHAR));
		JetUHDSTable line = new JetUHDSTable("line", "");
		line.add(new JetUHDSField("Qty", "", "qty", java.sql.Types.INTEGER));
		order.add(line);
		hds.add(order);
		db.addHierDataSource(hds);
		CatalogKey key = service.registCatalog(new CatalogKey("hds.cat", 1, 1), catalog);

		DbColDesc customer = new DbColDesc("Customer", java.sql.Types.VARCHAR, 20, 0, 1);
		DbColDesc[] cols = { new DbColDesc("GKEY", java.sql.Types.INTEGER, 10, 0, 1), customer,
				new DbColDesc("Qty", java.sql.Types.INTEGER, 10, 0, 1) };
		// The group tree groups by customer in ascending order, and groupables ties the leaf's
		// list to the branch Shop.order.line.
		ParaGroupModel top = new ParaGroupModel(null, null, null, 0, -1, 0, -1, null, -1);
		ParaLeafGroupModel byCustomer = new ParaLeafGroupModel(customer, null, top, 1, -1, GroupConstant.ASCENDING,
				-1, null, -1);
		Hashtable groupables = new Hashtable();
		groupables.put("Shop.order.line", byCustomer.getList());
		// After GKEY, order gives one column at 0, Customer, and line gives one at 1, Qty,
		// matching the branch's column list.
		Hashtable counts = new Hashtable();
		counts.put("Shop.order", Integer.valueOf(1));
		counts.put("Shop.order.line", Integer.valueOf(1));
		Hashtable starts = new Hashtable();
		starts.put("Shop.order", Integer.valueOf(0));
		starts.put("Shop.order.line", Integer.valueOf(1));
		Vector leaves = new Vector();
		leaves.add("Shop.order.line");
		HDSBranchDescription branch = new HDSBranchDescription(0, "Shop.order.line", new String[] { "Customer", "Qty" },
				new String[0], null, new Vector(), new DbColDesc[0], false, null);
		JHDSQuery query = service.getQueryFactory().createHDSQuery(key);
		query.setDataSourceName("Data");
		query.setQueryName("Shop");
		query.setBranchDescriptions(new HDSBranchDescription[] { branch });
		query.setRecordModel(new ParallelRecordModel(cols, groupables, new int[] { 0, 1, 2 }, counts, starts, leaves,
				new Hashtable(), "Shop.order.line", new Hashtable(), new Hashtable(), new HDSBranchDescription[] { branch }));
		query.setGroupModel(top);
		query.setFormulaQueue(new FormulaQueue());
		query.setReportFormulas(new Hashtable());
		query.setSpecialFields(new SpecialFields());
		service.sendQuery(query);
		Group root = service.getResult(query.getQueryId());
		root.waitWholeReady();
		StringBuffer sb = new StringBuffer();
		Vector groups = root.getSubgroups();
		for (int i = 0; i < groups.size(); i++)
			sb.append(((Group) groups.elementAt(i)).getGroupValue()).append(((Group) groups.elementAt(i))
					.getRecordIndexs());
		// There are three line rows: Ann's two at 1 and 2 and Bob's one at 3.
		assertEquals("Ann[1, 2]Bob[3]", sb.toString());
	}
}

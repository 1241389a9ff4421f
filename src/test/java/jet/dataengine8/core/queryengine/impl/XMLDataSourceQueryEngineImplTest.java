/*
 * Tests an XML query engine against a small shop document that is written to a fresh temp file for
 * each engine. Each test builds a transform relation model with model() and puts it in a schema.
 * It then composes a relation expression from the factories: a projection over the model,
 * sometimes wrapped by a select, sort or extend, or two projections joined. Then it hands the
 * expression and schema to an engine built through info(). After execute(), the tests read rows
 * from the engine's relation data through 1-based column indexes, closing the relation before the
 * engine.
 */
package jet.dataengine8.core.queryengine.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mirevo.dataservice.api.expression.relational.IRelationExpression;
import com.mirevo.dataservice.relational.ARelation;
import com.mirevo.dataservice.relational.datasource.Formula;
import com.mirevo.dataservice.relational.datasource.FormulaMapping;
import com.mirevo.dataservice.schema.relational.TransformDataField;
import com.mirevo.dataservice.schema.relational.TransformRelationModel;
import com.mirevo.dataservice.schema.relational.TransformRelationSchema;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlMappingRule;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlTransformSource;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlTransformTarget;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlTransformToRelation;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlTransformToRelationRule;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Types;
import java.util.TimeZone;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.datasource.xml.XMLInstanceSource;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.IOperatorInforFactory;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;
import jet.dataengine8.core.queryengine.transform.XMLDataSourceQueryInfo;
import jet.formula.JetRptFormula;
import jet.universe.JetUUniverse;
import jet.universe.JetUXMLConnection;

import org.junit.Test;

public class XMLDataSourceQueryEngineImplTest {

	/**
	 * Two customers with cid 1 and 2 and two orders, 10 and 11, both for customer 1, under a root
	 * carrying a region attribute. The join test depends on Bob (cid 2) having no orders, and the
	 * projection test reads region from the root.
	 */
	private static final String XML = "<shop region=\"north\">"
			+ "<customer cid=\"1\"><name>Ann</name></customer>"
			+ "<customer cid=\"2\"><name>Bob</name></customer>"
			+ "<order oid=\"10\"><cust>1</cust><amount>12.5</amount></order>"
			+ "<order oid=\"11\"><cust>1</cust><amount>7</amount></order>"
			+ "</shop>";

	/** A model of one row per element at rowPath; each field {name, type, absolute xpath}. */
	static TransformRelationModel model(String name, String rowPath, Object[][] fields) {
		// Each row of the model is one element matched by rowPath, and each entry of fields adds
		// one column in array order.
		TransformRelationModel model = new TransformRelationModel(name);
		// One rule per model, which takes rowPath for both arguments of its source; every field
		// mapping below is added to it.
		XmlTransformToRelationRule rule = new XmlTransformToRelationRule(new XmlTransformSource(rowPath, rowPath));
		for (int i = 0; i < fields.length; i++) {
			TransformDataField field = new TransformDataField((String) fields[i][0]);
			// The second entry must be an Integer holding a java.sql.Types code, or the cast
			// fails.
			field.setDataType(((Integer) fields[i][1]).intValue());
			field.setRelationModel(model);
			model.addContentElement(field);
			// Binds the field's absolute xpath to a target named after the field, so the field
			// name is the link between mapping and column.
			rule.addXmlMappingRule(new XmlMappingRule(0, new XmlTransformSource(null, (String) fields[i][2]),
					new XmlTransformTarget(field.getName())));
		}
		XmlTransformToRelation transform = new XmlTransformToRelation();
		transform.addXmlTransformRule(rule);
		// The transform holds the single rule and is attached only after all fields and mappings
		// are in place.
		model.setTransformToRelation(transform);
		return model;
	}

	private static JetUUniverse universe() {
		// One database named "shop" with a single XML connection; info() passes the same name
		// "shop" with it.
		JetUUniverse universe = new JetUUniverse();
		universe.addDatabase("shop").add(new JetUXMLConnection());
		return universe;
	}

	private static XMLDataSourceQueryEngineImpl engine(IRelationExpression exp, TransformRelationSchema schema)
			throws Exception {
		// Builds but does not execute; the cancel test needs the engine before execute() runs.
		// There is an empty attribute container and no constants.
		return new XMLDataSourceQueryEngineImpl(info(exp, schema, new AttributeContainer(), null));
	}

	private static XMLDataSourceQueryInfo info(IRelationExpression exp, TransformRelationSchema schema,
			AttributeContainer container, DbValue[] constants) throws Exception {
		// A new temp file per engine, removed when the JVM exits; the stream is closed before the
		// engine is built so the bytes are on disk.
		File file = File.createTempFile("shop", ".xml");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(XML.getBytes("UTF-8"));
		out.close();
		// The instance source points the engine at the temp file with GMT, matching the query's
		// GMT time zone; the query id is 1 and the fetch message starts empty.
		return new XMLDataSourceQueryInfo(1, schema, exp, null, new SpecialFields(), container, new QueryOption(),
				constants, false,
				new XMLInstanceSource(file.getPath(), "GMT"), TimeZone.getTimeZone("GMT"), universe(), "shop",
				"q", new FetchMessage());
	}

	private static XMLDataSourceQueryEngineImpl run(IRelationExpression exp, TransformRelationSchema schema)
			throws Exception {
		// Returns the executed engine so callers can read both its relation data and its fetch
		// message.
		XMLDataSourceQueryEngineImpl engine = engine(exp, schema);
		engine.execute();
		return engine;
	}

	/** A query of an XML file: a row per element at the model's path, with attributes, texts and an ancestor's attribute. */
	@Test
	public void readsTheRowsOfTheXmlFile() throws Exception {
		IExpressionFactory ef = ExpressionFactoryCreator.getIExpressionFactory();
		IOperatorFactory of = ExpressionFactoryCreator.getIOperatorFactory();
		IOperatorInforFactory inf = ExpressionFactoryCreator.getIOperatorInforFactory();
		// The region column comes from an attribute of the root, an ancestor of the row element,
		// so every order row carries the same "north".
		TransformRelationModel orders = model("order", "/shop/order", new Object[][] {
				{ "oid", new Integer(Types.INTEGER), "/shop/order/@oid" },
				{ "amount", new Integer(Types.DOUBLE), "/shop/order/amount" },
				{ "region", new Integer(Types.VARCHAR), "/shop/@region" } });
		TransformRelationSchema schema = new TransformRelationSchema("shop");
		schema.addRelationModel(orders);
		// the fields are known to the query by their mapping names, as the query tools alias them
		String[] names = { "oid", "amount", "region" };
		// Position i of mappingNames is the alias of names[i]; the projection info below takes the
		// two arrays as a pair.
		String[] mappingNames = { "order_oid", "order_amount", "order_region" };
		for (int i = 0; i < names.length; i++)
			((TransformDataField) orders.getDataField(names[i])).setAliasName(mappingNames[i]);
		IRelationExpression exp = ef.createSingleRelationExp("PROJECT(order)",
				of.createProjectOp(inf.createProjectInfo(new String[][] { names, mappingNames })),
				ef.createRelationModelExp("order", "order", schema, orders));

		// Two order elements give two rows; the columns are oid, amount, region in projection
		// order, indexed from 1.
		XMLDataSourceQueryEngineImpl engine = run(exp, schema);
		ARelation r = engine.getRelationData().createRelation();
		assertEquals(2, r.size());
		assertTrue(r.next());
		assertEquals(10, r.getInt(1));
		assertEquals(12.5, r.getDouble(2), 0);
		assertEquals("north", r.getString(3));
		// The result column is named by the alias, not by the field name "region".
		assertEquals("order_region", r.getMetaData().getColumnName(3));
		assertTrue(r.next());
		assertEquals(11, r.getInt(1));
		// Closes the relation before the engine that produced it.
		r.close();
		// The fetch message counts the same 2 rows the relation returned.
		assertEquals(2, engine.getFetchMessage().getTotalRecord());
		engine.close();
	}

	/** A selection keeps the rows meeting its condition, and a relation sort orders them. */
	@Test
	public void selectsAndSortsTheRows() throws Exception {
		IExpressionFactory ef = ExpressionFactoryCreator.getIExpressionFactory();
		IOperatorFactory of = ExpressionFactoryCreator.getIOperatorFactory();
		IOperatorInforFactory inf = ExpressionFactoryCreator.getIOperatorInforFactory();
		TransformRelationModel customers = model("customer", "/shop/customer", new Object[][] {
				{ "cid", new Integer(Types.INTEGER), "/shop/customer/@cid" },
				{ "name", new Integer(Types.VARCHAR), "/shop/customer/name" } });
		TransformRelationSchema schema = new TransformRelationSchema("shop");
		schema.addRelationModel(customers);
		IRelationExpression exp = ef.createSingleRelationExp("PROJECT(customer)", of.createProjectOp(
				inf.createProjectInfo(new String[][] { { "cid", "name" }, { "cid", "name" } })),
				ef.createRelationModelExp("customer", "customer", schema, customers));
		// The condition cid >= "1" wraps the projection; both customers (cid 1 and 2) pass, so the
		// row count stays 2.
		exp = ef.createSingleRelationExp("SELECT", of.createSelectOp(inf.createSelectInfo(ef.createBinaryConditionExp(
				of.createBinaryConditionOp(OperatorTypes.MORE_THAN_EQUALS), ef.createReference("cid"),
				ef.createConstant("1")))), exp);
		// The sort wraps the selection; the assertions expect Bob before Ann, the reverse of both
		// document and alphabetical order.
		exp = ef.createSingleRelationExp("SORT", of.createRelationSortOp(inf.createSortInfo(
				ef.createReference("name"), 2, false)), exp);

		XMLDataSourceQueryEngineImpl engine = run(exp, schema);
		ARelation r = engine.getRelationData().createRelation();
		assertEquals(2, r.size());
		r.next();
		assertEquals("Bob", r.getString(2));
		r.next();
		assertEquals("Ann", r.getString(2));
		r.close();
		engine.close();
	}

	/** An extension at the root adds the constant formula's value, computed once for the query, to every row. */
	@Test
	public void extendsTheRowsWithAConstantFormula() throws Exception {
		IExpressionFactory ef = ExpressionFactoryCreator.getIExpressionFactory();
		IOperatorFactory of = ExpressionFactoryCreator.getIOperatorFactory();
		IOperatorInforFactory inf = ExpressionFactoryCreator.getIOperatorInforFactory();
		TransformRelationModel orders = model("order", "/shop/order", new Object[][] {
				{ "oid", new Integer(Types.INTEGER), "/shop/order/@oid" },
				{ "amount", new Integer(Types.DOUBLE), "/shop/order/amount" } });
		// field indexes as the catalog sets them
		((TransformDataField) orders.getDataField("oid")).setFieldIndex(0);
		((TransformDataField) orders.getDataField("amount")).setFieldIndex(1);
		TransformRelationSchema schema = new TransformRelationSchema("shop");
		schema.addRelationModel(orders);
		// Only isConstant() is overridden, marking the formula as constant for the engine.
		JetRptFormula constant = new JetRptFormula() {
			public boolean isConstant() {
				return true;
			}
		};
		// The same descriptor types both the formula's column and the constant value made from it
		// below.
		DbColDesc desc = new DbColDesc("RATE", Types.DOUBLE, 0, 0, 1);
		constant.setColDesc(desc);
		// This single mapping object is both registered in the container and named in the extend
		// info.
		FormulaMapping rate = new FormulaMapping("RATE", new Formula("RATE", constant));
		AttributeContainer container = new AttributeContainer();
		container.add(rate);
		DbValue value = DbValue.makeDbValue(desc);
		// The 0.25 the rows carry comes from this value, passed through the constants array given
		// to info().
		value.setValue("0.25");
		IRelationExpression exp = ef.createSingleRelationExp("PROJECT(order)", of.createProjectOp(
				inf.createProjectInfo(new String[][] { { "oid", "amount" }, { "oid", "amount" } })),
				ef.createRelationModelExp("order", "order", schema, orders));
		// The extension sits at the root of the expression and adds RATE as column 3 after oid and
		// amount.
		exp = ef.createSingleRelationExp("EXTEND", of.createExtendOp(inf.createExtendInfo(new String[] { "RATE" },
				new FormulaMapping[] { rate })), exp);

		// Built directly rather than through engine() so the container holding RATE and the
		// constants reach the query info.
		XMLDataSourceQueryEngineImpl engine = new XMLDataSourceQueryEngineImpl(info(exp, schema, container,
				new DbValue[] { value }));
		engine.execute();
		ARelation r = engine.getRelationData().createRelation();
		assertEquals(2, r.size());
		r.next();
		assertEquals(10, r.getInt(1));
		assertEquals(12.5, r.getDouble(2), 0);
		assertEquals(0.25, r.getDouble(3), 0);
		r.next();
		assertEquals(11, r.getInt(1));
		// The second row carries the same 0.25 as the first.
		assertEquals(0.25, r.getDouble(3), 0);
		r.close();
		engine.close();
	}

	/** A query cancelled before it runs ends with no rows. */
	@Test
	public void aCancelledQueryHasNoRows() throws Exception {
		IExpressionFactory ef = ExpressionFactoryCreator.getIExpressionFactory();
		// A single-column model is enough here, since no row is ever read.
		TransformRelationModel customers = model("customer", "/shop/customer", new Object[][] {
				{ "cid", new Integer(Types.INTEGER), "/shop/customer/@cid" } });
		TransformRelationSchema schema = new TransformRelationSchema("shop");
		schema.addRelationModel(customers);
		IRelationExpression exp = ef.createSingleRelationExp("PROJECT(customer)", ExpressionFactoryCreator
				.getIOperatorFactory().createProjectOp(ExpressionFactoryCreator.getIOperatorInforFactory()
						.createProjectInfo(new String[][] { { "cid" }, { "cid" } })),
				ef.createRelationModelExp("customer", "customer", schema, customers));
		XMLDataSourceQueryEngineImpl engine = engine(exp, schema);
		// Cancel comes before execute; the test expects execute() to return normally instead of
		// throwing.
		engine.cancel(new jet.dataengine.listener.CancelEvent(this));
		engine.execute();
		// An empty relation, and a fetch message whose total stays 0.
		assertEquals(0, engine.getRelationData().createRelation().size());
		assertEquals(0, engine.getFetchMessage().getTotalRecord());
		engine.close();
	}

	/** Two models of one document joined: a left outer join keeps the customer without orders. */
	@Test
	public void joinsModelsOfOneDocument() throws Exception {
		IExpressionFactory ef = ExpressionFactoryCreator.getIExpressionFactory();
		IOperatorFactory of = ExpressionFactoryCreator.getIOperatorFactory();
		IOperatorInforFactory inf = ExpressionFactoryCreator.getIOperatorInforFactory();
		TransformRelationModel customers = model("customer", "/shop/customer", new Object[][] {
				{ "cid", new Integer(Types.INTEGER), "/shop/customer/@cid" },
				{ "name", new Integer(Types.VARCHAR), "/shop/customer/name" } });
		// The order's cust is a child element's text, holding the customer's cid.
		TransformRelationModel orders = model("order", "/shop/order", new Object[][] {
				{ "cust", new Integer(Types.INTEGER), "/shop/order/cust" },
				{ "amount", new Integer(Types.DOUBLE), "/shop/order/amount" } });
		TransformRelationSchema schema = new TransformRelationSchema("shop");
		schema.addRelationModel(customers);
		schema.addRelationModel(orders);
		IRelationExpression c = ef.createSingleRelationExp("PROJECT(customer)", of.createProjectOp(
				inf.createProjectInfo(new String[][] { { "cid", "name" }, { "cid", "name" } })),
				ef.createRelationModelExp("customer", "customer", schema, customers));
		IRelationExpression o = ef.createSingleRelationExp("PROJECT(order)", of.createProjectOp(
				inf.createProjectInfo(new String[][] { { "cust", "amount" }, { "cust", "amount" } })),
				ef.createRelationModelExp("order", "order", schema, orders));
		// The condition is cid = cust. Columns follow left then right: cid, name, cust, amount.
		// Ann matches both orders, giving two rows, and Bob matches none, giving one row, 3 in
		// all.
		IRelationExpression joined = ef.createBinaryRelationExp("(customer LEFT order)",
				of.createLeftOuterJoinOp(inf.createLeftOuterJoinInfo(ef.createBinaryConditionExp(
						of.createBinaryConditionOp(OperatorTypes.EQUALS), ef.createReference("cid"),
						ef.createReference("cust")), 1)), c, o);

		XMLDataSourceQueryEngineImpl engine = run(joined, schema);
		ARelation r = engine.getRelationData().createRelation();
		// Rows come in the order Ann, Ann, Bob, and the assertions below read them in that order.
		assertEquals(3, r.size());
		r.next();
		assertEquals("Ann", r.getString(2));
		assertEquals(12.5, r.getDouble(4), 0);
		r.next();
		assertEquals(7.0, r.getDouble(4), 0);
		r.next();
		assertEquals("Bob", r.getString(2));
		// Column 3 (cust) is null for Bob's unmatched row, so getInt's result is ignored and
		// wasNull() reports it.
		r.getInt(3);
		assertTrue(r.wasNull());
		// The unmatched amount is null as an object, not 0.
		assertNull(r.getObject(4));
		r.close();
		engine.close();
	}
}

/*
 * Tests an XML connection whose metadata comes from parsing a small inline document and whose
 * tables come from a transform schema built by hand with two models, order and customer. The
 * connection helper parses the XML with a ModelCreator, then attaches both the metadata and the
 * schema to the connection. InitAfterLoad then turns a pre-join field into a join only when the
 * field's absolute path names a node found in the parsed tree, which the two pre-join tests show
 * by passing a path that exists and one that does not. Other tests cover the table and column
 * lists, the automatic transform of repeating elements and the default time formats.
 */
package jet.universe;

import static org.junit.Assert.assertEquals;

import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

import javax.xml.namespace.QName;

import com.mirevo.dataservice.api.schema.relational.JFieldJoin;

import jet.connect.DbColDesc;
import jet.connect.DbTime;
import jet.connect.DbTimestamp;
import jet.dataengine.api.datasource.xml.ModelCreator;
import jet.dataengine.api.datasource.xml.ModelCreatorFactory;
import jet.dataengine.api.datasource.xml.SchemaURIInfo;
import jet.dataengine.api.datasource.xml.XMLModelSource;
import jet.dataengine.api.datasource.xml.XmlTransformationService;
import jet.dataengine.xml.MetadataContainerImpl;

import org.junit.Test;

public class JetUXMLConnectionTest {
	/**
	 * The order's customer child and the customer's no child both hold 7, so a join between those
	 * two fields would match rows.
	 */
	private static final String XML = "<orders><order id='1'><customer>7</customer></order>"
			+ "<customer><no>7</no><name>Ann</name></customer></orders>";

	/**
	 * The xpath is relative to the field's model, while the absolute path names the node in the
	 * whole document, and the pre-join is resolved by that absolute path.
	 */
	private JetUTransformDataField field(String name, int type, String xpath, String absolute, int mappingType) {
		JetUTransformDataField f = new JetUTransformDataField(name);
		f.dataType.set(type);
		f.xpath.set(xpath);
		f.absoluteXpath.set(absolute);
		f.mappingType.set(mappingType);
		return f;
	}

	/**
	 * customerPath becomes the absolute path of the order's customer field; passing the path of
	 * the customer number gives a join, and a path missing from the tree gives none.
	 */
	private JetUXMLConnection connection(String customerPath) throws Exception {
		ModelCreator creator = ModelCreatorFactory.create(
				new XMLModelSource(new SchemaURIInfo(XML, SchemaURIInfo.XML, true)));
		// The first name from getNameList is taken as the root before process builds the tree and
		// metadata.
		creator.setRootDocs(creator.getNameList()[0]);
		creator.process();
		JetUXMLConnection cnn = new JetUXMLConnection();
		// setXMLMetadata takes the implementation class, so the container is cast to it.
		cnn.setXMLMetadata((MetadataContainerImpl) creator.getMetadataContainer());

		JetUTransformRelationSchema schema = new JetUTransformRelationSchema("orders");
		JetUTransformRelationModel order = new JetUTransformRelationModel("order");
		order.xpath.set("/orders/order");
		order.absoluteXpath.set("/orders/order");
		order.add(field("id", Types.INTEGER, "@id", "/orders/order/@id", 0));
		// the customer number of an order joins to the customer model (pre-join rule)
		order.add(field("customer", Types.INTEGER, "customer", customerPath, 4));
		schema.add(order);
		JetUTransformRelationModel customer = new JetUTransformRelationModel("customer");
		customer.xpath.set("/orders/customer");
		customer.absoluteXpath.set("/orders/customer");
		customer.add(field("no", Types.INTEGER, "no", "/orders/customer/no", 0));
		customer.add(field("name", Types.VARCHAR, "name", "/orders/customer/name", 0));
		schema.add(customer);
		cnn.setTransformRelationSchema(schema);
		return cnn;
	}

	/** Job: the tables and columns of an XML connection come from its transform schema. */
	@Test
	public void tablesAndColumnsFromSchema() throws Exception {
		JetUXMLConnection cnn = connection("/orders/customer/no");
		// Table names follow the order the models were added, so customer, added second, is at
		// index 1; a schema name that does not exist gives an empty array.
		String[] tables = cnn.getAllTableNames("orders");
		assertEquals(2, tables.length);
		assertEquals("customer", tables[1]);
		// Columns keep the order of the fields in their model, each with its data type, so name
		// comes second as VARCHAR.
		Vector cols = cnn.getFieldsOfTable(null, "orders", "customer");
		assertEquals(2, cols.size());
		assertEquals("name", ((DbColDesc) cols.get(1)).getColName());
		assertEquals(Types.VARCHAR, ((DbColDesc) cols.get(1)).getSqlType());
		assertEquals(0, cnn.getAllTableNames("other").length);
	}

	/** A pre-join field joins to the model field that reads the same node. */
	@Test
	public void prejoinLoadedAfterLoad() throws Exception {
		JetUXMLConnection cnn = connection("/orders/customer/no");
		// After InitAfterLoad the single join has the customer model's no field as its first side
		// and the order's customer field as its second.
		cnn.InitAfterLoad();
		JFieldJoin[] joins = cnn.getTransformRelationSchema().getTransformRelationSchema().getJoin();
		assertEquals(1, joins.length);
		assertEquals("customer", joins[0].getFirstRelationModel().getName());
		assertEquals("no", joins[0].getFirstDataField().getName());
		assertEquals("customer", joins[0].getSecondDataField().getName());
	}

	/** A pre-join to a node that is not in the XML tree gives no join. */
	@Test
	public void prejoinToUnknownNodeIsDropped() throws Exception {
		JetUXMLConnection cnn = connection("/orders/nothing");
		// A pre-join whose path is not in the tree is dropped without an error, leaving no joins
		// at all.
		cnn.InitAfterLoad();
		assertEquals(0, cnn.getTransformRelationSchema().getTransformRelationSchema().getJoin().length);
	}

	/** The automatic transform makes a model of each repeating element with its simple content. */
	@Test
	public void automaticTransformOfRepeatingElements() throws Exception {
		// Two order elements make order a repeating element, so the transform should build one
		// model for it.
		ModelCreator creator = ModelCreatorFactory.create(new XMLModelSource(new SchemaURIInfo(
				"<orders><order id='1'><no>1</no></order><order id='2'><no>2</no></order></orders>",
				SchemaURIInfo.XML, true)));
		creator.setRootDocs(creator.getNameList()[0]);
		creator.process();
		JetUXMLConnection cnn = new JetUXMLConnection();
		MetadataContainerImpl meta = (MetadataContainerImpl) creator.getMetadataContainer();
		cnn.setXMLMetadata(meta);
		JetUTransformRelationSchema schema = new XmlTransformationService(cnn)
				.automaticTransfrom(meta.getTreeList()[0], "TransformedSchema");
		JetUTransformRelationModel[] models = schema.getJetUTransformRelationModels();
		assertEquals(1, models.length);
		assertEquals("order", models[0].getResourceName());
		assertEquals("/orders/order", models[0].xpath.get());
		JetUTransformDataField[] fields = models[0].getJetUTransformDataFields();
		assertEquals(2, fields.length);
		// The attribute id comes first among the fields, kept with its absolute path, and the
		// child no comes second.
		assertEquals("/orders/order/@id", fields[0].absoluteXpath.get());
		assertEquals("no", fields[1].getFldName());
	}

	@Test
	public void defaultFormatsWriteAfternoonValues() {
		JetUXMLConnection con = new JetUXMLConnection();
		// As in the web service connection test, hour 15 written as 15 shows these default formats
		// count hours on the 24-hour clock.
		assertEquals("15:04:05", new DbTime(Time.valueOf("15:04:05")).toFormatString(con.getTimeFormat()));
		assertEquals("2020-01-02 15:04:05",
				new DbTimestamp(Timestamp.valueOf("2020-01-02 15:04:05")).toFormatString(con.getTimestampFormat()));
	}
}

/*
 * Checks how a model creator built from an XML source fills a metadata container. The source can
 * be an XSD file with a chosen root element, an instance document given as text, or WSDL message
 * parts in rpc style placed under the operation's element. In each case the source is wrapped in
 * an XMLModelSource and the factory picks the creator. Then setRootDocs or setMessage chooses what
 * to model, and process builds the element tree that the tests walk by QName. The remaining tests
 * check the errors raised for an unknown root, an unreadable instance and a null message.
 */
package jet.dataengine.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;

import javax.wsdl.Message;
import javax.wsdl.Part;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.namespace.QName;

import jet.dataengine.api.DSException;
import jet.dataengine.api.datasource.xml.ModelCreator;
import jet.dataengine.api.datasource.xml.ModelCreatorFactory;
import jet.dataengine.api.datasource.xml.SchemaSOAPInfo;
import jet.dataengine.api.datasource.xml.SchemaURIInfo;
import jet.dataengine.api.datasource.xml.XMLModelSource;
import jet.universe.webservice.wsdl_1.JetUMessage;
import jet.universe.xml.XMLElement;
import jet.universe.xml.XMLRefElement;

import org.apache.ws.commons.schema.ValidationEventHandler;
import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.junit.Test;
import org.xml.sax.InputSource;

public class ModelCreatorTest {
	/**
	 * The schema combines a named complex type, a global element used by ref, an element with
	 * maxOccurs 0, an unbounded element, an anonymous complex type and several attributes, one
	 * feature for each assertion in the first test.
	 */
	private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
			+ "<xs:complexType name='itemType'><xs:sequence>"
			+ "<xs:element name='title' type='xs:string'/>"
			+ "<xs:element name='shipdate' type='xs:date'/>"
			+ "<xs:element name='unused' type='xs:string' maxOccurs='0'/>"
			+ "</xs:sequence><xs:attribute name='code' type='xs:int'/></xs:complexType>"
			+ "<xs:element name='note' type='xs:string'/>"
			+ "<xs:element name='shiporder'><xs:complexType><xs:sequence>"
			+ "<xs:element name='orderperson' type='xs:string'/>"
			+ "<xs:element name='item' type='itemType' maxOccurs='unbounded'/>"
			+ "<xs:element ref='note'/>"
			+ "<xs:element name='address'><xs:complexType><xs:sequence>"
			+ "<xs:element name='city' type='xs:string'/></xs:sequence></xs:complexType></xs:element>"
			+ "</xs:sequence><xs:attribute name='orderid' type='xs:string' use='required'/>"
			+ "</xs:complexType></xs:element></xs:schema>";

	/**
	 * The schema is written to a temporary file that is removed when the JVM exits, and its file
	 * URI is what SchemaURIInfo receives.
	 */
	private String writeXsd() throws Exception {
		File f = File.createTempFile("order", ".xsd");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write(XSD);
		w.close();
		return f.toURI().toString();
	}

	/** Job: the metadata tree of a schema root, with types, occurrence, refs and pattern paths. */
	@Test
	public void schemaTreeOfRootElement() throws Exception {
		// The false flag goes with a URI here; the instance tests pass true together with the
		// document text itself.
		ModelCreator creator = ModelCreatorFactory.create(
				new XMLModelSource(new SchemaURIInfo(writeXsd(), SchemaURIInfo.XSD, false)));
		// setRootDocs names the element to model, and process then builds the tree from it.
		creator.setRootDocs(new QName("shiporder"));
		creator.process();
		MetadataContainerImpl meta = (MetadataContainerImpl) creator.getMetadataContainer();
		assertEquals("shiporder", meta.getRootName());
		XMLElement root = meta.getEltNodeByName(new QName("shiporder"));
		XMLElement item = root.getSubEltByName(new QName("item"));
		// item has maxOccurs unbounded and is multi; orderperson keeps the default of one and is
		// not.
		assertTrue(item.isMulti());
		assertFalse(root.getSubEltByName(new QName("orderperson")).isMulti());
		assertEquals("date", item.getSubEltByName(new QName("shipdate")).getType());
		// unused allows no occurrence at all (maxOccurs 0) and gets no node.
		assertEquals(null, item.getSubEltByName(new QName("unused")));
		assertEquals("int", item.getAttrByName(new QName("code")).getType());
		// note is reached through ref, so its node is a reference element that still reports the
		// type of the global note, string.
		XMLRefElement ref = (XMLRefElement) root.getSubEltByName(new QName("note"));
		assertEquals("string", ref.getType());
		// an element of an anonymous complex type keeps its content
		assertNotNull(root.getSubEltByName(new QName("address")).getSubEltByName(new QName("city")));
		// Of these elements only shipdate has a date type, and it is the single pattern path,
		// written from the root down.
		assertEquals(1, meta.getPatternPaths().length);
		assertEquals("/shiporder/item/shipdate", meta.getPatternPaths()[0]);
	}

	@Test
	public void unknownSchemaRootIsRefused() throws Exception {
		ModelCreator creator = ModelCreatorFactory.create(
				new XMLModelSource(new SchemaURIInfo(writeXsd(), SchemaURIInfo.XSD, false)));
		try {
			// No element called nothing is declared, so choosing it as the root fails.
			creator.setRootDocs(new QName("nothing"));
			fail();
		} catch (DSException e) {
			// Only the part message key of the error is checked.
			assertEquals(4106, e.getPartMessKey());
		}
	}

	/** Job: the tree of an instance document given as text. */
	@Test
	public void instanceTreeFromText() throws Exception {
		// row appears twice and holds child elements, and only the second row has sub, so both
		// rows must be merged into one node.
		String xml = "<root a='1'><row><value>1</value></row><row><value>2</value><sub><v>x</v></sub></row></root>";
		ModelCreator creator = ModelCreatorFactory.create(
				new XMLModelSource(new SchemaURIInfo(xml, SchemaURIInfo.XML, true)));
		// getNameList reads the document to offer root names; the first one is root.
		QName[] names = creator.getNameList();
		creator.setRootDocs(names[0]);
		creator.process();
		MetadataContainerImpl meta = (MetadataContainerImpl) creator.getMetadataContainer();
		XMLElement root = meta.getEltNodeByName(new QName("root"));
		XMLElement row = root.getSubEltByName(new QName("row"));
		// The two row siblings make row multi, and sub from the second row is kept.
		assertTrue(row.isMulti());
		assertNotNull(row.getSubEltByName(new QName("sub")));
		assertEquals("string", row.getSubEltByName(new QName("value")).getType());
		// Text content is typed string, while row, which holds only elements, has no type.
		assertEquals(null, row.getType());
		assertEquals("string", root.getAttrByName(new QName("a")).getType());
		// The XPath of a nested element is built from the root down: /root/row/sub/v.
		assertEquals("/root/row/sub/v", ((XMLElement) row.getSubEltByName(new QName("sub")).getSubElements()[0])
				.getXPathExpression());
	}

	@Test
	public void instanceRootNamedAnewIsTaken() throws Exception {
		ModelCreator creator = ModelCreatorFactory.create(
				new XMLModelSource(new SchemaURIInfo("<root/>", SchemaURIInfo.XML, true)));
		// The root is named here without a call to getNameList first.
		creator.setRootDocs(new QName("root"));
		// The container already knows the root name after setRootDocs, without process.
		assertEquals("root", ((MetadataContainerImpl) creator.getMetadataContainer()).getRootName());
	}

	/** Job: the attributes of a type include those of the attribute groups it refers to. */
	@Test
	public void attributeGroupOfATypeGivesItsAttributes() throws Exception {
		// The attribute id is declared only in the group ids, which order's complex type refers
		// to.
		XmlSchema schema = new XmlSchemaCollection().read(new InputSource(new StringReader(
				"<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:attributeGroup name='ids'>"
				+ "<xs:attribute name='id' type='xs:int'/></xs:attributeGroup><xs:element name='order'><xs:complexType>"
				+ "<xs:sequence><xs:element name='n' type='xs:string'/></xs:sequence><xs:attributeGroup ref='ids'/>"
				+ "</xs:complexType></xs:element></xs:schema>")), new ValidationEventHandler());
		SchemaSOAPInfo info = new SchemaSOAPInfo();
		info.setXmlSchemas(new XmlSchema[] { schema });
		// In rpc style the message parts are placed under an element named after the operation,
		// here get.
		info.setStyle("rpc");
		info.setOperationQName(new QName("get"));
		Message msg = WSDLFactory.newInstance().newDefinition().createMessage();
		msg.setQName(new QName("getResponse"));
		Part p = WSDLFactory.newInstance().newDefinition().createPart();
		p.setName("order");
		// The part refers to the global element order by its element name.
		p.setElementName(new QName("order"));
		msg.addPart(p);
		ModelCreator creator = ModelCreatorFactory.create(new XMLModelSource(info));
		creator.setMessage(new JetUMessage(msg));
		creator.process();
		XMLElement op = ((MetadataContainerImpl) creator.getMetadataContainer()).getEltNodeByName(new QName("get"));
		// id, which comes from the attribute group, is found on order with its int type.
		assertEquals("int", op.getSubEltByName(new QName("order")).getAttrByName(new QName("id")).getType());
	}

	@Test
	public void unreadableInstanceIsRefused() throws Exception {
		ModelCreator creator = ModelCreatorFactory.create(
				new XMLModelSource(new SchemaURIInfo("<root>", SchemaURIInfo.XML, true)));
		try {
			// '<root>' is never closed, so even reading the root names fails.
			creator.getNameList();
			fail();
		} catch (DSException e) {
			assertEquals(4104, e.getPartMessKey());
		}
	}

	/** Job: the tree of a WSDL message in rpc style, under the operation's element. */
	@Test
	public void rpcMessageTree() throws Exception {
		XmlSchemaCollection coll = new XmlSchemaCollection();
		// The same schema text is read straight into a schema collection instead of through a
		// file.
		XmlSchema schema = coll.read(new InputSource(new StringReader(XSD)), new ValidationEventHandler());
		SchemaSOAPInfo info = new SchemaSOAPInfo();
		info.setXmlSchemas(new XmlSchema[] { schema });
		info.setStyle("rpc");
		info.setOperationQName(new QName("getOrder"));
		Message msg = WSDLFactory.newInstance().newDefinition().createMessage();
		msg.setQName(new QName("getOrderResponse"));
		Part p1 = WSDLFactory.newInstance().newDefinition().createPart();
		p1.setName("order");
		// An element part is placed under the operation by its element name, shiporder, not by its
		// part name.
		p1.setElementName(new QName("shiporder"));
		msg.addPart(p1);
		Part p2 = WSDLFactory.newInstance().newDefinition().createPart();
		p2.setName("count");
		// A type part has no element, so it is placed by its part name, count, and takes the XML
		// Schema int type.
		p2.setTypeName(new QName("http://www.w3.org/2001/XMLSchema", "int"));
		msg.addPart(p2);

		ModelCreator creator = ModelCreatorFactory.create(new XMLModelSource(info));
		creator.setMessage(new JetUMessage(msg));
		creator.process();
		MetadataContainerImpl meta = (MetadataContainerImpl) creator.getMetadataContainer();
		XMLElement op = meta.getEltNodeByName(new QName("getOrder"));
		// The element part brings in the whole content of shiporder, item included.
		assertNotNull(op.getSubEltByName(new QName("shiporder")).getSubEltByName(new QName("item")));
		assertEquals("int", op.getSubEltByName(new QName("count")).getType());
	}

	@Test
	public void nullMessageIsRefused() throws Exception {
		SchemaSOAPInfo info = new SchemaSOAPInfo();
		info.setXmlSchemas(new XmlSchema[0]);
		try {
			// A SchemaSOAPInfo with an empty schema list is enough to create the creator; the
			// refusal comes from setMessage.
			ModelCreatorFactory.create(new XMLModelSource(info)).setMessage(null);
			fail();
		} catch (DSException e) {
			assertEquals(4255, e.getPartMessKey());
		}
	}
}

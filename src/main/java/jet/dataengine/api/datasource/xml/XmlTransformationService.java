/*
 * Builds a transform relation schema from an XML metadata tree in one depth-first walk:
 * automaticTransfrom starts at the root, addModels decides per node whether it yields a model,
 * field makes each data field and toSqlType sets its SQL type. One name set, shared by the whole
 * walk, keeps model names unique within the schema.
 */
package jet.dataengine.api.datasource.xml;

import java.sql.Types;
import java.util.HashSet;
import java.util.Set;

import jet.JRException;
import jet.universe.JetUTransformDataField;
import jet.universe.JetUTransformRelationModel;
import jet.universe.JetUTransformRelationSchema;
import jet.universe.JetUXMLConnection;

/**
 * Makes the transform relation schema of an XML connection from its metadata tree. The automatic
 * transform makes one model for the tree's root and one for each element that may repeat, when
 * it has attributes or simple sub elements; those become the model's fields.
 */
public class XmlTransformationService {
	private JetUXMLConnection connection;

	public XmlTransformationService(JetUXMLConnection connection) {
		this.connection = connection;
	}

	public JetUXMLConnection getConnection() {
		return connection;
	}

	public JetUTransformRelationSchema automaticTransfrom(ElementTreeNode tree, String schemaName) throws JRException {
		if (tree == null)
			throw new JRException("No element tree to transform");
		JetUTransformRelationSchema schema = new JetUTransformRelationSchema(schemaName);
		// The root flag lets the root make a model even when it does not repeat.
		addModels(schema, tree, true, new HashSet());
		return schema;
	}

	private void addModels(JetUTransformRelationSchema schema, ElementTreeNode node, boolean root, Set names) {
		ElementNode element = node.getElementNode();
		if (root || element.isMulti()) {
			// The name is reserved before the fields are counted, so a model dropped at the check
			// below still uses up its name.
			JetUTransformRelationModel model = new JetUTransformRelationModel(uniqueName(node.getName(), names));
			model.xpath.set(node.getXPath());
			model.absoluteXpath.set(node.getXPath());
			AttributeNode[] attrs = element.getAttributes();
			for (int i = 0; i < attrs.length; i++)
				model.add(field("@" + attrs[i].getQName().getLocalPart(), attrs[i], node.getXPath()));
			ElementNode[] subs = element.getSubElements();
			for (int i = 0; i < subs.length; i++) {
				if (subs[i].isSimple() && !subs[i].isMulti())
					model.add(field(subs[i].getQName().getLocalPart(), subs[i], node.getXPath()));
			}
			// A node with no attributes and no simple, single sub elements adds no model, the root
			// included.
			if (model.getJetUTransformDataFields().length > 0)
				schema.add(model);
		}
		// Children are walked whether or not this node made a model.
		ElementTreeNode[] children = node.getChildren();
		for (int i = 0; i < children.length; i++)
			addModels(schema, children[i], false, names);
	}

	private JetUTransformDataField field(String xpath, InterNode node, String rowXpath) {
		JetUTransformDataField field = new JetUTransformDataField(xpath.startsWith("@") ? xpath.substring(1) : xpath);
		field.dataType.set(toSqlType(node.getType()));
		field.xpath.set(xpath);
		// For attribute id under row /orders/order: name id, xpath @id, absolute xpath
		// /orders/order/@id.
		field.absoluteXpath.set(rowXpath + "/" + xpath);
		return field;
	}

	private static String uniqueName(String name, Set names) {
		String unique = name;
		// With item and item1 taken, item becomes item2.
		for (int i = 1; names.contains(unique); i++)
			unique = name + i;
		names.add(unique);
		return unique;
	}

	/** The SQL type the values of an xsd type are read as; text for any other type. */
	static int toSqlType(String xsdType) {
		// A field with no type is read as text.
		if (xsdType == null)
			return Types.VARCHAR;
		if (xsdType.equals("boolean"))
			return Types.BIT;
		if (xsdType.equals("int") || xsdType.equals("unsignedShort") || xsdType.equals("short")
				|| xsdType.equals("byte") || xsdType.equals("unsignedByte"))
			return Types.INTEGER;
		// unsignedInt values reach past the int range, so they take BIGINT.
		if (xsdType.equals("long") || xsdType.equals("unsignedInt"))
			return Types.BIGINT;
		if (xsdType.equals("float"))
			return Types.REAL;
		if (xsdType.equals("double"))
			return Types.DOUBLE;
		// The endsWith takes integer, positiveInteger, nonNegativeInteger and the other unbounded
		// integer types to DECIMAL.
		if (xsdType.equals("decimal") || xsdType.endsWith("nteger") || xsdType.equals("unsignedLong"))
			return Types.DECIMAL;
		if (xsdType.equals("date"))
			return Types.DATE;
		if (xsdType.equals("time"))
			return Types.TIME;
		if (xsdType.equals("dateTime"))
			return Types.TIMESTAMP;
		return Types.VARCHAR;
	}
}

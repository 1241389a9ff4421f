package com.mirevo.dataservice.relational.datasource.xml;

import com.mirevo.dataservice.api.schema.relational.JDataField;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.swap.PooledRecord;
import com.mirevo.dataservice.relational.swap.RelationPool;
import com.mirevo.dataservice.schema.relational.TransformRelationModel;
import com.mirevo.dataservice.schema.relational.datasource.ITransformToRelation;
import com.mirevo.dataservice.schema.relational.datasource.xml.IXmlMappingRule;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlMappingRule;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlTransformSource;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlTransformToRelation;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlTransformToRelationRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import jet.dataengine.api.DSException;

/**
 * Reads the rows of a transform relation model from an XML document: one row for each element at
 * the absolute xpath of a rule of the model's transform (a path of local names from the document
 * element, as /orders/order). A field takes the text or the attribute of the node at its absolute
 * xpath, found from the row element: up to the ancestor the two paths share, then down; of nodes
 * that occur more than once the first is taken, except for an array field, which takes them all.
 * Dates and times are read in the lexical forms of XML Schema, in the time zone given.
 */
public class XMLRelationReader {

	/** The kinds of node of a column, as XmlTupleDesc takes them. */
	private static final int ANCESTOR_ATTRIBUTE = 6, TEXT = 7, ATTRIBUTE = 8;

	/** The occurrence taken of a node that occurs more than once: the first. */
	private static final int FIRST_OCCURRENCE = 2;

	/** The xsd type of the text of a binary column: base64Binary. */
	private static final int BASE64_BINARY = 28;

	private TimeZone timeZone;

	private Locale locale;

	/**
	 * Volatile so a cancel from another thread is seen by the read loops, which check it per rule
	 * and per row.
	 */
	private volatile boolean cancelled = false;

	public XMLRelationReader(TimeZone timeZone, Locale locale) {
		this.timeZone = timeZone;
		this.locale = locale;
	}

	/** Stops a read going on; the rows read so far are kept. */
	public void cancel() {
		cancelled = true;
	}

	/**
	 * The rows of the model from the document whose element is root. The columns are the model's
	 * data fields, in their order.
	 */
	public RelationPool read(Element root, TransformRelationModel model) throws DSException {
		JDataField[] fields = model.getDataFields();
		RelationMetaData metaData = new RelationMetaData(model.getName(), fields);
		RelationPool pool = new RelationPool(model.getName(), metaData);
		try {
			ITransformToRelation transform = model.getTransformToRelation();
			// Any other transform yields an empty pool, still marked finished.
			if (!(transform instanceof XmlTransformToRelation))
				return pool;
			XmlTransformToRelationRule[] rules = ((XmlTransformToRelation) transform).getXmlTransformRules();
			// One record serves as the buffer of every row and is removed from the pool once all
			// rules are read.
			PooledRecord record = (PooledRecord) pool.createTuple();
			for (int r = 0; r < rules.length && !cancelled; r++)
				readRule(root, rules[r], fields, metaData, record);
			pool.removeTuple(record);
		} finally {
			// The pool is marked finished even when reading throws or is cancelled.
			pool.appendFinished();
		}
		return pool;
	}

	private void readRule(Element root, XmlTransformToRelationRule rule, JDataField[] fields,
			RelationMetaData metaData, PooledRecord record) throws DSException {
		// The row path is absolute itself, so no row path is passed to resolve it.
		String[] rowPath = steps(absolute(rule.getXmlTransformSource(), null));
		IXmlMappingRule[] mappings = rule.getXmlMappingRules();
		String[][] fieldPaths = new String[fields.length][];
		String[] attributes = new String[fields.length];
		XmlTupleDesc[] descs = new XmlTupleDesc[fields.length];
		for (int i = 0; i < fields.length; i++) {
			XmlTransformSource source = sourceOf(mappings, fields[i].getName());
			// A field no rule maps gets a null path and stays unset in every row.
			String[] path = source == null ? new String[0] : steps(absolute(source, rowPath));
			// A trailing @name step is split off; the path then ends at the element holding the
			// attribute.
			if (path.length > 0 && path[path.length - 1].startsWith("@")) {
				attributes[i] = path[path.length - 1].substring(1);
				String[] element = new String[path.length - 1];
				System.arraycopy(path, 0, element, 0, element.length);
				path = element;
			}
			fieldPaths[i] = source == null ? null : path;
			// For row path /orders/order: /orders/order/@id gives common 2, up 0 and ATTRIBUTE;
			// /orders/@date gives common 1, up 1, ANCESTOR_ATTRIBUTE and depth 1 + 1 - 1 = 1;
			// /orders/order/item/name gives TEXT and depth 0 + 4 - 2 = 2.
			int common = common(rowPath, path);
			int up = rowPath.length - common;
			int kind = attributes[i] == null ? TEXT : (up == 0 && path.length == common ? ATTRIBUTE : ANCESTOR_ATTRIBUTE);
			descs[i] = new XmlTupleDesc(fields[i].getName(), fields[i].getDataType() == 2004 ? BASE64_BINARY : 0,
					kind, up + path.length - common, FIRST_OCCURRENCE);
			if (attributes[i] != null)
				descs[i].setAttributeName(attributes[i]);
		}
		XMLTuple tuple = new XMLTuple(metaData, descs, timeZone, locale);
		List rows = new ArrayList();
		// A root whose name is not the first step of the row path gives the rule no rows.
		if (rowPath.length > 0 && rowPath[0].equals(localName(root)))
			descend(root, rowPath, 1, rows);
		for (int n = 0; n < rows.size() && !cancelled; n++) {
			Element row = (Element) rows.get(n);
			for (int i = 0; i < fields.length; i++) {
				if (fieldPaths[i] == null)
					continue;
				int common = common(rowPath, fieldPaths[i]);
				Node from = row;
				// Climbs to the element at step common - 1; a field sharing no step with the row
				// path reaches the document node and is skipped.
				for (int up = rowPath.length - common; up > 0 && from != null; up--)
					from = from.getParentNode();
				if (!(from instanceof Element))
					continue;
				List nodes = new ArrayList();
				// Starts at step common, the first step below the shared ancestor.
				descend((Element) from, fieldPaths[i], common, nodes);
				// Every matching node goes to the tuple, in document order; an element without the
				// attribute leaves the value unset.
				for (int k = 0; k < nodes.size(); k++) {
					Element e = (Element) nodes.get(k);
					if (attributes[i] == null)
						tuple.setValue(fields[i].getName(), e.getTextContent());
					else if (e.hasAttribute(attributes[i]))
						tuple.setValue(fields[i].getName(), e.getAttribute(attributes[i]));
				}
			}
			// Reset, convert, store, then clear, so no value of this row carries into the next.
			record.reset();
			tuple.convertToRecord(record);
			record.putRecord();
			tuple.clearValue();
		}
	}

	/** The source of the mapping rule of the field, null when the rules map none to it. */
	private static XmlTransformSource sourceOf(IXmlMappingRule[] mappings, String fieldName) {
		// The first mapping rule for the field wins.
		for (int i = 0; i < mappings.length; i++) {
			if (mappings[i] instanceof XmlMappingRule
					&& fieldName.equals(mappings[i].getXmlTransformTarget().getTransformDataFieldName()))
				return ((XmlMappingRule) mappings[i]).getXmlTransformSource();
		}
		return null;
	}

	/** The absolute xpath of the source; one given only relative is taken under the row path. */
	private static String absolute(XmlTransformSource source, String[] rowPath) {
		// An absolute xpath is preferred; a relative one, e.g. item/@sku under [orders, order],
		// becomes /orders/order/item/@sku.
		String path = source.getAbsoluteXpath();
		if (path != null && path.length() > 0)
			return path;
		path = source.getXpath() == null ? "" : source.getXpath();
		if (rowPath == null || path.startsWith("/"))
			return path;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < rowPath.length; i++)
			sb.append('/').append(rowPath[i]);
		return sb.append('/').append(path).toString();
	}

	/** The local names of the steps of a path; an attribute step keeps its @. */
	private static String[] steps(String path) {
		// Predicates and prefixes are dropped, and so are empty, "." and text() steps:
		// /ns:orders/order[2]/@ns:id gives [orders, order, @id].
		List list = new ArrayList();
		String[] parts = path.split("/");
		for (int i = 0; i < parts.length; i++) {
			String s = parts[i].trim();
			int bracket = s.indexOf('[');
			if (bracket >= 0)
				s = s.substring(0, bracket);
			boolean attribute = s.startsWith("@");
			if (attribute)
				s = s.substring(1);
			s = s.substring(s.indexOf(':') + 1);
			if (s.length() == 0 || s.equals(".") || s.equals("text()"))
				continue;
			list.add(attribute ? "@" + s : s);
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	/** The number of leading steps the two paths share. */
	private static int common(String[] a, String[] b) {
		int n = 0;
		while (n < a.length && n < b.length && a[n].equals(b[n]))
			n++;
		return n;
	}

	/** Adds to result the elements under e at the steps of the path from the step given on. */
	private static void descend(Element e, String[] path, int step, List result) {
		// Collects every match in document order; the recursion goes one level per step left.
		if (step == path.length) {
			result.add(e);
			return;
		}
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element && path[step].equals(localName(c)))
				descend((Element) c, path, step + 1, result);
		}
	}

	private static String localName(Node node) {
		// A DOM built without namespace support has no local name, so the prefix is cut from the
		// node name.
		String name = node.getLocalName();
		if (name == null) {
			name = node.getNodeName();
			name = name.substring(name.indexOf(':') + 1);
		}
		return name;
	}
}

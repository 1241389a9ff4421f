package jet.dataengine8.core.queryengine.transform;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import jet.connect.DbValue;
import jet.dataengine.api.query.ParameterValueList;
import jet.universe.JetUConnection;
import jet.universe.webservice.JetUWSElement;

/**
 * Turns the request elements of a web service operation (JetUWSElement trees) into the DOM
 * elements sent: the value of an element is its constant text, the value of the parameter it
 * names, or the value of the formula it names (the constant formula values, keyed by upper-cased
 * name). Attributes prefixed "xmlns" declare the namespaces of the prefixes.
 */
public class WSElementToolkit {
	private static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";

	private Hashtable formulaValues;
	private ParameterValueList parameterValues;

	/**
	 * @param connection the connection of the operation; the values do not depend on it
	 */
	public WSElementToolkit(Hashtable formulaValues, ParameterValueList parameterValues,
			JetUConnection connection) {
		this.formulaValues = formulaValues;
		this.parameterValues = parameterValues;
	}

	/**
	 * Adds the names of the formulas the element and its descendants take their values from to
	 * the vector, each once.
	 */
	public static void getDependentRefFormulaNames(JetUWSElement element, Vector names) {
		if (element == null) {
			return;
		}
		// Only formula-valued elements are collected. Empty names are skipped, and contains()
		// keeps each name once. Names are kept as written, though getValue looks them up
		// upper-cased.
		if (element.getValueType().get() == JetUWSElement.valueType_formula) {
			String name = element.getValue();
			if (name != null && name.length() > 0 && !names.contains(name)) {
				names.add(name);
			}
		}
		Vector children = element.getChildren();
		for (int i = 0; i < children.size(); i++) {
			// Children that are not JetUWSElement are skipped.
			if (children.elementAt(i) instanceof JetUWSElement) {
				getDependentRefFormulaNames((JetUWSElement)children.elementAt(i), names);
			}
		}
	}

	public Element createW3CElement(JetUWSElement element) throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed so that createElementNS and setAttributeNS keep the
		// namespace URIs.
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().newDocument();
		Element e = create(doc, element, new HashMap());
		doc.appendChild(e);
		return e;
	}

	/**
	 * Returns the value of the element: null for a null parameter or formula value.
	 */
	String getValue(JetUWSElement element) {
		String value = element.getValue();
		int type = element.getValueType().get();
		if (type == JetUWSElement.valueType_parameter) {
			DbValue v = parameterValues == null || value == null ? null : parameterValues.getValue(value);
			return v == null || v.isNull() ? null : v.toString();
		} else if (type == JetUWSElement.valueType_formula) {
			// Formula values are keyed upper-cased, so an element naming "total" finds "TOTAL". An
			// entry that is not a DbValue counts as null.
			Object v = formulaValues == null || value == null ? null : formulaValues.get(value.toUpperCase());
			return !(v instanceof DbValue) || ((DbValue)v).isNull() ? null : v.toString();
		}
		return value;
	}

	private static String name(JetUWSElement e) {
		String prefix = e.getPrefix();
		return prefix == null || prefix.length() == 0 ? e.getLocalpart() : prefix + ":" + e.getLocalpart();
	}

	private Element create(Document doc, JetUWSElement element, Map scope) {
		Vector children = element.getChildren();
		// A copy of the scope lets an element's declarations reach its descendants but never its
		// parent or siblings.
		Map ns = new HashMap(scope);
		for (int i = 0; i < children.size(); i++) {
			Object o = children.elementAt(i);
			if (o instanceof JetUWSElement && isDeclaration((JetUWSElement)o)) {
				JetUWSElement d = (JetUWSElement)o;
				// xmlns:ns1="urn:a" maps "ns1" to "urn:a". A plain xmlns="urn:b" maps "" (the
				// default namespace) to "urn:b".
				ns.put("xmlns".equals(d.getPrefix()) ? d.getLocalpart() : "", d.getValue());
			}
		}

		String prefix = element.getPrefix() == null ? "" : element.getPrefix();
		// A prefix with no declaration in scope gives a null namespace.
		Element e = doc.createElementNS((String)ns.get(prefix), name(element));
		for (int i = 0; i < children.size(); i++) {
			if (!(children.elementAt(i) instanceof JetUWSElement)) {
				continue;
			}
			JetUWSElement child = (JetUWSElement)children.elementAt(i);
			if (child.getElementType() != JetUWSElement.elementType_Attribute) {
				continue;
			}
			if (isDeclaration(child)) {
				// Declarations keep their value as written and are never resolved through
				// getValue.
				e.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, name(child), child.getValue());
			} else {
				String value = getValue(child);
				if (value != null) {
					String p = child.getPrefix() == null ? "" : child.getPrefix();
					// An unprefixed attribute has no namespace even under a default namespace.
					// Attributes whose value is null are left out.
					e.setAttributeNS(p.length() == 0 ? null : (String)ns.get(p), name(child), value);
				}
			}
		}

		// A null element gets xsi:nil="true" and no text. An empty value adds no text node.
		String value = element.getIsNull() ? null : getValue(element);
		if (element.getIsNull()) {
			e.setAttributeNS(XSI_NS, "xsi:nil", "true");
		} else if (value != null && value.length() > 0) {
			e.appendChild(doc.createTextNode(value));
		}
		// Child elements come after the attributes and the text.
		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i) instanceof JetUWSElement
					&& ((JetUWSElement)children.elementAt(i)).getElementType() == JetUWSElement.elementType_element) {
				e.appendChild(create(doc, (JetUWSElement)children.elementAt(i), ns));
			}
		}
		return e;
	}

	private static boolean isDeclaration(JetUWSElement e) {
		// A null prefix and an empty prefix are treated alike.
		return e.getElementType() == JetUWSElement.elementType_Attribute
			&& ("xmlns".equals(e.getPrefix())
				|| (("".equals(e.getPrefix()) || e.getPrefix() == null) && "xmlns".equals(e.getLocalpart())));
	}
}

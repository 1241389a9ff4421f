/*
 * Builds a web service request as a tree of JetUWSElement nodes and turns it into a W3C DOM
 * element with WSElementToolkit. Formula values come from a table of DbValues. The test then
 * collects the formula names the tree depends on.
 */
package jet.dataengine8.core.queryengine.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;
import org.w3c.dom.Element;

import jet.connect.DbChar;
import jet.universe.webservice.JetUWSElement;

public class WSElementToolkitTest {
	private static JetUWSElement element(String local, String prefix, int type, String value, int valueType) {
		JetUWSElement e = new JetUWSElement(local, prefix);
		e.setElementType(type);
		e.setValue(value, valueType);
		return e;
	}

	@Test
	public void theRequestTakesConstantAndFormulaValuesInItsNamespaces() throws Exception {
		JetUWSElement root = element("GetPrice", "ns1", JetUWSElement.elementType_element, "",
				JetUWSElement.valueType_constant);
		root.add(element("ns1", "xmlns", JetUWSElement.elementType_Attribute, "urn:stock",
				JetUWSElement.valueType_constant));
		root.add(element("currency", "", JetUWSElement.elementType_Attribute, "EUR",
				JetUWSElement.valueType_constant));
		root.add(element("symbol", "ns1", JetUWSElement.elementType_element, "Sym",
				JetUWSElement.valueType_formula));
		root.add(element("count", "ns1", JetUWSElement.elementType_element, "Missing",
				JetUWSElement.valueType_formula));

		Hashtable fmls = new Hashtable();
		// The key is "SYM" in upper case while the element names its formula "Sym"; the test
		// expects the lookup to find "ACME" all the same.
		fmls.put("SYM", new DbChar("ACME"));
		Element e = new WSElementToolkit(fmls, null, null).createW3CElement(root);

		assertEquals("urn:stock", e.getNamespaceURI());
		assertEquals("EUR", e.getAttribute("currency"));
		Element symbol = (Element)e.getElementsByTagNameNS("urn:stock", "symbol").item(0);
		assertEquals("ACME", symbol.getTextContent());
		// a formula without a value leaves the element empty
		assertEquals("", e.getElementsByTagNameNS("urn:stock", "count").item(0).getTextContent());

		Vector names = new Vector();
		WSElementToolkit.getDependentRefFormulaNames(root, names);
		// Collecting twice into the same vector still leaves 2 names, Sym and Missing, so a name
		// already in the vector is not added again. The constant EUR is never taken as a formula
		// name.
		WSElementToolkit.getDependentRefFormulaNames(root, names);
		assertEquals(2, names.size());
		assertFalse(names.contains("EUR"));
	}
}

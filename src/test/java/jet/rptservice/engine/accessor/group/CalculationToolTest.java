/*
 * Tests how CalculationTool decides whether report formulas need an iterative query on top of a
 * raw data source query. The raw query has id 4 and mapping names ID and AMOUNT. A proxy factory
 * provides the iterative query. When one is needed, the test expects it to be based on the raw
 * query, to list the raw mapping names followed by the missing formula's name, and to hold that
 * formula under its upper-cased name.
 */
package jet.rptservice.engine.accessor.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Hashtable;

import jet.dataengine.api.query.JIterativeQuery;
import jet.dataengine8.query.DataSourceQuery;
import jet.dataengine8.query.IterativeQuery;
import jet.dataservice.api.JQueryFactory;
import jet.formula.JetRptFormula;
import jet.util.HashVector;

import org.junit.Test;

public class CalculationToolTest {

	/**
	 * createIterativeQuery gives an IterativeQuery with id 9. Every other factory method on this
	 * proxy returns null, so the code under test can only rely on that one method.
	 */
	private static JQueryFactory factory() {
		return (JQueryFactory) Proxy.newProxyInstance(JQueryFactory.class.getClassLoader(),
				new Class[] { JQueryFactory.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						if (m.getName().equals("createIterativeQuery")) {
							IterativeQuery q = new IterativeQuery();
							q.setQueryId(9);
							return q;
						}
						return null;
					}
				});
	}

	private static DataSourceQuery raw(Hashtable formulas) {
		DataSourceQuery raw = new DataSourceQuery();
		raw.setQueryId(4);
		raw.setMappingNames(new String[] { "ID", "AMOUNT" });
		raw.setReportFormulas(formulas);
		return raw;
	}

	@Test
	public void formulasTheRawQueryComputesNeedNoIterativeQuery() {
		// TAX stands for a formula the raw query already computes. The tool's formulas are Tax,
		// which differs only in case, and amount, which matches the AMOUNT mapping name. The
		// assertion expects neither of them to need an iterative query.
		Hashtable computed = new Hashtable();
		computed.put("TAX", new JetRptFormula());
		HashVector frmls = new HashVector();
		frmls.put("Tax", new JetRptFormula());
		frmls.put("amount", new JetRptFormula());
		CalculationTool tool = new CalculationTool(raw(computed), new QueryManager(null, factory()), frmls,
				new Hashtable(), null, null, "ds", "q");
		assertFalse(tool.needBuildIterativeQuery());
	}

	@Test
	public void missingFormulasAreComputedByAnIterativeQueryOnTheRawQuery() throws Exception {
		HashVector frmls = new HashVector();
		JetRptFormula total = new JetRptFormula();
		frmls.put("Total", total);
		CalculationTool tool = new CalculationTool(raw(new Hashtable()), new QueryManager(null, factory()), frmls,
				new Hashtable(), null, null, "ds", "q");
		assertTrue(tool.needBuildIterativeQuery());

		// The query's base id is the raw query's id 4, and the new formula Total is added after
		// the two raw mapping names.
		JIterativeQuery iq = tool.createIterativeQuery(null);
		assertEquals(4, iq.getBaseId());
		assertEquals(Arrays.asList(new String[] { "ID", "AMOUNT", "Total" }), Arrays.asList(iq.getMappingNames()));
		// The formula is stored under its upper-cased name TOTAL, and it is the same object that
		// was put in.
		assertEquals(total, iq.getReportFormulas().get("TOTAL"));
	}
}

package jet.rptengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import jet.formula.JetRptFormula;
import jet.report.JetRptGroupPanel;
import jet.universe.JetUUniverse;
import jet.util.HashVector;

import org.junit.Test;

public class RptFormulaContainerTest {

	/**
	 * Each formula is built with the container that will hold it.
	 */
	private static RptFormulaContainer container(String[][] formulas) {
		RptFormulaContainer c = new RptFormulaContainer(new JetUUniverse(), "test");
		for (int i = 0; i < formulas.length; i++)
			c.putFormula(new JetRptFormula(formulas[i][0], formulas[i][1], c));
		return c;
	}

	/**
	 * A formula's order puts the formulas it refers to before it, whatever order they came in
	 * (report formulas are kept under their upper-case names, as the references name them).
	 */
	@Test
	public void referencedFormulasComeFirst() throws Exception {
		RptFormulaContainer c = container(new String[][] { { "TOTAL", "@TAX + @NET" }, { "TAX", "@NET * 0.2" },
				{ "NET", "100" } });
		// The formulas are parsed before checkDAG orders them.
		c.parseFormulas(false);
		// When checkDAG is called with empty tables and no group, it returns the formula names in
		// an order where every formula comes after the ones it refers to.
		HashVector order = c.checkDAG(null, new Hashtable(), new Vector(), new Hashtable());
		int net = order.indexOf("NET"), tax = order.indexOf("TAX"), total = order.indexOf("TOTAL");
		assertTrue(order.toString(), net >= 0 && net < tax && tax < total);
	}

	/**
	 * Formulas that refer to each other in a ring are refused by the parse: the failure is logged,
	 * not thrown, and the formulas of the ring get no type, while a formula beside them does.
	 */
	@Test
	public void aRingOfFormulasIsRefused() throws Exception {
		// A and B refer to each other, while C stands apart.
		RptFormulaContainer c = container(new String[][] { { "A", "@B + 1" }, { "B", "@A + 1" }, { "C", "1" } });
		c.parseFormulas(false);
		assertNull(c.getFormula("A").formulainfo.formulatype);
		assertNull(c.getFormula("B").formulainfo.formulatype);
		assertNotNull(c.getFormula("C").formulainfo.formulatype);
	}

	/** A formula placed in a group's break container is expected at that group, not at the report. */
	@Test
	public void aFormulaOfAGroupsBreakContainerIsExpectedAtThatGroup() throws Exception {
		RptFormulaContainer c = container(new String[][] { { "N", "1" } });
		c.parseFormulas(false);
		Hashtable breaks = new Hashtable();
		breaks.put("N", new JetRptGroupPanel());
		// The break map pairs the formula name with a group panel.
		c.setFormulaToBreakContainer(breaks);
		c.checkDAG(null, new Hashtable(), new Vector(), new Hashtable());
		// expectGroup holds the group's instance name once checkDAG has run.
		assertEquals(((JetRptGroupPanel) breaks.get("N")).getInstName(), c.getFormula("N").expectGroup);
	}
}

/*
 * Compiles formulas against a fake FormulaContainer, whose columns come from COLUMNS and whose
 * formulas live in a table keyed by name, then runs the generated class on the records of a
 * DbBuffer. The first test places the record on rows 1, 2 and 0 in turn and runs the formulas,
 * reading the results from record cells that share the formulas' names. The second test parses bad
 * calls one by one, expecting a syntax error each time, and then checks constness and data type
 * for two good formulas.
 */
package jet.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbBuffer;
import jet.connect.DbColDesc;
import jet.connect.DbRecordModel;
import jet.connect.Record;
import jet.exception.FormulaSyntaxErrorException;

import org.junit.Test;

/** the built-in functions, select, imported functions and Next/Prev, compiled and run on records */
public class FormulaFunctionsTest {
	/**
	 * Before, After, Text, Kind, Empty and Udf are both columns and formula names, so the test
	 * reads each formula's result from the column of the same name.
	 */
	private static final DbColDesc[] COLUMNS = {new DbColDesc("Name", Types.VARCHAR, 20, 0, 1), new DbColDesc("Qty", Types.INTEGER, 10, 0, 1),
			new DbColDesc("Price", Types.DOUBLE, 15, 2, 1), new DbColDesc("Before", Types.BIGINT, 10, 0, 1),
			new DbColDesc("After", Types.BIGINT, 10, 0, 1), new DbColDesc("Text", Types.VARCHAR, 40, 0, 1),
			new DbColDesc("Kind", Types.VARCHAR, 20, 0, 1), new DbColDesc("Empty", Types.BIT, 1, 0, 1),
			new DbColDesc("Udf", Types.BIGINT, 10, 0, 1)};

	/**
	 * Keys are upper-cased names, so lookups through getFormula ignore case.
	 */
	private final Hashtable formulas = new Hashtable();

	private final FormulaContainer container = new FormulaContainer() {
		public JetRptFormula getFormula(String name) {
			return (JetRptFormula) formulas.get(name.toUpperCase());
		}

		public boolean containsReal(String name) {
			return getSQLType(name) != null;
		}

		public DbColDesc getSQLType(String name) {
			for (int i = 0; i < COLUMNS.length; i++)
				if (COLUMNS[i].colName.equalsIgnoreCase(name))
					return COLUMNS[i];
			return null;
		}

		public DbColDesc getDbSQLType(String name) {
			// A name that is a formula does not count as a database column, so only Name, Qty and
			// Price report a database type.
			return getFormula(name) == null ? getSQLType(name) : null;
		}

		public SymbolInfo getParameterType(String name) {
			return null;
		}

		public SymbolInfo getMeasure(String name) {
			return null;
		}

		public VarsTable getGVarTable() {
			return null;
		}

		public Hashtable getGlobalVarContainer() {
			return new Hashtable();
		}

		public ParserOption getParserOption() {
			return new ParserOption();
		}

		public void parseFormulas(boolean parallel) {
		}
	};

	private JetRptFormula formula(String name, String expression) {
		JetRptFormula f = new JetRptFormula(name, expression, container);
		// Registering another formula under the same name replaces the first one, which the second
		// test relies on when it reuses Bad.
		formulas.put(name.toUpperCase(), f);
		return f;
	}

	/**
	 * Fills Name, Qty and Price of the shared current record and adds it to the buffer as the next
	 * row.
	 */
	private static void row(Record rec, String name, String qty, String price, DbBuffer buffer) {
		rec.getCell("Name").setValue(name);
		rec.getCell("Qty").setValue(qty);
		rec.getCell("Price").setValue(price);
		buffer.addRecord(rec);
	}

	@Test
	public void functionsSelectImportsAndNeighbourRecordsAreComputed() throws Exception {
		Vector v = new Vector();
		v.addElement(formula("Before", "Prev(@Qty)"));
		v.addElement(formula("After", "next(@Qty)"));
		v.addElement(formula("Text", "UpperCase(Left(@Name, 3)) + \"-\" + ToText(Round(@Price / 4, 1), \"0.00\") + \"-\" + Mid(@Name, 2, 2)"));
		// The Kind formula matches Qty against case lists; a case body may declare a local, and
		// its last expression gives the value.
		v.addElement(formula("Kind", "select (@Qty) { case -1, 1, 2: \"few\" case 10: string s = \"te\"; s + \"n\" default: \"many\" }"));
		v.addElement(formula("Empty", "IsNull(@Name) || Length(Trim(\"  ab \")) <> 2"));
		// The import line makes UdfSample callable; the compiler records the class in refUDFClass,
		// as checked below.
		v.addElement(formula("Udf", "import jet.formula.UdfSample; UdfSample.twice(@Qty) + InStr(@Name, \"lt\")"));
		final Vector errors = new Vector();
		String path = new FormulaCompiler(new FormulaCompilerListener() {
			public void translateComplete(Vector e) {
				errors.addAll(e);
			}
		}).compileFormulas(v, "FunctionsTestClass", new VarsTable());
		assertEquals(errors.toString(), 0, errors.size());
		assertTrue(((JetRptFormula) v.elementAt(0)).isNextPrev());
		assertEquals("[jet.formula.UdfSample]", ((JetRptFormula) v.elementAt(5)).formulainfo.refUDFClass.toString());

		byte[] code = Files.readAllBytes(new File(path).toPath());
		Class cls = new FormulaClassLoader().loadFormulaClass("jet.formula.javaformula.FunctionsTestClass", code);
		ExecutableJavaFormula jf = (ExecutableJavaFormula) cls.getDeclaredConstructor().newInstance();
		DbRecordModel model = new DbRecordModel(COLUMNS, null);
		DbBuffer buffer = new DbBuffer(model, true);
		Record rec = model.currentRecord;
		row(rec, "Nut", "5", "1", buffer);
		row(rec, "Bolt", "10", "10.5", buffer);
		// An empty Qty string leaves this row's Qty null, so the row before it gets a null After.
		row(rec, "Pin", "", "2", buffer);
		buffer.finish();
		// Binding the record lets the compiled formulas read and write its cells.
		jf.setRecord(rec);

		// setRecordIndex followed by refresh(false) moves the record onto row 1, Bolt.
		rec.setRecordIndex(1);
		rec.refresh(false);
		for (int i = 0; i < v.size(); i++)
			((JetRptFormula) v.elementAt(i)).exec(jf);
		assertEquals("5", rec.getCell("Before").toString());
		assertTrue(rec.getCell("After").isNull());
		// the record is back on its row: Text reads Bolt
		assertEquals("BOL-2.60-ol", rec.getCell("Text").toString());
		// Qty 10 hits case 10, whose body yields te + n.
		assertEquals("ten", rec.getCell("Kind").toString());
		// Name is set, and Trim gives ab of length 2, so both sides of the || are false.
		assertEquals("false", rec.getCell("Empty").toString());
		// 23 fits 20 from twice(10) plus 3, the one-based place of lt in Bolt.
		assertEquals("23", rec.getCell("Udf").toString());

		// on the last row there is no next record, on the first no previous one; a null selector takes default
		rec.setRecordIndex(2);
		rec.refresh(false);
		// Setting Name to null after the refresh makes IsNull true and leaves Text null.
		rec.getCell("Name").setNull();
		for (int i = 0; i < v.size(); i++)
			((JetRptFormula) v.elementAt(i)).exec(jf);
		// Before reads Bolt's Qty of 10 from the row above.
		assertEquals("10", rec.getCell("Before").toString());
		assertTrue(rec.getCell("After").isNull());
		assertEquals("many", rec.getCell("Kind").toString());
		assertEquals("true", rec.getCell("Empty").toString());
		assertTrue(rec.getCell("Text").isNull());

		rec.setRecordIndex(0);
		// Only the Prev and Next formulas are run on the first row.
		rec.refresh(false);
		((JetRptFormula) v.elementAt(0)).exec(jf);
		((JetRptFormula) v.elementAt(1)).exec(jf);
		assertTrue(rec.getCell("Before").isNull());
		assertEquals("10", rec.getCell("After").toString());
	}

	@Test
	public void callsOfUnknownFunctionsOrWrongArgumentsAreRefused() throws Exception {
		// The bad texts cover an unknown function, a wrong argument type, a missing argument, Next
		// on a literal, a UDF call without import, default placed before case, and a case label
		// taken from a field.
		String[] bad = {"Nope(1)", "Length(1)", "Left(@Name)", "Next(1)", "UdfSample.twice(1)",
				"select (@Qty) { default: 1 case 2: 3 }", "select (@Qty) { case @Price: 1 }"};
		for (int i = 0; i < bad.length; i++) {
			JetRptFormula f = formula("Bad", bad[i]);
			try {
				f.parseFormula(new FormulatoJava("Bad", null));
				fail(bad[i]);
			} catch (FormulaSyntaxErrorException e) {
				// A failed parse leaves isparsedOK false.
				assertFalse(f.isparsedOK());
			}
		}
		JetRptFormula c = formula("C", "Round(Sqrt(16) + Abs(-2), 0) + Length('abc')");
		c.parseFormula(new FormulatoJava("C", null));
		// C is built only from literals and functions of them, so it is constant, while
		// CurrentDate makes D depend on when it runs.
		assertTrue(c.isConstant());
		assertEquals(2, c.formulainfo.formulatype.getDataType());
		JetRptFormula d = formula("D", "CurrentDate() + 1");
		d.parseFormula(new FormulatoJava("D", null));
		assertFalse(d.isConstant());
		assertEquals(6, d.formulainfo.formulatype.getDataType());
	}
}

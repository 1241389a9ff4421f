/*
 * Parses report formulas, compiles them to Java classes and runs them on a record, and checks the
 * errors and parse-time facts the parser reports. COLUMNS names both the database fields and the
 * result columns of the formulas. The anonymous container resolves formulas through the formulas
 * table, filled by formula(), and fields through COLUMNS, and it knows no parameters or measures.
 * On the compile path, compileFormulas writes a class file and returns its path; the class is
 * loaded and instantiated, given the record and a global variable scope, and each formula's exec
 * writes its result into the record cell of its own name.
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

import jet.connect.DbColDesc;
import jet.connect.DbRecordModel;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.exception.FormulaSyntaxErrorException;

import org.junit.Test;

public class FormulaParserTest {
	/** the columns of the record: database fields and the columns of the formulas */
	private static final DbColDesc[] COLUMNS = {new DbColDesc("Price", Types.DOUBLE, 15, 2, 1), new DbColDesc("Qty", Types.INTEGER, 10, 0, 1),
			new DbColDesc("Name", Types.VARCHAR, 20, 0, 1), new DbColDesc("Total", Types.DOUBLE, 15, 2, 1), new DbColDesc("Label", Types.VARCHAR, 40, 0, 1),
			new DbColDesc("Tier", Types.BIGINT, 10, 0, 1), new DbColDesc("Listed", Types.BIT, 1, 0, 1),
			new DbColDesc("Running", Types.BIGINT, 10, 0, 1), new DbColDesc("Series", Types.BIGINT, 10, 0, 1),
			new DbColDesc("Color", Types.VARCHAR, 20, 0, 1)};

	/**
	 * Keyed by upper-cased name, so lookups ignore case, and registering a name again replaces the
	 * earlier formula.
	 */
	private final Hashtable formulas = new Hashtable();
	private final VarsTable globals = new VarsTable();

	private final FormulaContainer container = new FormulaContainer() {
		public JetRptFormula getFormula(String name) {
			return (JetRptFormula) formulas.get(name.toUpperCase());
		}

		public boolean containsReal(String name) {
			return getSQLType(name) != null;
		}

		// Case-insensitive linear search; null when no column has the name.
		public DbColDesc getSQLType(String name) {
			for (int i = 0; i < COLUMNS.length; i++)
				if (COLUMNS[i].colName.equalsIgnoreCase(name))
					return COLUMNS[i];
			return null;
		}

		public DbColDesc getDbSQLType(String name) {
			// A name registered as a formula is not a database field, though COLUMNS also lists
			// it.
			return getFormula(name) == null ? getSQLType(name) : null;
		}

		// With no parameters or measures, a name like @Nothing can resolve to nothing and must be
		// reported.
		public SymbolInfo getParameterType(String name) {
			return null;
		}

		public SymbolInfo getMeasure(String name) {
			return null;
		}

		public VarsTable getGVarTable() {
			return globals;
		}

		public Hashtable getGlobalVarContainer() {
			// A fresh, empty table on every call.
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
		formulas.put(name.toUpperCase(), f);
		return f;
	}

	@Test
	public void formulasAreParsedCompiledAndComputedOnARecord() throws Exception {
		Vector v = new Vector();
		// With Price 10.5 and Qty 10: 10.5 * (10 + 1) - 1 = 114.5.
		v.addElement(formula("Total", "@Price * (@Qty + 1) - 1"));
		v.addElement(formula("Label", "if (@Total > 100) then \"big: \" + @\"Name\" else 'small'"));
		v.addElement(formula("Tier", "integer n = 1; if (@Qty >= 10 && !(@Name = \"x\")) { n = n + 1; return n * 10 }; n"));
		// For Qty 10 the whole expression is true, so "1 _to_ 10" must leave out 10 while "1 to_
		// 11" keeps it; "Bolt"[1 to 2] is "Bo", which holds "o".
		v.addElement(formula("Listed", "@Qty in [5, 10, 15] && @Qty in 1 to_ 11 && !(@Qty in 1 _to_ 10) && \"o\" in @Name[1 to 2]"));
		v.addElement(formula("Running", "global integer count = 0; count = count + 1; count"));
		// as the conditional formatting writes its formulas
		v.addElement(formula("Color", "pagenumber;\r\nif (@Qty > 20)\r\n return \"a\"\r\nelse if (@Qty > 5)\r\n return \"b\"\r\nelse return @\"Name\""));
		// The loop adds 1 + 2 + 3 + 4 = 10 and breaks when i reaches 5, before the Qty limit.
		v.addElement(formula("Series", "integer i = 0; integer s = 0; while (i < @Qty) do { i = i + 1; if (i > 4) break; s = s + i }; s"));

		final Vector errors = new Vector();
		String path = new FormulaCompiler(new FormulaCompilerListener() {
			public void translateComplete(Vector e) {
				errors.addAll(e);
			}
		}).compileFormulas(v, "ParserTestClass", globals);
		assertEquals(0, errors.size());
		JetRptFormula total = (JetRptFormula) v.elementAt(0);
		// Total's type code is 2, the same code that C's mixed branches and S's division give
		// below.
		assertEquals(2, total.formulainfo.formulatype.getDataType());
		// Referenced fields are reported upper-cased.
		assertEquals("[PRICE, QTY]", total.getRefDbFld().toString());
		assertEquals("[TOTAL]", ((JetRptFormula) v.elementAt(1)).getRefFormuFld().toString());

		byte[] code = Files.readAllBytes(new File(path).toPath());
		Class cls = new FormulaClassLoader().loadFormulaClass("jet.formula.javaformula.ParserTestClass", code);
		ExecutableJavaFormula jf = (ExecutableJavaFormula) cls.getDeclaredConstructor().newInstance();
		Record rec = new DbRecordModel(COLUMNS, null).currentRecord;
		jf.setRecord(rec);
		final Hashtable values = new Hashtable(), initiated = new Hashtable();
		// registerGlobalVariable makes a value only for an unknown name, so the value lives on
		// across records; setGlobalVarInitiated ignores its flag and always marks the name
		// initiated.
		jf.setScope(0, new IGlobalVariableScope() {
			public void registerGlobalVariable(String name, int type) {
				if (!values.containsKey(name))
					values.put(name, DbValue.makeDbValue(DataType.toDbColDesc(type, -1, -1)));
			}

			public DbValue getGlobalVariable(String name) {
				return (DbValue) values.get(name);
			}

			public boolean isGlobalVarInitiated(String name) {
				return initiated.containsKey(name);
			}

			public void setGlobalVarInitiated(String name, boolean b) {
				initiated.put(name, Boolean.TRUE);
			}
		});

		rec.getCell("Price").setValue("10.5");
		rec.getCell("Qty").setValue("10");
		rec.getCell("Name").setValue("Bolt");
		for (int i = 0; i < v.size(); i++)
			((JetRptFormula) v.elementAt(i)).exec(jf);
		assertEquals("114.5", rec.getCell("Total").toString());
		assertEquals("big: Bolt", rec.getCell("Label").toString());
		// Qty 10 meets the condition, so n becomes 2 and 2 * 10 is returned.
		assertEquals("20", rec.getCell("Tier").toString());
		assertEquals("true", rec.getCell("Listed").toString());
		assertEquals("1", rec.getCell("Running").toString());
		assertEquals("10", rec.getCell("Series").toString());
		// Qty 10 is not above 20 but is above 5.
		assertEquals("b", rec.getCell("Color").toString());

		// a null field makes the values that read it null; the if takes its else branch
		rec.getCell("Qty").setNull();
		for (int i = 0; i < v.size(); i++)
			((JetRptFormula) v.elementAt(i)).exec(jf);
		assertTrue(rec.getCell("Total").isNull());
		assertEquals("small", rec.getCell("Label").toString());
		// The skipped block leaves n at 1, which the last statement returns.
		assertEquals("1", rec.getCell("Tier").toString());
		assertTrue(rec.getCell("Listed").isNull());
		// a global variable keeps its value from record to record
		assertEquals("2", rec.getCell("Running").toString());
		assertEquals("Bolt", rec.getCell("Color").toString());
	}

	@Test
	public void aWhileConditionCallingAFunctionIsComputedBeforeEachPass() throws Exception {
		Vector v = new Vector();
		// Abs(i) < 3 stops the loop at i = 3, well before the i < 10 limit.
		v.addElement(formula("Series", "integer i = 0; while (Abs(i) < 3 && i < 10) i = i + 1; i"));
		String path = new FormulaCompiler(new FormulaCompilerListener() {
			public void translateComplete(Vector e) {
				// The assertion runs inside the listener, so any translate error fails the test.
				assertEquals(0, e.size());
			}
		}).compileFormulas(v, "WhileTestClass", globals);
		byte[] code = Files.readAllBytes(new File(path).toPath());
		Class cls = new FormulaClassLoader().loadFormulaClass("jet.formula.javaformula.WhileTestClass", code);
		ExecutableJavaFormula jf = (ExecutableJavaFormula) cls.getDeclaredConstructor().newInstance();
		Record rec = new DbRecordModel(COLUMNS, null).currentRecord;
		jf.setRecord(rec);
		((JetRptFormula) v.elementAt(0)).exec(jf);
		assertEquals("3", rec.getCell("Series").toString());
	}

	@Test
	public void errorsOfSyntaxTypesNamesAndRingsAreReported() throws Exception {
		// Each text must throw FormulaSyntaxErrorException that names "Bad" and leaves the formula
		// marked as not parsed.
		String[] bad = {"@Price +", "@Name * 2", "@Nothing", "if (@Price) 1 else 2", "(1 + 2", "\"open", "1 2", "break",
				"integer x = 1; x = \"a\"; x", "integer y", "return 1; 2"};
		for (int i = 0; i < bad.length; i++) {
			JetRptFormula f = formula("Bad", bad[i]);
			try {
				f.parseFormula(new FormulatoJava("Bad", null));
				fail(bad[i]);
			} catch (FormulaSyntaxErrorException e) {
				assertEquals("Bad", e.getFormulaName());
				assertFalse(f.isparsedOK());
			}
		}
		// A and B refer to each other, which parsing B must report.
		formula("A", "@B + 1");
		JetRptFormula b = formula("B", "@A * 2");
		try {
			b.parseFormula(new FormulatoJava("B", null));
			fail();
		} catch (FormulaSyntaxErrorException e) {
			// The phrase must appear after the start of the message, not at index 0.
			assertTrue(e.getMessage(), e.getMessage().indexOf("refer to each other") > 0);
		}
	}

	@Test
	public void aFormulaOfConstantsIsConstantAndNumbersWidenAcrossBranches() throws Exception {
		// 2 ^ 3 = 8 > 7 picks 1, yet the type is that of 2.5 because the branches widen to a
		// common number type; no field or system variable makes the formula constant.
		JetRptFormula c = formula("C", "if (2 ^ 3 > 7) 1 else 2.5");
		c.parseFormula(new FormulatoJava("C", null));
		assertTrue(c.isConstant());
		assertEquals(2, c.formulainfo.formulatype.getDataType());
		JetRptFormula d = formula("D", "@Qty + PageNumber");
		d.parseFormula(new FormulatoJava("D", null));
		assertFalse(d.isConstant());
		assertTrue(d.useSysVars());
		// An integer field plus PageNumber gives type code 1, and PageNumber marks the use of
		// system variables.
		assertEquals(1, d.formulainfo.formulatype.getDataType());
		JetRptFormula s = formula("S", "Sum(@Price, \"G1\") / Count(@Qty, \"G1\")");
		s.parseFormula(new FormulatoJava("S", null));
		assertTrue(s.isSumFormula());
		assertEquals("[G1]", s.getFullGroup().toString());
		// Two aggregates over group "G1" make a sum formula whose full group list is [G1].
		assertEquals(2, s.formulainfo.formulatype.getDataType());
	}
}

/*
 * Compiles a formula that does not parse and checks that the listener hears one syntax error
 * naming it, while compileFormulas still writes a class file. The class is loaded with
 * FormulaClassLoader and instantiated, and scheduling index 0 on it throws an Error reading
 * unknown formula.
 */
package jet.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import jet.exception.FormulaSyntaxErrorException;

import org.junit.Test;

public class FormulaCompilerTest {
	@Test
	public void formulasThatDoNotParseAreReportedAndTheClassIsCompiled() throws Exception {
		final Vector heard = new Vector();
		FormulaCompiler c = new FormulaCompiler(new FormulaCompilerListener() {
			public void translateComplete(Vector errors) {
				heard.addAll(errors);
			}
		});
		Vector formulas = new Vector();
		formulas.addElement(new JetRptFormula("Broken", "@A +", null));
		String path = c.compileFormulas(formulas, "CompilerTestClass", new VarsTable());
		assertEquals(1, heard.size());
		assertEquals("Broken", ((FormulaSyntaxErrorException) heard.elementAt(0)).getFormulaName());

		byte[] code = Files.readAllBytes(new File(path).toPath());
		// The class is loaded from the jet.formula.javaformula package under the name that was
		// passed to compileFormulas.
		Class cls = new FormulaClassLoader().loadFormulaClass("jet.formula.javaformula.CompilerTestClass", code);
		ExecutableJavaFormula jf = (ExecutableJavaFormula) cls.getDeclaredConstructor().newInstance();
		assertTrue(jf instanceof JavaFormula);
		try {
			jf.schedule(0);
			fail();
		} catch (Error e) {
			assertEquals("unknown formula", e.getMessage());
		}
	}
}

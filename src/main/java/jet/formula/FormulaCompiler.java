package jet.formula;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import jet.Env;
import jet.exception.FormulaSyntaxErrorException;
import jet.universe.exception.GenerateFormulasCodeException;

/**
 * Compiles formulas into one formula class: FormulatoJava writes the Java source as the formulas
 * are parsed, the listener hears of the formulas that could not be parsed, and the source is
 * compiled in the temporary folder of the report home (the system temporary folder without one).
 */
public class FormulaCompiler {
	/** the package FormulatoJava writes the formula classes in */
	private static final String PACKAGE = "jet.formula.javaformula";

	private FormulaCompilerListener listener;

	public FormulaCompiler(FormulaCompilerListener listener) {
		this.listener = listener;
	}

	/**
	 * @param formulas the JetRptFormulas of the class
	 * @param className the simple name of the class
	 * @param vars the global variables of the formulas
	 * @return the path of the compiled class file
	 * @throws GenerateFormulasCodeException when the source can not be written or compiled
	 */
	public String compileFormulas(Vector formulas, String className, VarsTable vars) throws GenerateFormulasCodeException {
		File dir = new File(Env.temporaryPath == null ? System.getProperty("java.io.tmpdir") : Env.temporaryPath, "formula");
		File source = new File(dir, PACKAGE.replace('.', File.separatorChar) + File.separator + className + ".java");
		// FileOutputStream does not create folders, so the package folders under the temporary
		// folder are made first.
		source.getParentFile().mkdirs();
		Vector errors = new Vector();
		try {
			// The source is written in UTF-8, the encoding passed to javac below; the two must
			// stay the same.
			PrintStream out = new PrintStream(new FileOutputStream(source), true, "UTF-8");
			FormulatoJava ftoj = new FormulatoJava(className, out);
			if (vars == null)
				vars = new VarsTable();
			ftoj.globalVars = vars;
			ftoj.FormulaClass();
			for (int i = 0; i < formulas.size(); i++) {
				JetRptFormula f = (JetRptFormula) formulas.elementAt(i);
				// A formula that does not parse is kept for the listener, and the other formulas
				// are still translated.
				try {
					f.parseFormula(ftoj);
				} catch (FormulaSyntaxErrorException e) {
					errors.addElement(e);
				}
			}
			// The declarations come after every formula is parsed, because parsing is what adds
			// the aggregates and temporary slots they declare.
			ftoj.declareAggDesc();
			ftoj.declareField();
			ftoj.declareTempVar(vars);
			ftoj.schedule(formulas);
			ftoj.CodeEnd();
		} catch (IOException e) {
			throw new GenerateFormulasCodeException("can not write " + source + ": " + e.getMessage());
		}
		if (listener != null)
			listener.translateComplete(errors);

		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		if (javac == null)
			throw new GenerateFormulasCodeException("no Java compiler to compile " + source);
		// This is the class path of the running program, so the generated source compiles against
		// its classes.
		String classPath = System.getProperty("java.class.path");
		int rc = javac.run(null, null, null, new String[] {"-nowarn", "-encoding", "UTF-8", "-classpath", classPath, "-d",
				dir.getPath(), source.getPath()});
		if (rc != 0)
			throw new GenerateFormulasCodeException("the formulas of " + className + " do not compile, see " + source);
		// With -d, javac writes the class under dir in the folders of its package, so this path
		// mirrors the source path.
		return new File(dir, PACKAGE.replace('.', File.separatorChar) + File.separator + className + ".class").getPath();
	}
}

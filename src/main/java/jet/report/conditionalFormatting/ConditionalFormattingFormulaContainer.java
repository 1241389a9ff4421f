package jet.report.conditionalFormatting;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.exception.FormulaRingException;
import jet.exception.FormulaSyntaxErrorException;
import jet.exception.ParseFormulaFailedException;
import jet.formula.FormulaContainer;
import jet.formula.FormulaInfo;
import jet.formula.FormulatoJava;
import jet.formula.JetRptFormula;
import jet.formula.JetRptSummary;
import jet.formula.ParserOption;
import jet.formula.SymbolInfo;
import jet.formula.VarsTable;
import jet.reportset.JetRptDataSet;
import jet.universe.JetUDBField;
import jet.universe.JetUFormulaInterface;
import jet.universe.JetUParameter;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSummary;

/**
 * What the formulas of the conditional formats of one object are parsed against: the fields,
 * formulas, summaries and parameters of the object's data set. The formulas of the catalog that
 * the conditions use are taken in under their upper-case names when first asked for.
 */
public class ConditionalFormattingFormulaContainer implements FormulaContainer {

	/**
	 * Only the data set is kept; the object passed in is not.
	 */
	private JetRptDataSet dataSet;
	/** the formulas taken in, by upper-case name */
	private Hashtable formulas = new Hashtable();
	private VarsTable gVarTable = new VarsTable();
	private ParserOption parserOption = new ParserOption();

	/**
	 * @param object the object whose conditions the formulas are
	 * @param dataSet the data set of the object, whose resources the formulas use
	 */
	public ConditionalFormattingFormulaContainer(ConditionalFormatable object, JetRptDataSet dataSet) {
		this.dataSet = dataSet;
	}

	private JetUResourceEntity getResource(String name) {
		// A null data set or name gives null, so every lookup below then answers null.
		return (dataSet == null || name == null) ? null : dataSet.getResourceByName(name);
	}

	/**
	 * The formula or summary of the name; one of the catalog is copied in on the first call.
	 * Null for a name that is neither.
	 */
	public JetRptFormula getFormula(String name) {
		if (name == null)
			return null;
		// The cache is keyed by upper case, so "Total" and "TOTAL" are one formula. The data set
		// is asked with the name as given.
		String key = name.toUpperCase();
		JetRptFormula formula = (JetRptFormula) formulas.get(key);
		if (formula != null)
			return formula;
		JetUResourceEntity jre = getResource(name);
		// Fields and parameters are not formulas, so they give null here.
		if (!(jre instanceof JetUFormulaInterface))
			return null;
		JetUFormulaInterface uf = (JetUFormulaInterface) jre;
		if (jre instanceof JetUSummary) {
			JetUSummary sum = (JetUSummary) jre;
			JetRptSummary rs = new JetRptSummary();
			rs.setDataSource(this);
			rs.setName(key);
			String specFuncKey = sum.getSpecFuncKey();
			// An empty special function key counts as none.
			if (specFuncKey != null && specFuncKey.length() > 0)
				rs.setExpression(sum.getFunction(), sum.getFieldName(), sum.getGroupByFld(), specFuncKey);
			else
				rs.setExpression(sum.getFunction(), sum.getFieldName(), sum.getGroupByFld());
			formula = rs;
		} else {
			formula = new JetRptFormula(key, uf.getExpression(), this);
		}
		// the catalog's formula keeps its own parse information
		if (uf.getFormulaInfo() != null)
			formula.formulainfo = (FormulaInfo) uf.getFormulaInfo().clone();
		formula.setColDesc(jre.getColDesc());
		// Cached, so later calls return this same object without asking the data set.
		formulas.put(key, formula);
		return formula;
	}

	public boolean containsReal(String name) {
		// True only for formulas already taken in, not for ones the data set merely has.
		return name != null && formulas.containsKey(name.toUpperCase());
	}

	public DbColDesc getSQLType(String name) {
		// The type of a formula taken in wins; otherwise the data set's type is used.
		JetRptFormula formula = name == null ? null : (JetRptFormula) formulas.get(name.toUpperCase());
		if (formula != null && formula.getColDesc() != null)
			return formula.getColDesc();
		JetUResourceEntity jre = getResource(name);
		return jre == null ? null : jre.getColDesc();
	}

	public DbColDesc getDbSQLType(String name) {
		JetUResourceEntity jre = getResource(name);
		// Only database fields have a database type.
		return (jre instanceof JetUDBField) ? jre.getColDesc() : null;
	}

	public SymbolInfo getParameterType(String name) {
		JetUResourceEntity jre = getResource(name);
		return (jre instanceof JetUParameter) ? ((JetUParameter) jre).getInfo() : null;
	}

	/** A data set of a report has no measures. */
	public SymbolInfo getMeasure(String name) {
		return null;
	}

	public VarsTable getGVarTable() {
		return gVarTable;
	}

	/** Conditions use no global variables. */
	public Hashtable getGlobalVarContainer() {
		// A new empty table on each call, so anything put into it is lost.
		return new Hashtable();
	}

	public ParserOption getParserOption() {
		return parserOption;
	}

	/**
	 * Parses the formulas taken in. A formula may use one parsed later, so a pass with syntax
	 * errors is followed by a second one, whose errors are thrown.
	 */
	public void parseFormulas(boolean parallel) throws FormulaRingException, ParseFormulaFailedException {
		// In parallel mode the variables are cleared and every formula is marked unparsed, so each
		// one is parsed again.
		if (parallel) {
			gVarTable.clearUp();
			for (Enumeration e = formulas.elements(); e.hasMoreElements();)
				((JetRptFormula) e.nextElement()).setParseStatus(false);
		}
		FormulatoJava ftoj = new FormulatoJava("cfformula", null);
		Vector errors = new Vector();
		// At most two passes. Errors of the first pass are dropped if the second pass parses
		// everything.
		for (int pass = 0; pass < 2; pass++) {
			errors.clear();
			// formulas taken in while parsing are parsed in the next pass
			Vector all = new Vector(formulas.values());
			for (int i = 0; i < all.size(); i++) {
				// Only syntax errors are collected; a FormulaRingException stops parsing at once.
				try {
					((JetRptFormula) all.elementAt(i)).parseFormula(ftoj);
				} catch (FormulaSyntaxErrorException e) {
					errors.addElement(e);
				}
			}
			if (errors.isEmpty())
				return;
		}
		// Holds the errors of the second pass only.
		throw new ParseFormulaFailedException(errors);
	}
}

package jet.formula;

import java.util.Hashtable;

import jet.connect.DbColDesc;
import jet.exception.FormulaRingException;
import jet.exception.ParseFormulaFailedException;

/**
 * What formulas are parsed against: the names they may use (formulas, database fields,
 * parameters, measures, global variables) and how they are parsed.
 */
public interface FormulaContainer {
	/** @return the formula of the name, null when there is none */
	public JetRptFormula getFormula(String name);

	public boolean containsReal(String name);

	/** @return the column of a field or formula of the name */
	public DbColDesc getSQLType(String name);

	/** @return the column of the database field of the name, null for another name */
	public DbColDesc getDbSQLType(String name);

	/**
	 * The parser asks for a parameter only when the name is neither a formula nor a database
	 * field; a null result lets it look the name up as a database field.
	 */
	public SymbolInfo getParameterType(String name);

	public SymbolInfo getMeasure(String name);

	/**
	 * The parser uses this as a Hashtable, reading and adding global variables by upper-case name.
	 */
	public VarsTable getGVarTable();

	/** @return the global variables by name */
	public Hashtable getGlobalVarContainer();

	/**
	 * Its isSupportGlobal decides whether a formula may declare global variables.
	 */
	public ParserOption getParserOption();

	/** parses the formulas of the container; parallel parses them all again */
	public void parseFormulas(boolean parallel) throws FormulaRingException, ParseFormulaFailedException;
}

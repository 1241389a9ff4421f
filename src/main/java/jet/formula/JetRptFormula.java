package jet.formula;

import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.exception.FormulaSyntaxErrorException;
import jet.universe.JetUDatabase;
import jet.universe.JetUFormula;
import jet.universe.JetUParameter;

/**
 * A formula as a report or query runs it: its name, its text, what parsing it found out
 * (formulainfo) and the column its values go to. It is parsed against its data source, a
 * FormulaContainer or a catalog data source, and computed by the compiled formula classes
 * (JavaFormula), its value set into the current record.
 */
public class JetRptFormula extends JetObject {
	public JetString name;
	public JetString expression;
	public FormulaInfo formulainfo;

	/** the pass of the engine the formula is computed in */
	public int pass = 0;
	/** the group the formula is placed in by its section, null when not yet known */
	public String expectGroup;
	/** how the section of the formula was found: -1 not yet, 2 from its section */
	public int GUIinfo = -1;

	protected DbColDesc colDesc;
	protected FormulaContainer container;
	protected JetUDatabase database;
	/**
	 * True only after a parse that returned, or as setFormulaInfo or setParseStatus set it.
	 */
	private boolean parsedOK = false;
	/**
	 * True only while FormulaParser runs; the finally clears it when parsing throws too.
	 */
	private boolean parsing = false;
	/** a referred name to the name it is computed under */
	private Hashtable nameMapping;

	public JetRptFormula() {
		name = new JetString(this, "Name");
		expression = new JetString(this, "Expression");
		formulainfo = new FormulaInfo(this, "formulainfo");
	}

	public JetRptFormula(String name, String expression, FormulaContainer container) {
		this();
		setName(name);
		setExpression(expression);
		setDataSource(container);
	}

	public String getInstancePrefix() {
		return "Formula";
	}

	public String getName() {
		return name.get();
	}

	public void setName(String s) {
		name.set(s);
	}

	public String getExpression() {
		return expression.get();
	}

	public void setExpression(String s) {
		expression.set(s);
	}

	public DbColDesc getColDesc() {
		return colDesc;
	}

	public void setColDesc(DbColDesc desc) {
		colDesc = desc;
	}

	public void setDataSource(FormulaContainer container) {
		this.container = container;
	}

	public void setDataSource(JetUDatabase database) {
		this.database = database;
	}

	public FormulaContainer getDataSource() {
		return container;
	}

	public void setFormulaInfo(FormulaInfo info) {
		formulainfo = info;
		// Info that failed to parse leaves the formula to be parsed again by getFormulaInfo.
		parsedOK = info != null && info.parseOK;
	}

	/**
	 * @param container the container to parse against when the formula is not parsed yet; null
	 *        for its own data source
	 * @return what parsing the formula found out
	 * @throws FormulaSyntaxErrorException when the formula can not be parsed
	 */
	public FormulaInfo getFormulaInfo(FormulaContainer container) throws FormulaSyntaxErrorException {
		// The container given only counts before the formula is parsed; a parsed formula keeps its
		// data source.
		if (!parsedOK) {
			if (container != null)
				setDataSource(container);
			parseFormula(new FormulatoJava(getName(), null));
		}
		return formulainfo;
	}

	public boolean isparsedOK() {
		return parsedOK;
	}

	public void setParseStatus(boolean parsed) {
		parsedOK = parsed;
	}

	/**
	 * Parses the formula; with a FormulatoJava that writes, its Java code is written too. A
	 * formula whose info was parsed already (as a catalog keeps it) only registers its name with
	 * a writer that writes no code.
	 *
	 * @throws FormulaSyntaxErrorException when the formula can not be parsed
	 */
	public void parseFormula(FormulatoJava ftoj) throws FormulaSyntaxErrorException {
		if (ftoj == null)
			ftoj = new FormulatoJava(getName(), null);
		// A code-writing FormulatoJava always parses, so the code is written; only a writer that
		// writes no code may reuse the parsed info.
		if (!ftoj.gencode && formulainfo != null && formulainfo.parseOK && formulainfo.formulatype != null) {
			parsedOK = true;
			ftoj.setFormulaName(getName());
			return;
		}
		// Cleared first, so a parse that throws leaves the formula unparsed with formulainfo as it
		// was; formulainfo is replaced only after the parse returns.
		parsedOK = false;
		parsing = true;
		try {
			FormulaInfo info = new FormulaParser(this, ftoj, container).parse();
			formulainfo = info;
			// a formula no catalog describes (as those of conditional formats) takes its column from its parsed type
			if (colDesc == null) {
				colDesc = DataType.toDbColDesc(info.formulatype.getDataType(), -1, -1);
				colDesc.setColName(getName());
			}
			parsedOK = true;
		} finally {
			parsing = false;
		}
	}

	/** @return whether the formula is being parsed, so a formula it uses that uses it makes a ring */
	boolean isParsing() {
		return parsing;
	}

	/** @return the type of a field or formula the formula uses, from its data source; null when unknown */
	protected DbColDesc typeOf(String field) {
		// The FormulaContainer is asked before the catalog.
		if (container != null)
			return container.getSQLType(field);
		if (database != null)
			return database.getSQLType(field);
		return null;
	}

	/**
	 * @return what a name the formula uses is in its catalog data source: 6 a formula (or a
	 *         summary), 7 a parameter, 2 a database field (so too without a catalog data source)
	 */
	int kindOf(String name) {
		// Names are looked up only with a catalog data source and no container; with a container
		// every name counts as 2.
		if (container == null && database != null) {
			Object res = database.getResourceByName(name);
			if (res instanceof JetUFormula)
				return 6;
			if (res instanceof JetUParameter)
				return 7;
		}
		return 2;
	}

	/** computes the formula with the compiled classes and sets its value into their current record */
	public void exec(JavaFormula jf) {
		DbValue value = compute(jf);
		Record record = jf.getRecord();
		// With no current record the formula is still computed, but its value is not set anywhere.
		if (record == null)
			return;
		// A JRecord with a column description finds the cell by it; any other record finds it by
		// the formula name.
		DbValue cell = record instanceof JRecord && colDesc != null ? ((JRecord) record).getCell(colDesc) : record.getCell(getName());
		// A record without the column drops the value.
		if (cell == null)
			return;
		// A null result sets the cell to null rather than leave the value of the last record in
		// it.
		if (value == null)
			cell.setNull();
		else
			cell.set(value);
	}

	/** @return the value of the formula, computed by the compiled classes */
	protected DbValue compute(JavaFormula jf) {
		// formulainfo must be set; its loopCount picks the formula within the compiled class.
		return jf.execFormula(getName(), formulainfo.loopCount);
	}

	/** @return the value of a constant formula, computed with the compiled classes */
	public DbValue execConstFML(JavaFormula jf) {
		return jf.execFormula(getName(), formulainfo.loopCount);
	}

	public Vector getRefDbFld() {
		return formulainfo.refDBfield;
	}

	public Vector getRefFormuFld() {
		return formulainfo.refFormula;
	}

	public Vector getRefParamFld() {
		return formulainfo.refParameter;
	}

	public Vector getGroupByVector() {
		return formulainfo.GroupbyNames;
	}

	/** @return the full group names of the aggregates the formula calls */
	public Vector getFullGroup() {
		Vector v = new Vector();
		Vector aggs = formulainfo.refAggregation;
		// A null list gives no entries; each group name is listed once, in the order first used.
		for (int i = 0; aggs != null && i < aggs.size(); i++) {
			String g = ((Aggregation) aggs.elementAt(i)).getAggDesc().getFullGroupName();
			if (!v.contains(g))
				v.addElement(g);
		}
		// The summary's own aggregate comes after those the formula calls.
		if (formulainfo.aggdesc != null && !v.contains(formulainfo.aggdesc.getFullGroupName()))
			v.addElement(formulainfo.aggdesc.getFullGroupName());
		return v;
	}

	/** @return whether the formula is a constant: the same value for every record */
	public boolean isConstant() {
		return formulainfo.formulatype != null && formulainfo.formulatype.getAttr() == 9;
	}

	public boolean isGlobal() {
		return formulainfo.isGlobal;
	}

	/** @return whether the formula calls an aggregate, so it is computed for a group */
	public boolean isSumFormula() {
		return (formulainfo.refAggregation != null && formulainfo.refAggregation.size() > 0) || formulainfo.aggdesc != null;
	}

	public boolean isNextPrev() {
		return formulainfo.isNextPrev();
	}

	public boolean isNoRecordCalled() {
		return formulainfo.isNoRecordCalled();
	}

	public boolean usePageVars() {
		return formulainfo.isUsePageVar();
	}

	public boolean useSysVars() {
		return formulainfo.isSysVar();
	}

	public void setNameMapping(Hashtable mapping) {
		nameMapping = mapping;
	}

	public Hashtable getNameMapping() {
		return nameMapping;
	}

	public String toString() {
		return getName() + " = " + getExpression();
	}
}

package jet.dataengine.api.query;

import java.util.Vector;

import jet.connect.DbColDesc;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.util.DbValueComparer;

/**
 * One branch of a hierarchical (HDS) query: its index and dotted name, the fields and formulas
 * read on it, its where formulas, the value comparers that filter its rows, and the filter that
 * applies after the row limit.
 */
public class HDSBranchDescription {
	private int branchIndex;
	private String branchName;
	private String[] fieldNames;
	private String[] formulaNames;
	private String whereFormula;
	private Vector whereFormulaNames;
	private DbColDesc[] formulaDescs;
	private boolean hasGroupFields;
	private DbValueComparer[] comparers;
	/**
	 * The constructor does not take this, so it stays null until setAfterMaxRecordFilter.
	 */
	private ITupleExpression afterMaxRecordFilter;

	/**
	 * The arrays and the vector are kept as given, so changes the caller makes later show through.
	 */
	public HDSBranchDescription(int branchIndex, String branchName, String[] fieldNames, String[] formulaNames,
			String whereFormula, Vector whereFormulaNames, DbColDesc[] formulaDescs, boolean hasGroupFields,
			DbValueComparer[] comparers) {
		this.branchIndex = branchIndex;
		this.branchName = branchName;
		this.fieldNames = fieldNames;
		this.formulaNames = formulaNames;
		this.whereFormula = whereFormula;
		this.whereFormulaNames = whereFormulaNames;
		this.formulaDescs = formulaDescs;
		this.hasGroupFields = hasGroupFields;
		this.comparers = comparers;
	}

	public int getBranchIndex() {
		return branchIndex;
	}

	public String getBranchName() {
		return branchName;
	}

	/** The names of the fields read on the branch. */
	public String[] getSublinks() {
		return fieldNames;
	}

	public String[] getFormulaNames() {
		return formulaNames;
	}

	/** The name of the where formula of the branch, null when it has none. */
	public String getWhereFormula() {
		return whereFormula;
	}

	public Vector getWhereFormulaNames() {
		return whereFormulaNames;
	}

	public DbColDesc[] getFormulaDescs() {
		return formulaDescs;
	}

	public boolean hasGroupFields() {
		return hasGroupFields;
	}

	public DbValueComparer[] getComparers() {
		return comparers;
	}

	public ITupleExpression getAfterMaxRecordFilter() {
		return afterMaxRecordFilter;
	}

	public void setAfterMaxRecordFilter(ITupleExpression afterMaxRecordFilter) {
		this.afterMaxRecordFilter = afterMaxRecordFilter;
	}
}

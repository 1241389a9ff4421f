package jet.universe.psql;

import java.util.Vector;

import jet.universe.JetUFormula;
import toolkit.db.PsqlSelColumn;

/**
 * A computed column of a query that is a formula of the catalog; its name and mapping name are
 * the formula's resource name.
 */
public class RptPsqlFormulaColumn extends PsqlSelColumn {
	/**
	 * Transient: not kept when the column is serialized, so it is null until setUFormulaEntity is
	 * called again.
	 */
	private transient JetUFormula formula;

	public RptPsqlFormulaColumn() {
		setCompCol(true);
	}

	public RptPsqlFormulaColumn(JetUFormula formula) {
		this();
		setName(formula.getResourceName());
		setMappingName(formula.getResourceName());
		setUFormulaEntity(formula);
	}

	public JetUFormula getUFormulaEntity() {
		return formula;
	}

	/** Binds the column to the formula and takes the formula's SQL type and size. */
	public void setUFormulaEntity(JetUFormula formula) {
		this.formula = formula;
		if (formula != null) {
			type = formula.getSqlType();
			precision = formula.getPrecision();
			// The length is taken from the precision; only precision and scale are read from the
			// formula.
			length = formula.getPrecision();
			scale = formula.getScale();
		}
	}

	/** A copy with its own conditions, bound to the same formula; a formula column has no table. */
	public RptPsqlFormulaColumn getFmlColumnCopy(Vector tables) {
		return (RptPsqlFormulaColumn) getCopy(tables);
	}
}

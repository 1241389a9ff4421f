package jet.universe.psql;

import java.util.Vector;

import jet.universe.JetUDatabase;
import jet.universe.JetUField;
import jet.universe.JetUFormula;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUTableView;
import jet.universe.JetUUniverse;
import toolkit.db.PsqlColumn;
import toolkit.db.PsqlTable;

/**
 * Helpers that bring catalog resources into a query model.
 */
public class RptPsqlTools {

	/**
	 * The table of a query for the table or view of the catalog, with a column for each of its
	 * fields.
	 */
	public static PsqlTable UTableToPsqlTable(JetUTableView view, boolean showMappingName) {
		PsqlTable table = new PsqlTable(view.getQualifier(), view.getOwner(), view.getTableName(), view
				.getResourceName());
		table.setShowMappingName(showMappingName);
		// The view's connection goes with the table as its data object.
		table.setDataObj(view.getConnection());
		Vector fields = view.getFields();
		for (int i = 0; i < fields.size(); i++) {
			JetUField field = (JetUField) fields.elementAt(i);
			// the precision stands for the length too, and the radix is 10
			PsqlColumn column = new PsqlColumn(field.getFldName(), field.getSqlType(), null, field.getPrecision(),
					field.getPrecision(), field.getScale(), 10, field.getNullable(), null, field.getArray());
			// Named by the field's resource name, so a condition can find the column by it.
			column.setMappingName(field.getResourceName());
			column.setShowMappingName(showMappingName);
			table.addPsqlColumn(column);
		}
		return table;
	}

	/** The formula column of the select columns for the formula, or null. */
	public static RptPsqlFormulaColumn getPsqlFmlCol(Vector selCols, JetUFormula formula) {
		// A null vector finds nothing.
		for (int i = 0; selCols != null && i < selCols.size(); i++) {
			Object col = selCols.elementAt(i);
			// Compared with the column's name, which the formula constructor sets to the resource
			// name; case is ignored. The formula must not be null.
			if (col instanceof RptPsqlFormulaColumn
					&& formula.getResourceName().equalsIgnoreCase(((RptPsqlFormulaColumn) col).getName()))
				return (RptPsqlFormulaColumn) col;
		}
		return null;
	}

	/**
	 * Adds to the vector the mapping names of the database fields the formula refers to, also
	 * through the formulas it refers to.
	 */
	public static void getColumnsOfFormula(JetUUniverse universe, JetUFormula formula, Vector names) {
		// The universe is not used. A null formula adds nothing; the vector is not cleared and may
		// gather the same name more than once.
		if (formula != null)
			names.addAll(formula.getRefAllDbFld());
	}

	/**
	 * The tables and views (JetUTableView) of the database fields the formula refers to, also
	 * through the formulas it refers to, each once.
	 */
	public static Vector getRefTablesOfFormula(JetUUniverse universe, JetUFormula formula) {
		Vector tables = new Vector();
		JetUDatabase db = formula == null ? null : formula.getDatabase();
		// A formula without a database refers to no tables.
		if (db == null)
			return tables;
		Vector names = new Vector();
		getColumnsOfFormula(universe, formula, names);
		for (int i = 0; i < names.size(); i++) {
			JetUResourceEntity res = db.getResourceByName((String) names.elementAt(i));
			// Names of resources that are not fields add no table.
			if (res instanceof JetUField) {
				JetUTableView table = ((JetUField) res).getTable();
				// Each table once, in the order it is first referred to.
				if (table != null && !tables.contains(table))
					tables.addElement(table);
			}
		}
		return tables;
	}
}

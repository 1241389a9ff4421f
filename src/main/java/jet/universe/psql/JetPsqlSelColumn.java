package jet.universe.psql;

import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.controls.JetVector;

import toolkit.db.PsqlSelColumn;

/**
 * The saved form of a column of the select list of a query built over tables (PsqlSelColumn).
 *
 * A column of a table keeps the table by its index among the query's tables and by its name:
 * from version 1 on the name is the table's mapping name, in version 0 it is the table's name in
 * the database. The column keeps its own name, its mapping name and the mapping name of the table
 * column it was made from; its SQL type is taken from the table when the query is resolved. A
 * computed column keeps its expression, or, for a column of a catalog formula, only the formula's
 * name. The query-by-example conditions are kept one per row.
 */
public class JetPsqlSelColumn extends JetObject {
	public JetString qlf = new JetString(this, "Qualifier");
	public JetString owner = new JetString(this, "Owner");
	public JetString tableName = new JetString(this, "TableName");
	public JetString tableCorrName = new JetString(this, "TableCorrelationName");
	/**
	 * -1 for a computed column or a column of no table.
	 */
	public JetNumber tableIndex = new JetNumber(this, "TableIndex", -1);
	public JetString colName = new JetString(this, "ColumnName");
	public JetString mappingName = new JetString(this, "MappingName");
	public JetString superMappingName = new JetString(this, "SuperMappingName");
	public JetBoolean compCol = new JetBoolean(this, "ComputedColumn");
	public JetString expression = new JetString(this, "Expression");
	public JetBoolean aggregate = new JetBoolean(this, "AggregateColumn");
	public JetVector conditions = new JetVector(this, "Conditions");

	public JetPsqlSelColumn() {
	}

	/**
	 * Takes the values of the column, which is the column at tableIndex among tables of the query
	 * (-1 for a computed column or a column of no table). The table is named by its mapping name,
	 * as version 1 and later read it.
	 */
	public void init(PsqlSelColumn col, int index) {
		qlf.set(col.getQualifier());
		owner.set(col.getOwner());
		if (col.table != null) {
			tableName.set(col.table.getMappingName());
			tableCorrName.set(col.table.getCorrelationName());
		} else {
			// With no bound table, the names the column itself keeps are saved as they are.
			tableName.set(col.getTableName());
			tableCorrName.set(col.getTableCorrName());
		}
		tableIndex.set(index);
		colName.set(col.getName());
		mappingName.set(col.getMappingName());
		superMappingName.set(col.getSuperMappingName());
		compCol.set(col.isCompCol());
		expression.set(col.getExpressionOfCompCol());
		aggregate.set(col.isAggregateColumn());
		Vector v = col.getConditionsVector();
		// A copy is saved, so later changes to the column's conditions do not reach the saved
		// form. A null vector is saved as an empty one.
		conditions.set(v == null ? new Vector() : (Vector) v.clone());
	}

	/**
	 * The column the saved form gives, not bound to a table yet: resolving the query binds it by
	 * the table index and the table name. The version does not change what is read; it tells how
	 * the table name is to be matched.
	 */
	public PsqlSelColumn makePsqlSelColumn(int ver) {
		// Only the column name comes from the saved form here; the table is null, and the other
		// values are set below or when the query is resolved.
		PsqlSelColumn col = new PsqlSelColumn(null, colName.get(), 0, null, 0, 0, 0, 10, 1, null, false);
		// Empty saved strings read back as null, so a column saved with no table name has
		// sTableName null.
		col.sTableName = emptyToNull(tableName.get());
		col.qualifier = qlf.get();
		col.owner = owner.get();
		col.setTableCorrName(emptyToNull(tableCorrName.get()));
		col.tableIndex = tableIndex.get();
		col.setMappingName(mappingName.get());
		col.setSuperMappingName(emptyToNull(superMappingName.get()));
		col.setCompCol(compCol.get());
		col.setExpressionOfCompCol(emptyToNull(expression.get()));
		col.setAggregateColumn(aggregate.get());
		Vector v = conditions.get();
		// A fresh vector when none was saved, a copy otherwise, so the column never shares the
		// saved vector.
		col.vConditions = v == null ? new Vector(2) : (Vector) v.clone();
		return col;
	}

	private static String emptyToNull(String s) {
		return s == null || s.length() == 0 ? null : s;
	}

	public String getInstancePrefix() {
		return "PsqlSelColumn";
	}
}

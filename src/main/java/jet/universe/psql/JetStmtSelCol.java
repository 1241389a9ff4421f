package jet.universe.psql;

import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;
import toolkit.db.StmtSelCol;

/**
 * The saved form of a column of the result of an SQL statement (StmtSelCol): the catalog, schema
 * and table the database reports for it, its name and its SQL type with the type's size.
 */
public class JetStmtSelCol extends JetObject {
	public JetString qlf = new JetString(this, "Qualifier");
	public JetString owner = new JetString(this, "Owner");
	public JetString tableName = new JetString(this, "TableName");
	public JetString colName = new JetString(this, "ColumnName");
	public JetNumber type = new JetNumber(this, "SQLType");
	public JetString typeName = new JetString(this, "TypeName");
	public JetNumber precision = new JetNumber(this, "Precision");
	public JetNumber length = new JetNumber(this, "Length");
	public JetNumber scale = new JetNumber(this, "Scale");
	/**
	 * 10 unless the column sets its own radix.
	 */
	public JetNumber radix = new JetNumber(this, "Radix", 10);
	public JetNumber nullable = new JetNumber(this, "Nullable");
	public JetBoolean array = new JetBoolean(this, "Array");

	public JetStmtSelCol() {
	}

	/** Takes the values of the column. */
	public void init(StmtSelCol col) {
		qlf.set(col.getQualifier());
		owner.set(col.getOwner());
		tableName.set(col.getTableName());
		colName.set(col.getName());
		// The SQL type and its size are read from fields of the column; its names come through
		// getters.
		type.set(col.type);
		typeName.set(col.type_name);
		precision.set(col.precision);
		length.set(col.length);
		scale.set(col.scale);
		radix.set(col.radix);
		nullable.set(col.nullable);
		array.set(col.array);
	}

	public StmtSelCol makeStmtSelCol() {
		// The argument passed as null is not part of the saved form, so a column made here always
		// has it null.
		return new StmtSelCol(qlf.get(), owner.get(), tableName.get(), colName.get(), type.get(), typeName.get(),
				precision.get(), length.get(), scale.get(), radix.get(), nullable.get(), null, array.get());
	}

	/**
	 * The column as a computed column of a query whose statement is written by the user: it is
	 * named, and mapped, by the column's name.
	 */
	public StmtSelCol makeCompCol() {
		StmtSelCol col = makeStmtSelCol();
		col.setCompCol(true);
		// Mapped by the bare column name, without its qualifier, owner or table, so a reference to
		// that name finds the column.
		col.setMappingName(colName.get());
		return col;
	}

	public String getInstancePrefix() {
		return "StmtSelCol";
	}
}

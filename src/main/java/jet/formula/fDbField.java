package jet.formula;

import jet.connect.DbValue;
import jet.connect.Record;

/**
 * A database field or formula column a compiled formula class reads: its value is the cell of
 * the name in the current record.
 */
public class fDbField {
	private String name;

	/**
	 * @param type the formula data type of the field (see DataTypeDef)
	 * @param owner the compiled formula class that reads the field
	 */
	public fDbField(String name, int type, JavaFormula owner) {
		// Only the name is kept; type and owner are not used.
		this.name = name;
	}

	/** @return the cell of the field in the record, null when there is no record or no such column */
	public DbValue getDBField(Record rec) {
		if (rec == null)
			return null;
		try {
			return rec.getCell(name);
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}
}

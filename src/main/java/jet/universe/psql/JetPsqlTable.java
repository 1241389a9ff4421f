package jet.universe.psql;

import jet.controls.JetObject;
import jet.controls.JetString;

import toolkit.db.PsqlTable;

/**
 * The saved form of a table of a query built over tables (PsqlTable): its qualifier (catalog),
 * owner (schema), name and correlation name, and its mapping name in the catalog. The columns are
 * not saved; they are taken from the table view of the mapping name when the query is resolved.
 */
public class JetPsqlTable extends JetObject {
	public JetString qlf = new JetString(this, "Qualifier");
	public JetString owner = new JetString(this, "Owner");
	public JetString name = new JetString(this, "TableName");
	public JetString mappingName = new JetString(this, "MappingName");
	public JetString corrName = new JetString(this, "CorrelationName");

	public JetPsqlTable() {
	}

	/** Takes the values of the table. */
	public void init(PsqlTable table) {
		qlf.set(table.getQualifier());
		owner.set(table.getOwner());
		name.set(table.getName());
		mappingName.set(table.getMappingName());
		corrName.set(table.getCorrelationName());
	}

	/**
	 * The table the saved form gives. The version of the saved query does not change the table:
	 * every version keeps the same values.
	 */
	public PsqlTable makePsqlTable(int ver) {
		// The saved values go in unchanged; only the correlation name below is turned from empty
		// to null.
		PsqlTable table = new PsqlTable(qlf.get(), owner.get(), name.get(), mappingName.get());
		String corr = corrName.get();
		// An empty correlation name reads back as null, so the table has no correlation name.
		table.setCorrelationName(corr == null || corr.length() == 0 ? null : corr);
		return table;
	}

	public String getInstancePrefix() {
		return "PsqlTable";
	}
}

package jet.universe.psql;

import java.util.Vector;

import jet.universe.JetUDatabase;
import jet.universe.JetUResourceEntity;
import toolkit.db.PsqlSelColumn;

/**
 * Looks up the names that the conditions of a query use: a select column of the query by its
 * mapping name, or a resource by its name, first among those of the query and then among those of
 * its database. Names are compared without regard to case.
 */
public class RptPsqlNameFinder {

	private RptPsqlQuery query;

	public RptPsqlNameFinder(RptPsqlQuery query) {
		this.query = query;
	}

	public RptPsqlQuery getPsqlQuery() {
		return query;
	}

	/** The select column of the query with that mapping name, or null. */
	public PsqlSelColumn findColumn(String name) {
		Vector columns = query.getSelColsVector();
		for (int i = 0; i < columns.size(); i++) {
			PsqlSelColumn column = (PsqlSelColumn)columns.elementAt(i);
			// A column without a mapping name never matches, and neither does a null name.
			if (column.getMappingName() != null && column.getMappingName().equalsIgnoreCase(name))
				return column;
		}
		return null;
	}

	/** The resource of that name, of the query first and then of its database, or null. */
	public JetUResourceEntity findResource(String name) {
		JetUDatabase db = query.getDatabase();
		// Without a database no resource is found.
		if (db == null)
			return null;
		// A resource of the query hides one of the same name in the database.
		JetUResourceEntity res = db.getResourceByName(query.getMappingName(), name);
		return res != null ? res : db.getResourceByName(name);
	}
}

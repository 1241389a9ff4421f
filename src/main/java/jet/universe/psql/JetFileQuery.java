package jet.universe.psql;

import jet.controls.JetObject;
import jet.controls.JetString;
import jet.universe.JetUTreeNode;
import toolkit.db.StmtSelCol;

/**
 * The saved form of a file query (FileQuery): its mapping name, its SQL file, its statement as
 * run and as written, the catalog it runs in, and its result columns as JetStmtSelCol children.
 */
public class JetFileQuery extends JetUTreeNode {
	public JetString mappingName = new JetString(this, "MappingName");
	public JetString file = new JetString(this, "File");
	public JetString stmt = new JetString(this, "Statement");
	/**
	 * Defaults to "", and init writes "" rather than null for a missing original statement.
	 */
	public JetString origStmt = new JetString(this, "OriginalStatement", "");
	public JetString qualifier = new JetString(this, "Qualifier");

	public JetFileQuery() {
	}

	/** Takes the values and the columns of the file query, in place of those it has. */
	public void init(FileQuery query) {
		mappingName.set(query.mappingName);
		file.set(query.fileName);
		stmt.set(query.statement);
		origStmt.set(query.originalStatement == null ? "" : query.originalStatement);
		qualifier.set(query.qualifier);
		// The old columns are dropped first, so calling init again does not add them twice. Null
		// columns are skipped.
		removeAll();
		for (int i = 0; i < query.columns.size(); i++) {
			StmtSelCol col = (StmtSelCol) query.columns.elementAt(i);
			if (col == null)
				continue;
			JetStmtSelCol jcol = new JetStmtSelCol();
			jcol.init(col);
			add((JetObject) jcol);
		}
	}

	public String getInstancePrefix() {
		return "FileQuery";
	}
}

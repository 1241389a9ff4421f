package jet.universe.psql;

import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetContainable;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.controls.JetVector;
import jet.universe.businesslogic.filter.UFilterExpression;

import toolkit.db.PsqlJoin;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;
import toolkit.db.PsqlUnion;
import toolkit.db.StmtSelCol;

/**
 * The saved form of a query built over tables (RptPsqlQuery): its settings as properties and its
 * parts as children, in this order: the tables (JetPsqlTable), the columns of the select list
 * (JetPsqlSelColumn, or JetStmtSelCol for a column of a statement written by the user), the joins
 * (JetPsqlJoin), the AND conditions (JetPsqlAndCondition), the search condition (UFilterExpression)
 * and the unions (JetPsqlUnion). A query of the older form may also hold search condition groups
 * (JetSCGroup).
 *
 * The version tells how the columns name their tables: version 0 by the tables' names in the
 * database, version 1 by their mapping names. A saved form without a version is of version 0;
 * queries are saved in version 1.
 */
public class JetRptPsqlQuery extends JetObject implements JetContainable {
	/** The version queries are saved in. */
	public static final int CURRENT_VERSION = 1;

	/**
	 * Defaults to 0, so a saved form without a version is read as version 0. initFromPsqlQuery
	 * always writes CURRENT_VERSION.
	 */
	public JetNumber ver = new JetNumber(this, "Version", 0);
	public JetString mappingName = new JetString(this, "MappingName");
	public JetString connection = new JetString(this, "Connection");
	public JetBoolean bDistinct = new JetBoolean(this, "Distinct");
	public JetBoolean bIgnorePredicateIfParamIsNull = new JetBoolean(this, "IgnorePredicateIfParamIsNull");
	public JetBoolean bStateOfUnqualifiedName = new JetBoolean(this, "UnqualifiedName");
	public JetBoolean bStateOfJoinOnForeignKeys = new JetBoolean(this, "JoinOnForeignKeys");
	public JetBoolean bStateOfJoinOnPrimaryKey = new JetBoolean(this, "JoinOnPrimaryKey");
	public JetBoolean bStateOfJoinOnLikeName = new JetBoolean(this, "JoinOnLikeName");
	public JetBoolean bStateOfProhibitCartesianProducts = new JetBoolean(this, "ProhibitCartesianProducts");
	public JetBoolean bStateOfShowTableNames = new JetBoolean(this, "ShowTableNames");
	public JetBoolean bShowMappingName = new JetBoolean(this, "ShowMappingName");
	public JetString extWhere = new JetString(this, "ExtWhere");
	public JetString replWhere = new JetString(this, "ReplWhere");
	public JetString username = new JetString(this, "UserName");
	public JetString password = new JetString(this, "Password");
	public JetBoolean share = new JetBoolean(this, "Share");
	public JetString userDefinedQueryStmt = new JetString(this, "UserDefinedQueryStmt", "");
	public JetVector parsedMappingNames = new JetVector(this, "ParsedMappingNames");

	/**
	 * Children are kept in the order they are added. initFromPsqlQuery adds tables, then columns,
	 * joins, AND conditions, the search condition and the unions.
	 */
	private Vector children = new Vector();

	public JetRptPsqlQuery() {
	}

	/**
	 * Takes the settings and the parts of the query; the mapping name and the connection are set
	 * by the caller.
	 */
	public void initFromPsqlQuery(RptPsqlQuery q) {
		// The version is written first and is always CURRENT_VERSION, because columns are saved
		// with the tables' mapping names.
		ver.set(CURRENT_VERSION);
		bDistinct.set(q.bDistinct);
		bIgnorePredicateIfParamIsNull.set(q.bIgnorePredicateIfParamIsNull);
		bStateOfUnqualifiedName.set(q.bStateOfUnqualifiedName);
		bStateOfJoinOnForeignKeys.set(q.bStateOfJoinOnForeignKeys);
		bStateOfJoinOnPrimaryKey.set(q.bStateOfJoinOnPrimaryKey);
		bStateOfJoinOnLikeName.set(q.bStateOfJoinOnLikeName);
		bStateOfProhibitCartesianProducts.set(q.bStateOfProhibitCartesianProducts);
		bStateOfShowTableNames.set(q.bStateOfShowTableNames);
		bShowMappingName.set(q.bShowMappingName);
		extWhere.set(q.sExtWhere);
		replWhere.set(q.sReplWhere);
		username.set(q.username);
		password.set(q.password);
		share.set(q.share);
		userDefinedQueryStmt.set(q.userDefinedQueryStmt == null ? "" : q.userDefinedQueryStmt);
		// A copy is saved, so later changes to the query's vector do not reach the saved form.
		parsedMappingNames.set(q.vecSelColMappingNames == null ? new Vector()
				: (Vector) q.vecSelColMappingNames.clone());

		// The old children are dropped first, so calling this again does not duplicate the parts.
		removeAll();
		Vector tables = q.vTables;
		for (int i = 0; i < tables.size(); i++) {
			PsqlTable table = (PsqlTable) tables.elementAt(i);
			if (table == null)
				continue;
			JetPsqlTable jt = new JetPsqlTable();
			jt.init(table);
			add(jt);
		}
		for (int i = 0; i < q.vSelCols.size(); i++) {
			PsqlSelColumn col = (PsqlSelColumn) q.vSelCols.elementAt(i);
			if (col == null)
				continue;
			if (col instanceof StmtSelCol) {
				JetStmtSelCol js = new JetStmtSelCol();
				js.init((StmtSelCol) col);
				add(js);
			} else {
				JetPsqlSelColumn jc = new JetPsqlSelColumn();
				// A column bound to a table is saved with that table's position in vTables; an
				// unbound column keeps the index it already has.
				int index = col.table == null ? col.tableIndex : tables.indexOf(col.table);
				jc.init(col, index);
				add(jc);
			}
		}
		for (int i = 0; i < q.vPsqlJoin.size(); i++) {
			PsqlJoin join = (PsqlJoin) q.vPsqlJoin.elementAt(i);
			if (join == null)
				continue;
			JetPsqlJoin jj = new JetPsqlJoin();
			jj.init(join, tables);
			add(jj);
		}
		Vector and = q.vAndExpression;
		// Conditions are read in groups of four: logic, left, operator, right. A trailing group of
		// fewer than four entries is dropped; e.g. 10 entries give two conditions.
		for (int i = 0; and != null && i + 3 < and.size(); i += 4)
			add(new JetPsqlAndCondition(str(and.elementAt(i)), str(and.elementAt(i + 1)),
					str(and.elementAt(i + 2)), str(and.elementAt(i + 3))));
		if (q.searchConditionExpression != null)
			add(new UFilterExpression(q.searchConditionExpression.getStringValue(false)));
		for (int i = 0; i < q.vUnion.size(); i++)
			add(new JetPsqlUnion((PsqlUnion) q.vUnion.elementAt(i)));
	}

	/**
	 * Keeps null as null rather than turning it into "null".
	 */
	private static String str(Object o) {
		return o == null ? null : o.toString();
	}

	/** The statement written by the user; "" when the statement is generated. */
	public String getUserDefinedQueryStmt() {
		String s = userDefinedQueryStmt.get();
		// A null value reads as "", so callers need only test the length.
		return s == null ? "" : s;
	}

	/** The mapping names of the select list as the statement was parsed. */
	public Vector getParsedMappingNames() {
		Vector v = parsedMappingNames.get();
		// A copy is returned; changing it does not change the saved form.
		return v == null ? new Vector() : (Vector) v.clone();
	}

	public JetObject add(JetObject child) {
		// Null, or a child already held, is ignored, so the same object is never held twice.
		if (child != null && !children.contains(child)) {
			children.addElement(child);
			child.setParent(this);
		}
		return child;
	}

	public JetObject remove(JetObject child) {
		// When the child is not held, this returns null and leaves the child's parent as it is.
		if (!children.removeElement(child))
			return null;
		child.setParent(null);
		return child;
	}

	private void removeAll() {
		// This runs backwards, so each removal does not shift the entries not yet visited.
		for (int i = children.size() - 1; i >= 0; i--)
			remove((JetObject) children.elementAt(i));
	}

	/**
	 * Broadcasts are ignored.
	 */
	public void broadcast(JetObject obj, int type) {
	}

	public Vector getChildren() {
		// This is the live list, not a copy. Changes made through it bypass add and remove, so the
		// parent of each child is not set.
		return children;
	}

	public String getInstancePrefix() {
		return "RptPsqlQuery";
	}
}

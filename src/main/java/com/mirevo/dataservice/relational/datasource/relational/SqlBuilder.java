package com.mirevo.dataservice.relational.datasource.relational;

import com.mirevo.dataservice.api.schema.relational.datasource.JDSDataField;
import com.mirevo.dataservice.relational.datasource.ParameterMapping;
import com.mirevo.dataservice.schema.relational.RelationModel;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbConnection;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbDataField;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbRelationModel;

import jet.dataengine8.core.queryengine.querybuilder.info.NamingTools;
import jet.universe.JetUConnection;
import jet.universe.JetUDatabase;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUUniverse;
import jet.dataengine8.core.queryengine.querybuilder.info.SQLBuilderInfo;
import toolkit.db.DbTools;
import toolkit.db.PsqlTable;

/**
 * Writes the SQL statement of a query on a relational connection: a select statement from its
 * builder info, or the call of a stored procedure, whose parameters are given as placeholders
 * (?) bound in their order when it runs.
 */
public class SqlBuilder {

	private String sqlStatement;

	public SqlBuilder(SQLBuilderInfo info) {
		sqlStatement = buildSelect(info);
	}

	/**
	 * The call of a procedure, qualified by its owner and qualifier as the connection qualifies
	 * names, with one placeholder a parameter: {call owner.name(?, ?)}.
	 */
	public SqlBuilder(RdbConnection connection, String procedureName, String owner, String qualifier,
			ParameterMapping[] parameters) {
		// JDBC escape syntax: the driver turns {call ...} into the database's own procedure call.
		StringBuffer sb = new StringBuffer("{call ");
		sb.append(PsqlTable.getQaulifiedName(connection.getDBQualifyNameType() - 1, qualifier, owner, procedureName,
				null, connection.getExtraNameChar(), connection.getQuoteChar(), connection.getExtraKeyWords(), null));
		// A null parameter array counts as none, and then the parentheses are left out entirely:
		// {call owner.name}.
		int count = parameters == null ? 0 : parameters.length;
		if (count > 0) {
			sb.append('(');
			for (int i = 0; i < count; i++) {
				if (i > 0)
					sb.append(", ");
				sb.append('?');
			}
			sb.append(')');
		}
		sb.append('}');
		sqlStatement = sb.toString();
	}

	public String getSqlStatement() {
		return sqlStatement;
	}

	private static String buildSelect(SQLBuilderInfo info) {
		RdbConnection conn = info.getConnection();
		StringBuffer sb = new StringBuffer("SELECT ");
		if (info.isDistinct())
			sb.append("DISTINCT ");
		JDSDataField[] fields = info.getFields();
		// No fields, or a null array, selects every column with *.
		if (fields == null || fields.length == 0) {
			sb.append('*');
		} else {
			for (int i = 0; i < fields.length; i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(columnOf(conn, fields[i]));
				// The alias is written only when the info asks for AS names.
				if (info.isUseAsName() && fields[i].getAliasName() != null)
					sb.append(" AS ").append(quote(conn, fields[i].getAliasName()));
			}
		}

		StringBuffer where = new StringBuffer();
		sb.append(" FROM ");
		if (!isEmpty(info.getFromSQL())) {
			sb.append(info.getFromSQL());
			// the FROM list spells the SQL-92 outer joins, and the inner joins only when the
			// connection writes them as INNER JOIN; the other inner joins are conditions of the
			// where clause
			boolean innerJoinsInFrom = innerJoinSpellType(info) == 2;
			RDBJoin[] joins = info.getJoins();
			// Because innerJoinsInFrom is part of the loop test, no join is added when the FROM
			// list spells inner joins. Any outer bit (1, 2 or 4) skips the join too: a left outer
			// code 4 gives 4 & 7 = 4, while an inner join, 0, becomes a where condition.
			for (int i = 0; joins != null && i < joins.length && !innerJoinsInFrom; i++) {
				if (joins[i] == null || joins[i].getFrom() == null || joins[i].getTo() == null
						|| (joins[i].getOuterJoin() & 7) != 0)
					continue;
				appendJoin(where, conn, joins[i]);
			}
		} else {
			// Tables are listed comma-separated; every join, outer ones included, then becomes a
			// where condition.
			RelationModel[] models = info.getRelationModels();
			for (int i = 0; models != null && i < models.length; i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(tableOf(conn, models[i]));
			}
			// without a FROM list made already, the joins are conditions of the where clause
			RDBJoin[] joins = info.getJoins();
			for (int i = 0; joins != null && i < joins.length; i++) {
				if (joins[i] == null || joins[i].getFrom() == null || joins[i].getTo() == null)
					continue;
				appendJoin(where, conn, joins[i]);
			}
		}
		// Both parts are bracketed, as (a.x = b.y) AND (user condition), so an OR in either keeps
		// its own grouping.
		if (!isEmpty(info.getWhere())) {
			if (where.length() > 0)
				where.insert(0, "(").append(") AND (").append(info.getWhere()).append(')');
			else
				where.append(info.getWhere());
		}
		if (where.length() > 0)
			sb.append(" WHERE ").append(where);

		RdbDataField[] groupBy = info.getGroupByFields();
		if (groupBy != null && groupBy.length > 0) {
			sb.append(" GROUP BY ");
			for (int i = 0; i < groupBy.length; i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(columnOf(conn, groupBy[i]));
			}
		}

		// Unions follow GROUP BY and precede ORDER BY, so the sort comes last in the statement.
		// Empty entries are skipped.
		String[] unions = info.getUnionStatements();
		for (int i = 0; unions != null && i < unions.length; i++) {
			if (!isEmpty(unions[i]))
				sb.append(" UNION ").append(unions[i]);
		}
		if (!isEmpty(info.getSortString()))
			sb.append(" ORDER BY ").append(info.getSortString());
		return sb.toString();
	}

	/** Adds the condition of the join to the where clause, after an AND when it has one already. */
	private static void appendJoin(StringBuffer where, RdbConnection conn, RDBJoin join) {
		// A join without an operator compares with =.
		if (where.length() > 0)
			where.append(" AND ");
		where.append(columnOf(conn, join.getFrom())).append(' ')
				.append(isEmpty(join.getOperator()) ? "=" : join.getOperator()).append(' ')
				.append(columnOf(conn, join.getTo()));
	}

	/** How the catalog connection of the query spells inner joins (2: as INNER JOIN), -1 unknown. */
	private static int innerJoinSpellType(SQLBuilderInfo info) {
		JetUUniverse universe = info.getUniverse();
		// Without a data source name, the universe's no-argument getDatabase is used.
		JetUDatabase db = universe == null ? null : info.getDataSourceName() == null ? universe.getDatabase()
				: universe.getDatabase(info.getDataSourceName());
		JetUConnection con = db == null ? null : db.getConnection();
		// Anything but a JDBC connection gives -1, which keeps inner joins in the where clause.
		return con instanceof JetUJDBCConnection ? ((JetUJDBCConnection) con).getInnerJoinSpellType() : -1;
	}

	/**
	 * A field as the select list writes it: its expression when it is computed, else its name
	 * qualified by its table (by the table's alias when the query refers to the table so).
	 */
	private static String columnOf(RdbConnection conn, JDSDataField field) {
		// A computed field's expression is used exactly as stored, with no quoting or table
		// prefix.
		if (field instanceof RdbDataField && ((RdbDataField) field).isUseExpression()
				&& !isEmpty(((RdbDataField) field).getExpression()))
			return ((RdbDataField) field).getExpression();
		RelationModel model = field.getRelationModel();
		String column = quote(conn, field.getName());
		// A field without a model is written unqualified.
		if (model == null)
			return column;
		if (model instanceof RdbRelationModel && !((RdbRelationModel) model).isAlias())
			return NamingTools.getDSName(conn, (RdbRelationModel) model) + "." + column;
		return quote(conn, model.getAliasName()) + "." + column;
	}

	/** A table of the FROM list, followed by its alias when the query refers to it so. */
	private static String tableOf(RdbConnection conn, RelationModel model) {
		// A model that is not relational is written by its quoted name, with no alias.
		if (!(model instanceof RdbRelationModel))
			return quote(conn, model.getName());
		RdbRelationModel rdb = (RdbRelationModel) model;
		String table = NamingTools.getDSName(conn, rdb);
		if (rdb.isAlias() && !isEmpty(rdb.getAliasName()))
			table = table + " " + quote(conn, rdb.getAliasName());
		return table;
	}

	private static String quote(RdbConnection conn, String name) {
		// Quotes the name only when the connection's name characters, quote character or keywords
		// call for it.
		return DbTools.quotedWhenNeed(name, conn.getExtraNameChar(), conn.getQuoteChar(), conn.getExtraKeyWords());
	}

	private static boolean isEmpty(String s) {
		// Blank text counts as empty, so a where of spaces adds no WHERE.
		return s == null || s.trim().length() == 0;
	}
}

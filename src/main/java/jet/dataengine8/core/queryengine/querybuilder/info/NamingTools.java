package jet.dataengine8.core.queryengine.querybuilder.info;

import com.mirevo.dataservice.schema.relational.RelationModel;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbConnection;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbRelationModel;

import toolkit.db.DbTools;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;

/**
 * The names of tables and columns as the SQL of a relational connection writes them: quoted where
 * the connection needs quotes, tables qualified by owner and catalog as the connection's qualify
 * name type says (1 the table alone, 2 owner.table, 3 catalog.owner.table).
 */
public class NamingTools {

	private NamingTools() {
	}

	/** The table of a relation model, qualified (a model of no relational table by its name). */
	public static String getDSName(RdbConnection connection, RelationModel model) {
		// A model that is no relational table is only quoted, never qualified by owner or catalog.
		if (!(model instanceof RdbRelationModel))
			return quote(connection, model.getName());
		RdbRelationModel rdb = (RdbRelationModel) model;
		return getTableName(connection, rdb.getCatalogName(), rdb.getSchemaName(), rdb.getTableName());
	}

	/** A column of a table, as table.column with the table qualified. */
	public static String getDSName(RdbConnection connection, String qualifier, String owner, String tableName,
			String columnName) {
		String column = quote(connection, columnName);
		// A null or blank table name gives the column alone, with no table before it.
		if (tableName == null || tableName.trim().length() == 0)
			return column;
		return getTableName(connection, qualifier, owner, tableName) + "." + column;
	}

	/**
	 * A select column of a query: by the correlation name of its table when the table has one, else
	 * by its qualified table. Empty for a computed column, which has no name in the database.
	 */
	public static String getDSName(RdbConnection connection, PsqlSelColumn column) {
		if (column.isCompCol() || column.getName() == null)
			return "";
		String corr = column.getTableCorrName();
		// A correlation name is quoted alone, with no owner or catalog; only without one is the
		// table qualified.
		if (corr != null && corr.trim().length() > 0)
			return quote(connection, corr) + "." + quote(connection, column.getName());
		return getDSName(connection, column.getQualifier(), column.getOwner(), column.getTableName(), column.getName());
	}

	private static String getTableName(RdbConnection connection, String qualifier, String owner, String tableName) {
		// The connection counts its qualify name types from 1 and the call counts from 0, so type
		// 2 (owner.table) is passed as 1.
		return PsqlTable.getQaulifiedName(connection.getDBQualifyNameType() - 1, qualifier, owner, tableName, null,
				connection.getExtraNameChar(), connection.getQuoteChar(), connection.getExtraKeyWords(), null);
	}

	private static String quote(RdbConnection connection, String name) {
		return DbTools.quotedWhenNeed(name, connection.getExtraNameChar(), connection.getQuoteChar(),
				connection.getExtraKeyWords());
	}
}

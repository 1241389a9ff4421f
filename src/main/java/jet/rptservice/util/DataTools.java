package jet.rptservice.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

import com.mirevo.api.objectmanager.CatalogKey;

import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.MappingNameBindInfo;
import jet.formula.JetRptFormula;
import jet.rptservice.api.IDynamicQueryInfo;
import jet.rptservice.api.ResultSetProvidor;
import jet.rptservice.api.exception.JRScheduleException;
import jet.universe.JetUConnection;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLException;
import jet.universe.businesslogic.joinpathtools.JoinPathFinderFactory;

/**
 * Helpers that build the data descriptions of dynamic and on-demand queries from what the
 * application gives (result sets with their bindings, connections, driver and URL), and that
 * bind the columns of a result set to mapping names.
 */
public class DataTools
{
	private DataTools()
	{
	}

	/**
	 * The joins of the demand query that connect the tables of the given fields and formulas,
	 * taken from joinNames (all the query's joins when it is empty).
	 */
	public static String[] getJoins(JetUUniverse universe, String dsName, String queryName,
			String[] refNames, String[] joinNames) throws BLException
	{
		return JoinPathFinderFactory.createJoinPathFinder(universe, dsName, queryName)
				.getCandidateJoinPathsQualifyName(joinNames, refNames);
	}

	/**
	 * Binds result set columns to mapping names by bindInfo: row 0 holds the column names, row 1
	 * the mapping name of each. Columns are matched ignoring case; a name the result set does not
	 * have is skipped.
	 */
	public static MappingNameBindInfo[] getMappingNameBindInfos(String[][] bindInfo, ResultSet resultSet)
			throws SQLException
	{
		// A null bindInfo gives null, not an empty array.
		if (bindInfo == null)
			return null;
		ResultSetMetaData meta = resultSet.getMetaData();
		Vector infos = new Vector();
		// Row 1 must be at least as long as row 0, or this throws ArrayIndexOutOfBoundsException.
		// Extra entries in row 1 are ignored.
		for (int i = 0; i < bindInfo[0].length; i++)
		{
			int index = findColumn(meta, bindInfo[0][i]);
			// Unmatched names are dropped, so the result may be shorter than row 0. Its order
			// follows row 0, not the columns.
			if (index > 0)
				infos.addElement(new MappingNameBindInfo(bindInfo[1][i], index));
		}
		MappingNameBindInfo[] result = new MappingNameBindInfo[infos.size()];
		infos.copyInto(result);
		return result;
	}

	/**
	 * Binds the mapping names of the catalog query to the result set columns of the same name
	 * (ignoring case); mapping names with no such column are skipped.
	 */
	public static MappingNameBindInfo[] getMappingNameBindInfos(ResultSet resultSet, String[] mappingNames,
			JetUUniverse universe, String dsName, String queryName) throws SQLException
	{
		// Both rows are the same array, so each mapping name is looked up as a column name and
		// bound under itself. Null mapping names give an empty array, never null, so the result
		// set path always passes a binding on.
		String[][] bindInfo = new String[2][];
		bindInfo[0] = mappingNames == null ? new String[0] : mappingNames;
		bindInfo[1] = bindInfo[0];
		return getMappingNameBindInfos(bindInfo, resultSet);
	}

	/** The 1-based index of the named column, 0 when the result set has none of that name. */
	private static int findColumn(ResultSetMetaData meta, String name) throws SQLException
	{
		if (name == null)
			return 0;
		int count = meta.getColumnCount();
		for (int i = 1; i <= count; i++)
		{
			// Either the column name or the label may match. The first match wins, so with
			// duplicate names the lower index is bound.
			if (name.equalsIgnoreCase(meta.getColumnName(i)) || name.equalsIgnoreCase(meta.getColumnLabel(i)))
				return i;
		}
		return 0;
	}

	/** An on-demand query run on the connection the user gives. */
	public static DataDescription genDataDescription(Connection connection)
	{
		// Every catalog argument is null, and the cast picks the create overload that takes a
		// CatalogKey.
		return DataDescription.create(connection, (CatalogKey)null, null, null, null, null, null);
	}

	/**
	 * An on-demand query run on a connection made from the given driver and URL; a blank or
	 * missing one is taken from the catalog's JDBC connection of the data source.
	 */
	public static DataDescription genDataDescription(JetUUniverse universe, String dsName, String jdbcDriver,
			String url, String userId, String password)
	{
		String[] driverUrl = fillDriverUrl(universe, dsName, jdbcDriver, url);
		return DataDescription.create(driverUrl[0], driverUrl[1], userId, password, universe, dsName, null,
				null, null, null);
	}

	/**
	 * The description of a dynamic query from the application's query info, by its type: a
	 * result set (bound by its bind info, else by the mapping names), a query runner, a connection,
	 * a driver and URL, or a result set provider. Null for any other type.
	 */
	public static DataDescription genDataDescription(IDynamicQueryInfo info, JetUUniverse universe,
			CatalogKey catKey, String dsName, String queryName, String[] mappingNames, String wherePortion,
			JetRptFormula[] formulas, String policy) throws SQLException, JRScheduleException
	{
		switch (info.getQueryType())
		{
			case IDynamicQueryInfo.QUERY_TYPE_RESULT_SET:
			{
				MappingNameBindInfo[] bindInfo = info.getBindInfo();
				// A result set that comes with its own bind info uses it as it is. Only without
				// one are the mapping names matched to its columns.
				if (bindInfo == null)
					bindInfo = getMappingNameBindInfos(info.getResultSet(), mappingNames, universe, dsName, queryName);
				return DataDescription.create(info.getResultSet(), catKey, dsName, queryName, bindInfo);
			}
			case IDynamicQueryInfo.QUERY_TYPE_RUNNER:
				return DataDescription.create(info.getExternalQueryRunner(), catKey, dsName, queryName);
			case IDynamicQueryInfo.QUERY_TYPE_CONNECTION:
				return DataDescription.create(info.getConnection(), catKey, dsName, queryName, wherePortion,
						formulas, policy);
			case IDynamicQueryInfo.QUERY_TYPE_DRIVER_URL:
			{
				// A blank driver or URL from the application falls back to the data source's JDBC
				// connection, as in the on-demand case.
				String[] driverUrl = fillDriverUrl(universe, dsName, info.getJdbcDriver(), info.getUrl());
				return DataDescription.create(driverUrl[0], driverUrl[1], info.getUserId(), info.getPassword(),
						catKey, dsName, queryName, wherePortion, formulas, policy);
			}
			case IDynamicQueryInfo.QUERY_TYPE_RESULT_SET_PROVIDER:
			{
				ResultSetProvidor provider = info.getResultSetProvider();
				ResultSet resultSet = provider.getResultSet();
				String[][] bindInfo = provider.getBindInfo();
				// a provider must give both, its columns can not be mapped otherwise
				if (resultSet == null || bindInfo == null)
					throw new JRScheduleException();
				return DataDescription.create(resultSet, catKey, dsName, queryName,
						getMappingNameBindInfos(bindInfo, resultSet));
			}
			default:
				// An unknown query type gives null, so callers must handle a missing description.
				return null;
		}
	}

	/** Whether any of the where portion, the filter or the policy has text. */
	public static boolean hasWhereStr(String wherePortion, String filter, String policy)
	{
		return hasText(wherePortion) || hasText(filter) || hasText(policy);
	}

	private static boolean hasText(String s)
	{
		// Text of only whitespace counts as none.
		return s != null && s.trim().length() > 0;
	}

	/** The driver and URL, a blank or missing one taken from the data source's JDBC connection. */
	private static String[] fillDriverUrl(JetUUniverse universe, String dsName, String jdbcDriver, String url)
	{
		// Blank values are made null first, so only null is checked below. The catalog is read
		// only when one of the two is missing.
		if (!hasText(jdbcDriver))
			jdbcDriver = null;
		if (!hasText(url))
			url = null;
		if (jdbcDriver == null || url == null)
		{
			JetUConnection con = universe.getDatabase(dsName).getConnection();
			// For a connection that is not JDBC nothing is filled, and the missing driver or URL
			// stays null in the result.
			if (con instanceof JetUJDBCConnection)
			{
				if (jdbcDriver == null)
					jdbcDriver = ((JetUJDBCConnection)con).getJdbcDriver();
				if (url == null)
					url = ((JetUJDBCConnection)con).getURL();
			}
		}
		return new String[] {jdbcDriver, url};
	}
}

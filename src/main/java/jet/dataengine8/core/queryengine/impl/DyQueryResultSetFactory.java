package jet.dataengine8.core.queryengine.impl;

import com.mirevo.dataservice.api.schema.relational.datasource.JDSDataField;
import com.mirevo.util.JRLog;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import javax.naming.NamingException;

import jet.dataengine.api.DSException;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.util.DSLog;
import jet.dataengine8.core.queryengine.RawDataQueryTools;
import jet.dataengine8.core.queryengine.transform.DynamicQueryInfo;
import jet.dataengine8.core.queryengine.transform.JRExternalRunnerQueryInfo;
import jet.dataengine8.core.queryengine.transform.ResultSetQueryInfo;
import jet.dataengine8.core.queryengine.transform.UDCatQueryInfo;
import jet.universe.engine.UQueryEngine;

import toolkit.db.gui.ConnectionsBroker;

/**
 * Gives a dynamic query its rows: the result set given at run time (or opened by an external
 * runner), or a catalog query engine started on the connection the query's data description
 * gives. The engines it makes are kept so close ends those still running; when the caller gives
 * prevEngines, its first vector gathers them as well.
 */
public class DyQueryResultSetFactory {

	private DSLog log;

	/**
	 * Holds every engine made, whether it started or not, so close can end each one.
	 */
	private Vector engines = new Vector();

	public DyQueryResultSetFactory(DSLog log) {
		this.log = log;
	}

	/** The result set of a query info of a result set type. */
	public ResultSet getResultSet(DynamicQueryInfo info, Vector[] prevEngines) throws DSException {
		if (info instanceof JRExternalRunnerQueryInfo) {
			JRExternalRunnerQueryInfo.ExternalObject external = ((JRExternalRunnerQueryInfo) info).getExternalObj();
			if (external == null)
				return null;
			try {
				return external.getResultSet();
			} catch (SQLException e) {
				throw new DSException(2139, new Object[] { e.getMessage() }, e);
			}
		}
		if (info instanceof UDCatQueryInfo)
			return ((UDCatQueryInfo) info).getResultSet();
		if (info instanceof ResultSetQueryInfo)
			return ((ResultSetQueryInfo) info).getResultSet();
		return null;
	}

	/**
	 * A started engine of the query's catalog query, on the connection its type names: the one given,
	 * one of the URL, driver, user and password, or one of the JNDI properties.
	 */
	public UQueryEngine getQueryEngine(DynamicQueryInfo info, Vector[] prevEngines) throws DSException {
		JDynamicQuery query = info.getDynamicQuery();
		DataDescription description = info.getDataDescription();
		UQueryEngine engine;
		try {
			// A DSException keeps its own code. Any other failure is wrapped as 2136.
			engine = UQueryEngine.createEngine(info.getUniverse(), info.getDataSourceName(), info.getQueryName(),
					fieldAliases(info), RawDataQueryTools.getParameterName4QueryEngine(query.getParameterValues()),
					null, false);
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new DSException(2136, new Object[] { e.getMessage() }, e);
		}
		engine.setJavaFormula(info.getJavaFormula());
		engine.setJdbcDriversConfig(info.getJdbcDriversConfig());

		int type = info.queryInfoType();
		// A connection the caller gave is not closed by the engine. Connections made from the URL
		// or JNDI are closed by it. For any other type no connection is set.
		if (type == UDCatQueryInfo.CONNECTION || type == ResultSetQueryInfo.CONNECTION) {
			engine.setConnection(description.getConnection());
			engine.setNeedCloseSettingConnection(false);
		} else if (type == UDCatQueryInfo.URL || type == ResultSetQueryInfo.URL) {
			engine.setConnection(description.getURL(), description.getUsername(), description.getPassword(),
					description.getDriver());
			engine.setNeedCloseSettingConnection(true);
		} else if (type == UDCatQueryInfo.JNDI || type == ResultSetQueryInfo.JNDI) {
			// This may be null, because jndiConnection returns null on failure or on an unknown
			// connection type.
			engine.setConnection(jndiConnection(description.getJNDI()));
			engine.setNeedCloseSettingConnection(true);
		}

		// The engine is kept before initialize and start, so close ends it even when either of
		// them throws.
		engines.add(engine);
		// Only the first vector of prevEngines gathers engines, and only when it is not null.
		if (prevEngines != null && prevEngines.length > 0 && prevEngines[0] != null)
			prevEngines[0].add(engine);

		try {
			engine.initialize();
			RawDataQueryTools.setParameterToProductQueryEngine(engine, query.getParameterValues());
			engine.start();
		} catch (DSException e) {
			throw e;
		} catch (SQLException e) {
			// SQL failures become 2139. Other failures become 2136.
			throw new DSException(2139, new Object[] { e.getMessage() }, e);
		} catch (Exception e) {
			throw new DSException(2136, new Object[] { e.getMessage() }, e);
		}
		if (log.isDebugEnabled())
			log.debug("dynamic query engine started: " + engine.getSqlStatement());
		return engine;
	}

	private Vector fieldAliases(DynamicQueryInfo info) throws DSException {
		JDSDataField[] dbFields = info.getAttributeContainer().getAllDBFields();
		Vector fieldAlias = new Vector();
		// The aliases follow the order of getAllDBFields.
		for (JDSDataField dbf : dbFields) {
			fieldAlias.add(dbf.getAliasName());
		}
		return fieldAlias;
	}

	/** The connection of the JNDI properties, by JDBC or by a JNDI data source; null when it fails. */
	private Connection jndiConnection(Properties prop) {
		Connection connection = null;
		try {
			// The connection type is compared without case. A value other than JDBC or JNDI gives
			// null.
			if ("JDBC".equalsIgnoreCase(prop.getProperty("jrs.catalog_connection_type")))
				connection = ConnectionsBroker.getConnection((String) prop.get("jrs.jdbc_url"),
						(String) prop.get("jrs.ds_user"), (String) prop.get("jrs.ds_pswd"),
						(String) prop.get("jrs.jdbc_driver"));
			else if ("JNDI".equalsIgnoreCase(prop.getProperty("jrs.catalog_connection_type")))
				connection = ConnectionsBroker.getJNDIConnection((String) prop.get("jrs.jndi_datasource"),
						(String) prop.get("jrs.ds_user"), (String) prop.get("jrs.ds_pswd"));
		} catch (NamingException nx) {
			// Failures are only traced, and the method returns null.
			JRLog.trace(5, nx);
		} catch (SQLException sx) {
			JRLog.trace(5, sx);
		} catch (ClassNotFoundException cx) {
			JRLog.trace(5, cx);
		}
		return connection;
	}

	/** Ends the engines made; errors of ending one are logged and the rest are still ended. */
	public void close() {
		for (int i = 0; i < engines.size(); i++) {
			try {
				((UQueryEngine) engines.get(i)).end();
			} catch (SQLException e) {
				if (log.isDebugEnabled())
					log.debug("end dynamic query engine error: " + e.getMessage());
			}
		}
		// The vector is emptied, so a later close does not end these engines again.
		engines.removeAllElements();
	}
}

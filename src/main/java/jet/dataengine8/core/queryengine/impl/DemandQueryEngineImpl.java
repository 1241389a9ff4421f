package jet.dataengine8.core.queryengine.impl;

import com.mirevo.dataservice.api.schema.relational.datasource.relational.JRdbConnection;
import com.mirevo.dataservice.expression.executor.conditiontools.RelationConditionTool;
import com.mirevo.dataservice.relational.FakeRelationData;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.RelationMetaDataFactory;
import com.mirevo.dataservice.relational.RelationOption;
import com.mirevo.dataservice.relational.swap.Relation4ResultSetPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.NamingException;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.set.ISetExpression;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;
import jet.dataengine8.core.queryengine.transform.DemandQueryInfo;

import toolkit.db.gui.ConnectionsBroker;

/**
 * Runs an on-demand query: the SQL statement the query transform built from the fields asked for
 * is run, its '?' markers bound to the values of the query info, on the relational connection of
 * the query info, and the rows are read into a pool, the local condition applied as they are read.
 * With a local sort every row is read when the engine is made and the sorted rows are the
 * relation; otherwise execute reads them. A connection the user gave is used as it is and left
 * open; one made from the driver and URL, or from the JNDI name, is given back once the rows are
 * read.
 */
public class DemandQueryEngineImpl extends AQueryEngine {

	private Relation4ResultSetPool pool;

	private Connection connection;

	/**
	 * This is true only when connect made the connection. Only then does closeResource give it
	 * back.
	 */
	private boolean ownConnection = false;

	private Statement statement;

	private boolean fetched = false;

	public DemandQueryEngineImpl(DemandQueryInfo info) throws DSException {
		super(info);
		AttributeContainer container = info.getAttributeContainer();
		// The columns come from the attribute container alone, because no result set exists yet.
		RelationMetaData metaData = RelationMetaDataFactory.create("", (ResultSet) null, container);
		// No statement is run here. fetched is set so execute does nothing, and pool stays null.
		if (info.getOptions().isNoRecrod()) {
			relationData = new FakeRelationData("", 0, metaData);
			fetched = true;
			return;
		}
		RelationOption options = new RelationOption(info.getOptions(), metaData.getAttributes(), specialFields);
		pool = new Relation4ResultSetPool(info.getLocalConditionsExpression(), info.getJavaFormula(), container,
				options, info.getConstantFormulaValues(), fetchMessage);
		relationData = pool;
		// Only a set expression counts as a sort. Any other expression leaves the rows unsorted.
		ISetExpression sort = info.getLocalSortExpression() instanceof ISetExpression
				? (ISetExpression) info.getLocalSortExpression() : null;
		if (sort != null) {
			// Sorting needs every row, so the fetch runs here, and its errors are thrown from the
			// constructor.
			fetch();
			relationData = RelationConditionTool.getInstance(sort, container, info.getJavaFormula(), specialFields)
					.doAction(pool);
		}
	}

	public int type() {
		return DemandQueryInfo.DEMAND_QUERY;
	}

	public void execute() throws DSException {
		if (!fetched)
			fetch();
	}

	/** Runs the statement and reads its rows into the pool, then releases the statement. */
	private void fetch() throws DSException {
		// This is set first, so a failed fetch is not run again by execute.
		fetched = true;
		DemandQueryInfo info = (DemandQueryInfo) queryInfo;
		fetchMessage.setSqlStatement(info.getSqlStatement());
		fetchMessage.setFetchDate(System.currentTimeMillis());
		fetchMessage.setFetchStartTime(System.currentTimeMillis());
		try {
			connection = connect(info.getConnection());
			PreparedStatement ps = connection.prepareStatement(info.getSqlStatement());
			statement = ps;
			// JDBC markers count from 1. The values [10, "A"] bind as ?1 = 10 and ?2 = "A".
			for (int i = 0; i < info.getSqlValues().size(); i++)
				ps.setObject(i + 1, info.getSqlValues().get(i));
			// Only a positive limit is set. 0 and -1 leave the driver's default.
			if (info.getOptions().getMaxRows() > 0)
				statement.setMaxRows(info.getOptions().getMaxRows());
			ResultSet rs = ps.executeQuery();
			fetchMessage.setFetchTime(System.currentTimeMillis());
			pool.fetchData(rs);
		} catch (SQLException e) {
			// The pool is marked finished before the error is thrown, so it is not left as still
			// being filled.
			pool.appendFinished();
			throw new DSException(2136, new Object[] { e.getMessage() }, e);
		} catch (NamingException e) {
			pool.appendFinished();
			throw new DSException(2136, new Object[] { e.getMessage() }, e);
		} catch (ClassNotFoundException e) {
			pool.appendFinished();
			throw new DSException(2136, new Object[] { e.getMessage() }, e);
		} finally {
			// This runs on every exit, including runtime exceptions, so the end time is recorded
			// and the statement released.
			fetchMessage.setFetchEndTime(System.currentTimeMillis());
			closeResource();
		}
	}

	private Connection connect(JRdbConnection rdb) throws SQLException, NamingException, ClassNotFoundException {
		// The user's connection is returned before ownConnection is set, so closeResource never
		// gives it back.
		if (rdb.getUserConnection() != null)
			return rdb.getUserConnection();
		ownConnection = true;
		// A blank or whitespace-only JNDI name falls through to the URL and driver.
		if (rdb.getJNDIName() != null && rdb.getJNDIName().trim().length() > 0)
			return ConnectionsBroker.getJNDIConnection(rdb.getJNDIName(), rdb.getUser(), rdb.getPassword());
		return ConnectionsBroker.getConnection(rdb.getUrl(), rdb.getUser(), rdb.getPassword(), rdb.getDriver());
	}

	/**
	 * Synchronized so two calls do not close the same statement at once. The fields are cleared in
	 * finally, so a second call does nothing.
	 */
	public synchronized void closeResource() throws DSException {
		try {
			if (statement != null)
				statement.close();
			if (connection != null && ownConnection)
				ConnectionsBroker.freeConnection(connection);
		} catch (SQLException e) {
			if (log.isDebugEnabled())
				log.debug(name() + " releasing the statement failed: " + e.getMessage());
		} finally {
			statement = null;
			connection = null;
		}
	}

	public void cancel(CancelEvent event) throws DSException {
		cancelEvent = event;
		// pool is null for a query without records.
		if (pool != null)
			pool.cancel(event);
		// cancel is not synchronized, so it reads the field once. closeResource may set it to null
		// in between.
		Statement running = statement;
		if (running != null) {
			try {
				running.cancel();
			} catch (SQLException e) {
				if (log.isDebugEnabled())
					log.debug(name() + " canceling the statement failed: " + e.getMessage());
			}
		}
	}

	public void close() throws DSException {
		if (relationData != null)
			relationData.close();
		closeResource();
	}

	public String name() {
		return "DemandQueryEngineImpl(rid:" + queryEngineID + ")";
	}
}

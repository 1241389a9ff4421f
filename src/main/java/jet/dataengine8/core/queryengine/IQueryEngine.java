package jet.dataengine8.core.queryengine;

import com.mirevo.dataservice.relational.IRelationData;

import jet.dataengine.api.DSException;
import jet.dataengine.listener.JCancelListener;

/**
 * Runs one raw data query on its data source and gives its rows as a relation: the relation
 * exists once the engine is built, execute fills it, closeResource releases the data source's
 * result (statement, file) and close releases everything.
 */
public interface IQueryEngine extends JCancelListener {
	/** The kind of engine. */
	int type();

	/**
	 * Fills the relation that getRelationData gives.
	 */
	void execute() throws DSException;

	IRelationData getRelationData();

	/**
	 * Releases only the data source's result, so the rows already read stay readable.
	 */
	void closeResource() throws DSException;

	/**
	 * Releases the relation as well as the data source's result.
	 */
	void close() throws DSException;

	/** The engine and its query, for logs. */
	String name();
}

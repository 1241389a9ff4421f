package jet.dataservice.impl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import com.mirevo.api.crd.DataResult;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.ResultSetAdapterRelationData;

import jet.dataengine.api.DSException;
import jet.dataservice.api.JParameterCRD;

/**
 * The rows of a query kept as a cached result: type 1 for the rows of a query, type 2 for the
 * values of a parameter, with the chain of its levels (for a cascading parameter, from the top
 * level down; each a {column, first column} pair).
 */
public class DataResultImpl implements DataResult {

	private IRelationData relation;

	private int type;

	private ArrayList parameterLevels;

	private ParameterCRD parameterCRD;

	public DataResultImpl(IRelationData relation, int type, ArrayList parameterLevels) {
		this.relation = relation;
		this.type = type;
		this.parameterLevels = parameterLevels;
	}

	/** A new result set over the rows, positioned before the first one. */
	public ResultSetAdapterRelationData getResultSet() {
		// Each call gives a new result set, so readers never share a cursor.
		try {
			return new ResultSetAdapterRelationData(relation);
		} catch (DSException e) {
			// Rethrown unchecked, because the method declares no checked exception.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public IRelationData getRelation() {
		return relation;
	}

	public int getType() {
		return type;
	}

	/** The levels of the parameter, for type 2; null otherwise. */
	public ArrayList getParameterLevels() {
		return parameterLevels;
	}

	/**
	 * The values of the parameter by its levels, written to a file of their own the first time;
	 * null for a result of another type.
	 */
	public synchronized JParameterCRD getParameterCRD() throws DSException, IOException {
		// Only type 2 results have parameter levels to build from.
		if (type != 2)
			return null;
		if (parameterCRD == null) {
			// Made once under the lock and reused by later calls. deleteOnExit removes the file
			// only when the JVM ends.
			File file = File.createTempFile("crd", ".tmp");
			file.deleteOnExit();
			parameterCRD = ParameterCRDFactory.createParameterCRD(relation, parameterLevels, file);
		}
		return parameterCRD;
	}

	public String toString() {
		return "DataResult[type=" + type + ", relation=" + (relation == null ? null : relation.getName()) + "]";
	}
}

package jet.dataengine8.core.queryengine.impl;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.localrelation.extend.ExtendableRelationData;

import java.sql.Timestamp;

import jet.connect.DbColDesc;
import jet.connect.DbTimestamp;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine.listener.JCloseResoueceListener;
import jet.dataengine.util.DSLog;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.IQueryEngine;
import jet.dataengine8.core.queryengine.transform.AQueryInfo;
import jet.dataengine8.core.queryengine.transform.ExtendedDataProviderimpl;
import jet.dataengine8.dbbuffer.MetaDataTool;
import jet.dataengine8.dbbuffer.RecordModel;

/**
 * What the query engines share: the relation they fill, the query information, the fetch
 * statistics, the error and cancel state, and the column of the time the rows were fetched at,
 * which a query may ask to be added after its own columns.
 */
public abstract class AQueryEngine implements IQueryEngine, JCloseResoueceListener {

	/** The name of the column of the fetch time. */
	public static final String FETCH_TIME_COLUMN = "SystemRefreshTime";

	/**
	 * The logger is named after the concrete subclass, because getClass() is used.
	 */
	protected DSLog log = DSLog.getDSLog(getClass().getName());

	protected IRelationData relationData;

	protected AQueryInfo queryInfo;

	protected FetchMessage fetchMessage;

	protected SpecialFields specialFields;

	protected int queryEngineID;

	/**
	 * Subclasses set this. Nothing in these classes resets it to false.
	 */
	protected boolean isError = false;

	/**
	 * This is non-null once the engine has been canceled.
	 */
	protected CancelEvent cancelEvent;

	/**
	 * This leaves queryInfo, fetchMessage and specialFields null, so the subclass must set them
	 * itself.
	 */
	protected AQueryEngine() {
	}

	/** An engine of the query info: its fetch statistics, special fields and raw data id. */
	protected AQueryEngine(AQueryInfo queryInfo) {
		this.queryInfo = queryInfo;
		this.fetchMessage = queryInfo.getFetchMessage();
		this.specialFields = queryInfo.getSpecialFields();
		this.queryEngineID = queryInfo.getRawDataId();
	}

	public IRelationData getRelationData() {
		return relationData;
	}

	/** The relation the engine reads into, without the added fetch time column. */
	public IRelationData getInputRelationData() {
		// An ExtendableRelationData wraps the read relation and adds columns after it. This
		// returns the wrapped relation.
		if (relationData instanceof ExtendableRelationData)
			return ((ExtendableRelationData) relationData).getInputRelationData();
		return relationData;
	}

	public AQueryInfo getQueryInfo() {
		return queryInfo;
	}

	public FetchMessage getFetchMessage() {
		return fetchMessage;
	}

	public boolean isError() {
		return isError;
	}

	public int getQueryEngineID() {
		return queryEngineID;
	}

	/** The fetch time column: a timestamp, after the columns of the metadata. */
	protected DbColDesc createColDescForFetchTime(JRelationMetaData metaData) throws DSException {
		DbColDesc desc = new DbColDesc(FETCH_TIME_COLUMN, java.sql.Types.TIMESTAMP, 0, 0, 1);
		// The index equals the column count: 3 for metadata of 3 columns. Null metadata gives 0.
		desc.setColIndex(metaData == null ? 0 : metaData.getColumnCount());
		return desc;
	}

	/** The column as an attribute of a relation. */
	protected JAttribute createJAttribue(DbColDesc desc) {
		// Relation attributes are counted from 1, so the only column is attribute 1.
		return MetaDataTool.convert2RelationMetaData(new RecordModel(new DbColDesc[] { desc })).getAttribute(1);
	}

	/** The fetch time as the value of the fetch time column added after the metadata's. */
	protected DbValue createDbVavalueForFetchTime(long time, JRelationMetaData metaData) throws DSException {
		DbTimestamp value = (DbTimestamp) DbValue.makeDbValue(createColDescForFetchTime(metaData));
		// The value is given as the text of Timestamp.toString, in the JVM's default time zone.
		value.setValue(new Timestamp(time).toString());
		return value;
	}

	/** The fetch time as the value of the last column of metadata that has the column already. */
	protected DbValue[] createDbVavalueForFetchTimeByExistingRMD(long time, JRelationMetaData metaData)
			throws DSException {
		// metaData must have at least one column, and its last column must be the fetch time
		// column.
		DbColDesc desc = MetaDataTool.getCols(metaData)[metaData.getColumnCount() - 1];
		DbValue value = DbValue.makeDbValue(desc);
		value.setValue(new Timestamp(time).toString());
		return new DbValue[] { value };
	}

	/** The relation with the values as columns after its own. */
	protected IRelationData createExtendableRelationData(String name, IRelationData data, DbValue[] values)
			throws DSException {
		JAttribute[] extra = new JAttribute[values.length];
		for (int i = 0; i < values.length; i++)
			extra[i] = createJAttribue(values[i].getColDesc());
		JRelationMetaData inner = data.getMetaData();
		// For 4 columns of the relation and 1 value, this array has 5 slots. Attributes 1..4 fill
		// slots 0..3, and the value's column takes slot 4.
		JAttribute[] all = new JAttribute[inner.getColumnCount() + extra.length];
		for (int i = 0; i < inner.getColumnCount(); i++)
			all[i] = inner.getAttribute(i + 1);
		System.arraycopy(extra, 0, all, inner.getColumnCount(), extra.length);
		return new ExtendableRelationData(name, data, new RelationMetaData(name, all),
				new ExtendedDataProviderimpl(values));
	}

	public abstract void closeResource() throws DSException;

	public abstract void cancel(CancelEvent event) throws DSException;
}

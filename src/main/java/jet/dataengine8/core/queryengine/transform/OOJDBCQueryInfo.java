package jet.dataengine8.core.queryengine.transform;

import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import com.mirevo.dataservice.api.schema.relational.datasource.relational.JRdbConnection;

import jet.connect.DbRecordModel;
import jet.connect.DbValue;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;

/**
 * A query on the object JDBC driver, which takes no SQL statement: it is run from the driver's
 * parameters, the simple where clauses of each table, the joins of the query and the names of
 * its table links.
 */
public class OOJDBCQueryInfo extends AQueryInfo {

	/** The query info type of an object driver query. */
	public static final int OOJDBC_QUERY = 0x20;

	private JRdbConnection connection;

	private int[] columnIndexes;

	private Hashtable objDrvParams;

	private Hashtable simpleTableWhere;

	private JetRptFormula rptFormula;

	private DbRecordModel recordModel;

	private Vector joins;

	private Vector tableLinks;

	/**
	 * Tables, vectors and arrays are kept as given and shared with the caller, not copied.
	 */
	public OOJDBCQueryInfo(int rawDataId, SpecialFields specialFields, String queryName, JRdbConnection connection,
			QueryOption options, AttributeContainer attributeContainer, JavaFormula javaFormula, int[] columnIndexes,
			Hashtable objDrvParams, Hashtable simpleTableWhere, JetRptFormula rptFormula, DbRecordModel recordModel,
			Vector joins, Vector tableLinks, DbValue[] constantFormulaValues, boolean batchRun, TimeZone timeZone,
			FetchMessage fetchMessage) {
		// No local condition or sort is passed, so both are null for this kind of query.
		super(rawDataId, specialFields, attributeContainer, null, null, options, constantFormulaValues, batchRun,
				javaFormula, timeZone, fetchMessage);
		this.queryName = queryName;
		this.connection = connection;
		// The data source name is the connection's name; with no connection this constructor does
		// not set it.
		if (connection != null)
			this.dataSourceName = connection.getName();
		this.columnIndexes = columnIndexes;
		this.objDrvParams = objDrvParams;
		this.simpleTableWhere = simpleTableWhere;
		this.rptFormula = rptFormula;
		this.recordModel = recordModel;
		this.joins = joins;
		this.tableLinks = tableLinks;
	}

	/**
	 * Not a NormalQueryInfo, so it carries no SQL statement, where portion or column names of its
	 * own.
	 */
	public int queryInfoType() {
		return OOJDBC_QUERY;
	}

	public JRdbConnection getConnection() {
		return connection;
	}

	public int[] getColumnIndexes() {
		return columnIndexes;
	}

	public Hashtable getObjDrvParams() {
		return objDrvParams;
	}

	/** The simple where clause of each table, by table name. */
	public Hashtable getSimpleTableWhere() {
		// The same table the constructor was given, so changes by either side show in both.
		return simpleTableWhere;
	}

	public JetRptFormula getRptFormula() {
		return rptFormula;
	}

	public DbRecordModel getRecordModel() {
		return recordModel;
	}

	public Vector getJoins() {
		return joins;
	}

	public Vector getTableLinks() {
		return tableLinks;
	}
}

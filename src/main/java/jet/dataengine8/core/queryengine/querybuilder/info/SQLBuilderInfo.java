package jet.dataengine8.core.queryengine.querybuilder.info;

import com.mirevo.dataservice.api.schema.relational.datasource.JDSDataField;
import com.mirevo.dataservice.relational.datasource.relational.RDBJoin;
import com.mirevo.dataservice.schema.relational.RelationModel;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbConnection;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbDataField;

import jet.dataengine.api.expression.IExpression;
import jet.dataengine8.core.queryengine.sqltoolkit.ResourceContainer;
import jet.universe.JetUUniverse;

/**
 * What the SQL builder makes a select statement of: the connection it is written for, the fields
 * selected, the tables (relation models) with their joins or the FROM list made already, the
 * where condition as SQL (and as an expression), the group by fields, the order by list, the
 * statements it is united with, and whether it selects distinct rows and names its columns with
 * AS.
 */
public class SQLBuilderInfo {

	private RdbConnection connection;

	private ResourceContainer resourceContainer;

	private JDSDataField[] fields;

	private RelationModel[] relationModels;

	private String where;

	private IExpression whereExpression;

	private RDBJoin[] joins;

	private RdbDataField[] groupByFields;

	private String sortString;

	private String[] unionStatements;

	private boolean distinct;

	private boolean useAsName;

	private String fromSQL;

	private JetUUniverse universe;

	private String dataSourceName;

	private String queryName;

	public SQLBuilderInfo(RdbConnection connection, ResourceContainer resourceContainer, JDSDataField[] fields,
			RelationModel[] relationModels, String where, IExpression whereExpression, RDBJoin[] joins,
			RdbDataField[] groupByFields, String sortString, String[] unionStatements, boolean distinct,
			boolean useAsName, String fromSQL, JetUUniverse universe, String dataSourceName, String queryName) {
		// Every value is kept as passed. Arrays are not copied and nulls are not checked or
		// replaced, so a change a caller makes to an array later shows here.
		this.connection = connection;
		this.resourceContainer = resourceContainer;
		this.fields = fields;
		this.relationModels = relationModels;
		this.where = where;
		this.whereExpression = whereExpression;
		this.joins = joins;
		this.groupByFields = groupByFields;
		this.sortString = sortString;
		this.unionStatements = unionStatements;
		this.distinct = distinct;
		this.useAsName = useAsName;
		this.fromSQL = fromSQL;
		this.universe = universe;
		this.dataSourceName = dataSourceName;
		this.queryName = queryName;
	}

	public RdbConnection getConnection() {
		return connection;
	}

	public ResourceContainer getResourceContainer() {
		return resourceContainer;
	}

	/**
	 * This is the array itself, not a copy, so changing it changes what the builder reads.
	 */
	public JDSDataField[] getFields() {
		return fields;
	}

	public RelationModel[] getRelationModels() {
		return relationModels;
	}

	/** The where condition as SQL, without the WHERE keyword; null or empty for none. */
	public String getWhere() {
		return where;
	}

	/**
	 * This is kept beside the where text, and nothing here checks that the two agree.
	 */
	public IExpression getWhereExpression() {
		return whereExpression;
	}

	/**
	 * The joins are used with the relation models; when a FROM list is given, that list already
	 * holds the tables with their joins.
	 */
	public RDBJoin[] getJoins() {
		return joins;
	}

	public RdbDataField[] getGroupByFields() {
		return groupByFields;
	}

	/** The order by list, without the ORDER BY keywords; null or empty for none. */
	public String getSortString() {
		return sortString;
	}

	public String[] getUnionStatements() {
		return unionStatements;
	}

	public boolean isDistinct() {
		return distinct;
	}

	public boolean isUseAsName() {
		return useAsName;
	}

	/** The FROM list made already (tables with their joins); empty to make it of the models. */
	public String getFromSQL() {
		return fromSQL;
	}

	public JetUUniverse getUniverse() {
		return universe;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public String getQueryName() {
		return queryName;
	}
}

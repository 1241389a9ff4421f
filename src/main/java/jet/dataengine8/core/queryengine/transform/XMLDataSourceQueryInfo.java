package jet.dataengine8.core.queryengine.transform;

import java.util.TimeZone;

import com.mirevo.dataservice.api.expression.relational.IRelationExpression;
import com.mirevo.dataservice.api.schema.relational.datasource.JTransformRelationSchema;

import jet.connect.DbValue;
import jet.dataengine.api.datasource.xml.XMLInstanceSource;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.formula.JavaFormula;
import jet.universe.JetUUniverse;

/**
 * A query of an XML data source: the relation expression over the transform schema of the
 * connection and the instance source the document is read from.
 */
public class XMLDataSourceQueryInfo extends AQueryInfo {
	/** The query info type of an XML data source query. */
	public static final int XML_DATASOURCE_QUERY = 0x40;

	/**
	 * One schema and one instance source, where a web service query keeps one per operation.
	 */
	private JTransformRelationSchema schema;
	private IRelationExpression relationExpression;
	private XMLInstanceSource instanceSource;
	private String aliasName;

	public XMLDataSourceQueryInfo(int rawDataId, JTransformRelationSchema schema,
			IRelationExpression relationExpression, JavaFormula javaFormula, SpecialFields specialFields,
			AttributeContainer attributeContainer, QueryOption options, DbValue[] constantFormulaValues,
			boolean batchRun, XMLInstanceSource instanceSource, TimeZone timeZone, JetUUniverse universe,
			String aliasName, String queryName, FetchMessage fetchMessage) {
		super(rawDataId, specialFields, attributeContainer, null, null, options, constantFormulaValues,
				batchRun, javaFormula, timeZone, fetchMessage);
		this.schema = schema;
		this.relationExpression = relationExpression;
		this.instanceSource = instanceSource;
		this.aliasName = aliasName;
		this.universe = universe;
		// The data source name is the alias name, as for a web service query.
		this.dataSourceName = aliasName;
		this.queryName = queryName;
	}

	/**
	 * 0x40 is distinct from the user data source (0x8) and web service (0x80) query info types.
	 */
	public int queryInfoType() {
		return XML_DATASOURCE_QUERY;
	}

	/** The transform schema of the connection. */
	public JTransformRelationSchema getRelationalSchema() {
		return schema;
	}

	public IRelationExpression getRelationExpression() {
		return relationExpression;
	}

	public XMLInstanceSource getInstanceSource() {
		return instanceSource;
	}

	public String getAliasName() {
		return aliasName;
	}
}

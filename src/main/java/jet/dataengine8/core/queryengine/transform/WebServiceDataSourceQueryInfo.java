package jet.dataengine8.core.queryengine.transform;

import java.util.Hashtable;
import java.util.TimeZone;

import org.w3c.dom.Element;

import com.mirevo.dataservice.api.expression.relational.IRelationExpression;
import com.mirevo.dataservice.api.schema.relational.JRelationalSchema;
import com.mirevo.dataservice.api.schema.relational.datasource.JTransformRelationSchema;

import jet.connect.DbValue;
import jet.dataengine.api.datasource.xml.XMLInstanceSource;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.formula.JavaFormula;
import jet.universe.JetUUniverse;

/**
 * A query of a web service data source: the relation expression over the transform schemas of
 * its operations, and for each operation (in the same order) the instance source it is fetched
 * from and the request elements sent, with the security settings of the connection.
 */
public class WebServiceDataSourceQueryInfo extends AQueryInfo {
	/** The query info type of a web service query. */
	public static final int WEBSERVICE_DATASOURCE_QUERY = 0x80;

	/**
	 * The schemas, instance sources and input element rows share one index per operation, so they
	 * must stay in the same order.
	 */
	private JTransformRelationSchema[] schemas;
	private IRelationExpression relationExpression;
	private XMLInstanceSource[] instanceSources;
	private Element[][] inputElements;
	private Hashtable securityInfos;
	private String aliasName;

	public WebServiceDataSourceQueryInfo(int rawDataId, JTransformRelationSchema[] schemas,
			IRelationExpression relationExpression, JavaFormula javaFormula, SpecialFields specialFields,
			AttributeContainer attributeContainer, QueryOption options, DbValue[] constantFormulaValues,
			boolean batchRun, XMLInstanceSource[] instanceSources, TimeZone timeZone, JetUUniverse universe,
			String aliasName, String queryName, FetchMessage fetchMessage, Element[][] inputElements,
			Hashtable securityInfos) {
		super(rawDataId, specialFields, attributeContainer, null, null, options, constantFormulaValues,
				batchRun, javaFormula, timeZone, fetchMessage);
		this.schemas = schemas;
		this.relationExpression = relationExpression;
		this.instanceSources = instanceSources;
		this.inputElements = inputElements;
		this.securityInfos = securityInfos;
		this.aliasName = aliasName;
		// These inherited fields are set after the super call. The data source name is the alias
		// name.
		this.universe = universe;
		this.dataSourceName = aliasName;
		this.queryName = queryName;
	}

	public int queryInfoType() {
		return WEBSERVICE_DATASOURCE_QUERY;
	}

	/** The transform schemas of the operations. */
	public JRelationalSchema[] getRelationalSchemas() {
		// The stored array is returned itself. Through the covariant type, storing a schema that
		// is not a JTransformRelationSchema into it throws ArrayStoreException.
		return schemas;
	}

	public IRelationExpression getRelationExpression() {
		return relationExpression;
	}

	/** The instance source of each operation. */
	public XMLInstanceSource[] getInstanceSource() {
		return instanceSources;
	}

	/** The request elements of each operation; a row is null for an operation without any. */
	public Element[][] getInputElements() {
		return inputElements;
	}

	/** The security settings of the connection (PrepareInfoTools.getSecurityPolicyMap). */
	public Hashtable getSecurityInfos() {
		return securityInfos;
	}

	public String getAliasName() {
		return aliasName;
	}
}

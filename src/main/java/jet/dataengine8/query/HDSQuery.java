/*
 * Holds what the engine needs to run a hierarchical query: the data source, how branches are read
 * and grouped, which formulas and parameters apply, and the security context and policy. The
 * constructor fixes the catalog id, and every other field has a setter that stores its value. Two
 * setters replace null with an empty default so their getters never return null; the rest store
 * null as given.
 */
package jet.dataengine8.query;

import java.util.Hashtable;

import com.mirevo.api.objectmanager.CatalogKey;

import jet.dataengine.api.dbbuffer.ParallelRecordModel;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.HDSBranchDescription;
import jet.dataengine.api.query.HDSQueryOption;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.groupengine.GroupModel;
import jet.datasource.InputStreamFactory;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.server.api.SecurityContext;
import jet.universe.JetUUniverse;

/**
 * A query over a hierarchical data source of a catalog (the data source and query named), its
 * branches read side by side into one group tree by the group model, the formulas of its queue
 * computed; run by the data engine's HDSEngine. Its base is the raw HDS query of the same source.
 */
public class HDSQuery extends AQuery implements JHDSQuery {

	/**
	 * Set only by the constructor and has no setter, so it cannot change for the life of the
	 * query.
	 */
	private CatalogKey catalogID;

	/**
	 * Null until setCatalog is called, because the constructor sets only the id.
	 */
	private JetUUniverse catalog;

	private String dataSourceName;

	private String queryName;

	/**
	 * Stays -1 until setBaseId is called.
	 */
	private int baseId = -1;

	/**
	 * Starts empty, and setBranchDescriptions turns null into a new empty array, so
	 * getBranchDescriptions never returns null.
	 */
	private HDSBranchDescription[] branchDescriptions = new HDSBranchDescription[0];

	private ParallelRecordModel recordModel;

	private GroupModel groupModel;

	private FormulaQueue formulaQueue;

	private JavaFormula javaFormula;

	/**
	 * A raw Hashtable whose key and value types this class does not fix; it is stored and returned
	 * as given.
	 */
	private Hashtable reportFormulas;

	/**
	 * Each query gets its own option object, so changing one query's option does not change
	 * another's.
	 */
	private HDSQueryOption option = new HDSQueryOption();

	private ParameterValueList parameterValues = ParameterValueList.NULL_ParameterList;

	private SpecialFields specialFields;

	private SecurityContext securityContext;

	private IExpression securityPolicy;

	private InputStreamFactory inputStreamFactory;

	public HDSQuery(CatalogKey catalogID) {
		this.catalogID = catalogID;
	}

	public JetUUniverse getCatalog() {
		return catalog;
	}

	public void setCatalog(JetUUniverse catalog) {
		this.catalog = catalog;
	}

	public CatalogKey getCatalogID() {
		return catalogID;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public String getQueryName() {
		return queryName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public void setQueryName(String queryName) {
		this.queryName = queryName;
	}

	public int getBaseId() {
		return baseId;
	}

	public void setBaseId(int baseId) {
		this.baseId = baseId;
	}

	public HDSBranchDescription[] getBranchDescriptions() {
		return branchDescriptions;
	}

	public void setBranchDescriptions(HDSBranchDescription[] descriptions) {
		this.branchDescriptions = descriptions == null ? new HDSBranchDescription[0] : descriptions;
	}

	public ParallelRecordModel getRecordModel() {
		return recordModel;
	}

	public void setRecordModel(ParallelRecordModel recordModel) {
		this.recordModel = recordModel;
	}

	public GroupModel getGroupModel() {
		return groupModel;
	}

	public void setGroupModel(GroupModel groupModel) {
		this.groupModel = groupModel;
	}

	public FormulaQueue getFormulaQueue() {
		return formulaQueue;
	}

	public void setFormulaQueue(FormulaQueue formulaQueue) {
		this.formulaQueue = formulaQueue;
	}

	public JavaFormula getJavaFormula() {
		return javaFormula;
	}

	public void setJavaFormula(JavaFormula javaFormula) {
		this.javaFormula = javaFormula;
	}

	public Hashtable getReportFormulas() {
		return reportFormulas;
	}

	public void setReportFormulas(Hashtable formulas) {
		this.reportFormulas = formulas;
	}

	public HDSQueryOption getOption() {
		return option;
	}

	public void setOption(HDSQueryOption option) {
		this.option = option;
	}

	public ParameterValueList getParameterValues() {
		return parameterValues;
	}

	public void setParameterValues(ParameterValueList values) {
		// Null is replaced by the shared empty parameter list, which is also the starting value,
		// so getParameterValues never returns null.
		this.parameterValues = values == null ? ParameterValueList.NULL_ParameterList : values;
	}

	public SpecialFields getSpecialFields() {
		return specialFields;
	}

	public void setSpecialFields(SpecialFields fields) {
		this.specialFields = fields;
	}

	public SecurityContext getSecurityContext() {
		return securityContext;
	}

	public void setSecurityContext(SecurityContext securityContext) {
		this.securityContext = securityContext;
	}

	public IExpression getSecurityPolicy() {
		return securityPolicy;
	}

	public void setSecurityPolicy(IExpression policy) {
		this.securityPolicy = policy;
	}

	/**
	 * Returns true once a factory has been set and false again if null is set, which lets callers
	 * test before calling getInputStremFactory.
	 */
	public boolean hasInputStreamFactory() {
		return inputStreamFactory != null;
	}

	public InputStreamFactory getInputStremFactory() {
		return inputStreamFactory;
	}

	public void setInputStreamFactory(InputStreamFactory factory) {
		this.inputStreamFactory = factory;
	}

	/** Closes the query; the data engine closes its group tree with it. */
	public void closeWithGroupTree() {
		// Passes straight to the inherited close and adds no other step here.
		close();
	}
}

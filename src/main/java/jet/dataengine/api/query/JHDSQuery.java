package jet.dataengine.api.query;

import java.util.Hashtable;

import com.mirevo.api.objectmanager.CatalogKey;

import jet.dataengine.api.dbbuffer.ParallelRecordModel;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.groupengine.GroupModel;
import jet.datasource.InputStreamFactory;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.server.api.SecurityContext;
import jet.universe.JetUUniverse;

/**
 * A query over a hierarchical data source: its branches are read side by side and grouped into
 * one group tree.
 */
public interface JHDSQuery extends JQuery {
	JetUUniverse getCatalog();

	void setCatalog(JetUUniverse catalog);

	/** The key of the catalog the query reads, null when the catalog is set directly. */
	CatalogKey getCatalogID();

	String getDataSourceName();

	String getQueryName();

	void setDataSourceName(String dataSourceName);

	void setQueryName(String queryName);

	void setBaseId(int baseId);

	/**
	 * One description per branch; the branches are read side by side into one group tree.
	 */
	HDSBranchDescription[] getBranchDescriptions();

	void setBranchDescriptions(HDSBranchDescription[] descriptions);

	ParallelRecordModel getRecordModel();

	GroupModel getGroupModel();

	FormulaQueue getFormulaQueue();

	JavaFormula getJavaFormula();

	Hashtable getReportFormulas();

	void setReportFormulas(Hashtable formulas);

	HDSQueryOption getOption();

	void setOption(HDSQueryOption option);

	ParameterValueList getParameterValues();

	void setParameterValues(ParameterValueList values);

	SpecialFields getSpecialFields();

	SecurityContext getSecurityContext();

	/**
	 * The record security as an expression, held apart from getSecurityContext.
	 */
	IExpression getSecurityPolicy();

	void setSecurityPolicy(IExpression policy);

	boolean hasInputStreamFactory();

	InputStreamFactory getInputStremFactory();

	/** Closes the query together with its group tree. */
	void closeWithGroupTree();

	/**
	 * These setters let the models, formulas and fields of the query be replaced after it is
	 * built.
	 */
	void setGroupModel(GroupModel groupModel);

	void setRecordModel(ParallelRecordModel recordModel);

	void setFormulaQueue(FormulaQueue formulaQueue);

	void setJavaFormula(JavaFormula javaFormula);

	void setSpecialFields(SpecialFields fields);

	void setSecurityContext(SecurityContext securityContext);

	void setInputStreamFactory(InputStreamFactory factory);
}

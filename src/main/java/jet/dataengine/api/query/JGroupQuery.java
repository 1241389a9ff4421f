package jet.dataengine.api.query;

import jet.dataengine.api.expression.IExpression;
import jet.dataengine.groupengine.GroupModel;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.formula.SpecFormula;
import jet.formula.SpecFormulaGroupName;

/**
 * A query that groups the rows of another query (its base) into a group tree.
 */
public interface JGroupQuery extends JQuery {
	/**
	 * The base may change after the query is built; getOriginalBaseId still gives the first one.
	 */
	void setBaseId(int baseId);

	/** The base query id the query was first built on. */
	int getOriginalBaseId();

	GroupModel getGroupModel();

	void setGroupModel(GroupModel groupModel);

	FormulaQueue getFormulaQueue();

	void setFormulaQueue(FormulaQueue formulaQueue);

	JavaFormula getJavaFormula();

	void setJavaFormula(JavaFormula javaFormula);

	SpecFormula[] getSpecialGroupFormulas();

	void setSpecialGroupFormulas(SpecFormula[] formulas);

	SpecFormulaGroupName[] getSpecGroupNames();

	void setSpecGroupNames(SpecFormulaGroupName[] names);

	GroupQueryOption getOption();

	void setOption(GroupQueryOption option);

	ParameterValueList getParameterValues();

	void setParameterValues(ParameterValueList values);

	/**
	 * The on-screen and DHTML filters are set separately from each other.
	 */
	IExpression getOnScreenFilter();

	void setOnScreenFilter(IExpression filter);

	IExpression getDhtmlFilter();

	void setDhtmlFilter(IExpression filter);

	boolean isRealtimeQuery();

	/** Seconds between two runs of a realtime query. */
	long getRefreshInterval();

	boolean isNeedSystemRefreshTime();

	/** Closes the query but keeps the group tree for later readers. */
	void closeWithoutGroupTree();
}

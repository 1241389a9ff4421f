/*
 * Holds a group query's settings as fields whose setters store values as given, so null or empty
 * arrays pass through unchecked. Two members do more than store a value: setBaseId keeps the first
 * id it receives in originalBaseId, and closeWithoutGroupTree raises the keepGroupTree flag before
 * calling the inherited close. The realtime flag and refresh interval are only stored here, and
 * nothing in this class schedules a rerun.
 */
package jet.dataengine8.query;

import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.GroupQueryOption;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.groupengine.GroupModel;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.formula.SpecFormula;
import jet.formula.SpecFormulaGroupName;

/**
 * A query that groups the rows of its base query into a group tree by its group model, computing
 * the formulas of its formula queue. A realtime query is run again every refresh interval.
 */
public class GroupQuery extends AQuery implements JGroupQuery {

	/**
	 * Holds the current base query id, which is -1 until setBaseId is first called.
	 */
	private int baseId = -1;

	/**
	 * Set by the first setBaseId call made while it is still -1, then left alone.
	 */
	private int originalBaseId = -1;

	private GroupModel groupModel;

	private FormulaQueue formulaQueue;

	private JavaFormula javaFormula;

	/**
	 * Both special formula arrays start empty, but their setters store null as given, so a getter
	 * can return null after a set.
	 */
	private SpecFormula[] specialGroupFormulas = new SpecFormula[0];

	private SpecFormulaGroupName[] specGroupNames = new SpecFormulaGroupName[0];

	private GroupQueryOption option = new GroupQueryOption();

	/**
	 * Starts as the shared empty parameter list, but setParameterValues stores null as given.
	 */
	private ParameterValueList parameterValues = ParameterValueList.NULL_ParameterList;

	private IExpression onScreenFilter;

	private IExpression dhtmlFilter;

	private boolean realtimeQuery = false;

	private long refreshInterval = 0;

	private boolean needSystemRefreshTime = false;

	private boolean keepGroupTree = false;

	public int getBaseId() {
		return baseId;
	}

	/** The first base id set is kept as the original one. */
	public void setBaseId(int baseId) {
		// For example, setBaseId(5) then setBaseId(8) leaves baseId at 8 and originalBaseId at 5.
		// A first call with -1 leaves the original unset, so the next call records its id instead.
		if (originalBaseId == -1)
			originalBaseId = baseId;
		this.baseId = baseId;
	}

	public int getOriginalBaseId() {
		return originalBaseId;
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

	public SpecFormula[] getSpecialGroupFormulas() {
		return specialGroupFormulas;
	}

	public void setSpecialGroupFormulas(SpecFormula[] formulas) {
		this.specialGroupFormulas = formulas;
	}

	public SpecFormulaGroupName[] getSpecGroupNames() {
		return specGroupNames;
	}

	public void setSpecGroupNames(SpecFormulaGroupName[] names) {
		this.specGroupNames = names;
	}

	public GroupQueryOption getOption() {
		return option;
	}

	public void setOption(GroupQueryOption option) {
		this.option = option;
	}

	public ParameterValueList getParameterValues() {
		return parameterValues;
	}

	public void setParameterValues(ParameterValueList values) {
		this.parameterValues = values;
	}

	public IExpression getOnScreenFilter() {
		return onScreenFilter;
	}

	public void setOnScreenFilter(IExpression filter) {
		this.onScreenFilter = filter;
	}

	public IExpression getDhtmlFilter() {
		return dhtmlFilter;
	}

	public void setDhtmlFilter(IExpression filter) {
		this.dhtmlFilter = filter;
	}

	public boolean isRealtimeQuery() {
		return realtimeQuery;
	}

	public void setRealtimeQuery(boolean realtimeQuery) {
		this.realtimeQuery = realtimeQuery;
	}

	public long getRefreshInterval() {
		return refreshInterval;
	}

	public void setRefreshInterval(long refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public boolean isNeedSystemRefreshTime() {
		return needSystemRefreshTime;
	}

	public void setNeedSystemRefreshTime(boolean needSystemRefreshTime) {
		this.needSystemRefreshTime = needSystemRefreshTime;
	}

	/** Whether the group tree is kept after the query is closed. */
	public boolean isKeepGroupTree() {
		return keepGroupTree;
	}

	public void closeWithoutGroupTree() {
		// The flag is set before close() runs, and nothing in this class clears it again, so later
		// calls to isKeepGroupTree return true.
		keepGroupTree = true;
		close();
	}
}

package jet.rptengine.util;

import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.variable.IVariableList;
import jet.report.JetRptDataContainer;
import jet.report.JetRptObject;
import jet.report.OnScreenFilter;
import jet.reportset.DataSet;
import jet.reportset.JetRptReport;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.manager.ParameterManager;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUUniverse;

/**
 * On-screen filters (filter controls) at run time: the columns they filter a data container on,
 * the filter expression their current selections make for a container, and the value lists they
 * offer, read from the data of the containers they serve.
 */
public class OnScreenFilterTool {

	private OnScreenFilterTool() {
	}

	/**
	 * The entry of a filter that filters the data set of the container: same data source and
	 * query. Null when the filter does not reach the container's data.
	 */
	static OnScreenFilter.OSFEntry getEntry(OnScreenFilter filter, DataSet ds) {
		List entries = filter.getFilterEntries();
		if (entries == null || ds == null) {
			return null;
		}
		for (int i = 0; i < entries.size(); i++) {
			OnScreenFilter.OSFEntry e = (OnScreenFilter.OSFEntry) entries.get(i);
			// The first entry on the same data source and query wins.
			if (same(e.getDataSourceName(), ds.getDataSourceName()) && same(e.getQueryName(), ds.getQueryName())) {
				return e;
			}
		}
		return null;
	}

	private static boolean same(String a, String b) {
		// Null-safe equality: null matches only null.
		return a == null ? b == null : a.equals(b);
	}

	/** The column an entry filters, its runtime name when one was given. */
	static String getColumnName(OnScreenFilter.OSFEntry e) {
		String name = e.getRuntimeColumnName();
		// An empty runtime name counts as none, so the design column is used.
		return name == null || name.length() == 0 ? e.getColumnName() : name;
	}

	/** The columns the filter controls filter the container on, each once, in control order. */
	public static List getColumnNameForOnScreenFilter(List filterControls, JetRptDataContainer dc) {
		Vector names = new Vector();
		// With no data set, getEntry gives null for every control and the list comes back empty.
		DataSet ds = ReportTools.getDataSet(dc);
		for (int i = 0; filterControls != null && i < filterControls.size(); i++) {
			OnScreenFilter.OSFEntry e = getEntry((OnScreenFilter) filterControls.get(i), ds);
			if (e != null) {
				String name = getColumnName(e);
				// Controls that filter the same column add it once.
				if (name != null && !names.contains(name)) {
					names.addElement(name);
				}
			}
		}
		return names;
	}

	/**
	 * The filter the current selections of the controls put on the container: for each control
	 * with a selection, its column in the selected values; the conditions of several controls are
	 * joined by and. A selection of the "all" value, or none, filters nothing. Null when nothing
	 * is filtered.
	 */
	public static IExpression buildOnScreenFilterExpression2(JetUUniverse universe, JetRptReport report,
			ReportViewCenter viewCenter, List filterControls, JetRptDataContainer container) throws ConditionException {
		DataSet ds = ReportTools.getDataSet(container);
		// No data set or no controls: nothing to filter.
		if (ds == null || filterControls == null) {
			return null;
		}
		// The factory is made for the container's data source, query and resource type, so column
		// references resolve against that query.
		IExpressionFactory f = ExpressionFactoryCreator.getIExpressionFactory(universe, ds.getDataSourceName(),
				ds.getQueryName(), ds.getDataResourceType());
		IOperatorFactory of = ExpressionFactoryCreator.getIOperatorFactory();
		Vector conditions = new Vector();
		for (int i = 0; i < filterControls.size(); i++) {
			OnScreenFilter filter = (OnScreenFilter) filterControls.get(i);
			OnScreenFilter.OSFEntry e = getEntry(filter, ds);
			if (e == null) {
				continue;
			}
			List selects = getSelects(filter, viewCenter);
			// A selection that holds the all value drops the whole control, even when other values
			// are selected with it.
			if (selects == null || selects.isEmpty() || selects.contains(ParameterManager.PARAM_ALL_VALUE)) {
				continue;
			}
			IVariableList list = f.createVariableList(getColumnName(e));
			for (int j = 0; j < selects.size(); j++) {
				// Each selected value becomes a string constant, whatever its type. String.valueOf
				// turns a null element into "null".
				list.addConstant(f.createConstant(String.valueOf(selects.get(j))));
			}
			// One in-condition per control; for example, selections A and B on Region give Region
			// in (A, B).
			conditions.addElement(f.createBinaryInExp(of.createInOp(), f.createReference(getColumnName(e)), list));
		}
		if (conditions.isEmpty()) {
			return null;
		}
		// A single condition is returned as it is, not wrapped in an and.
		if (conditions.size() == 1) {
			return (IExpression) conditions.elementAt(0);
		}
		return ExpressionToolKit.buildAndExpression((IExpression[]) conditions.toArray(new IExpression[conditions.size()]));
	}

	/** The current selection of a control: the one kept by the view, else the control's own. */
	private static List getSelects(OnScreenFilter filter, ReportViewCenter viewCenter) {
		// A list held by the view, even an empty one, takes the place of the control's own
		// selection. An empty list then filters nothing.
		List cur = viewCenter == null ? null : viewCenter.getCurrValue(((JetRptObject) filter).getInstName());
		if (cur != null) {
			return cur;
		}
		String[] selects = filter.getCurrentSelects();
		Vector v = new Vector();
		for (int i = 0; selects != null && i < selects.length; i++) {
			v.addElement(selects[i]);
		}
		return v;
	}

	/**
	 * The distinct values of the field in the data of the containers the filter serves, read
	 * through their data channels. Null when the filter serves no container.
	 */
	public static JDbBufferData getValueList(JetUUniverse universe, JetRptReport report, ReportViewCenter viewCenter,
			DataChannelManager channels, FcWithDcManager fcWithDc, OnScreenFilter filter, String field,
			boolean isSpecField) throws JRScheduleException, JRStopEngineException, ConditionException, DSException {
		// fcWithDc must not be null here.
		List dcNames = fcWithDc.getDataContainers(((JetRptObject) filter).getInstName());
		Vector dcs = new Vector();
		for (int i = 0; i < dcNames.size(); i++) {
			// Names that no longer name a data container in the report are skipped.
			Object dc = report.nameToObject((String) dcNames.get(i));
			if (dc instanceof JetRptDataContainer) {
				dcs.addElement(dc);
			}
		}
		if (dcs.isEmpty()) {
			return null;
		}
		// Opens channels for containers that have none yet, so their query ids are kept from here
		// on.
		return channels.getDataService().getValueList(channels.getDataChannels(dcs), field, false);
	}
}

package jet.rptservice.engine.infocenter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.reportset.JetRptReport;
import jet.rptservice.pub.MappingFieldContainer;
import jet.rptservice.util.Tools;

/**
 * The run of one report of a report set: the center of each of its views that runs, and what
 * they use together (data sets, mapping names, parameters, formulas). It also keeps the
 * subreports whose report set could not be loaded, with the error, so that a view reaching one
 * reports it.
 */
public class ReportCenter
{
	private ReportSetCenter rptSetCenter;
	private String rptName;
	private JetRptReport report;
	/** The view centers by view name, in the order they were added. */
	private Hashtable viewCenters = new Hashtable();
	private Vector viewNames = new Vector();
	/** Errors of subreports shared through a report set path, and of the others, by name. */
	private Hashtable missedShared = new Hashtable();
	private Hashtable missedNoShared = new Hashtable();

	public ReportCenter(ReportSetCenter rptSetCenter, String rptName, JetRptReport report)
	{
		this.rptSetCenter = rptSetCenter;
		this.rptName = rptName;
		this.report = report;
	}

	public ReportSetCenter getRptSetCenter()
	{
		return rptSetCenter;
	}

	public String getRptName()
	{
		return rptName;
	}

	public JetRptReport getReport()
	{
		return report;
	}

	public void setReportViewCenter(String viewName, ReportViewCenter viewCenter)
	{
		// put returns the old center when a name is replaced, so a name enters viewNames once and
		// keeps its first position.
		if (viewCenters.put(viewName, viewCenter) == null)
			viewNames.addElement(viewName);
	}

	public ReportViewCenter getReportViewCenter(String viewName)
	{
		// Hashtable.get throws on a null key, hence the null test.
		return viewName == null ? null : (ReportViewCenter) viewCenters.get(viewName);
	}

	public ReportViewCenter[] getReportViewCenters()
	{
		return centers(viewNames);
	}

	public String[] getViewNames()
	{
		return (String[]) viewNames.toArray(new String[viewNames.size()]);
	}

	/**
	 * The names of the data sets the data containers of the views are bound to.
	 */
	public Vector getBindedDataSet()
	{
		Vector v = new Vector();
		ReportViewCenter[] centers = getReportViewCenters();
		for (int i = 0; i < centers.length; i++)
			Tools.merge(v, centers[i].getBindedDataSet());
		return v;
	}

	/**
	 * The views of the scope that use the data field (a DB field, parameter or formula of
	 * theirs); null when none does.
	 */
	public Vector getUseRptView(int scope, String dfName)
	{
		Vector views = new Vector();
		ReportViewCenter[] centers = centers(scope);
		for (int i = 0; i < centers.length; i++)
		{
			// Types 0 to 3 are the four kinds of mapping fields; the break lists a view once, at
			// its first match.
			for (int type = 0; type <= 3; type++)
			{
				if (containsIgnoreCase(centers[i].getMappingFields(type), dfName))
				{
					views.addElement(centers[i].getViewName());
					break;
				}
			}
		}
		// Null instead of an empty Vector, so callers must test for null.
		return views.isEmpty() ? null : views;
	}

	/**
	 * The views that have the data container named cmName; null when none has.
	 */
	public Vector getUseRptView(String cmName)
	{
		Vector views = new Vector();
		ReportViewCenter[] centers = getReportViewCenters();
		for (int i = 0; i < centers.length; i++)
		{
			String[] names = centers[i].getAllDataContainerNames();
			// A view with no container names is skipped; unlike the data field overload, this
			// match is case sensitive.
			for (int j = 0; names != null && j < names.length; j++)
			{
				if (names[j].equals(cmName))
				{
					views.addElement(centers[i].getViewName());
					break;
				}
			}
		}
		return views.isEmpty() ? null : views;
	}

	private static boolean containsIgnoreCase(Vector names, String name)
	{
		for (int i = 0; names != null && i < names.size(); i++)
		{
			// name must not be null because equalsIgnoreCase is called on it; null entries in
			// names just do not match.
			if (name.equalsIgnoreCase((String) names.elementAt(i)))
				return true;
		}
		return false;
	}

	/**
	 * The centers of the named views that run; the others are skipped.
	 */
	private ReportViewCenter[] centers(Vector names)
	{
		Vector v = new Vector();
		for (int i = 0; names != null && i < names.size(); i++)
		{
			// A name with no running center is skipped, so the result can be shorter than names
			// and keeps their order.
			Object center = viewCenters.get(names.elementAt(i));
			if (center != null)
				v.addElement(center);
		}
		return (ReportViewCenter[]) v.toArray(new ReportViewCenter[v.size()]);
	}

	private static Vector toVector(String[] names)
	{
		Vector v = new Vector();
		for (int i = 0; names != null && i < names.length; i++)
			v.addElement(names[i]);
		return v;
	}

	/**
	 * The views of a scope: 0 the current view, 1 the opened views, 2 all views that run.
	 */
	private ReportViewCenter[] centers(int scope)
	{
		// Any other scope gives an empty array rather than an error.
		switch (scope)
		{
			case ReportSetCenter.CURRENT:
				Vector current = new Vector();
				current.addElement(report.getCurViewName());
				return centers(current);
			case ReportSetCenter.OPEN:
				// Opened views that have no running center drop out.
				return centers(toVector(report.getOpenedViewNames()));
			case ReportSetCenter.ALL:
				return getReportViewCenters();
			default:
				return new ReportViewCenter[0];
		}
	}

	public Vector getUsedDataSet(int rptStatus)
	{
		// rptStatus is read as a scope: CURRENT, OPEN or ALL.
		return usedDataSet(centers(rptStatus));
	}

	public Vector getUsedDataSet(String[] viewNames)
	{
		return usedDataSet(centers(toVector(viewNames)));
	}

	private static Vector usedDataSet(ReportViewCenter[] centers)
	{
		Vector v = new Vector();
		for (int i = 0; i < centers.length; i++)
			Tools.merge(v, centers[i].getUsedDataSet());
		return v;
	}

	/**
	 * type: 0 db fields, 1 parameters, 2 formulas, 3 constant formulas.
	 */
	public Vector getMappingFields(int type)
	{
		return mappingFields(getReportViewCenters(), type);
	}

	public Vector getMappingFields(int type, Vector viewNames)
	{
		// Only the named views that run count; a null viewNames gives an empty Vector.
		return mappingFields(centers(viewNames), type);
	}

	public Vector getOpenedMappingFields(int type)
	{
		return mappingFields(centers(ReportSetCenter.OPEN), type);
	}

	/**
	 * The mapping names of the data container named name in the views of the scope.
	 */
	public Vector getMappingFields(int type, String name, int scope)
	{
		Vector v = new Vector();
		ReportViewCenter[] centers = centers(scope);
		for (int i = 0; i < centers.length; i++)
			Tools.merge(v, centers[i].getMappingFields(type, name));
		return v;
	}

	public Vector getMappingFields(int type, String name)
	{
		return getMappingFields(type, name, ReportSetCenter.ALL);
	}

	private static Vector mappingFields(ReportViewCenter[] centers, int type)
	{
		Vector v = new Vector();
		for (int i = 0; i < centers.length; i++)
			Tools.merge(v, centers[i].getMappingFields(type));
		return v;
	}

	public void refreshDataContainer(String viewName, Vector containerNames)
	{
		ReportViewCenter center = getReportViewCenter(viewName);
		if (center != null)
			center.refreshDataContainer(containerNames);
	}

	/**
	 * The parameters of the views; for a name used in several views the first view's wins.
	 */
	public Hashtable getParameters(int scope)
	{
		return parameters(centers(scope));
	}

	public Hashtable getParameters()
	{
		return parameters(getReportViewCenters());
	}

	public Hashtable getParameters(String[] viewNames)
	{
		return parameters(centers(toVector(viewNames)));
	}

	private static Hashtable parameters(ReportViewCenter[] centers)
	{
		Hashtable all = new Hashtable();
		for (int i = 0; i < centers.length; i++)
		{
			Hashtable params = centers[i].getParameters();
			// A view with no parameter table adds nothing.
			if (params == null)
				continue;
			for (Enumeration en = params.keys(); en.hasMoreElements();)
			{
				Object name = en.nextElement();
				// Views are walked in viewNames order, so the view added first wins a name.
				if (!all.containsKey(name))
					all.put(name, params.get(name));
			}
		}
		return all;
	}

	public Vector getPass1Formula(String dataSetName)
	{
		Vector v = new Vector();
		ReportViewCenter[] centers = getReportViewCenters();
		for (int i = 0; i < centers.length; i++)
			Tools.merge(v, centers[i].getPass1Formula(dataSetName));
		return v;
	}

	public Vector getConstantFormula(String dataSetName)
	{
		Vector v = new Vector();
		ReportViewCenter[] centers = getReportViewCenters();
		for (int i = 0; i < centers.length; i++)
			Tools.merge(v, centers[i].getConstantFormula(dataSetName));
		return v;
	}

	/**
	 * The report stops running: every view center lets go of its memory.
	 */
	public void clearMem()
	{
		// The centers are cleared before the tables are emptied, since afterwards they can no
		// longer be reached from here.
		ReportViewCenter[] centers = getReportViewCenters();
		for (int i = 0; i < centers.length; i++)
			centers[i].clearMem();
		viewCenters.clear();
		viewNames.removeAllElements();
		// Missed subreport errors are dropped only with the whole report, never by
		// clearMem(String).
		clearMissedSubReport();
	}

	/**
	 * The view stops running: its center lets go of its memory and is dropped.
	 */
	public void clearMem(String viewName)
	{
		ReportViewCenter center = getReportViewCenter(viewName);
		if (center == null)
			return;
		center.clearMem();
		// Removing the view from both tables keeps viewCenters and viewNames in step.
		viewCenters.remove(viewName);
		viewNames.removeElement(viewName);
	}

	/**
	 * The view takes its parameters again on its next run: the parameter values its data
	 * containers collected are dropped.
	 */
	public void resetParameter(String viewName)
	{
		ReportViewCenter center = getReportViewCenter(viewName);
		// Only the collected parameter values go; the containers and their mapping names stay,
		// unlike resetReport.
		if (center == null || center.getMappingFields() == null)
			return;
		for (Enumeration en = center.getMappingFields().elements(); en.hasMoreElements();)
		{
			Hashtable params = ((MappingFieldContainer) en.nextElement()).getParamBuff();
			if (params != null)
				params.clear();
		}
	}

	/**
	 * The view is parsed again on its next run: its center forgets its data containers and their
	 * mapping names.
	 */
	public void resetReport(String viewName)
	{
		ReportViewCenter center = getReportViewCenter(viewName);
		if (center != null)
			center.clear();
	}

	public void addMissedSharedSubReport(String rptSetPath, Exception e)
	{
		// A second error for the same path replaces the first one.
		missedShared.put(rptSetPath, e);
	}

	public void addMissedNoSharedSubReport(String instName, Exception e)
	{
		missedNoShared.put(instName, e);
	}

	public Exception getMissedSharedSubReportException(String rptSetPath)
	{
		// A null key would make Hashtable.get throw, so null gives null.
		return rptSetPath == null ? null : (Exception) missedShared.get(rptSetPath);
	}

	public Exception getMissedNoSharedSubReportException(String instName)
	{
		return instName == null ? null : (Exception) missedNoShared.get(instName);
	}

	public void clearMissedSubReport()
	{
		missedShared.clear();
		missedNoShared.clear();
	}
}

package jet.rptservice.pub;

/**
 * A report and one of its views, as a key of the tables kept per report view.
 * Two keys are equal when both names are.
 */
public class KeyReportView
{
	private String rptName;
	private String viewName;

	public KeyReportView(String rptName, String viewName)
	{
		this.rptName = rptName;
		this.viewName = viewName;
	}

	public String getRptName()
	{
		return rptName;
	}

	public String getViewName()
	{
		return viewName;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof KeyReportView))
			return false;
		KeyReportView k = (KeyReportView) o;
		// A null report or view name matches only another null one.
		return same(rptName, k.rptName) && same(viewName, k.viewName);
	}

	private static boolean same(String s1, String s2)
	{
		return s1 == null ? s2 == null : s1.equals(s2);
	}

	@Override
	public int hashCode()
	{
		// A null name counts as 0, which keeps the hash in step with equals for keys that hold
		// nulls.
		return (rptName == null ? 0 : rptName.hashCode()) * 31 + (viewName == null ? 0 : viewName.hashCode());
	}

	@Override
	public String toString()
	{
		return rptName + "/" + viewName;
	}
}

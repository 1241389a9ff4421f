package jet.rptservice.pub;

import java.util.List;
import java.util.Vector;

import jet.report.JRObjectTemplate;
import jet.report.JetLink;
import jet.report.JetRptArea;
import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.report.JetRptPicture;
import jet.report.JetRptSubLinkContainer;
import jet.reportset.DataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptservice.util.ReportTools;

/**
 * The link of a report object (field, area or picture) to a linked report: the report set,
 * report and view it opens, the parameters it passes (JetRptParamLink) and, for each target
 * component of the linked report, the sub links that filter it (JetRptSubLink).
 */
public class LinkInfo
{
	private JetRptObject source;
	private String rptSetName;
	private String rptName;
	private String viewName;
	private List paramLinks;
	private List subLinkContainers;
	private boolean transferStyle;

	public LinkInfo(JetRptObject source)
	{
		this.source = source;
		// The source must be a JRObjectTemplate whose link property is a JetLink; any other object
		// fails the cast here.
		JetLink link = (JetLink) ((JRObjectTemplate) source).getLinkProperty();
		// The link names "reportSet~'@~report~'@~view"; an empty report or view means the
		// current one of the report set.
		String[] names = JetRptField.parseRptName(link.getReportName());
		// Indexes 0 to 2 are read without a length check, so the parsed name must have three
		// entries.
		rptSetName = names[0];
		rptName = names[1];
		viewName = names[2];
		// Any other source keeps null parameter and sub link lists and no style transfer.
		// getTargetName and getSubLinks then return empty vectors, and getParamLinks returns null.
		if (source instanceof JetRptField)
		{
			JetRptField field = (JetRptField) source;
			paramLinks = field.getParameterLinks();
			subLinkContainers = field.getSubLinkContainers();
			transferStyle = field.transferStyle.get();
		}
		else if (source instanceof JetRptArea)
		{
			JetRptArea area = (JetRptArea) source;
			paramLinks = area.getParameterLinks();
			subLinkContainers = area.getSubLinkContainers();
			transferStyle = area.transferStyle.get();
		}
		else if (source instanceof JetRptPicture)
		{
			JetRptPicture picture = (JetRptPicture) source;
			paramLinks = picture.getParameterLinks();
			subLinkContainers = picture.getSubLinkContainers();
			transferStyle = picture.transferStyle.get();
		}
	}

	public String getRptSetName()
	{
		return rptSetName;
	}

	/**
	 * The linked report, the current report of rptSet when the link names none.
	 */
	public String getRptName(JetRptReportSet rptSet)
	{
		if (rptName == null || rptName.length() == 0)
			return rptSet.getCurReportId();
		return rptName;
	}

	/**
	 * The view of the linked report, its current view when the link names none.
	 */
	public String getViewName(JetRptReportSet rptSet)
	{
		if (viewName == null || viewName.length() == 0)
		{
			// When the report is not found, null is returned rather than the view of some other
			// report.
			JetRptReport report = rptSet.getReport(getRptName(rptSet));
			return report == null ? null : report.getCurViewName();
		}
		return viewName;
	}

	public List getParamLinks()
	{
		return paramLinks;
	}

	/**
	 * The names of the components of the linked report that the link filters.
	 */
	public Vector getTargetName()
	{
		Vector names = new Vector();
		// The null check is in the loop condition, so a link with no containers gives an empty
		// vector rather than an exception.
		for (int i = 0; subLinkContainers != null && i < subLinkContainers.size(); i++)
		{
			Vector targets = ((JetRptSubLinkContainer) subLinkContainers.get(i)).targetCompInst.get();
			for (int j = 0; j < targets.size(); j++)
			{
				// A component targeted by several containers is listed once, where it is first
				// seen.
				if (!names.contains(targets.elementAt(j)))
					names.addElement(targets.elementAt(j));
			}
		}
		return names;
	}

	/**
	 * The sub links that filter the named component of the linked report.
	 */
	public List getSubLinks(String targetName)
	{
		Vector links = new Vector();
		for (int i = 0; subLinkContainers != null && i < subLinkContainers.size(); i++)
		{
			JetRptSubLinkContainer container = (JetRptSubLinkContainer) subLinkContainers.get(i);
			// Every container targeting the component adds its sub links in container order, and
			// duplicates are kept.
			if (container.targetCompInst.get().contains(targetName))
				links.addAll(container.getSubLinks());
		}
		return links;
	}

	/**
	 * The data set of the linking object, whose columns give the values of the links.
	 */
	public DataSet getDataSet()
	{
		return ReportTools.getDataSet(source);
	}

	/**
	 * Whether the linked report takes the style of the linking one.
	 */
	public boolean isTransferStyle()
	{
		return transferStyle;
	}
}

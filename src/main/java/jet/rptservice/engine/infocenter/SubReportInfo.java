package jet.rptservice.engine.infocenter;

import javax.swing.tree.DefaultMutableTreeNode;

import jet.report.JetRptSubReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.JSubReportEngine;
import jet.rptservice.engine.JSubRptSetEngine;

/**
 * A subreport of a report view, in the tree of the subreports of the view (the root stands for
 * the view itself): the report set, report and path it runs, whether it is shared with the other
 * subreports of the same report set, and the engines made to run it.
 */
public class SubReportInfo extends DefaultMutableTreeNode
{
	private JetRptSubReport subReport;
	private JetRptReportSet rptSet;
	private String subRptSetName;
	private String subRptSetFullPath;
	private String subRptName;
	/**
	 * Kept as given; nothing here checks its range.
	 */
	private int rsdIndex;
	private boolean shared;
	private JSubRptSetEngine subRptSetEngine;
	private JSubReportEngine subRptViewEngine;

	public SubReportInfo(JetRptSubReport subReport, JetRptReportSet rptSet, String subRptSetName,
			String subRptSetFullPath, String subRptName, int rsdIndex, boolean shared)
	{
		this.subReport = subReport;
		this.rptSet = rptSet;
		this.subRptSetName = subRptSetName;
		this.subRptSetFullPath = subRptSetFullPath;
		this.subRptName = subRptName;
		this.rsdIndex = rsdIndex;
		this.shared = shared;
	}

	public JetRptSubReport getSubReport()
	{
		return subReport;
	}

	public JetRptReportSet getRptSet()
	{
		return rptSet;
	}

	public String getSubRptSetName()
	{
		return subRptSetName;
	}

	public String getSubRptSetFullPath()
	{
		return subRptSetFullPath;
	}

	public String getSubRptName()
	{
		return subRptName;
	}

	/**
	 * The index of the report set environment of the subreport in an RSD run.
	 */
	public int getRsdIndex()
	{
		return rsdIndex;
	}

	public boolean isShared()
	{
		return shared;
	}

	public JSubRptSetEngine getSubRptSetEngine()
	{
		return subRptSetEngine;
	}

	public void setSubRptSetEngine(JSubRptSetEngine subRptSetEngine)
	{
		this.subRptSetEngine = subRptSetEngine;
	}

	public JSubReportEngine getSubRptViewEngine()
	{
		return subRptViewEngine;
	}

	public void setSubRptViewEngine(JSubReportEngine subRptViewEngine)
	{
		this.subRptViewEngine = subRptViewEngine;
	}

	/**
	 * Lets go of the engines of the whole tree.
	 */
	public void clear()
	{
		// Children are cleared before removeAllChildren, because once removed they can no longer
		// be reached from this node; every child must be a SubReportInfo or the cast throws.
		for (int i = 0; i < getChildCount(); i++)
			((SubReportInfo) getChildAt(i)).clear();
		subRptSetEngine = null;
		subRptViewEngine = null;
		// The node itself stays in its parent; only its subtree and its own engines go.
		removeAllChildren();
	}
}

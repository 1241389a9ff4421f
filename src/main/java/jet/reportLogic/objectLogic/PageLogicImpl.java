package jet.reportLogic.objectLogic;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.report.JetRptDataContainer;
import jet.report.JetRptPagePanel;
import jet.report.JetRptPageStart;
import jet.report.JetRptReportBody;
import jet.report.JetRptSection;
import jet.report.JetRptSectionPagePanel;
import jet.reportset.JetRptReport;

/**
 * The pages of a report: the page panels are children of the report, and in the report body a page
 * start marks where the objects laid out on a page begin.
 */
class PageLogicImpl implements PageLogic {

	/**
	 * The data container on the page: the first after the page's start in the report body (not a
	 * section when requireSection), or the report body. The page panel of a section object is in
	 * that section object: its container is the section object's.
	 */
	public JetRptDataContainer getDataContainer(JetRptPagePanel page, boolean requireSection) {
		// A section page panel has no page start in the report body, so the section object's own
		// logic finds its container.
		if (page instanceof JetRptSectionPagePanel)
			return ObjectLogicFactory.getDataContainerLogic().getDataContainer(page, requireSection);
		JetRptReport report = JetRptReport.getReport(page);
		JetRptReportBody body = report == null ? null : report.getRptBody();
		if (body == null)
			return null;
		Vector children = body.getChildren();
		boolean onPage = false;
		// onPage turns on at this page's start, and the next page start ends the search. For
		// example, with body children [start A, table, start B, section], page B with
		// requireSection skips the section and gets the body.
		for (int i = 0; i < children.size(); i++) {
			Object o = children.elementAt(i);
			if (o instanceof JetRptPageStart) {
				if (onPage)
					break;
				onPage = ((JetRptPageStart) o).getPagePanel() == page;
			} else if (onPage && o instanceof JetRptDataContainer
					&& !(requireSection && o instanceof JetRptSection)) {
				return (JetRptDataContainer) o;
			}
		}
		// The body stands for a page with no matching container, or for a page that has no start
		// in the body.
		return body;
	}

	/** The page panel the container is laid out on: that of the last page start before it. */
	public JetRptPagePanel getPage(JetRptDataContainer container) {
		JetObject o = container;
		// Page starts are only looked for among the body's direct children, so the walk climbs to
		// the ancestor that is such a child.
		while (o != null && !(o.getParent() instanceof JetRptReportBody))
			o = o.getParent() instanceof JetObject ? (JetObject) o.getParent() : null;
		if (o == null)
			return null;
		Vector children = o.getParent().getChildren();
		// Scans back from the container itself. A container before every page start has no page.
		for (int i = children.indexOf(o); i >= 0; i--) {
			if (children.elementAt(i) instanceof JetRptPageStart)
				return ((JetRptPageStart) children.elementAt(i)).getPagePanel();
		}
		return null;
	}

	/** The page panels of the report, in order. */
	public Vector getPagePanels(JetRptReport report) {
		Vector pages = new Vector();
		Vector children = report.getChildren();
		for (int i = 0; i < children.size(); i++) {
			Object o = children.elementAt(i);
			// Section page panels belong to section objects, not to the report's own pages.
			if (o instanceof JetRptPagePanel && !(o instanceof JetRptSectionPagePanel))
				pages.addElement(o);
		}
		return pages;
	}
}

package jet.reportLogic.objectInfo;

import java.util.Vector;
import jet.dataengine.api.expression.IExpression;
import jet.report.JetRptSectionObject;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptDataSet;

/**
 * The info of a banded object: its data set and filter, its header and footer sections, its
 * page with the page headers and footers, and its children in row order: details and groups.
 */
public class SectionObjectInfo extends ObjectInfo {

	/**
	 * When false, invisible sections add nothing to the size of the banded object.
	 */
	public static boolean countInvisibleSection = false;

	private JetRptDataSet dataSet;
	private IExpression filter;
	private boolean inheritDataSet;
	private boolean horizontal;
	private AdvanceOption advOption;
	private Vector sortInfos = new Vector();
	private Vector headerInfos = new Vector();
	private Vector footerInfos = new Vector();
	private Vector pageHeaderInfos = new Vector();
	private Vector pageFooterInfos = new Vector();
	private PageInfo pageInfo;
	private Vector children = new Vector();
	private String style;
	private boolean styleInherit;
	private boolean alignSummaryVertically;

	/**
	 * The info of the banded object as its logic describes it.
	 */
	public static SectionObjectInfo getSectionObjectInfo(JetRptSectionObject object) {
		// The info is built by the section object logic. This class only forwards the call.
		return ObjectLogicFactory.getSectionObjectLogic().getSectionObjectInfo(object);
	}

	public JetRptDataSet getDataSet() {
		return dataSet;
	}

	public void setDataSet(JetRptDataSet dataSet) {
		this.dataSet = dataSet;
	}

	public IExpression getFilter() {
		return filter;
	}

	public void setFilter(IExpression filter) {
		this.filter = filter;
	}

	public boolean isInheritDataSet() {
		return inheritDataSet;
	}

	public void setInheritDataSet(boolean inheritDataSet) {
		this.inheritDataSet = inheritDataSet;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	public void setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
	}

	public AdvanceOption getAdvOption() {
		return advOption;
	}

	public void setAdvOption(AdvanceOption advOption) {
		this.advOption = advOption;
	}

	public Vector getSortInfos() {
		return sortInfos;
	}

	public SortInfo getSortInfo(int index) {
		return (SortInfo) sortInfos.elementAt(index);
	}

	public void setSortInfos(Vector sortInfos) {
		// A null vector becomes an empty one. A non-null vector is kept as given.
		this.sortInfos = sortInfos == null ? new Vector() : sortInfos;
	}

	public Vector getHeaderInfos() {
		return headerInfos;
	}

	public void setHeaderInfos(Vector headerInfos) {
		this.headerInfos = adopt(headerInfos);
	}

	public Vector getFooterInfos() {
		return footerInfos;
	}

	public void setFooterInfos(Vector footerInfos) {
		this.footerInfos = adopt(footerInfos);
	}

	public Vector getPageHeaderInfos() {
		return pageHeaderInfos;
	}

	public void setPageHeaderInfos(Vector pageHeaderInfos) {
		this.pageHeaderInfos = adopt(pageHeaderInfos);
	}

	public Vector getPageFooterInfos() {
		return pageFooterInfos;
	}

	public void setPageFooterInfos(Vector pageFooterInfos) {
		this.pageFooterInfos = adopt(pageFooterInfos);
	}

	public PageInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	public Vector getChildren() {
		return children;
	}

	public Object getChild(int index) {
		return children.elementAt(index);
	}

	public void setChildren(Vector children) {
		this.children = adopt(children);
	}

	/**
	 * Adds a detail or group info after the children there are.
	 */
	public void addChild(Object child) {
		children.addElement(child);
		if (child instanceof ObjectInfo) {
			((ObjectInfo) child).setParent(this);
		}
	}

	public void removeChild(GroupInfo child) {
		if (children.removeElement(child) && child.getParent() == this) {
			child.setParent(null);
		}
	}

	/**
	 * The group infos in sequence, following the nesting of the groups, as the banded object
	 * lists its group panels (JetRptSectionObject.getGroupPanels).
	 */
	public Vector getGroupInfos() {
		Vector result = new Vector();
		Vector infos = children;
		for (int i = 0; i < infos.size(); i++) {
			// Only the first group at each level is followed, and later sibling groups are not
			// listed.
			if (infos.elementAt(i) instanceof GroupInfo) {
				result.addElement(infos.elementAt(i));
				infos = ((GroupInfo) infos.elementAt(i)).getChildren();
				// -1 makes the loop's i++ restart at 0 inside the group's children. For children
				// [detail, G1[header, G2[detail], footer]] the result is [G1, G2].
				i = -1;
			}
		}
		return result;
	}

	/**
	 * Every header, detail and footer info in row order, as the banded object lists its sections
	 * (JetRptSectionObject.getSections): the object's headers, the page headers, each child with
	 * the rows of its groups, the page footers, then the object's footers.
	 */
	public Vector getRowInfo() {
		// A new vector, so adding to the result leaves the header infos alone.
		Vector rows = new Vector(headerInfos);
		rows.addAll(pageHeaderInfos);
		addRows(children, rows);
		rows.addAll(pageFooterInfos);
		rows.addAll(footerInfos);
		return rows;
	}

	private static void addRows(Vector infos, Vector rows) {
		for (int i = 0; i < infos.size(); i++) {
			Object info = infos.elementAt(i);
			if (info instanceof GroupInfo) {
				// A group's rows take its place in the order, nested groups included.
				addRows(((GroupInfo) info).getChildren(), rows);
			} else if (info instanceof RowInfo) {
				// Children that are neither groups nor bands are skipped.
				rows.addElement(info);
			}
		}
	}

	private Vector adopt(Vector infos) {
		// The vector given is kept, not copied, so the caller's later changes show here. A null
		// vector becomes an empty one.
		Vector result = infos == null ? new Vector() : infos;
		for (int i = 0; i < result.size(); i++) {
			if (result.elementAt(i) instanceof ObjectInfo) {
				((ObjectInfo) result.elementAt(i)).setParent(this);
			}
		}
		return result;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public boolean isStyleInherit() {
		return styleInherit;
	}

	public void setStyleInherit(boolean styleInherit) {
		this.styleInherit = styleInherit;
	}

	public boolean isAlignSummaryVertically() {
		return alignSummaryVertically;
	}

	public void setAlignSummaryVertically(boolean alignSummaryVertically) {
		this.alignSummaryVertically = alignSummaryVertically;
	}
}

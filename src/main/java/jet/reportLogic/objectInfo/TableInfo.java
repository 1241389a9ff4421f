package jet.reportLogic.objectInfo;

import java.util.Vector;
import jet.dataengine.api.expression.IExpression;
import jet.reportset.JetRptDataSet;

/**
 * The info of a table: its data set and filter, its header and footer rows, and its children in
 * row order: details and groups.
 */
public class TableInfo extends ObjectInfo {

	private JetRptDataSet dataSet;
	private IExpression filter;
	private boolean horizontal;
	private Vector children = new Vector();
	private Vector headerInfos = new Vector();
	private Vector footerInfos = new Vector();
	private Vector columnInfos = new Vector();
	private Vector sortInfos = new Vector();
	private AdvanceOption advOption;
	private boolean inheritDataSet;
	private String style;
	private boolean styleInherit;
	// 1 when the table was made in the studio.
	private int tableEnv;
	private int createTableWay;
	private int tableDetailWidth;
	private boolean alignSummaryVertically;
	// What the table logic counted from this info, kept so it is counted once.
	private Object countedTableContents;

	/**
	 * A null children vector gives a table with no children. The vector itself is not kept: each
	 * element is added through addChild, so the table owns its own list and every ObjectInfo child
	 * gets this table as parent.
	 */
	public TableInfo(JetRptDataSet dataSet, IExpression filter, Vector children, boolean horizontal) {
		this.dataSet = dataSet;
		this.filter = filter;
		this.horizontal = horizontal;
		for (int i = 0; children != null && i < children.size(); i++) {
			addChild(children.elementAt(i));
		}
	}

	public JetRptDataSet getDataSet() {
		return dataSet;
	}

	public IExpression getFilter() {
		return filter;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	/**
	 * The live vector. Adding to it directly skips setting the parent, which addChild does.
	 */
	public Vector getChildren() {
		return children;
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
		// The parent is cleared only when it still points here, so a group already moved under
		// another parent keeps that parent. A child that is not in the list is left as it is.
		if (children.removeElement(child) && child.getParent() == this) {
			child.setParent(null);
		}
	}

	/**
	 * The group infos depth first, each followed by the groups nested in it, as the table lists
	 * its group panels (JetRptNewTable.getGroupPanels).
	 */
	public Vector getGroupInfos() {
		Vector result = new Vector();
		addGroups(children, result);
		return result;
	}

	/**
	 * Only groups are taken and recursed into, and details at any level are skipped. For example,
	 * children [detail, G1 holding G2, G3] give G1, G2, G3.
	 */
	private static void addGroups(Vector infos, Vector groups) {
		for (int i = 0; i < infos.size(); i++) {
			if (infos.elementAt(i) instanceof GroupInfo) {
				groups.addElement(infos.elementAt(i));
				addGroups(((GroupInfo) infos.elementAt(i)).getChildren(), groups);
			}
		}
	}

	public Vector getHeaderInfos() {
		return headerInfos;
	}

	/**
	 * The table's first header row, or null.
	 */
	public HeaderInfo getHeaderInfo() {
		return headerInfos.isEmpty() ? null : (HeaderInfo) headerInfos.firstElement();
	}

	public void addHeaderInfo(HeaderInfo info) {
		headerInfos.addElement(info);
		info.setParent(this);
	}

	public Vector getFooterInfos() {
		return footerInfos;
	}

	/**
	 * The table's first footer row, or null.
	 */
	public FooterInfo getFooterInfo() {
		return footerInfos.isEmpty() ? null : (FooterInfo) footerInfos.firstElement();
	}

	public void addFooterInfo(FooterInfo info) {
		footerInfos.addElement(info);
		info.setParent(this);
	}

	/**
	 * Every header, detail and footer info of the table in row order: the table's headers, each
	 * child with the rows of its groups, then the table's footers.
	 */
	public Vector getRowInfo() {
		// A new vector each call, so changing it does not touch the table's lists.
		Vector rows = new Vector(headerInfos);
		addRows(children, rows);
		rows.addAll(footerInfos);
		return rows;
	}

	/**
	 * A group adds no entry of its own, only the rows it holds, nested groups included. For
	 * example, headers [H], children [D1, G holding D2] and footers [F] give H, D1, D2, F.
	 */
	private static void addRows(Vector infos, Vector rows) {
		for (int i = 0; i < infos.size(); i++) {
			Object info = infos.elementAt(i);
			if (info instanceof GroupInfo) {
				addRows(((GroupInfo) info).getChildren(), rows);
			} else if (info instanceof RowInfo) {
				rows.addElement(info);
			}
		}
	}

	public void setColumnInfos(Vector columnInfos) {
		this.columnInfos = columnInfos;
	}

	public Vector getSortInfos() {
		return sortInfos;
	}

	public void setSortInfos(Vector sortInfos) {
		// Null is replaced by an empty vector, so getSortInfos never returns null.
		this.sortInfos = sortInfos == null ? new Vector() : sortInfos;
	}

	public AdvanceOption getAdvOption() {
		return advOption;
	}

	public void setAdvOption(AdvanceOption advOption) {
		this.advOption = advOption;
	}

	public boolean isInheritDataSet() {
		return inheritDataSet;
	}

	public void setInheritDataSet(boolean inheritDataSet) {
		this.inheritDataSet = inheritDataSet;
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

	public int getTableEnv() {
		return tableEnv;
	}

	public int getCreateTableWay() {
		return createTableWay;
	}

	public int getTableDetailWidth() {
		return tableDetailWidth;
	}

	public boolean isAlignSummaryVertically() {
		return alignSummaryVertically;
	}

	public void setAlignSummaryVertically(boolean alignSummaryVertically) {
		this.alignSummaryVertically = alignSummaryVertically;
	}

	public Object getCountedTableContents() {
		return countedTableContents;
	}

	public void setCountedTableContents(Object countedTableContents) {
		this.countedTableContents = countedTableContents;
	}
}

package jet.reportLogic.objectInfo;

import java.util.Vector;
import jet.report.specialFunc.SpecialFunction;
import jet.report.table.JetRptTableRowObject;

/**
 * The info of a group: the field it breaks on, how it sorts, and its children in row order:
 * headers, details, inner groups and footers.
 */
public class GroupInfo extends ObjectInfo {

	private String blName;
	private String groupFieldName;
	private int sortType;
	private SpecialFunction specialFunction;
	private Vector children = new Vector();
	private DisplayFieldInfo groupFieldInfo;
	private Vector groupFilterInfos = new Vector();
	private Vector sortInfos = new Vector();
	private AdvanceOption advOption;
	private SpecifieldOption specOption;
	private int groupType;
	private boolean parallel;
	private int actionStatus;
	/**
	 * A new group creates its group column unless told otherwise.
	 */
	private boolean createGroupColumn = true;
	private boolean combineGroupHeader;
	private Object groupNameContainer;
	private int groupNameLocation;
	private int groupNameRowLocation;
	private JetRptTableRowObject firstVisibleRow;
	private int indentSize;
	private boolean indentGroupName;

	public GroupInfo(String blName, String groupFieldName, int sortType) {
		this.blName = blName;
		this.groupFieldName = groupFieldName;
		this.sortType = sortType;
	}

	public GroupInfo(String blName, String groupFieldName, int sortType, SpecialFunction specialFunction) {
		this(blName, groupFieldName, sortType);
		this.specialFunction = specialFunction;
	}

	public String getBLName() {
		return blName;
	}

	public String getGroupFieldName() {
		return groupFieldName;
	}

	public void setGroupFieldName(String groupFieldName) {
		this.groupFieldName = groupFieldName;
	}

	/**
	 * The sort order of the group, -1 for a range group.
	 */
	public int getSortType() {
		return sortType;
	}

	public SpecialFunction getSpecialFunction() {
		return specialFunction;
	}

	public void setSpecialFunction(SpecialFunction specialFunction) {
		this.specialFunction = specialFunction;
	}

	public Vector getChildren() {
		return children;
	}

	public void setChildren(Vector children) {
		// A new vector is built, so later changes to the caller's vector do not reach the group. A
		// null vector leaves the group with no children.
		this.children = new Vector();
		for (int i = 0; children != null && i < children.size(); i++) {
			addChild(children.elementAt(i));
		}
	}

	/**
	 * Adds a header, detail, group or footer info after the children there are.
	 */
	public void addChild(Object child) {
		// A child that is not an ObjectInfo is still added, but it gets no parent.
		children.addElement(child);
		if (child instanceof ObjectInfo) {
			((ObjectInfo) child).setParent(this);
		}
	}

	public void removeChild(GroupInfo child) {
		// The parent is cleared only when the child was here and still points at this group. A
		// child already moved under another info keeps its new parent.
		if (children.removeElement(child) && child.getParent() == this) {
			child.setParent(null);
		}
	}

	public Vector getHeaderInfos() {
		// Each call builds a new vector. Adding to it does not change the group, so use
		// setHeaderInfos instead.
		return childrenOf(HeaderInfo.class);
	}

	public HeaderInfo getHeaderInfo(int index) {
		return (HeaderInfo) getHeaderInfos().elementAt(index);
	}

	/**
	 * The headers given take the place of the group's headers, before its other children.
	 */
	public void setHeaderInfos(Vector headerInfos) {
		removeChildren(HeaderInfo.class);
		// Walking backwards while inserting at 0 keeps the given order. For headers A, B, B goes
		// in at 0, then A before it, giving A, B, then the other children. Every element must be
		// an ObjectInfo, or the cast throws.
		for (int i = headerInfos.size() - 1; i >= 0; i--) {
			children.insertElementAt(headerInfos.elementAt(i), 0);
			((ObjectInfo) headerInfos.elementAt(i)).setParent(this);
		}
	}

	public Vector getFooterInfos() {
		return childrenOf(FooterInfo.class);
	}

	/**
	 * The footers given take the place of the group's footers, after its other children.
	 */
	public void setFooterInfos(Vector footerInfos) {
		removeChildren(FooterInfo.class);
		// Footers go to the end, after the details and inner groups.
		for (int i = 0; i < footerInfos.size(); i++) {
			addChild(footerInfos.elementAt(i));
		}
	}

	private Vector childrenOf(Class clazz) {
		Vector result = new Vector();
		for (int i = 0; i < children.size(); i++) {
			// isInstance also counts subclasses. The children keep their order.
			if (clazz.isInstance(children.elementAt(i))) {
				result.addElement(children.elementAt(i));
			}
		}
		return result;
	}

	private void removeChildren(Class clazz) {
		// Going backwards means that removing at i does not shift the elements still to be
		// checked.
		for (int i = children.size() - 1; i >= 0; i--) {
			if (clazz.isInstance(children.elementAt(i))) {
				children.removeElementAt(i);
			}
		}
	}

	/**
	 * The info of the field that shows the group's name, or null.
	 */
	public DisplayFieldInfo getGroupFieldInfo() {
		return groupFieldInfo;
	}

	public void setGroupFieldInfo(DisplayFieldInfo groupFieldInfo) {
		this.groupFieldInfo = groupFieldInfo;
		// The field becomes a child of this group, so its data set is looked up through the group.
		if (groupFieldInfo != null) {
			groupFieldInfo.setParent(this);
		}
	}

	/**
	 * True when the group shows its name in a field.
	 */
	public boolean doseCreateWithGroupName() {
		return groupFieldInfo != null;
	}

	public Vector getGroupFilterInfos() {
		return groupFilterInfos;
	}

	public void setGroupFilterInfos(Vector groupFilterInfos) {
		// A null vector becomes an empty one, so the getter never returns null. A non-null vector
		// is kept as given, not copied.
		this.groupFilterInfos = groupFilterInfos == null ? new Vector() : groupFilterInfos;
	}

	public Vector getSortInfos() {
		return sortInfos;
	}

	public void setSortInfos(Vector sortInfos) {
		this.sortInfos = sortInfos == null ? new Vector() : sortInfos;
	}

	public AdvanceOption getAdvOption() {
		return advOption;
	}

	public void setAdvOption(AdvanceOption advOption) {
		this.advOption = advOption;
	}

	public SpecifieldOption getSpecOption() {
		return specOption;
	}

	public void setSpecOption(SpecifieldOption specOption) {
		this.specOption = specOption;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public boolean isParallel() {
		return parallel;
	}

	public void setParallel(boolean parallel) {
		this.parallel = parallel;
	}

	public int getActionStatus() {
		return actionStatus;
	}

	public void setActionStatus(int actionStatus) {
		this.actionStatus = actionStatus;
	}

	public boolean isCreateGroupColumn() {
		return createGroupColumn;
	}

	public void setCreateGroupColumn(boolean createGroupColumn) {
		this.createGroupColumn = createGroupColumn;
	}

	public boolean isCombineGroupHeader() {
		return combineGroupHeader;
	}

	public void setCombineGroupHeader(boolean combineGroupHeader) {
		this.combineGroupHeader = combineGroupHeader;
	}

	/**
	 * The header or detail info the group's name field is moved into, or null.
	 */
	public Object getGroupNameContainer() {
		return groupNameContainer;
	}

	public void setGroupNameContainer(Object groupNameContainer) {
		this.groupNameContainer = groupNameContainer;
	}

	public int getGroupNameLocation() {
		return groupNameLocation;
	}

	public int getGroupNameRowLocation() {
		return groupNameRowLocation;
	}

	public void setGroupNameRowLocation(int groupNameRowLocation) {
		this.groupNameRowLocation = groupNameRowLocation;
	}

	public JetRptTableRowObject getFirstVisibleRow() {
		return firstVisibleRow;
	}

	public void setFirstVisibleRow(JetRptTableRowObject firstVisibleRow) {
		this.firstVisibleRow = firstVisibleRow;
	}

	public int getIndentSize() {
		return indentSize;
	}

	public boolean isIndentGroupName() {
		return indentGroupName;
	}

	/**
	 * True when the data set of the object the group is part of offers the field it breaks on.
	 */
	public boolean isDataMatch() {
		// blName is checked when the data set is on a business logic or view. Otherwise
		// groupFieldName is checked.
		return isInDataSet(groupFieldName, blName);
	}

	/**
	 * True when the map group breaks on the field this group breaks on.
	 */
	public boolean isGroupIdentEquals(MapGroupInfo group) {
		String groupBy = group == null ? null : group.getGroupBy();
		// Either name may match. With blName "Customer" and field "CustName", a map group by
		// "Customer" matches. A null group or a null groupBy gives false.
		return groupBy != null && (groupBy.equals(blName) || groupBy.equals(groupFieldName));
	}
}

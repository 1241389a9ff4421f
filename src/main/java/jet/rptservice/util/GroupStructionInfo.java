package jet.rptservice.util;

import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.controls.JetVector;
import jet.dataengine.groupengine.GroupConstant;
import jet.report.JetRptMap;
import jet.report.chart.JetChartGroupInfo;
import jet.report.specialFunc.SpecialFunction;

/**
 * One level of the group structure of a chart or a map, which have no group panels: the field
 * grouped by, the key naming the level (e.g. "chart1_series"), its special function and the
 * group settings (order, type, sort, top/bottom N, others, the named groups of a "specified
 * order" group) taken from the chart group info or
 * the map. The levels form a chain from a root without group field (which holds the settings
 * for the leaf) down to the innermost level.
 */
public class GroupStructionInfo {

	private String groupFld;
	private String keyName;
	private SpecialFunction specialFunction;
	private GroupStructionInfo parent;
	private GroupStructionInfo child;
	private String sortFld;
	private boolean hasInfo;
	/**
	 * Filters are kept in the order added, each at most once.
	 */
	private Vector groupFilters = new Vector();

	public JetString groupOrder;
	public JetNumber groupType;
	public JetBoolean keepOthers;
	public JetString othersName;
	public JetNumber selectType;
	public JetNumber selectN;
	public JetNumber selectSkip;
	public JetVector sortBy;
	public JetVector sortOrder;
	public JetVector specNames;
	public JetVector specOperators;
	public JetVector specOprands;
	public JetVector specOpNum;

	/**
	 * A level of a chart.
	 * @param groupFld the field grouped by, "" for the root
	 * @param info the group settings of the chart for the level, may be null
	 * @param specialFunction the special function of the group field, may be null
	 * @param keyName the key of the level
	 * @param parent the level above, null for the root
	 */
	public GroupStructionInfo(String groupFld, JetChartGroupInfo info, SpecialFunction specialFunction,
			String keyName, GroupStructionInfo parent) {
		init(groupFld, specialFunction, keyName, parent);
		if (info != null) {
			// The chart's property objects are shared, not copied, so a change made through this
			// level changes the chart group info.
			groupOrder = info.groupOrder;
			groupType = info.groupType;
			keepOthers = info.keepOthers;
			othersName = info.othersName;
			selectType = info.selectType;
			selectN = info.selectN;
			selectSkip = info.selectStartPosition;
			sortBy = info.sortBy;
			sortOrder = info.sortOrder;
			specNames = info.specNames;
			specOperators = info.specOperators;
			specOprands = info.specOperands;
			specOpNum = info.specOpNum;
			// hasInfo comes from the chart info itself, and it stays false when there is no info.
			hasInfo = info.hasGroupInfo();
		}
		completeDefaults();
	}

	/**
	 * A level of a map; the settings are the map's properties of the same names as those of a
	 * group panel (GroupOrder, GroupType, KeepOthers, OthersName, SelectType, SelectN,
	 * SelectStartPosition, SortBy, SortOrder, SpecialNames, SpecialOperators, SpecialOperands,
	 * SpecialOpNum).
	 */
	public GroupStructionInfo(String groupFld, JetRptMap map, SpecialFunction specialFunction,
			String keyName, GroupStructionInfo parent) {
		init(groupFld, specialFunction, keyName, parent);
		if (map != null) {
			// A property the map lacks, or one of another type, reads as null and then gets its
			// default.
			groupOrder = (JetString) property(map, "GroupOrder", JetString.class);
			groupType = (JetNumber) property(map, "GroupType", JetNumber.class);
			keepOthers = (JetBoolean) property(map, "KeepOthers", JetBoolean.class);
			othersName = (JetString) property(map, "OthersName", JetString.class);
			selectType = (JetNumber) property(map, "SelectType", JetNumber.class);
			selectN = (JetNumber) property(map, "SelectN", JetNumber.class);
			selectSkip = (JetNumber) property(map, "SelectStartPosition", JetNumber.class);
			sortBy = (JetVector) property(map, "SortBy", JetVector.class);
			sortOrder = (JetVector) property(map, "SortOrder", JetVector.class);
			specNames = (JetVector) property(map, "SpecialNames", JetVector.class);
			specOperators = (JetVector) property(map, "SpecialOperators", JetVector.class);
			specOprands = (JetVector) property(map, "SpecialOperands", JetVector.class);
			specOpNum = (JetVector) property(map, "SpecialOpNum", JetVector.class);
		}
		completeDefaults();
		// Computed after completeDefaults, so none of these is null here. A map has settings when
		// a group or select type is not 0, a sort field or named group exists, or the order is not
		// ascending. Changes only to keepOthers, othersName, selectN or selectSkip do not count.
		hasInfo = map != null && (groupType.get() != 0 || selectType.get() != 0 || size(sortBy) > 0
				|| size(specNames) > 0
				|| GroupConstant.getOrderForString(groupOrder.get()) != GroupConstant.ASCENDING);
	}

	private void init(String groupFld, SpecialFunction specialFunction, String keyName,
			GroupStructionInfo parent) {
		this.groupFld = groupFld;
		this.specialFunction = specialFunction;
		this.keyName = keyName;
		this.parent = parent;
		// This replaces any earlier child of the parent, so a parent keeps only the last level
		// made under it.
		if (parent != null)
			parent.child = this;
	}

	private static JetProperty property(JetObject obj, String name, Class type) {
		JetProperty p = obj.nameToProperty(name);
		// A property of another type is treated as absent instead of failing the cast.
		return type.isInstance(p) ? p : null;
	}

	/** Settings the source does not have read as the defaults of a group panel. */
	private void completeDefaults() {
		// The defaults are ascending order, group and select type 0, keepOthers false under
		// "Others", selectN -1, and empty vectors. selectSkip has no default and stays null when
		// the source lacks it.
		if (groupOrder == null) {
			groupOrder = new JetString();
			groupOrder.set(GroupConstant.getStringForOrder(GroupConstant.ASCENDING));
		}
		if (groupType == null)
			groupType = new JetNumber();
		if (keepOthers == null)
			keepOthers = new JetBoolean();
		if (othersName == null) {
			othersName = new JetString();
			othersName.set("Others");
		}
		if (selectType == null)
			selectType = new JetNumber();
		if (selectN == null) {
			selectN = new JetNumber();
			selectN.set(-1);
		}
		if (sortBy == null)
			sortBy = new JetVector();
		if (sortOrder == null)
			sortOrder = new JetVector();
		if (specNames == null)
			specNames = new JetVector();
		if (specOperators == null)
			specOperators = new JetVector();
		if (specOprands == null)
			specOprands = new JetVector();
		if (specOpNum == null)
			specOpNum = new JetVector();
	}

	private static int size(JetVector v) {
		// A null vector, or one whose value is null, counts as empty.
		return v == null || v.get() == null ? 0 : v.get().size();
	}

	/** @return whether the level has group settings of its own */
	public boolean hasGroupInfo() {
		return hasInfo;
	}

	public String getGroupFld() {
		return groupFld;
	}

	public String getKeyName() {
		return keyName;
	}

	public SpecialFunction getSpecialFunction() {
		return specialFunction;
	}

	public GroupStructionInfo getParent() {
		return parent;
	}

	public GroupStructionInfo getChild() {
		return child;
	}

	/** @return the mapping name the level is sorted by, or null */
	public String getSortFld() {
		return sortFld;
	}

	public void setSortFld(String sortFld) {
		this.sortFld = sortFld;
	}

	/** @return the group filters (JetRptGroupFilter) of the level */
	public Vector getGroupFilters() {
		return groupFilters;
	}

	public void addGroupFilter(Object filter) {
		// Null is ignored. contains uses equals, so equal filters are held once.
		if (filter != null && !groupFilters.contains(filter))
			groupFilters.addElement(filter);
	}

	public String toString() {
		return "GroupStructionInfo[" + keyName + ": " + groupFld + "]";
	}
}

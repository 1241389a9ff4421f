package jet.reportLogic.objectInfo;

import java.util.Vector;
import jet.report.specialFunc.SpecialFunction;

/**
 * How a map is grouped: by the values of one field in a given order (type 0), by a list of sorts
 * (type 1), or into groups named by the user (type 2); with its filters and summaries.
 */
public class MapGroupInfo {

	private String groupBy;
	private int groupType;
	private int groupOrder;
	private int sortType;
	private Vector sortInfos;
	private AdvanceOption advOption;
	private SpecifieldOption specOption;
	private SpecialFunction specialFunction;
	private Vector groupFilterInfos = new Vector();
	private Vector summaryInfos = new Vector();

	/**
	 * Type 0. sortInfos and specOption stay null.
	 */
	public MapGroupInfo(String groupBy, int groupOrder, AdvanceOption advOption) {
		this.groupBy = groupBy;
		this.groupType = 0;
		this.groupOrder = groupOrder;
		this.advOption = advOption;
	}

	/**
	 * Type 1. The sort vector is kept as given. groupOrder stays 0 and advOption and specOption
	 * stay null.
	 */
	public MapGroupInfo(String groupBy, Vector sortInfos) {
		this.groupBy = groupBy;
		this.groupType = 1;
		this.sortInfos = sortInfos;
	}

	/**
	 * Type 2. groupOrder stays 0 and sortInfos and advOption stay null.
	 */
	public MapGroupInfo(String groupBy, SpecifieldOption specOption) {
		this.groupBy = groupBy;
		this.groupType = 2;
		this.specOption = specOption;
	}

	public String getGroupBy() {
		return groupBy;
	}

	public int getGroupType() {
		return groupType;
	}

	public int getGroupOrder() {
		return groupOrder;
	}

	/**
	 * -1 for groups named by the user.
	 */
	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	public Vector getSortInfos() {
		return sortInfos;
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

	public SpecialFunction getSpecialFunction() {
		return specialFunction;
	}

	public void setSpecialFunction(SpecialFunction specialFunction) {
		this.specialFunction = specialFunction;
	}

	public Vector getGroupFilterInfos() {
		return groupFilterInfos;
	}

	public void setGroupFilterInfos(Vector groupFilterInfos) {
		// A null vector is stored as is, so getGroupFilterInfos can return null afterwards.
		this.groupFilterInfos = groupFilterInfos;
	}

	public Vector getSummaryInfos() {
		return summaryInfos;
	}

	public void setSummaryInfos(Vector summaryInfos) {
		this.summaryInfos = summaryInfos;
	}
}

package jet.reportLogic.objectInfo;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import jet.dataengine.api.expression.IExpression;
import jet.reportset.DataSet;
import jet.util.HashVector;

/**
 * The info of a map: its properties and size, its data set and filter, its areas, its other
 * fields and shapes, its grouping and its conditional settings.
 */
public class MapInfo extends PropertiesInfo implements FormattedInfo {

	private List areaInfos = new Vector();
	private List otherInfos = new Vector();
	private MapGroupInfo groupInfo;
	private boolean inheritDataSet;
	private DataSet dataSet;
	private IExpression filterInfo;
	private HashVector conditions;
	private Hashtable areaMapping;
	private boolean conditionalTransToArea;

	/**
	 * The width and height the map's areas were drawn at.
	 */
	public int[] getActualSize() {
		// A missing, blank or non-integer property gives 0. Each call returns a new array.
		return new int[] { intProperty("ActualWidth", 0), intProperty("ActualHeight", 0) };
	}

	public void setActualSize(int width, int height) {
		// The sizes are kept as unmarked text properties, which getActualSize reads back.
		setProperty("ActualWidth", String.valueOf(width), false);
		setProperty("ActualHeight", String.valueOf(height), false);
	}

	public List getAreaInfos() {
		return areaInfos;
	}

	public void resetAreaInfos(List areaInfos) {
		// A null list becomes an empty one. A non-null list is kept as given, not copied.
		this.areaInfos = areaInfos == null ? new Vector() : areaInfos;
	}

	/**
	 * The infos of the map's fields and shapes outside its areas.
	 */
	public List getOtherInfos() {
		return otherInfos;
	}

	public void resetOtherInfos(List otherInfos) {
		this.otherInfos = otherInfos == null ? new Vector() : otherInfos;
	}

	/**
	 * Null when the map is not grouped.
	 */
	public MapGroupInfo getGroupInfo() {
		return groupInfo;
	}

	public void resetGroupInfo(MapGroupInfo groupInfo) {
		this.groupInfo = groupInfo;
	}

	public boolean isInheritDataSet() {
		return inheritDataSet;
	}

	public DataSet getDataSet() {
		return dataSet;
	}

	public void resetDataSetInfo(boolean inheritDataSet, DataSet dataSet) {
		this.inheritDataSet = inheritDataSet;
		this.dataSet = dataSet;
	}

	public IExpression getFilterInfo() {
		return filterInfo;
	}

	public void setFilterInfo(IExpression filterInfo) {
		this.filterInfo = filterInfo;
	}

	/**
	 * The conditions at 0 and, at 1, the settings each condition gives the areas.
	 */
	public Object[] getConditionalSettings() {
		// The array is new on each call, but the tables in it are the ones this map holds.
		// Changing them changes the map.
		return new Object[] { conditions, areaMapping };
	}

	public void setConditionalSettingsDirectly(HashVector conditions, Hashtable areaMapping) {
		this.conditions = conditions;
		this.areaMapping = areaMapping;
	}

	/**
	 * True when the conditional settings are already given by area.
	 */
	public boolean isConditionalTransToArea() {
		return conditionalTransToArea;
	}

	public void setConditionalTransToArea(boolean conditionalTransToArea) {
		this.conditionalTransToArea = conditionalTransToArea;
	}

	/**
	 * The areas among the children read.
	 */
	public void setXMLChildren(List children) {
		// Replaces the areas only. Other children are dropped, and the other infos and the group
		// info are left as they are.
		areaInfos = new Vector();
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i) instanceof AreaInfo) {
				areaInfos.add(children.get(i));
			}
		}
	}
}

package jet.datastream;

import chart.ChartShowValueInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The conditional fill of one show value of a chart: its fill type (0: none,
 * 1: by value items, 2: by ranges, 5: by condition), its fills, the "other"
 * fill and label, the type of its values and, once the data is loaded, the
 * index of the fill that holds for each item.
 */
public class DSChartShowValueInfo {

	private ChartShowValueInfo showValueInfo;
	/**
	 * The fill type defaults to 0 (none). The other fill defaults to "No Fill" with the label
	 * "Other".
	 */
	private int fillType;
	private String controlObjKey;
	private int sqlType;
	private int precision;
	private int scale;
	private boolean usePercent;
	private boolean customLabel;
	private String otherColor = "No Fill";
	private String customizedOtherLabel = "Other";
	/**
	 * The getters return these lists themselves, so changes through them change this info.
	 */
	private List fillColorByExpressions = new ArrayList();
	private List fillColorByRanges = new ArrayList();

	/**
	 * for each item (series by series, category by category) the index of the
	 * fill that holds for it (an Integer), or null; set when the data is loaded
	 */
	List conditionIndexList;

	public ChartShowValueInfo getShowValueInfo() {
		return showValueInfo;
	}

	public void setShowValueInfo(ChartShowValueInfo showValueInfo) {
		this.showValueInfo = showValueInfo;
	}

	public int getFillType() {
		return fillType;
	}

	public void setFillType(int fillType) {
		this.fillType = fillType;
	}

	public String getControlObjKey() {
		return controlObjKey;
	}

	public void setControlObjKey(String controlObjKey) {
		this.controlObjKey = controlObjKey;
	}

	public int getSqlType() {
		return sqlType;
	}

	public void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public boolean getIsUsePercent() {
		return usePercent;
	}

	public void setIsUsePercent(boolean usePercent) {
		this.usePercent = usePercent;
	}

	public boolean getIsCustomLabel() {
		return customLabel;
	}

	public void setIsCustomLabel(boolean customLabel) {
		this.customLabel = customLabel;
	}

	public String getOtherColor() {
		return otherColor;
	}

	public void setOtherColor(String otherColor) {
		this.otherColor = otherColor;
	}

	public String getCustomizedOtherLabel() {
		return customizedOtherLabel;
	}

	public void setCustomizedOtherLabel(String customizedOtherLabel) {
		this.customizedOtherLabel = customizedOtherLabel;
	}

	/**
	 * Adds a fill by value item or by condition.
	 */
	public void setShowValueFillColorByExpression(DSChartShowValueFillColorByExpression fill) {
		// This appends, so calling it twice adds two fills.
		fillColorByExpressions.add(fill);
	}

	public List getShowValueFillColorByExpressions() {
		return fillColorByExpressions;
	}

	/**
	 * Adds a fill by range.
	 */
	public void setShowValueFillColorByRange(DSChartShowValueFillColorByRange fill) {
		fillColorByRanges.add(fill);
	}

	public List getShowValueFillColorByRange() {
		return fillColorByRanges;
	}

	/**
	 * This is null until the data is loaded; DSChartDataLoader sets the field directly for fill
	 * type 1. An entry is null where no fill holds.
	 */
	public List getConditionIndexList() {
		return conditionIndexList;
	}

	public void setConditionIndexList(List conditionIndexList) {
		this.conditionIndexList = conditionIndexList;
	}
}

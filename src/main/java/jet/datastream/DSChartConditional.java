package jet.datastream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The conditional fills of the show values of a chart (DSChartShowValueInfo),
 * with the SQL type, precision and scale of the chart's category and series
 * values. It is loaded (ready) when the fill of each item has been worked out
 * from the chart's data.
 */
public class DSChartConditional {

	private int categorySqlType;
	private int categoryPrecision;
	private int categoryScale;
	private int seriesSqlType;
	private int seriesPrecision;
	private int seriesScale;

	private List showValueInfos = new ArrayList();

	/**
	 * whether the fill index of each item has been worked out
	 */
	boolean loaded;

	public void setCategorySqlType(int t) {
		categorySqlType = t;
	}

	public int getCategorySqlType() {
		return categorySqlType;
	}

	public void setCategoryPrecision(int p) {
		categoryPrecision = p;
	}

	public int getCategoryPrecision() {
		return categoryPrecision;
	}

	public void setCategoryScale(int s) {
		categoryScale = s;
	}

	public int getCategoryScale() {
		return categoryScale;
	}

	public void setSeriesSqlType(int t) {
		seriesSqlType = t;
	}

	public int getSeriesSqlType() {
		return seriesSqlType;
	}

	public void setSeriesPrecision(int p) {
		seriesPrecision = p;
	}

	public int getSeriesPrecision() {
		return seriesPrecision;
	}

	public void setSeriesScale(int s) {
		seriesScale = s;
	}

	public int getSeriesScale() {
		return seriesScale;
	}

	/**
	 * Adds the conditional fill of a show value.
	 */
	public void setShowValueInfo(DSChartShowValueInfo info) {
		// Appends rather than replaces: calling it twice for one show value gives two entries.
		showValueInfos.add(info);
	}

	public List getShowValueInfos() {
		return showValueInfos;
	}

	public boolean isReady() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	/**
	 * @return whether a show value of the chart is filled by condition.
	 */
	public boolean isConditionalChart() {
		for (int i = 0; i < showValueInfos.size(); i++) {
			// Returns true as soon as one show value has a fill type other than 0. It returns
			// false when there are no show values.
			if (((DSChartShowValueInfo) showValueInfos.get(i)).getFillType() != 0)
				return true;
		}
		return false;
	}

	/**
	 * The fills as the applet takes them: "ShowValues" holds one map per show
	 * value (FillType, OtherColor, OtherLabel, Fills: a list of maps of
	 * Color, Label and Index / Start and End, and ConditionIndexList).
	 */
	public Map getAppletProperties() {
		Map map = new HashMap();
		List list = new ArrayList();
		for (int i = 0; i < showValueInfos.size(); i++) {
			DSChartShowValueInfo info = (DSChartShowValueInfo) showValueInfos.get(i);
			Map m = new HashMap();
			m.put("FillType", Integer.valueOf(info.getFillType()));
			m.put("OtherColor", info.getOtherColor());
			m.put("OtherLabel", info.getCustomizedOtherLabel());
			List fills = new ArrayList();
			// Fill type 2 takes the range fills with Start and End; every other type takes the
			// expression fills with Index.
			if (info.getFillType() == 2) {
				List ranges = info.getShowValueFillColorByRange();
				for (int j = 0; j < ranges.size(); j++) {
					DSChartShowValueFillColorByRange r = (DSChartShowValueFillColorByRange) ranges.get(j);
					Map f = new HashMap();
					f.put("Color", r.getColor());
					f.put("Label", r.getShowLabel());
					f.put("Start", r.getStartV());
					f.put("End", r.getEndV());
					fills.add(f);
				}
			} else {
				List exps = info.getShowValueFillColorByExpressions();
				for (int j = 0; j < exps.size(); j++) {
					DSChartShowValueFillColorByExpression e = (DSChartShowValueFillColorByExpression) exps.get(j);
					Map f = new HashMap();
					f.put("Color", e.getColor());
					f.put("Label", e.getExpressionLabel());
					f.put("Index", Integer.valueOf(e.getExpressionIndex()));
					fills.add(f);
				}
			}
			m.put("Fills", fills);
			// The key is left out rather than mapped to null, so the applet must allow for its
			// absence.
			if (info.conditionIndexList != null)
				m.put("ConditionIndexList", info.conditionIndexList);
			list.add(m);
		}
		map.put("ShowValues", list);
		return map;
	}

	/**
	 * Copies the fills into o (the show values themselves are shared).
	 * @return o
	 */
	public DSChartConditional dup(DSChartConditional o) {
		o.categorySqlType = categorySqlType;
		o.categoryPrecision = categoryPrecision;
		o.categoryScale = categoryScale;
		o.seriesSqlType = seriesSqlType;
		o.seriesPrecision = seriesPrecision;
		o.seriesScale = seriesScale;
		// A new list, so adding show values to the copy leaves this one alone, but the show value
		// objects are shared.
		o.showValueInfos = new ArrayList(showValueInfos);
		o.loaded = loaded;
		return o;
	}
}

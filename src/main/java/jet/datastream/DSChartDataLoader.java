package jet.datastream;

import chart.ChartDefinition;
import chart.data.Chart1DDataSeries;
import chart.data.Chart1DDataSet;
import chart.data.ChartDataSetInfo;
import chart.data.ChartDataSetModel;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import jet.connect.DbValue;
import jet.datastream.chartConditionFC.cache.CacheChartInfo;
import jet.datastream.chartConditionFC.cache.CacheShowValue_ConditionInfo;
import jet.report.chart.JetRptChartPlatform;
import jet.report.chart.JetRptChartShValConditionalCtrl;
import jet.report.chart.JetRptChartShValRangeCtrlItem;
import jet.util.Propertiable;

/**
 * Loads the chart definition and the data (categories, series and the value
 * cube that the engine put on the DSChartPlatform) into the charting model.
 */
public class DSChartDataLoader {

	/**
	 * sort types of the "SortCategory" and "SortSeries" properties
	 */
	public static final int SORT_NONE = 0;
	public static final int SORT_ASCENDING = 1;
	public static final int SORT_DESCENDING = 2;

	/**
	 * the chart result object
	 */
	protected DSChartPlatform platform;

	/**
	 * the chart definition (set by init)
	 */
	ChartDefinition definition;

	public DSChartDataLoader(DSChartPlatform platform) {
		this.platform = platform;
	}

	/**
	 * Reads the chart definition from the chart's template.
	 */
	public void init() {
		definition = null;
		DSTemplatible template = platform.getTemplate();
		if (template instanceof JetRptChartPlatform) {
			definition = ((JetRptChartPlatform) template).getChartDefinition();
			return;
		}
		// Without a JetRptChartPlatform template, the definition comes from the "ChartDefinition"
		// property. It is used as is, read from its string form, or left empty when absent, so
		// this path always leaves a definition.
		Propertiable p = platform.getPropertyByName("ChartDefinition");
		Object o = p == null ? null : p.getObject();
		if (o instanceof ChartDefinition) {
			definition = (ChartDefinition) o;
		} else if (o != null) {
			definition = new ChartDefinition();
			definition.readFromString(o.toString());
		} else {
			definition = new ChartDefinition();
		}
	}

	/**
	 * @return the chart definition, read on first use.
	 */
	public ChartDefinition getChartDefinition() {
		// A null definition, including one the template gave back as null, makes each call run
		// init again.
		if (definition == null)
			init();
		return definition;
	}

	/**
	 * Builds the data set model of the chart from the categories, the series
	 * and the value cube of the platform: one data set per chart type of the
	 * definition, holding for each of its values one data series per series
	 * group (or a single one when the chart has no series).
	 * @return the model, or null when the chart's data is not ready.
	 */
	public ChartDataSetModel loadModel() {
		// Callers must handle null. A model is built only when the data is ready and both
		// categories and cube exist.
		if (!platform.isDataReady() || platform.getCategories() == null || platform.getDataCube() == null)
			return null;
		ChartDefinition cd = getChartDefinition();
		List categories = platform.getCategories();
		List serieses = platform.getSerieses();
		List cube = platform.getDataCube();

		ChartDataSetModel model = new ChartDataSetModel();
		model.setCategoryNames(toNames(categories));
		// Without series the names list is empty, yet seriesCount below is 1, so each value still
		// yields one data series.
		model.setSeriesNames(serieses == null ? new ArrayList() : toNames(serieses));

		// Display value names from the platform take priority over the definition's indexed value
		// names.
		String[] valueNames = platform.getDisplayValueNames();
		if (valueNames == null)
			valueNames = cd.getIndexedValueNames();
		model.setValuesName(valueNames);

		ChartDataSetInfo[] infos = cd.getChartDataSetInfos();
		model.setDatasetInfos(infos);
		// sep[d] up to sep[d + 1] is the range of cube entries of data set d, so sep needs
		// infos.length + 1 entries. Example: sep {0, 2, 3} gives data set 0 the values 0 and 1,
		// and data set 1 the value 2.
		int[] sep = cd.getSeparatingIndex();
		int categoryCount = categories.size();
		int seriesCount = serieses == null ? 1 : serieses.size();
		for (int d = 0; d < infos.length; d++) {
			Chart1DDataSet set = new Chart1DDataSet(infos[d], categoryCount);
			// The loops also stop at the cube's and the lists' sizes, so short data gives fewer
			// series instead of an exception.
			for (int v = sep[d]; v < sep[d + 1] && v < cube.size(); v++) {
				List seriesList = (List) cube.get(v);
				// A value beyond the known names gets an empty name.
				String valueName = v < valueNames.length ? valueNames[v] : "";
				for (int s = 0; s < seriesCount && s < seriesList.size(); s++) {
					List values = (List) seriesList.get(s);
					// Categories missing from values stay null in numbers.
					Number[] numbers = new Number[categoryCount];
					for (int c = 0; c < categoryCount && c < values.size(); c++)
						numbers[c] = toNumber(values.get(c));
					String label;
					// The label is the value name alone when there are no series. It is series
					// name plus value name when the data set holds several values, e.g. "East
					// Sales". It is the series name alone for a single value.
					if (serieses == null)
						label = valueName;
					else if (sep[d + 1] - sep[d] > 1)
						label = toName(serieses.get(s)) + " " + valueName;
					else
						label = toName(serieses.get(s));
					set.addSeries(new Chart1DDataSeries(numbers), label);
				}
			}
			model.addChartDataSet(set);
		}

		// The condition indexes are worked out from the same cube before model.init.
		loadConditions(cube, categoryCount, seriesCount);

		model.setReverseCategory(booleanProperty("ReverseCategory"));
		model.setReverseSeries(booleanProperty("ReverseSeries"));
		model.setSwapGroup(booleanProperty("SwapGroup"));
		model.init();
		return model;
	}

	/**
	 * Works out, for each show value filled by value items (fill type 1), the
	 * item that holds for each of its values (series by series, category by
	 * category): the first item whose start and end values enclose the value
	 * (its percent of the show value's total when the items are based on the
	 * percent). The values of show value i are the cube entry of its index
	 * among the show values of a value type other than 1 (constants).
	 */
	private void loadConditions(List cube, int categoryCount, int seriesCount) {
		DSChartConditional conditional = platform.getDSChartConditional();
		// A conditional that is already ready is left alone. Otherwise it is marked loaded at the
		// end, even when no show value got indexes.
		if (conditional == null || conditional.isReady())
			return;
		CacheChartInfo chartInfo = null;
		Communicator comm = platform.getCommunicator();
		// Without export time info there is no cache chart info, and no show value gets an index
		// list.
		if (comm != null && comm.getExportTimeInfo() != null)
			chartInfo = comm.getExportTimeInfo().getCacheChartInfo(platform.getTemplate());
		List infos = conditional.getShowValueInfos();
		int valueIndex = 0;
		for (int i = 0; i < infos.size(); i++) {
			DSChartShowValueInfo info = (DSChartShowValueInfo) infos.get(i);
			// v is taken before the increment, so a show value of value type 1 uses the next cube
			// index without advancing it. Example: value types 0, 1, 0 get v = 0, 1, 1.
			int v = valueIndex;
			if (info.getShowValueInfo() == null || info.getShowValueInfo().getValueType() != 1)
				valueIndex++;
			if (info.getFillType() != 1 || chartInfo == null || v >= cube.size())
				continue;
			CacheShowValue_ConditionInfo ci = chartInfo.getConditionInfo(info.getControlObjKey());
			Object ctrl = ci == null ? null : ci.getControlObj();
			if (!(ctrl instanceof JetRptChartShValConditionalCtrl))
				continue;
			List items = ((JetRptChartShValConditionalCtrl) ctrl).getConditionalControlItems();
			List seriesList = (List) cube.get(v);
			// The total sums absolute values over all series and categories of the entry and is
			// the base of the percent. Example: values 30, -10 and 60 give a total of 100, so -10
			// becomes -10 percent.
			double total = 0;
			for (int s = 0; s < seriesList.size(); s++) {
				List values = (List) seriesList.get(s);
				for (int c = 0; c < values.size(); c++) {
					Number n = toNumber(values.get(c));
					if (n != null)
						total += Math.abs(n.doubleValue());
				}
			}
			List indexes = new ArrayList();
			// There are seriesCount × categoryCount entries, series by series. An entry is null
			// where the value is missing or no item holds.
			for (int s = 0; s < seriesCount; s++) {
				List values = s < seriesList.size() ? (List) seriesList.get(s) : null;
				for (int c = 0; c < categoryCount; c++) {
					Number n = values == null || c >= values.size() ? null : toNumber(values.get(c));
					Integer index = null;
					if (n != null) {
						double d = n.doubleValue();
						if (info.getIsUsePercent())
							d = total == 0 ? 0 : d * 100 / total;
						// The first matching item wins, and both bounds are inclusive.
						for (int j = 0; j < items.size() && index == null; j++) {
							if (!(items.get(j) instanceof JetRptChartShValRangeCtrlItem))
								continue;
							JetRptChartShValRangeCtrlItem item = (JetRptChartShValRangeCtrlItem) items.get(j);
							try {
								if (Double.parseDouble(item.getStartValue()) <= d && d <= Double.parseDouble(item.getEndValue()))
									index = Integer.valueOf(j);
							} catch (RuntimeException e) {
								// an item without numeric bounds holds for no value
							}
						}
					}
					indexes.add(index);
				}
			}
			info.conditionIndexList = indexes;
		}
		conditional.setLoaded(true);
	}

	private boolean booleanProperty(String name) {
		Propertiable p = platform.getPropertyByName(name);
		// Only a Boolean true counts. A missing property or any other object, such as the string
		// "true", gives false.
		return p != null && p.getObject() instanceof Boolean && ((Boolean) p.getObject()).booleanValue();
	}

	private static List toNames(List values) {
		List names = new ArrayList(values.size());
		for (int i = 0; i < values.size(); i++)
			names.add(toName(values.get(i)));
		return names;
	}

	private static String toName(Object value) {
		// Null entries become empty names.
		return value == null ? "" : value.toString();
	}

	private static Number toNumber(Object value) {
		// A Boolean counts as 1 or 0 and a numeric string is parsed. Anything else, including an
		// unparsable string, is null and is left out of totals.
		if (value instanceof Number)
			return (Number) value;
		if (value instanceof Boolean)
			return Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
		if (value instanceof String) {
			try {
				return Double.valueOf((String) value);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * The value of a cell as the chart keeps it (and writes it to the result
	 * stream): a date, time, timestamp, Long, Integer, Double, Float, String,
	 * Boolean or BigDecimal; null for a null value.
	 */
	public static Object getChartData(DbValue value) {
		if (value == null || value.isNull())
			return null;
		Object o = value.getObject();
		if (o == null)
			return null;
		if (o instanceof Date || o instanceof Time || o instanceof Timestamp || o instanceof Long
				|| o instanceof Integer || o instanceof Double || o instanceof Float || o instanceof String
				|| o instanceof Boolean || o instanceof BigDecimal)
			return o;
		// Short and Byte widen to Integer, BigInteger becomes BigDecimal, and other java.util.Date
		// types become Timestamp, so only the listed types reach the chart.
		if (o instanceof Short || o instanceof Byte)
			return Integer.valueOf(((Number) o).intValue());
		if (o instanceof BigInteger)
			return new BigDecimal((BigInteger) o);
		if (o instanceof java.util.Date)
			return new Timestamp(((java.util.Date) o).getTime());
		// Any other type is kept as the DbValue's text.
		return value.toString();
	}

	/**
	 * Sorts the group values (DbValues, null before any value).
	 * @param values the values, left in their order
	 * @param sortType SORT_NONE, SORT_ASCENDING or SORT_DESCENDING
	 * @return the order: the i-th entry is the index in values of the i-th value in sorted order
	 */
	public int[] sort(List values, int sortType) {
		int n = values.size();
		// The indexes are boxed so Arrays.sort can take a comparator. Sorting objects is stable,
		// so equal values keep their input order, in descending order too.
		Integer[] order = new Integer[n];
		for (int i = 0; i < n; i++)
			order[i] = Integer.valueOf(i);
		// Any other sortType keeps the input order. Example: values [b, null, a] sort ascending to
		// [1, 2, 0] and descending to [0, 2, 1].
		if (sortType == SORT_ASCENDING || sortType == SORT_DESCENDING) {
			final List vs = values;
			final boolean desc = sortType == SORT_DESCENDING;
			java.util.Arrays.sort(order, new java.util.Comparator() {
				public int compare(Object a, Object b) {
					int r = compareValues(vs.get(((Integer) a).intValue()), vs.get(((Integer) b).intValue()));
					return desc ? -r : r;
				}
			});
		}
		int[] result = new int[n];
		for (int i = 0; i < n; i++)
			result[i] = order[i].intValue();
		return result;
	}

	private static int compareValues(Object a, Object b) {
		// A null and a null DbValue compare equal and come before every value.
		if (a == null || (a instanceof DbValue && ((DbValue) a).isNull()))
			return (b == null || (b instanceof DbValue && ((DbValue) b).isNull())) ? 0 : -1;
		if (b == null || (b instanceof DbValue && ((DbValue) b).isNull()))
			return 1;
		if (a instanceof DbValue && b instanceof DbValue) {
			try {
				return ((DbValue) a).compareTo((DbValue) b);
			} catch (ClassCastException e) {
				return a.toString().compareTo(b.toString());
			}
		}
		// Other Comparables are compared directly only within the same class; mixed types compare
		// by text.
		if (a instanceof Comparable && a.getClass() == b.getClass())
			return ((Comparable) a).compareTo(b);
		return a.toString().compareTo(b.toString());
	}
}

package jet.parameter.definition;

import java.util.Vector;

import jet.formula.ParamDesc;

/** How a parameter gets its value list: the column it is bound to and how the list is sorted. */
public class Definition {
	private ParamDesc param;
	private BindColumn bindColumn;
	private ValueListSortInfo sortInfo;

	public Definition(ParamDesc param) {
		this.param = param;
	}

	public ParamDesc getParamDesc() {
		return param;
	}

	/** binds the value list to a column of a query */
	public void defineBindColumn(String queryName, String valueColumn, Vector displayColumns, int bindType) {
		// Each call replaces the earlier binding.
		bindColumn = new BindColumn(queryName, valueColumn, displayColumns, bindType);
	}

	/** binds the value list to a column of a query, with bind type 0 */
	public void defineBindColumn(String queryName, String valueColumn, Vector displayColumns) {
		defineBindColumn(queryName, valueColumn, displayColumns, 0);
	}

	/** @return the bound column, null when the value list is not bound */
	public BindColumn getBindColumn() {
		return bindColumn;
	}

	public void defineSortInfo(int sortType, Vector sortByColumns) {
		// Replaces the earlier sorting; the vector is kept as given.
		sortInfo = new ValueListSortInfo(sortType, sortByColumns);
	}

	public void clearSortInfo() {
		sortInfo = null;
	}

	/** @return how the value list is sorted, null when it is not */
	public ValueListSortInfo getSortInfo() {
		return sortInfo;
	}

	/** gives the other definition the same binding and sorting */
	public void copyTo(Definition other) {
		// The other's binding and sorting are replaced, by null where this one has none. The
		// vectors are copied so later changes to one list do not reach the other; their elements
		// are shared.
		other.bindColumn = bindColumn == null ? null : (BindColumn) bindColumn.clone();
		other.sortInfo = sortInfo == null ? null : new ValueListSortInfo(sortInfo.getSortType(), sortInfo.getSortByColumns() == null ? null : (Vector) sortInfo.getSortByColumns().clone());
	}
}

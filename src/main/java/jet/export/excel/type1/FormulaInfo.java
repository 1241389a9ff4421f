package jet.export.excel.type1;

import java.util.Hashtable;

import jet.export.excel.api.HyperLink;

/**
 * A summary of the report written as an Excel formula: its function, the areas (the cells it
 * sums, by cell key and then by "sheet!column"), the value the report computed, which is kept
 * when Excel cannot compute the formula, and the link of its cell. Two infos of the same place
 * and function are equal, whatever their areas.
 */
public class FormulaInfo
{
	private int row;
	private int col;
	private int sheet;
	private int span;
	private int xfIndex;
	private String function;
	private Hashtable areas;
	private double value;
	private boolean supportedByExcel;
	private HyperLink hyperLink;

	/**
	 * @param xfIndex the index of the cell format (15 the default one)
	 * @param function the summary function of the report
	 */
	public FormulaInfo(int row, int col, int sheet, int span, int xfIndex, String function)
	{
		this.row = row;
		this.col = col;
		this.sheet = sheet;
		this.span = span;
		this.xfIndex = xfIndex;
		this.function = function;
	}

	public String getFunction()
	{
		return function;
	}

	public Hashtable getAreas()
	{
		return areas;
	}

	public void setAreas(Hashtable areas)
	{
		this.areas = areas;
	}

	/** the value the report computed */
	public double getVale()
	{
		return value;
	}

	public void setValue(double value)
	{
		this.value = value;
	}

	public boolean getIsSupoortedByExcel()
	{
		return supportedByExcel;
	}

	public void setIsSupportedByExcel(boolean supported)
	{
		supportedByExcel = supported;
	}

	public HyperLink getHyperLink()
	{
		return hyperLink;
	}

	public void setHyperLink(HyperLink hyperLink)
	{
		this.hyperLink = hyperLink;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof FormulaInfo))
			return false;
		FormulaInfo fi = (FormulaInfo) o;
		// Only the place, span, format and function count; the areas, the value, the support flag
		// and the link do not. A table keyed by infos therefore keeps one per cell and function.
		return row == fi.row && col == fi.col && sheet == fi.sheet && span == fi.span && xfIndex == fi.xfIndex
				&& (function == null ? fi.function == null : function.equals(fi.function));
	}

	public int hashCode()
	{
		// This uses a subset of the fields equals compares, so equal infos always hash alike.
		// Example: row 2, col 3 gives 65 xor the function's hash, and 0 stands in for a null
		// function.
		return (function == null ? 0 : function.hashCode()) ^ (row * 31 + col);
	}
}

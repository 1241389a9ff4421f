package jet.export.excel.chart;

import java.util.List;

/**
 * The fields a chart is bound to: for a detail chart the category fields (cat) and the value
 * fields of each series; otherwise the value fields of each series (y1 on the first axis, y2 on
 * the second), the indexes of the category and series among the group values of a field, and
 * the reference written where a value is missing.
 */
public class BindFieldInfo
{
	private boolean detail;
	private List cat;
	private Object[] y1;
	private Object[] y2;
	/**
	 * In a detail chart catIndex and serIndex stay 0, and missDataPosition stays null.
	 */
	private short catIndex;
	private short serIndex;
	private String missDataPosition;

	/** a detail chart */
	public BindFieldInfo(List cat, Object[] y1, Object[] y2)
	{
		// Only this constructor sets detail; the group constructor leaves it false and cat null.
		this.detail = true;
		this.cat = cat;
		this.y1 = y1;
		this.y2 = y2;
	}

	/** a chart of groups */
	public BindFieldInfo(Object[] y1, Object[] y2, short catIndex, short serIndex, String missDataPosition)
	{
		// catIndex and serIndex say where the category and the series sit among the group values
		// of a field.
		this.y1 = y1;
		this.y2 = y2;
		this.catIndex = catIndex;
		this.serIndex = serIndex;
		this.missDataPosition = missDataPosition;
	}

	public boolean isDetail()
	{
		return detail;
	}

	/** the category fields (FieldInfo) of a detail chart */
	public List getCat()
	{
		return cat;
	}

	/** a list of FieldInfos for each series of the first axis */
	public Object[] getY1()
	{
		return y1;
	}

	/** a list of FieldInfos for each series of the second axis */
	public Object[] getY2()
	{
		return y2;
	}

	public short getCatIndex()
	{
		return catIndex;
	}

	public short getSerIndex()
	{
		return serIndex;
	}

	public String getMissDataPostion()
	{
		return missDataPosition;
	}
}

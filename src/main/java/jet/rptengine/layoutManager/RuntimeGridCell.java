package jet.rptengine.layoutManager;

/**
 * One grid position (column x, row y) covered by a cell of a tabular being laid out.
 */
public class RuntimeGridCell
{
	/**
	 * Column and row indexes, counted from 0.
	 */
	public int x;
	public int y;

	public RuntimeGridCell(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}

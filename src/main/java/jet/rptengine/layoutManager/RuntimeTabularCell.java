/*
 * Keeps the grid positions handed to addCell and answers membership and bounding-box queries by
 * scanning the whole list on every call, so each answer reflects all positions added so far.
 */
package jet.rptengine.layoutManager;

import java.util.Vector;

/**
 * A cell of a tabular being laid out: its index and the grid positions it covers.
 */
public class RuntimeTabularCell
{
	private int index;
	/**
	 * Positions stay in the order added; a duplicate is kept but changes no query result.
	 */
	private Vector gridCells = new Vector();

	public RuntimeTabularCell(int index)
	{
		this.index = index;
	}

	public int getIndex()
	{
		return index;
	}

	public void addCell(RuntimeGridCell cell)
	{
		gridCells.addElement(cell);
	}

	/**
	 * Matches column and row exactly: after adding (1,0) and (2,0), contains(2, 0) is true and
	 * contains(3, 0) false.
	 */
	public boolean contains(int x, int y)
	{
		for (int i = 0; i < gridCells.size(); i++)
		{
			RuntimeGridCell cell = (RuntimeGridCell) gridCells.elementAt(i);
			if (cell.x == x && cell.y == y)
				return true;
		}
		return false;
	}

	public int getMinX()
	{
		// With no positions added the result stays Integer.MAX_VALUE, so a cell needs at least one
		// position before its bounds mean anything.
		int min = Integer.MAX_VALUE;
		for (int i = 0; i < gridCells.size(); i++)
			min = Math.min(min, ((RuntimeGridCell) gridCells.elementAt(i)).x);
		return min;
	}

	public int getMinY()
	{
		int min = Integer.MAX_VALUE;
		for (int i = 0; i < gridCells.size(); i++)
			min = Math.min(min, ((RuntimeGridCell) gridCells.elementAt(i)).y);
		return min;
	}

	public int getMaxX()
	{
		// Empty gives Integer.MIN_VALUE; for positions (1,0) and (2,3) this returns 2.
		int max = Integer.MIN_VALUE;
		for (int i = 0; i < gridCells.size(); i++)
			max = Math.max(max, ((RuntimeGridCell) gridCells.elementAt(i)).x);
		return max;
	}

	public int getMaxY()
	{
		int max = Integer.MIN_VALUE;
		for (int i = 0; i < gridCells.size(); i++)
			max = Math.max(max, ((RuntimeGridCell) gridCells.elementAt(i)).y);
		return max;
	}
}

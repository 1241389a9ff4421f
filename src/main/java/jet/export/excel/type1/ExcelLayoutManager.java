package jet.export.excel.type1;

import java.util.Arrays;
import java.util.Vector;

import jet.export.excel.ExcelToolkit;
import jet.export.util.IntArrayList;
import jet.export.util.IntHashtable;
import jet.export.util.LongKeyHashtable;

/**
 * Lays the edges of the objects of a sheet out on one axis as the lines between slots (columns or
 * rows), as the layout managers of jet.export.util do, and places the pictures of the axis over
 * the slots, their edges added once the objects' edges are merged. Each object adds its start and
 * span with its nesting level; calculate merges edges closer than the largest gap, the deepest
 * level first, and gives the sizes of the slots and, for each start and span added, the first
 * slot and the number of slots after it.
 */
public abstract class ExcelLayoutManager
{
	/** the edges not yet laid out */
	protected IntArrayList Z = new IntArrayList();
	/** the level of each edge: the lowest level of the objects it is an edge of */
	protected IntHashtable B = new IntHashtable();
	/** the deepest level added */
	protected int D = 0;
	/** edges closer than this are merged */
	protected int G = 0;
	/** the sizes of the slots, set by calculate */
	protected int[] F;
	/** the key of a start and span added to the key of its first slot and further slot count */
	protected LongKeyHashtable J;
	/** the starts and spans added, as keys */
	protected Pairs E = new Pairs();
	/** the pictures of the axis: int[] {start, span} */
	protected Vector C = new Vector();
	/** the places of the pictures, in the order added, set by calculate (see ImageLocMaker) */
	protected Vector A;

	public void setMaxGap(int maxGap)
	{
		G = maxGap;
	}

	/** adds an object from start over span, at the nesting level (0 for the outermost) */
	public void add(int start, int span, int level)
	{
		addEdge(start, level);
		addEdge(start + span, level);
		E.add(ExcelToolkit.createKey(start, span));
		if (level > D)
			D = level;
	}

	/** adds a picture from start over span; its edges are not merged with the others */
	public void addImage(int start, int span)
	{
		C.addElement(new int[] {start, span});
	}

	private void addEdge(int edge, int level)
	{
		if (B.containsKey(edge))
		{
			if (level < B.get(edge))
				B.put(edge, level);
		}
		else
		{
			B.put(edge, level);
			Z.add(edge);
		}
	}

	public abstract void calculate();

	public int[] getDeltas()
	{
		return F;
	}

	/**
	 * @return the key (ExcelToolkit) of the first slot of the start and span added and of the
	 *         number of slots after the first, null when they were not added
	 */
	public Long getSlot(int start, int span)
	{
		return J == null ? null : (Long) J.get(ExcelToolkit.createKey(start, span));
	}

	/** the places of the pictures added, int[] {first slot, offset, last slot, offset} each */
	public Vector getImageInfo()
	{
		return A;
	}

	/** the distinct pair keys added, in the order first added */
	protected static class Pairs
	{
		private long[] pairs = new long[16];
		private int count = 0;
		private LongKeyHashtable seen = new LongKeyHashtable();

		public void add(long key)
		{
			if (seen.get(key) != null)
				return;
			seen.put(key, Boolean.TRUE);
			if (count == pairs.length)
				pairs = Arrays.copyOf(pairs, count * 2);
			pairs[count++] = key;
		}

		public long[] getPairs()
		{
			return Arrays.copyOf(pairs, count);
		}
	}
}

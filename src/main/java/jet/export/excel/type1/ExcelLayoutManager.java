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
	protected IntArrayList pending = new IntArrayList();
	/** the level of each edge: the lowest level of the objects it is an edge of */
	protected IntHashtable levelOf = new IntHashtable();
	/** the deepest level added */
	protected int maxLevel = 0;
	/** edges closer than this are merged */
	protected int maxGap = 0;
	/** the sizes of the slots, set by calculate */
	protected int[] deltas;
	/** the key of a start and span added to the key of its first slot and further slot count */
	protected LongKeyHashtable keyMap;
	/** the starts and spans added, as keys */
	protected Pairs pairSource = new Pairs();
	/** the pictures of the axis: int[] {start, span} */
	protected Vector images = new Vector();
	/** the places of the pictures, in the order added, set by calculate (see ImageLocMaker) */
	protected Vector imageInfo;

	public void setMaxGap(int maxGap)
	{
		this.maxGap = maxGap;
	}

	/** adds an object from start over span, at the nesting level (0 for the outermost) */
	public void add(int start, int span, int level)
	{
		// The end edge is start + span, and both edges keep the lowest level of the objects they
		// bound.
		addEdge(start, level);
		addEdge(start + span, level);
		// Repeated start and span pairs are kept once.
		pairSource.add(ExcelToolkit.createKey(start, span));
		if (level > maxLevel)
			maxLevel = level;
	}

	/** adds a picture from start over span; its edges are not merged with the others */
	public void addImage(int start, int span)
	{
		// Pictures are kept apart from pending, so their edges never move the edges of the
		// objects.
		images.addElement(new int[] {start, span});
	}

	private void addEdge(int edge, int level)
	{
		// An edge shared by several objects stays pending once and takes the lowest level among
		// them.
		if (levelOf.containsKey(edge))
		{
			if (level < levelOf.get(edge))
				levelOf.put(edge, level);
		}
		else
		{
			levelOf.put(edge, level);
			pending.add(edge);
		}
	}

	public abstract void calculate();

	public int[] getDeltas()
	{
		return deltas;
	}

	/**
	 * @return the key (ExcelToolkit) of the first slot of the start and span added and of the
	 *         number of slots after the first, null when they were not added
	 */
	public Long getSlot(int start, int span)
	{
		// This is null until calculate has made keyMap.
		return keyMap == null ? null : (Long) keyMap.get(ExcelToolkit.createKey(start, span));
	}

	/** the places of the pictures added, int[] {first slot, offset, last slot, offset} each */
	public Vector getImageInfo()
	{
		return imageInfo;
	}

	/** the distinct pair keys added, in the order first added */
	protected static class Pairs
	{
		private long[] pairs = new long[16];
		private int count = 0;
		private LongKeyHashtable seen = new LongKeyHashtable();

		public void add(long key)
		{
			// A key already seen is ignored, so each pair appears once in the order first added.
			if (seen.get(key) != null)
				return;
			seen.put(key, Boolean.TRUE);
			// The array doubles when full: 16, then 32, then 64 and so on.
			if (count == pairs.length)
				pairs = Arrays.copyOf(pairs, count * 2);
			pairs[count++] = key;
		}

		public long[] getPairs()
		{
			// This returns a copy trimmed to the count, so callers cannot change the pairs held.
			return Arrays.copyOf(pairs, count);
		}
	}
}

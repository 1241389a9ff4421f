/*
 * Lays out grid boundaries along one axis from the inherited pending positions. calculate first
 * splits wide gaps and sorts pending, then merges close boundaries level by level and sizes the
 * gaps so each pair's span fits. It then passes the result to ImageLocMaker and stores the final
 * gap widths in deltas and the column range of each pair in keyMap. Throughout, a forward table
 * maps each original position to its current boundary, and two reverse tables list the original
 * positions behind each boundary. calculate reads pending, levelOf, pairSource, maxGap, maxLevel
 * and images, so they must be filled before it is called.
 */
package jet.export.excel.type1;

import java.util.Enumeration;
import java.util.Hashtable;

import jet.export.excel.ExcelToolkit;
import jet.export.util.IntArrayList;
import jet.export.util.IntHashtable;
import jet.export.util.LongKeyHashtable;

public class ExcelEditableLayoutManager extends ExcelLayoutManager
{

    /**
     * Sorted original positions, including those added by splitLargeGaps, recorded before any
     * merging and handed to ImageLocMaker.
     */
    private IntArrayList positions;
	/**
	 * When true, splitLargeGaps also splits the gap between 0 and the first position, not only
	 * gaps between neighbours.
	 */
	private boolean editable = false;

    public ExcelEditableLayoutManager(boolean editable)
    {
    	this.editable = editable;
    	positions = new IntArrayList();
    }

    public void calculate()
    {
        // intHashtable maps each original position to its current boundary. hashtable lists the
        // originals behind each position still in pending, and hashtable1 does the same for
        // boundaries already accepted by mergeLevel.
        IntHashtable intHashtable = new IntHashtable();
        Hashtable hashtable = new Hashtable();
        Hashtable hashtable1 = new Hashtable();
        // Runs before the sort below, so the positions it appends to pending are sorted and
        // recorded like the others.
        splitLargeGaps();
        int size = pending.size();
        pending.sort();
        for(int j = 0; j < size; j++)
        {
            int position = pending.get(j);
            positions.add(position);
            intHashtable.put(position, position);
            appendToList(hashtable, position, position);
        }

        IntArrayList intArrayList = new IntArrayList();
        // Levels run from maxLevel down to 1 with half of maxGap as the threshold; level 0 then runs with the
        // full maxGap, which also keeps merging when nothing was moved at that level.
        for(int level = maxLevel; level > 0; level--)
        {
            intArrayList = mergeLevel(intHashtable, hashtable, hashtable1, intArrayList, level, 0.5D);
        }

        IntArrayList intArrayList1 = mergeLevel(intHashtable, hashtable, hashtable1, intArrayList, 0, 1.0D);
        // An empty boundary list gives -1 here, which is clamped so deltas becomes an empty array.
        int gapCount = intArrayList1.size() - 1;
        if(gapCount < 0)
            gapCount = 0;
        deltas = new int[gapCount];
        keyMap = new LongKeyHashtable();
        long pairs[] = pairSource.getPairs();
        int pairCount = pairs.length;
        int rowIndex = 0;
        int colIndex = 0;
        int rowSpan = 0;
        int colSpan = 0;
        Hashtable spanByRange = new Hashtable();
        for(int p = 0; p < pairCount; p++)
        {
            long pair = pairs[p];
            // A pair at start 100 with span 300, whose ends fall on boundaries 2 and 5, gives key
            // (2, 2): start column 2 plus 2 extra columns. A repeated range keeps its largest
            // span.
            int start = ExcelToolkit.getFactor1FromKey(pair);
            int startIndex = intArrayList1.indexOf(intHashtable.get(start));
            int span = ExcelToolkit.getFactor2FromKey(pair);
            long key = ExcelToolkit.createKey(startIndex, intArrayList1.indexOf(intHashtable.get(start + span)) - 1 - startIndex);
            if(spanByRange.containsKey(new Long(key)))
            {
                if(((Integer)spanByRange.get(new Long(key))).intValue() < span)
                {
                    spanByRange.remove(new Long(key));
                    spanByRange.put(new Long(key), new Integer(span));
                }
            } else
            {
                spanByRange.put(new Long(key), new Integer(span));
            }
        }

        // Each entry of deltas becomes the width of one gap, stretched so that every recorded
        // range is at least as wide as its span.
        deltas = fillGaps(spanByRange, intArrayList1, deltas);
        IntArrayList intArrayList2 = new IntArrayList();
        // Sorted so that the running sums below follow the boundary order that deltas was filled in.
        intArrayList1.sort();
        if(intArrayList1.size() != 0)
        {
            // New boundaries are running sums from the first old one. For example, a first
            // boundary of 0 with deltas 300 and 500 gives 0, 300, 800. Each old boundary's
            // originals are moved to its new value.
            intArrayList2.add(intArrayList1.get(0));
            int widthCount = deltas.length;
            for(int j = 0; j < widthCount; j++)
            {
                intArrayList2.add(intArrayList2.get(j) + deltas[j]);
                remapKey(intHashtable, hashtable1, intArrayList1.get(j + 1), intArrayList2.get(j + 1));
            }

        }
        // The rebuilt boundaries, the recorded positions and the forward map go in. The boundary
        // list, image info and position map that come back replace the earlier ones for the pass
        // below.
        ImageLocMaker imagelocmaker = new ImageLocMaker(images, intArrayList2, positions, intHashtable);
        imagelocmaker.makeImageLocation();
        IntArrayList intArrayList3 = imagelocmaker.getListXY();
        imageInfo = imagelocmaker.getImageInfo();
        IntHashtable intHashtable1 = imagelocmaker.getLocateMap();
        deltas = null;
        intArrayList3.sort();
        int cellCount = intArrayList3.size() - 1;
        if(cellCount < 0)
            cellCount = 0;
        deltas = new int[cellCount];
        long pairs1[] = pairSource.getPairs();
        int rowIndex2 = 0;
        int colIndex2 = 0;
        int rowSpan2 = 0;
        int colSpan2 = 0;
        long pairs2[] = pairs1;
        int pairCount1 = pairs2.length;
        for(int p = 0; p < pairCount1; p++)
        {
            long pair = pairs2[p];
            int start = ExcelToolkit.getFactor1FromKey(pair);
            // This pass looks up the final boundaries from ImageLocMaker. keyMap maps each original
            // pair to its start column and extra-column count.
            int startIndex = intArrayList3.indexOf(intHashtable1.get(start));
            int span = ExcelToolkit.getFactor2FromKey(pair);
            long key = ExcelToolkit.createKey(startIndex, intArrayList3.indexOf(intHashtable1.get(start + span)) - 1 - startIndex);
            keyMap.put(pair, new Long(key));
        }

        // Final widths are the differences between consecutive sorted boundaries, so n boundaries
        // give n - 1 widths.
        for(int j = 0; j < cellCount; j++)
            deltas[j] = intArrayList3.get(j + 1) - intArrayList3.get(j);

        Object obj = null;
    }

    // Inserts extra positions so that no gap between neighbours exceeds 5374 units.
    private void splitLargeGaps()
    {
        // Works on a sorted copy, so positions appended to pending inside the loop are never
        // revisited.
        IntArrayList intArrayList = new IntArrayList();
        pending.sort();
        intArrayList.addAll(pending);
        int i = 1;
        // Index 0 is reached only when editable is set. Its previous value is then 0.
        if(editable) i = 0;
        for(int j = intArrayList.size() - 1; j >= i; j--)
        {
            int current = intArrayList.get(j);
            int previous = j != 0 ? intArrayList.get(j - 1) : 0;
            if((current - previous) <= 5374)
                continue;
            // With a gap of 12000, parts is 2 and step is 6000, so one position is added at
            // previous + 6000. Each added position is marked with 1 in levelOf.
            int parts = (current - previous) / 5374;
            int step = (current - previous) / parts;
            for(int n = 1; n < parts; n++)
            {
                previous += step;
                pending.add(previous);
                levelOf.put(previous, 1);
            }

        }

    }

    /**
     * Moves pending positions of the given level into intArrayList, then repeatedly removes the
     * narrowest gap below maxGap times ratio. It keeps the forward map and both reverse tables in
     * step with every move and returns the updated boundary list.
     */
    private IntArrayList mergeLevel(IntHashtable intHashtable, Hashtable hashtable, Hashtable hashtable1, IntArrayList intArrayList, int level, double ratio)
    {
        int merged = 0;
        for(int index = 0; index < pending.size(); index++)
        {
            int position = pending.get(index);
            if(levelOf.get(position) == level)
            {
                intArrayList.add(position);
                levelOf.remove(position);
                pending.removeElement(position);
                moveEntry(intHashtable, hashtable1, hashtable, position);
                // Steps back because removeElement shifted the next entry into this index.
                index--;
                merged = 1;
            }
        }

        intArrayList.sort();
        // Each pass removes one boundary from intArrayList, so the loop ends after at most size -
        // 1 merges.
        while(merged != 0 || ratio >= 1.0D)
        {
            int smallestStart = 0;
            int smallestGap = 0x7fffffff;
            for(int n = 0; n < intArrayList.size() - 1; n++)
            {
                int current = intArrayList.get(n);
                int gap = intArrayList.get(n + 1) - current;
                // Only gaps narrower than maxGap times ratio qualify. The narrowest one is merged
                // first, and a tie keeps the earliest.
                if(gap < (double)maxGap * ratio && gap < smallestGap)
                {
                    smallestGap = gap;
                    smallestStart = current;
                }
            }

            if(smallestGap == 0x7fffffff)
                break;
            int start = smallestStart;
            int next = intArrayList.get(intArrayList.indexOf(start) + 1);
            // The originals behind start now point at next, because start is dropped at the end of
            // this pass.
            remapKey(intHashtable, hashtable1, start, next);
            int shiftFrom = intArrayList.indexOf(start) + 2;
            // Runs from the end so that each boundary's originals move to a key that a
            // not-yet-shifted boundary has already left.
            for(int n = intArrayList.size() - 1; n >= shiftFrom; n--)
            {
                int value = intArrayList.get(n);
                intArrayList.set(n, value + smallestGap);
                remapKey(intHashtable, hashtable1, value, value + smallestGap);
            }

            // Runs backwards so that pending.remove(n) does not disturb the indices still to be
            // visited.
            for(int n = pending.size() - 1; n >= 0; n--)
            {
                int value = pending.get(n);
                // Positions in pending inside the merged gap collapse onto next. Positions beyond next
                // are shifted, and their levelOf entries move with them.
                if(value > start && value <= next)
                {
                    pending.remove(n);
                    remapKey(intHashtable, hashtable, value, next);
                    moveEntry(intHashtable, hashtable1, hashtable, next);
                    levelOf.remove(value);
                }
                if(value > next)
                {
                    pending.set(n, value + smallestGap);
                    remapKey(intHashtable, hashtable, value, value + smallestGap);
                    moveKey(levelOf, value, value + smallestGap);
                }
            }

            intArrayList.removeElement(start);
        }

        return intArrayList;
    }

    /**
     * Points every original listed under from at the boundary to. The list is then stored under
     * to, and is appended if to already has one. Nothing happens when from has no list.
     */
    private void remapKey(IntHashtable intHashtable, Hashtable hashtable, int from, int to)
    {
        Integer integer = new Integer(from);
        IntArrayList intArrayList = (IntArrayList)hashtable.get(integer);
        if(intArrayList != null)
        {
            for(int n = intArrayList.size() - 1; n >= 0; n--)
            {
                int key = intArrayList.get(n);
                if(intHashtable.containsKey(key))
                    intHashtable.put(key, to);
            }

            hashtable.remove(integer);
            putOrAppend(hashtable, new Integer(to), intArrayList);
        }
    }

    /**
     * Moves the list of originals for position from source to target under the same key, appending
     * to any existing list.
     */
    private void moveEntry(IntHashtable intHashtable, Hashtable target, Hashtable source, int position)
    {
        Integer integer = new Integer(position);
        if(source.containsKey(integer))
        {
            IntArrayList intArrayList = (IntArrayList)source.get(integer);
            source.remove(integer);
            putOrAppend(target, integer, intArrayList);
        }
    }

    /**
     * Moves the value stored under from so that it is stored under to. Nothing happens if from is
     * absent.
     */
    private void moveKey(IntHashtable intHashtable, int from, int to)
    {
        if(intHashtable.containsKey(from))
        {
            int value = intHashtable.get(from);
            intHashtable.remove(from);
            intHashtable.put(to, value);
        }
    }

    /**
     * Sizes gaps so that each range gets its required total. Widths that are already set count
     * toward the total, and the rest is shared evenly among the unset gaps in the range. Gaps that
     * no range sets keep their natural boundary distance.
     */
    private int[] fillGaps(Hashtable hashtable, IntArrayList intArrayList, int widths[])
    {
        // Ranges are handled by increasing column count, so narrow ranges fix their widths before
        // wider ranges share what is left. If maxGap is not positive this loop is skipped entirely.
        for(int spanSize = 0; maxGap > 0 && !hashtable.isEmpty(); spanSize++)
        {
            Enumeration enumeration = hashtable.keys();
            while(enumeration.hasMoreElements()) 
            {
                long key = ((Long)enumeration.nextElement()).longValue();
                int span = ExcelToolkit.getFactor2FromKey(key);
                if(Math.abs(span) == spanSize)
                {
                    int total = ((Integer)hashtable.get(new Long(key))).intValue();
                    int start = ExcelToolkit.getFactor1FromKey(key);
                    int remaining = total;
                    // One less than the number of unset gaps. For a range of 3 gaps needing 900
                    // with one gap already set to 300, remaining is 600, emptyCount is 1, and each
                    // free gap gets 300.
                    int emptyCount = span;
                    for(int n = 0; n <= span; n++)
                    {
                        int width = widths[start + n];
                        if(width != 0)
                        {
                            remaining -= width;
                            emptyCount--;
                        }
                    }

                    if(remaining > 0 && emptyCount >= 0)
                    {
                        int share = remaining / (emptyCount + 1);
                        for(int n = 0; n <= span; n++)
                            if(widths[start + n] == 0)
                                widths[start + n] = share;

                    }
                    // A range is dropped once handled, even if it was already wide enough. This is
                    // what lets the outer loop end once the table is empty.
                    hashtable.remove(new Long(key));
                }
            }
        }

        // Any gap still 0 takes the plain distance between its two boundaries.
        for(int n = 0; n < widths.length; n++)
            if(widths[n] == 0)
                widths[n] = intArrayList.get(n + 1) - intArrayList.get(n);

        return widths;
    }

    /**
     * Adds value to the list under key, creating the list on first use. This builds the initial
     * reverse table.
     */
    private void appendToList(Hashtable hashtable, int key, int value)
    {
        Integer integer = new Integer(key);
        if(hashtable.containsKey(integer))
        {
            IntArrayList intArrayList = (IntArrayList)hashtable.get(integer);
            intArrayList.add(value);
            hashtable.put(integer, intArrayList);
        } else
        {
            IntArrayList intArrayList1 = new IntArrayList();
            intArrayList1.add(value);
            hashtable.put(integer, intArrayList1);
        }
    }

    /**
     * Merges a moved list into any list already stored under the key, so that originals from two
     * merged boundaries are kept together.
     */
    private void putOrAppend(Hashtable hashtable, Integer integer, IntArrayList intArrayList)
    {
        if(hashtable.containsKey(integer))
        {
            IntArrayList intArrayList1 = (IntArrayList)hashtable.get(integer);
            intArrayList1.addAll(intArrayList);
            hashtable.put(integer, intArrayList1);
        } else
        {
            hashtable.put(integer, intArrayList);
        }
    }

}

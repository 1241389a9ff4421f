package jet.export.util;

import java.util.Enumeration;
import java.util.Hashtable;

import jet.export.excel.ExcelToolkit;

/**
 * Layout manager that calculates cell coordinates to excactly
 * fit data to the cells
 */
public class EditableLayoutManager extends LayoutManager {

  /**
   * Represents ordered array of all coordinates used on a sheet
   */
  private IntArrayList orderedValues = new IntArrayList();

  public EditableLayoutManager() {
  }

  /**
   * Merges the pending coordinates level by level and computes the deltas
   * and the key map of the layout
   */
  @Override
  public void calculate() {
    // mappedValues maps each original coordinate to its current merged coordinate; containedValues
    // lists the originals grouped under the coordinate they map to.
    IntHashtable mappedValues = new IntHashtable();
    Hashtable containedValues = new Hashtable();
    Hashtable detachedValues = new Hashtable();
    int count = pending.size();
    // Sorting first keeps orderedValues ascending.
    pending.sort();

    //remap all the pending values to orderedValues
    for (int i = 0; i < count; i++) {
      int value = pending.get(i);
      orderedValues.add(value);
      mappedValues.put(value, value);
      addToList(containedValues, value, value);
    }

    IntArrayList alreadyAdded = new IntArrayList();
    //merge values level by level (level - item level in layout)
    for (int levelIndex = maxLevel; levelIndex >= 0; levelIndex--)
        alreadyAdded = merge(mappedValues, containedValues, detachedValues,
                alreadyAdded, levelIndex, 1);
    
    // n merged coordinates give n-1 deltas; no coordinates give an empty array.
    int itemp = alreadyAdded.size() - 1;
    deltas = new int[(itemp < 0)?0:itemp];
    keyMap = new LongKeyHashtable();
    long[] keys = pairSource.getPairs();
    int key1 = 0;
    int key2 = 0;
    int gap = 0;
    int size = 0;
    Hashtable slotSpans  = new Hashtable(); //largest span per slot pair
    long key;
    //need to remap cell=>span pairs into cellPairs->delta pairs
    for (int i = 0, len = keys.length; i < len; i++) {
      key = keys[i];
      key1 = ExcelToolkit.getFactor1FromKey(key);
      int index11 = alreadyAdded.indexOf(mappedValues.get(key1));

      key2 = ExcelToolkit.getFactor2FromKey(key);
      key = ExcelToolkit.createKey(index11, alreadyAdded.indexOf(mappedValues.get(key1+key2)) - 1 - index11);
      // When several cells share a slot pair, only the largest original span is kept.
      if (slotSpans.containsKey(new Long(key)))
      {
        if (((Integer)slotSpans.get(new Long(key))).intValue() < key2)
        {
          slotSpans.remove(new Long(key));
          slotSpans.put(new Long(key), new Integer(key2));
        }
      }
      else
      {
        slotSpans.put(new Long(key), new Integer(key2));
      }
    }

    // Span sizes are spread into the deltas, so each slot is wide enough for the content over it.
    deltas = spreadSpans(slotSpans, alreadyAdded, deltas);
    IntArrayList sortedValues = new IntArrayList();
    alreadyAdded.sort();
    // Coordinates are rebuilt as running sums of the deltas. For example, start 10 with deltas 3
    // and 4 gives 10, 13, 17. Each old position is remapped to its new value.
    if (alreadyAdded.size() != 0) {
    sortedValues.add(alreadyAdded.get(0));
    for (int i = 0, len = deltas.length; i < len; i++) {
      sortedValues.add(sortedValues.get(i) + deltas[i]);
      remapKeys(mappedValues, detachedValues, alreadyAdded.get(i+1),sortedValues.get(i+1));
    }
    }
    deltas = null;
    alreadyAdded = sortedValues;
    alreadyAdded.sort();
    itemp = alreadyAdded.size() - 1;
    deltas = new int[(itemp < 0)?0:itemp];
    keys = pairSource.getPairs();
    key1 = 0;
    key2 = 0;
    gap = 0;
    size = 0;
    // Second pass: keyMap maps every original pair key to its slot key, using the final
    // coordinates.
    for (int i = 0, len = keys.length; i < len; i++) {
      key = keys[i];
      key1 = ExcelToolkit.getFactor1FromKey(key);
      int index11 = alreadyAdded.indexOf(mappedValues.get(key1));

      key2 = ExcelToolkit.getFactor2FromKey(key);
      key = ExcelToolkit.createKey(index11, alreadyAdded.indexOf(mappedValues.get(key1+key2)) - 1 - index11);
      keyMap.put(keys[i], new Long(key));
    }
    
    // Final deltas are the distances between neighbouring final coordinates.
    for (int i = 0; i < itemp; i++)
      deltas[i] = alreadyAdded.get(i + 1) - alreadyAdded.get(i);

    alreadyAdded = null; mappedValues = null;
    containedValues = detachedValues = null;
  }

  /**
   * Merges different set of cells
   * @param mappedValues mapping of original coordinates to merged ones
   * @param containedValues coordinates grouped by the coordinate they map to
   * @param detachedValues coordinates detached from the layout
   * @param alreadyAdded ordered array of merged cells
   * @param level current level to be merged
   * @param coeff factor applied to maxGap
   * @return the new ordered array(alreadyAdded) of merged cells
   */
  private IntArrayList merge(IntHashtable mappedValues, Hashtable containedValues, 
      Hashtable detachedValues, IntArrayList alreadyAdded, int level, double coeff) {
    boolean firstLoop = false;

    for (int i = 0; i < pending.size(); i++) {
      //first of all remove cells of current level since they are always merged
      int key = pending.get(i);

      // Coordinates at the current level always join the layout. i is decremented because the
      // removal shifts later entries down.
      if (levelOf.get(key) == level) {
        alreadyAdded.add(key);
        levelOf.remove(key);
        pending.removeElement(key);
        detach(mappedValues, detachedValues, containedValues, key);
        firstLoop = true;
        i--;
      }
    }

    alreadyAdded.sort();
    int largestGap;
    int i = 0;
    // With coeff 1 this runs until no neighbour gap is below maxGap; a gap of exactly maxGap is
    // kept.
    while (firstLoop || (coeff >= 1)) {
      largestGap = Integer.MAX_VALUE;
      int currentKey = 0;
      //find coordinates that has the least gap
      for (int j = 0; j < alreadyAdded.size() - 1; j++) {
        int key1 = alreadyAdded.get(j);
        int key2 = alreadyAdded.get(j + 1);

        // Picks the smallest gap strictly below maxGap*coeff; on a tie the first pair found wins.
        if (((key2 - key1) < maxGap * coeff) && ((key2 - key1) < largestGap)) {
          largestGap = key2 - key1;
          currentKey = key1;
        }
      }

      if (largestGap == Integer.MAX_VALUE) //no more to merge
        break;

      // The lower coordinate of the closest pair is folded into the upper one.
      int keyToRemove = currentKey;
      int mergeToKey = alreadyAdded.get(alreadyAdded.indexOf(keyToRemove) + 1);
      
      int offset = 0;
      remapKeys(mappedValues, detachedValues, keyToRemove, mergeToKey);
      i = alreadyAdded.indexOf(keyToRemove) + 2;

      //change ordered list membership
      for (int j = alreadyAdded.size() - 1; j >= i; j--) {
        int logicalKey = alreadyAdded.get(j);

        alreadyAdded.set(j, logicalKey + largestGap);
        remapKeys(mappedValues, detachedValues, logicalKey,
            logicalKey + largestGap);
      }

      int count = 0;
      //change keys in pending
      for (int j = pending.size() - 1; j >= 0; j--) {
        int m = pending.get(j);

        // Pending values in (keyToRemove, mergeToKey] are absorbed into mergeToKey; values above
        // it are shifted by the same gap as alreadyAdded, so both lists stay consistent.
        if ((m > keyToRemove) && (m <= mergeToKey)) {
          pending.remove(j);
          remapKeys(mappedValues, containedValues, m, mergeToKey);
          detach(mappedValues, detachedValues, containedValues, mergeToKey);
          levelOf.remove(m);
        }

        if (m > mergeToKey) {
          pending.set(j, m + largestGap);
          remapKeys(mappedValues, containedValues, m, m + largestGap);
          moveKey(levelOf, m, m + largestGap);
        }
      }

      //remove the merged-to object from the layout
      alreadyAdded.removeElement(keyToRemove);
    }

    return alreadyAdded;
  }
  /**
   * replace all occurences of keyToMerge with mergeToKey
   */
  private void remapKeys(IntHashtable mappedValues, Hashtable containedValues,
      int keyToMerge, int mergeToKey) {
    // Does nothing when no originals map to keyToMerge. Otherwise their mappings and their list
    // move to mergeToKey.
    IntArrayList valuesToRemap = (IntArrayList) containedValues.get(new Integer(keyToMerge));

    if (valuesToRemap == null)
      return;

    for (int i = valuesToRemap.size() - 1; i >= 0; i--) {
      int key = valuesToRemap.get(i);
      if (mappedValues.containsKey(key))
        mappedValues.put(key, mergeToKey);
    }
    containedValues.remove(new Integer(keyToMerge));
    appendList(containedValues, new Integer(mergeToKey), valuesToRemap);
  }

  private void detach(IntHashtable mappedValues, Hashtable detachedValues,
      Hashtable containedValues, int key) {
	Integer keyInt = new Integer(key);
    if (containedValues.containsKey(keyInt)) {
      IntArrayList toMerge = (IntArrayList) containedValues.get(keyInt);        
      containedValues.remove(keyInt);
      appendList(detachedValues, keyInt, toMerge);
    }
  }

  /**
   * Does nothing when oldKey has no level.
   */
  private void moveKey(IntHashtable levels, int oldKey, int newKey) {
    if (levels.containsKey(oldKey)) {
      int level = levels.get(oldKey);
      levels.remove(oldKey);
      levels.put(newKey, level);
    }
  }

  private int [] spreadSpans(Hashtable cp, IntArrayList ls, int [] dt) {
    int gap = 0;
    // Slot pairs are handled by span 0, 1, 2 and so on, so narrower cells fix their deltas before
    // wider ones. Nothing happens unless maxGap is positive.
    while (maxGap > 0 && !cp.isEmpty())
      {
        //go through all the pairs whose span equals gap
        Enumeration e1 = cp.keys();
        while (e1.hasMoreElements())
        {
          long key = ((Long) e1.nextElement()).longValue();
          int l = ExcelToolkit.getFactor2FromKey(key);
          if (java.lang.Math.abs(l) == gap)
          {
             int cellSize = ((Integer) cp.get(new Long(key))).intValue(); 
             int first = ExcelToolkit.getFactor1FromKey(key);
             // A span l covers l+1 deltas. Deltas that are already set are subtracted from the
             // size, and the rest is shared out equally with integer division. For example, size
             // 10 over 3 free deltas gives 3 each.
             int freeSlots = l;
             for (int k3 = 0; k3 <= l; k3++)
             {
               if (dt[first+k3] != 0)
               {
                 cellSize = cellSize - dt[first+k3];
                 freeSlots--;
               }
             }
             if ((cellSize > 0) && (freeSlots > -1))
             {
               int j = cellSize / (freeSlots + 1);
               for (int k3 = 0; k3 <= l; k3++)
                 if (dt[first+k3] == 0)
                   dt[first+k3] = j;
             }
             cp.remove(new Long(key));
          }
        }
        gap++;
      }
    // Deltas still zero take the plain distance between neighbouring coordinates.
    for (int k = 0; k < dt.length; k++)
      if (dt[k] == 0)
        dt[k] = ls.get(k + 1) - ls.get(k);
    return dt;
    }
  
  /**
   * Appends predecessor to the list under logicalKey, creating the list when absent.
   */
  private void addToList(Hashtable containedValues, int logicalKey, int predecessor) {
	Integer logicalInt = new Integer(logicalKey);
    if (containedValues.containsKey(logicalInt)) {
      IntArrayList oldList = (IntArrayList) containedValues.get(logicalInt); 
      oldList.add(predecessor);
      containedValues.put(logicalInt, oldList);
    } else {
      IntArrayList toAdd = new IntArrayList();
      toAdd.add(predecessor);
      containedValues.put(logicalInt, toAdd);
    }
  }
  
  /**
   * Appends to an existing list. When the key is new, toAppend itself is stored, so that list
   * becomes shared with the caller.
   */
  private void appendList(Hashtable containedValues, Integer oldKey, IntArrayList toAppend)
  {
    if (containedValues.containsKey(oldKey)) {
      IntArrayList existingList = (IntArrayList) containedValues.get(oldKey);
      existingList.addAll(toAppend);
      containedValues.put(oldKey, existingList);
    } else {
      containedValues.put(oldKey, toAppend);
    }      
  }
}

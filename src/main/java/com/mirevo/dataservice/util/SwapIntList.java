package com.mirevo.dataservice.util;

import com.mirevo.dataservice.util.dataswap.IDataCache;
import com.mirevo.dataservice.util.dataswap.SimpleDataCacheManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Int list that keeps only up to maxBlocks decoded blocks in memory and archives full blocks as
 * bytes in an IDataCache; only appending is supported.
 */
public class SwapIntList implements IntList {
    private Object lock = new Object();
    private IDataCache dataCache;
    private boolean externalCache;
    private final int blockSize; // the size of an integer block
    private final int maxBlocks; // the maximum number of sections kept in memory
    private int sectionCount = 0; // the number of the archived blocks
    private IntList blocks = new Int2DimensionArrayList(); // integer blocks IDs
    private Section tailSection = null; // the last section in the loaded sections list
    private Section headSection = null; // the first section in the loaded sections list
    private Section currentSection = null; // the section where new integers are added
    private byte[] byteBuffer = null; // the buffer for block fetches and writes
    private Map sectionMap = null;
    private final boolean searchByLinks; // if it's set search prev & next chain instead of the map
    private int size = 0;

    public SwapIntList() {
        // Defaults to 256 ints per block and 2 resident sections.
        this(256, 2);
    } // SwapIntList

    public SwapIntList(IDataCache dataCache) {
        this(256, 2, dataCache);
    } // SwapIntList

    public SwapIntList(int blockSize, int maxBlocks) {
        // This list owns a cache it obtained itself and closes it in close(); a cache passed in by
        // the caller is not closed.
        this(blockSize, maxBlocks, SimpleDataCacheManager.getDataCacheManager().getDataCache(), false);
    } // SwapIntList

    public SwapIntList(int blockSize, int maxBlocks, IDataCache dataCache) {
        this(blockSize, maxBlocks, dataCache, true);
    } // SwapIntList

    private SwapIntList(int blockSize, int maxBlocks, IDataCache dataCache, boolean externalCache) {
        this.dataCache = dataCache;
        this.externalCache = externalCache;
        // Sizes below 1 clamp to 1.
        this.blockSize = blockSize > 1 ? blockSize : 1;
        this.maxBlocks = maxBlocks > 1 ? maxBlocks : 1;
        // Four bytes per int, big-endian, matching encodeInts.
        byteBuffer = new byte[this.blockSize * 4];
        // Up to 160 sections a linear walk of the chain is used; above that a map keyed by block
        // index.
        searchByLinks = this.maxBlocks <= 160; // use the map for more than 160 sections
        if (!searchByLinks)
            sectionMap = new HashMap(this.maxBlocks);
        currentSection = new Section(this.blockSize);
    } // SwapIntList

    public void trimToSize() {
        synchronized (lock) {
            blocks.trimToSize();
        }
    } // trimToSize

    public int size() {
        synchronized (lock) {
            return size;
        }
    } // size

    public boolean isEmpty() {
        synchronized (lock) {
            return size == 0;
        }
    } // isEmpty

    public boolean contains(int value) {
        return indexOf(value) >= 0;
    } // contains

    public int indexOf(int value) {
        // Unlocked scan that calls get per element, so each miss on a swapped-out block reloads
        // it.
        for(int i = 0; i < size; i++)
        	if(get(i) == value)
        		return i;
        return -1;
    } // indexOf

    public Object clone() {
        // The copy always gets its own cache, even if this list used an external one.
        SwapIntList clone = new SwapIntList(this.blockSize, this.maxBlocks);
        for(int idx = 0, sz = this.size; idx < sz; idx++)
        	clone.add(get(idx));
        return clone;
    } // clone

    public int get(int index) {
        synchronized (lock) {
            checkIndex(index);
            // Example: with blockSize 256, index 600 is block 2, offset 88.
            int blockIndex = index / blockSize;
            Section section = findSection(blockIndex);
            return section.getValue(index - blockIndex * blockSize);
        }
    } // get

    public boolean add(int value) {
        synchronized (lock) {
            // Archive lazily on the next add, so the current section always holds the newest
            // block.
            if (currentSection.isFull())
                // archive the full current section into the internal list
                // and reuse it, with the next block index,
                // for the subsequent add operations
                archiveCurrentSection();
            currentSection.push(value);
            size++;
            return true;
        }
    } // add

    public boolean addAll(int[] list) {
        for(int idx = 0; idx < list.length; idx++)
        	add(list[idx]);
    	return true;
    } // addAll

    public boolean addAll(IntList list) {
        for(int idx = 0, sz = list.size(); idx < sz; idx++)
        	add(list.get(idx));
    	return true;
    } // addAll

    public void clear() {
        synchronized (lock) {
            blocks.clear();
            currentSection.reset();
            // Archived byte blocks are not freed from the cache here; only their IDs are dropped.
            currentSection.blockIndex = 0;
            tailSection = null;
            headSection = null;
            if (!searchByLinks)
                sectionMap.clear();
            sectionCount = 0;
            size = 0;
        }
    } // clear

    private void checkIndex(int index) {
        if (index >= size || index < 0)
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
    } // checkIndex

    /**
     * Locks both this object's monitor and lock; other methods use only lock.
     */
    public synchronized boolean equals(Object o) {
        if (o == this) return true;

        // fail if the argument is not a list
        if (!(o instanceof IntList))
            return false;

        IntList other = (IntList) o;
        int[] otherValues;
        try {
            otherValues = other.getIntArray();
        } catch (Exception ex) {
            return false;
        }
        synchronized (lock) {
            if (otherValues.length != size)
                return false;
            try {
                for (int index = 0; index < size; index++)
                    if (this.get(index) != otherValues[index])
                        return false;
            } catch (Exception ex) {
                return false;
            }
            return true;
        }
    } // equals

    public int remove(int index) {
        throw new UnsupportedOperationException();
    } // remove

    public int removeElement(int elem) {
        throw new UnsupportedOperationException();
    } // removeElement

    /**
     * Duplicates of values already present are skipped, using linear contains, so this is
     * quadratic.
     */
    public IntList merge(IntList list) {
        synchronized (lock) {
            for (int i = 0, n = list.size(); i < n; i++)
                if (!contains(list.get(i)))
                    add(list.get(i));
        }
        return this;
    } // merge

    public IntList sort() {
        throw new UnsupportedOperationException();
    } // sort

    public IntList interSection(IntList list) {
        IntList temp = new SwapIntList(this.blockSize, this.maxBlocks);
        for (int index = 0; index < size; index++) {
            int value = get(index);
            if (list.contains(value))
                temp.add(value);
        }
        return temp;
    } // interSection

    public int[] getIntArray() {
        int[] array= new int[size];
        for(int idx = 0, len=array.length; idx < len; idx++)
        	array[idx] = get(idx);
        return array;
    } // getIntArray

    public void close() {
        synchronized (lock) {
            if (!externalCache)
                try {
                    dataCache.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } // catch
            dataCache = null;
            blocks.close();
            blocks = null;
            byteBuffer = null;
            tailSection = null;
            headSection = null;
            if (!searchByLinks) {
                sectionMap.clear();
                sectionMap = null;
            } // if
        }
    } // close

    // private

    private Section obtainSection() {
        Section section;
        // Once maxBlocks sections exist, the oldest (head) is recycled; its values are already
        // archived, so nothing is lost.
        if (sectionCount < maxBlocks)
            section = new Section(blockSize);
        else { // if there's not any more list room (section), free the head section
            section = headSection;
            headSection = section.next;
            if (headSection != null)
                headSection.prev = null;
            if (!searchByLinks)
                sectionMap.remove(new Integer(section.blockIndex));
        } // else
        return section;
    } // obtainSection

    private void archiveCurrentSection() {
        Section section = obtainSection(); // obtain a new or freed section
        // Swaps arrays instead of copying: the archived section takes the full array and the
        // current section reuses the spare one.
        int[] swap = section.getValues();
        section.setValues(currentSection.getValues());
        // Always encodes the whole array; the current section is full here, so every slot is
        // valid.
        section.encodeInts(section.getValues(), byteBuffer);
        // The cache ID is stored at position blockIndex in blocks, so archives must happen in
        // block order.
        blocks.add(dataCache.putBytes(byteBuffer));
        section.blockIndex = currentSection.blockIndex;
        if (!searchByLinks)
            sectionMap.put(new Integer(section.blockIndex), section);
        if (tailSection == null)
        { // this is the first section
            tailSection = section;
            headSection = section;
        } // if
        else if (tailSection == section)
        { // this is the 1st and only section
            headSection = section;
        } // else if
        else
        { // this is not the 1st section therefore make it tail
            tailSection.next = section;
            section.prev = tailSection;
            tailSection = section;
        } // else
        sectionCount++;
        // now reuse the currentSection for the subsequent adds
        currentSection.setValues(swap);
        // Block indices of archived sections run 0..sectionCount-1, so the current block is next.
        currentSection.blockIndex = sectionCount; // set the block index to be the next one
        currentSection.reset();
    } // archiveCurrentSection

    private Section findSection(int blockIndex) {
        if (currentSection.blockIndex == blockIndex)
            return currentSection;
        if (searchByLinks) {
            // Walks from the tail, where the most recently archived or loaded blocks sit.
            for (Section section = tailSection; section != null; section = section.prev)
                if (section.blockIndex == blockIndex)
                    return section;
        } // if
        else {
            Section section = (Section) sectionMap.get(new Integer(blockIndex));
            if (section != null)
                return section;
        } // else
        // Miss: recycle or create a section and reload the block from the cache.
        Section section = obtainSection();
        section.blockIndex = blockIndex;
        dataCache.getBytes(blocks.get(blockIndex), 0, byteBuffer);
        section.decodeInts(byteBuffer, section.getValues());
        // A recycled head that is also the tail, possible only with one section, needs no
        // relinking.
        if (section != tailSection) { // if not the same as the last section
            tailSection.next = section;
            section.prev = tailSection;
            tailSection = section;
        } // if
        else {
            headSection = section; // only one section so it is head & tail
        } // else
        if (!searchByLinks)
            sectionMap.put(new Integer(section.blockIndex), section);
        return section;
    } // findSection

    // Section class

    private class Section {
        private final static int BYTE_MASK = 0xFF;
        private int[] values;
        int blockIndex;
        Section prev = null;
        Section next = null;
        private int count = 0; // position for the next integer write
        private final int lastIndex;

        Section(int size) {
            values = new int[size];
            lastIndex = size - 1;
        } // Section

        int[] getValues() {
            return values;
        } // getValues

        void setValues(int[] values) {
            this.values = values;
        } // setValues

        void reset() {
            this.count = 0;
        } // reset

        void push(int value) {
            this.values[this.count] = value;
            this.count++;
        } // push

        int getValue(int index) {
            return values[index];
        } // getValue

        /**
         * Full once count passes lastIndex, i.e. after size values are pushed.
         */
        boolean isFull() {
            return this.count > lastIndex;
        } // isFull

        /**
         * Encodes the <code>ints</code> array into the <code>bytes</code>
         * array.
         */
        void encodeInts(int[] ints, byte[] bytes) {
            for (int i = 0, j = 0, n = ints.length; i < n; i++, j+=4) {
                bytes[j] = (byte) (ints[i] >> 24);
                bytes[j + 1] = (byte) (ints[i] >> 16);
                bytes[j + 2] = (byte) (ints[i] >> 8);
                bytes[j + 3] = (byte) (ints[i]);
            }
        }

        /**
         * Decodes the <code>bytes</code> array into the <code>ints</code>
         * array.
         */
        void decodeInts(byte[] bytes, int[] ints) {
            for (int i = 0, j = 0, n = ints.length; i < n; i++, j+=4) {
                // The first byte stays signed to restore the sign bit; the rest are masked to
                // avoid sign extension.
                ints[i] = (bytes[j] << 24) | ((bytes[j + 1] & BYTE_MASK) << 16) |
                        ((bytes[j + 2] & BYTE_MASK) << 8) | (bytes[j + 3] & BYTE_MASK);
            }
        }
    } // Section class

} // class SwapIntList

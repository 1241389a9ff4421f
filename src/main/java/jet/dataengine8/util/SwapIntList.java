/*
 * Holds an append-only list of ints in fixed-size chunks, writing each filled chunk to an
 * IDataCache as bytes and keeping only a bounded number of decoded chunks in memory. add fills the
 * current section. When that section is full, flushCurrent encodes it into the shared buffer,
 * stores the returned key in intList at the section's id, and moves the values into a cached
 * section at the head of a doubly linked recency list. get derives the section id from the index,
 * and loadSection returns current, a cached section, or one read back through its key, recycling
 * the least recent section once maxSections exist. get, add, clear, merge and close synchronize on
 * lock.
 */
package jet.dataengine8.util;

import com.mirevo.dataservice.util.Int2DimensionArrayList;
import com.mirevo.dataservice.util.IntList;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jet.dataengine8.util.dataswap.DataCacheManagerImpl;
import jet.dataengine8.util.dataswap.IDataCache;

public class SwapIntList implements IntList {

	private Object lock = new Object();

	private IDataCache dataCache;
	private boolean externalCache;

	private final int chunkSize;
	private final int maxSections;
	/**
	 * Number of sections flushed so far; it is also the id given to the next current section, and
	 * while it is below maxSections obtainSection allocates a new section.
	 */
	private int sectionCount = 0;

	/**
	 * Maps each section id, by position, to the key that putBytes returned for that section.
	 */
	private IntList intList = new Int2DimensionArrayList();
	/**
	 * head is the most recently placed cached section and tail the least; prev links run from head
	 * toward tail, next from tail toward head, and current is kept outside this list.
	 */
	private Section head = null;
	private Section tail = null;
	private Section current = null;

	/**
	 * Scratch space for one encoded section, four bytes per int, shared by flushing and loading.
	 */
	private byte[] buffer = null;
	
	@SuppressWarnings("rawtypes")
	private Map sectionMap = null;
	/**
	 * When true, loadSection finds cached sections by walking from head; when false, sectionMap
	 * indexes them by id. It is true for up to 160 sections.
	 */
	private final boolean useMap;

	private int size = 0;
	
	public SwapIntList(){
		this(256, 2);
	}
	
	public SwapIntList(IDataCache dataCache){
		this(256, 2, dataCache);
	}
	
	public SwapIntList(int chunkSize, int maxSections){
		// Uses the shared data cache. externalCache is false, so close() also closes that cache.
		this(chunkSize, maxSections, DataCacheManagerImpl.getInstance().getDataCache(), false);
	}

	public SwapIntList(int chunkSize, int maxSections, IDataCache dataCache){
		// The cache belongs to the caller. externalCache is true, so close() leaves it open.
		this(chunkSize, maxSections, dataCache, true);
	}
	
	private SwapIntList(int chunkSize, int maxSections, IDataCache dataCache, boolean externalCache){
		this.dataCache = dataCache;
		this.externalCache = externalCache;
		// Values below 1 are raised to 1, so chunkSize 0 gives one value per section and a 4-byte
		// buffer.
		this.chunkSize = chunkSize > 1 ? chunkSize : 1;
		this.maxSections = maxSections > 1 ? maxSections : 1;
		this.buffer = new byte[this.chunkSize * 4];
		this.useMap = this.maxSections <= 160;
		if(!useMap)
			this.sectionMap = new HashMap(this.maxSections);
		this.current = new Section(this.chunkSize);
	}
	
	public void trimToSize() {
		synchronized(lock){
			intList.trimToSize();
		}		
	}
		
	public int size() {
		synchronized(lock){
			return this.size;
		}
	}

	public boolean isEmpty() {
		synchronized(lock){
			return this.size == 0;
		}
	}
	
	public boolean contains(int element) {
		return indexOf(element) >= 0;
	}
	
	/**
	 * Linear scan that calls get for each index, so sections may be read back from the cache along
	 * the way; returns -1 when the value is absent, including on an empty list.
	 */
	public int indexOf(int element){
		for(int i=0; i<size; ++i)
			if(get(i) == element)
				return i;
		
		return -1;
	}

	/**
	 * The copy is built with the two-argument constructor and so uses the shared data cache,
	 * whichever cache this list uses.
	 */
	public Object clone(){
		IntList newInstance = new SwapIntList(this.chunkSize, this.maxSections);
		for(int i=0; i<size; i++)
			newInstance.add(get(i));
		
		return newInstance;
	}
	
	/**
	 * With chunkSize 256, index 600 falls in section 600 / 256 = 2, at offset 600 - 512 = 88.
	 */
	public int get(int index) {
		synchronized(lock){
			checkIndex(index);
			int sectionId = index / this.chunkSize;
			Section section = loadSection(sectionId);
			
			return section.getValue(index - sectionId * this.chunkSize);
		}
	}

	public boolean add(int e) {
		synchronized(lock){
			// The check comes before the write, so a section is flushed only when a further value
			// arrives; 256 values with chunkSize 256 all stay in current.
			if(current.isFull())
				flushCurrent();
			current.addValue(e);
			++size;
		}
		
		return true;
	}
	
	public boolean addAll(int [] c){
		int size = c.length;
		for(int i=0; i<size; ++i)
			add(c[i]);
		
		return true;
	}
	
	public boolean addAll(IntList c){
		int size = c.size();
		for(int i=0; i<size; ++i)
			add(c.get(i));
		
		return true;
	}

	/**
	 * The counters, the cached sections and the id-to-key list are reset; the data cache is not touched.
	 */
	public void clear() {
		synchronized(lock){
			intList.clear();
			this.current.reset();
			this.current.id = 0;
			this.head = null;
			this.tail = null;
			if(!this.useMap)
				this.sectionMap.clear();
			this.sectionCount = 0;
			this.size = 0;
		}
	}

	private void checkIndex(int index){
		if(index >= size || index < 0)
			throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);
	}
	
	/**
	 * The other list is copied into an array before lock is taken, so its own locking does not run
	 * inside this lock; the method also synchronizes on this.
	 */
	public synchronized boolean equals(Object obj) {
		if (obj == this)
			return true;

		if (!(obj instanceof IntList))
			return false;

		IntList another = (IntList) obj;
		int anotherSize = another.size();
		int[] anotherValues = new int[anotherSize];
		for (int i=0; i<anotherSize; i++)
			anotherValues[i] = another.get(i);

		synchronized(lock){
			if (anotherSize != size())
				return false;

			for (int i=0; i<this.size; i++)
				if (this.get(i) != anotherValues[i])
					return false;

			return true;
		}
	}

	public int remove(int index) {
		throw new UnsupportedOperationException();
	}
	
	public int removeElement(int element){
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Each incoming value is checked against the list as it grows, so repeats inside the argument
	 * are skipped too: merging [3, 3] into [1] gives [1, 3].
	 */
	public IntList merge(IntList intList) {
		synchronized(lock){
			int size = intList.size();
			for(int i=0; i<size; ++i)
				if (!contains(intList.get(i)))
					add(intList.get(i));
		}
		return this;
	}
	
	public IntList sort(){
		throw new UnsupportedOperationException();
	}

	/**
	 * Keeps this list's order and its duplicates, taking each value that another.contains accepts;
	 * the result uses the shared data cache, as clone does.
	 */
	public IntList interSection(IntList another) {
		IntList newList = new SwapIntList(this.chunkSize, this.maxSections);
		int value;
		for(int i=0; i<this.size; ++i){
			value = get(i);
			if(another.contains(value))
				newList.add(value);
		}
		
		return newList;
	}

	public int[] getIntArray() {
		int[] array = new int[size];
		int length = array.length;
		for(int i=0; i<length; ++i)
			array[i] = get(i);
		
		return array;
	}
	
	public void close() {
		synchronized(lock){
			if(!this.externalCache)
				try {
					this.dataCache.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			this.dataCache = null;
			this.intList.close();
			this.intList = null;
			this.buffer = null;
			this.head = null;
			this.tail = null;
			if(!this.useMap){
				this.sectionMap.clear();
				this.sectionMap = null;
			}
		}		
	}

	// Creates a new section until the limit is reached, then recycles the least recently used one.
	private Section obtainSection(){
		if(this.sectionCount < this.maxSections)
			return new Section(this.chunkSize);
		else {
			// A recycled section is unlinked from the tail and dropped from sectionMap; the caller
			// overwrites its id and values.
			Section result = this.tail;
			this.tail = result.next;
			if(this.tail != null)
				this.tail.prev = null;
			if(!useMap)
				this.sectionMap.remove(new Integer(result.id));
			
			return result;
		}
	}
	
	// Writes the full current section to the data cache and keeps it as a cached section.
	private void flushCurrent(){
		Section section = this.obtainSection();
		
		// The arrays are swapped, not copied: the cached section takes current's filled array and
		// current reuses the array the section held, so no int array is allocated per flush.
		int[] values = section.getValues();
		section.setValues(current.getValues());
		section.toBytes(section.getValues(), this.buffer);
		// Sections are flushed in id order, so each key's index in intList equals the section id
		// that loadSection looks up.
		this.intList.add(this.dataCache.putBytes(this.buffer));
		section.id = this.current.id;
		if(!this.useMap)
			this.sectionMap.put(new Integer(section.id), section);
		if(this.head == null){
			this.head = section;
			this.tail = this.head;
		}
		else if(this.head == section)
			this.tail = section;
		else {
			this.head.next = section;
			section.prev = this.head;
			this.head = section;
		}
		
		++this.sectionCount;
		current.setValues(values);
		// After the first flush with chunkSize 256, current gets id 1 and will hold indexes 256 to
		// 511.
		this.current.id = this.sectionCount;
		this.current.reset();
	}
	
	private Section loadSection(int sectionId){
		// current is checked first because its values are not yet in the data cache.
		if(this.current.id == sectionId)
			return this.current;
		
		Section result = null;
		if(useMap){
			result = this.head;
			while(result != null){
				if(result.id == sectionId)
					return result;
				result = result.prev;
			}
		}
		else {
			result = (Section)sectionMap.get(new Integer(sectionId));
			if(result != null)
				return result;
		}
		
		result = this.obtainSection();
		result.id = sectionId;
		
		// Reads back a whole chunk; only full sections are flushed, so each stored chunk holds
		// chunkSize values.
		this.dataCache.getBytes(this.intList.get(sectionId), 0, this.buffer);
		result.fromBytes(this.buffer, result.getValues());
		
		// The loaded section becomes head, the most recently used entry.
		if(result != this.head){
			this.head.next = result;
			result.prev = this.head;
			this.head = result;
		}
		else {
			this.tail = result;
		}
		
		if(!this.useMap)
			this.sectionMap.put(new Integer(result.id), result);
		
		return result;
	}

	private class Section {
		private static final int MAX_BYTE = 0x000000FF;

		private int[] values;
		int id;
		Section prev = null;
		Section next = null;
		private int used = 0;
		private final int limit;
		
		Section(int size){
			this.values = new int[size];
			this.limit = size - 1;
		}
		
		int[] getValues(){
			return this.values;
		}
		
		void setValues(int[] values){
			this.values = values;
		}
		
		void reset(){
			this.used = 0;
		}
		
		void addValue(int value){
			this.values[this.used] = value;
			++this.used;
		}
		
		int getValue(int index){
			return this.values[index];
		}

		boolean isFull(){
			// limit is size - 1, so the section counts as full once used equals its size.
			return this.used > this.limit;
		}
		
		// Big-endian encoding, four bytes per value.
		void toBytes(int[] values, byte[] bytes){
			int i=0, int2byte=0;
			int j = values.length;
			for(; i<j; ++i, int2byte+=4){
				// For 258 the four bytes are 0, 0, 1, 2.
				bytes[int2byte] = (byte)(values[i] >> 24);
				bytes[int2byte+1] = (byte)(values[i] >> 16);
				bytes[int2byte+2] = (byte)(values[i] >> 8);
				bytes[int2byte+3] = (byte)values[i];
			}
		}
		
		void fromBytes(byte[] bytes, int[] values){
			int i=0, int2byte=0;
			int j = values.length;
			// The top byte is left unmasked because shifting it left by 24 drops its sign-extended
			// bits; bytes FF FF FF FF decode back to -1.
			for(; i<j; ++i, int2byte+=4)
				values[i] = bytes[int2byte] << 24 | (bytes[int2byte+1] & MAX_BYTE) << 16 | (bytes[int2byte+2] & MAX_BYTE) << 8 | (bytes[int2byte+3] & MAX_BYTE);
		}
	}
}

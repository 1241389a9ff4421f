/*
 * Maps long keys to long values by separate chaining. hash folds and mixes each key, and masking
 * with the table length, always a power of two, picks a bucket whose linked list holds the
 * entries, with new ones pushed at its head. put updates an existing key in place; otherwise, once
 * count reaches threshold, it doubles the table through rehash and retries. Since get yields 0 for
 * an absent key, contains is needed to tell a missing key from a stored zero.
 */
package jet.dataengine8.olap.util;

import java.util.Arrays;
import java.util.Random;

/**
 * LongHashMap maps a long to another primitive long without the interface class Map. This avoids
 * the overhead of boxing and unboxing, as well as storing redundant data in RAM for interface
 * class internals. Note: get returns 0 for a missing key.
 */
public class LongHashMap {

	private static class Entry {
		long key;
		long value;
		Entry next;

		Entry(long key, long value) {
			this.key = key;
			this.value = value;
		}

		long getKey() {
			return key;
		}

		long getValue() {
			return value;
		}
	}

	private int threshold;

	private float loadFactor;

	private transient Entry table[];

	transient int count;

	public LongHashMap(int initialCapacity) {
		this(initialCapacity, 0.75f);
	}

	LongHashMap(int initialCapacity, float loadFactor) {
		if (initialCapacity <= 0 || loadFactor <= 0.0) {
			throw new IllegalArgumentException();
		}

		// Rounds the capacity up to a power of two so that "& (length - 1)" acts as a modulo; for
		// example 100 becomes 128, giving a threshold of 96 at the 0.75 load factor.
		int capacity = 1;
		while (capacity < initialCapacity) {
			capacity <<= 1;
		}
		this.loadFactor = loadFactor;
		table = new Entry[capacity];
		threshold = (int) (capacity * loadFactor);
		Arrays.fill(table, null);
	}

	public LongHashMap() {
		this(128, 0.75f);
	}

	public int size() {
		return count;
	}

	public boolean isEmpty() {
		return count == 0;
	}

	public long[] keys() {
		// Sized from count, so count must match the number of chained entries; keys come out in
		// bucket order, not insertion order.
		long[] keys = new long[count];
		int c = 0;
		Entry entry;
		for (int i = 0; i < table.length; i++) {
			entry = table[i];
			while (entry != null) {
				keys[c++] = entry.getKey();
				entry = entry.next;
			}
		}

		return keys;
	}

	public boolean contains(long key) {
		int index = (hash(key)) & (table.length - 1);
		for (Entry e = table[index]; e != null; e = e.next) {
			if (e.getKey() == key) {
				return true;
			}
		}

		return false;
	}

	public long get(long key) {
		int index = (hash(key)) & (table.length - 1);
		for (Entry e = table[index]; e != null; e = e.next) {
			if (e.getKey() == key) {
				return e.getValue();
			}
		}

		return 0;
	}

	protected void rehash() {
		int oldCapacity = table.length;
		Entry oldTable[] = table;
		// Doubling keeps the power-of-two rule; each existing Entry object is relinked under the
		// new mask rather than copied.
		int newCapacity = oldCapacity << 1;
		Entry newTable[] = new Entry[newCapacity];
		threshold = (int) (newCapacity * loadFactor);
		table = newTable;
		for (int i = 0; i < oldCapacity; i++) {
			Entry e = oldTable[i];
			while (e != null) {
				Entry op = e;
				e = e.next;
				int index = (hash(op.getKey())) & (newCapacity - 1);
				op.next = newTable[index];
				newTable[index] = op;
			}
		}
	}

	public void put(long key, long value) {
		int index = (hash(key)) & (table.length - 1);
		for (Entry e = table[index]; e != null; e = e.next) {
			if (e.getKey() == key) {
				e.value = value;
				return;
			}
		}

		// Checked only after the duplicate scan, so replacing a value never grows the table.
		if (count >= threshold) {
			rehash();
			// The recursive call is needed because index was computed against the old table
			// length.
			put(key, value);
			return;
		}

		Entry e = new Entry(key, value);
		e.next = table[index];
		table[index] = e;
		++count;
	}

	private static int hash(long l) {
		// fold the long to 32 bits and mix the bits
		int hash = (int) (l ^ (l >>> 32));
		hash += ~(hash << 9);
		hash ^= (hash >>> 14);
		hash += (hash << 4);
		hash ^= (hash >>> 10);
		return hash;
	}

	public boolean remove(long key) {
		int index = (hash(key)) & (table.length - 1);
		Entry entry = table[index];
		Entry last = null;
		while (entry != null) {
			if (entry.getKey() == key) {
				// Unlinks the match from its predecessor, or from the bucket head when it is
				// first.
				if (last != null) {
					last.next = entry.next;
				} else {
					table[index] = entry.next;
				}
				--count;
				return true;
			}
			last = entry;
			entry = entry.next;
		}

		return false;
	}

	public void clear() {
		for (int i = 0; i < table.length; i++) {
			table[i] = null;
		}
		count = 0;
	}

	public int getTakeUpSize() {
		return table.length;
	}

	public static void main(String[] args) {
		Random random = new Random();
		int keyLimit = (int) Math.pow(10, 7);

		LongHashMap map = new LongHashMap();
		map.put(0, 100l);
		map.put(1, 0l);
		
		
	}

}

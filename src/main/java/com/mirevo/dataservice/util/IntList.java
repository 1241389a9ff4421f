package com.mirevo.dataservice.util;

/**
 * A growable list of primitive ints.
 */
public interface IntList {

    int size();

    boolean isEmpty();

    boolean contains(int value);

    /** The first index of value, or -1. */
    int indexOf(int value);

    int get(int index);

    boolean add(int value);

    boolean addAll(int[] list);

    /**
     * Adds every value of list in its order, duplicates included; always returns true.
     */
    boolean addAll(IntList list);

    void clear();

    /** Removes the value at index and returns it. */
    int remove(int index);

    /** Removes the first occurrence of elem and returns its index, or -1 when it is absent. */
    int removeElement(int elem);

    /** Adds the values of list that this list does not hold yet, and returns this list. */
    IntList merge(IntList list);

    /** Sorts this list ascending and returns it. */
    IntList sort();

    /** A new list of the values of this list that list also holds, in this list's order. */
    IntList interSection(IntList list);

    /**
     * A new array of the values in list order, of length size().
     */
    int[] getIntArray();

    /**
     * Releases the storage past the last value; the values themselves are kept.
     */
    void trimToSize();

    /** Releases what the list holds; it cannot be used after. */
    void close();
}

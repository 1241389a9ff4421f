package com.mirevo.jdbc.obj;

/**
 * The row objects of a table as handed to the object driver: their count and an iterator.
 */
public interface JCollection {
    public int size();

    /**
     * Each call gives a new walk from the first row, as CCollection and VCollection do.
     */
    public JIterator getIterator();
}

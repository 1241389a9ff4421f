package com.mirevo.jdbc.obj;

/**
 * Walks the row objects of a table once, from the first to the last.
 */
public interface JIterator {
    public boolean hasNext();

    /**
     * Call only after hasNext gave true; past the last row both implementations throw.
     */
    public Object next();
}

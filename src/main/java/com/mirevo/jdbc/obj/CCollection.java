/*
 * Lets the object driver count and walk the row objects of any java.util.Collection. Each
 * JIterator call goes straight to an iterator taken from the collection when getIterator is
 * called.
 */
package com.mirevo.jdbc.obj;

import java.util.Collection;
import java.util.Iterator;

/**
 * A Collection of row objects seen as a JCollection.
 */
public class CCollection
implements JCollection {
    private Collection collection;

    public CCollection(Collection collection) {
        this.collection = collection;
    }

    public int size() {
        return this.collection.size();
    }

    public JIterator getIterator() {
        // The iterator is taken once per call, so each JIterator walks the collection from its
        // start.
        final Iterator iterator = this.collection.iterator();
        return new JIterator() {
            public boolean hasNext() {
                return iterator.hasNext();
            }

            public Object next() {
                return iterator.next();
            }
        };
    }
}

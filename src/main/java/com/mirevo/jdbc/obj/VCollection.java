/*
 * Lets the object driver count and walk the row objects held in a Vector, by position, through an
 * anonymous JIterator.
 */
package com.mirevo.jdbc.obj;

import java.util.Vector;

/**
 * A Vector of row objects seen as a JCollection.
 */
public class VCollection
implements JCollection {
    private Vector vector;

    public VCollection(Vector vector) {
        this.vector = vector;
    }

    public int size() {
        return this.vector.size();
    }

    public JIterator getIterator() {
        return new JIterator() {
            private int index = 0;

            public boolean hasNext() {
                // The size is read on each call, so elements added during a walk are still
                // reached.
                return this.index < VCollection.this.vector.size();
            }

            public Object next() {
                return VCollection.this.vector.elementAt(this.index++);
            }
        };
    }
}

package com.mirevo.dataservice.relational;

import java.util.ArrayList;
import java.util.List;

import jet.dataengine.api.DSException;

/**
 * Base of the relations: keeps the tuples it hands out, gives back those still out when it is
 * closed, and closes once.
 */
public abstract class ARelationData implements IRelationData {

    private String name;

    /**
     * Tuples handed out and not yet given back. Its monitor also guards closed.
     */
    private List tuples = new ArrayList();

    private boolean closed = false;

    protected ARelationData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ITuple createTuple() throws DSException {
        ITuple tuple = createTupleReal();
        synchronized (tuples) {
            tuples.add(tuple);
        }
        return tuple;
    }

    /**
     * A tuple not in the list, given back twice or already released by close, is ignored, so
     * onRemoveTuple runs once per tuple.
     */
    public void removeTuple(ITuple tuple) throws DSException {
        boolean removed;
        synchronized (tuples) {
            removed = tuples.remove(tuple);
        }
        if (removed)
            onRemoveTuple(tuple);
    }

    public void close() throws DSException {
        ITuple[] left;
        synchronized (tuples) {
            if (closed)
                return;
            closed = true;
            // Copied and cleared under the lock, then released outside it, so onRemoveTuple and
            // onClose run without holding the list.
            left = (ITuple[]) tuples.toArray(new ITuple[tuples.size()]);
            tuples.clear();
        }
        for (int i = 0; i < left.length; i++)
            onRemoveTuple(left[i]);
        onClose();
    }

    public boolean isClosed() {
        synchronized (tuples) {
            return closed;
        }
    }

    public ARelation createRelation() throws DSException {
        return ARelation.create(this);
    }

    /** Makes a tuple for createTuple. */
    protected abstract ITuple createTupleReal() throws DSException;

    /** Releases a tuple given back. */
    protected abstract void onRemoveTuple(ITuple tuple) throws DSException;

    /** Releases the relation. */
    protected abstract void onClose() throws DSException;
}

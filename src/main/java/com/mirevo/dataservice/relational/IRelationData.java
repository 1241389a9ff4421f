package com.mirevo.dataservice.relational;

import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;

import jet.dataengine.api.DSException;

/**
 * The rows of a query result or of an operation on one. Rows are read through tuples, which the
 * relation hands out and takes back, and walked with row ID cursors.
 */
public interface IRelationData {

    String getName();

    /** The kind of relation. */
    int getType() throws DSException;

    /**
     * Tuples and readers number their columns as this metadata does, from 1.
     */
    JRelationMetaData getMetaData() throws DSException;

    boolean isEmpty() throws DSException;

    IRowID createRowID() throws DSException;

    /**
     * Each tuple taken is given back with removeTuple, or stays held until the relation is closed.
     */
    ITuple createTuple() throws DSException;

    /** Gives back a tuple made by createTuple. */
    void removeTuple(ITuple tuple) throws DSException;

    /** Milliseconds spent reading the data source. */
    long getIOTime();

    /**
     * Readers made by createRelation give back only their tuple; closing the relation is left to
     * its owner.
     */
    void close() throws DSException;

    /** Whether close was called. */
    boolean isClosed();

    /** A reader of the rows, in the order of the row IDs; it is closed by its user. */
    ARelation createRelation() throws DSException;
}

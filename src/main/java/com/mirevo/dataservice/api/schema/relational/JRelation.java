package com.mirevo.dataservice.api.schema.relational;

import jet.dataengine.api.DSException;

/**
 * A relation read row by row, like a java.sql.ResultSet. A column may itself hold a relation.
 */
public interface JRelation extends JRelationAccessor {

    /**
     * The getters of JRelationAccessor take column numbers from this metadata, starting at 1.
     */
    JRelationMetaData getMetaData() throws DSException;

    /** Moves to the next row; false after the last one. */
    boolean next() throws DSException;

    /** The 1-based number of the current row. */
    long getPosition() throws DSException;

    /** The relation held by the column of the current row. */
    JRelation getRelation(int column) throws DSException;
}

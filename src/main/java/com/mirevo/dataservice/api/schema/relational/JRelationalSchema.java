package com.mirevo.dataservice.api.schema.relational;

import jet.dataengine.api.DSException;

/**
 * A named set of relation models that queries of one data source read from.
 */
public interface JRelationalSchema {
    String getName();

    /** The model with the name, ignoring case; null when the schema has none. */
    JRelationModel getRelationModel(String name) throws DSException;

    /**
     * All models of the schema; getRelationModel finds one of them by name, ignoring case.
     */
    JRelationModel[] getRelationModels() throws DSException;
}

package com.mirevo.dataservice.schema.relational.datasource;

/**
 * How the rows of a transform relation model are made from its source; the type tells the kind
 * of source (1 for XML).
 */
public interface ITransformToRelation {
    int getType();

    /**
     * The rules that make the model's rows from parts of the source.
     */
    ITransformRule[] getTransformRules();
}

package com.mirevo.dataservice.schema.relational.datasource;

/**
 * One rule of a transform: which part of the source makes the rows of a relation model.
 */
public interface ITransformRule {
}

package com.mirevo.dataservice.api.schema.relational.datasource;

import com.mirevo.dataservice.api.schema.relational.JDataField;
import com.mirevo.dataservice.schema.relational.RelationModel;

/**
 * A data field of a data source: a column of one of its relation models.
 */
public interface JDSDataField extends JDataField {
    /**
     * The model the field belongs to, as the concrete RelationModel class.
     */
    RelationModel getRelationModel();
}

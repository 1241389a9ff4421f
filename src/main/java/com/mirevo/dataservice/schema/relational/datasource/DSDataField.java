package com.mirevo.dataservice.schema.relational.datasource;

import com.mirevo.dataservice.api.schema.relational.JFieldMapping;
import com.mirevo.dataservice.api.schema.relational.datasource.JDSDataField;
import com.mirevo.dataservice.relational.datasource.ADataField;
import com.mirevo.dataservice.schema.relational.RelationModel;

/**
 * A data field of a data source, with the relation model it belongs to and its column index in
 * the source's result.
 */
public class DSDataField extends ADataField implements JDSDataField, JFieldMapping {

    protected RelationModel relationModel;

    /**
     * Stays -1 until setFieldIndex gives the column's place in the source result.
     */
    protected int fieldIndex = -1;

    public DSDataField(String name) {
        super(name);
    }

    public RelationModel getRelationModel() {
        return relationModel;
    }

    public void setRelationModel(RelationModel relationModel) {
        this.relationModel = relationModel;
    }

    public int getFieldIndex() {
        return fieldIndex;
    }

    public void setFieldIndex(int fieldIndex) {
        this.fieldIndex = fieldIndex;
    }

    /** The name qualified with the alias name of its relation model: model.field. */
    public String getNameInDs() {
        // A field not yet placed in a model gives its bare name. Otherwise field AMT in a model
        // aliased T1 gives T1.AMT.
        if (relationModel == null)
            return name;
        return relationModel.getAliasName() + "." + name;
    }
}

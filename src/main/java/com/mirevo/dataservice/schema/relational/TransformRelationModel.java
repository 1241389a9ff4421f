package com.mirevo.dataservice.schema.relational;

import com.mirevo.dataservice.api.schema.relational.JDataField;
import com.mirevo.dataservice.schema.relational.datasource.ITransformToRelation;

import java.util.Vector;

import jet.dataengine.util.DSLog;

/**
 * A relation model whose rows are made from a non-relational source by its transform.
 */
public class TransformRelationModel extends RelationModel {

    private static DSLog log = DSLog.getDSLog(TransformRelationModel.class);

    /**
     * May stay null; nothing in this class requires a transform to be set.
     */
    protected ITransformToRelation transformToRelation;

    public TransformRelationModel(String name) {
        super(name);
    }

    public ITransformToRelation getTransformToRelation() {
        return transformToRelation;
    }

    public void setTransformToRelation(ITransformToRelation transformToRelation) {
        this.transformToRelation = transformToRelation;
    }

    /** The fields of the model that are transform fields, in order. */
    public TransformDataField[] getTransformDataFields() {
        Vector v = new Vector();
        for (int i = 0; i < fields.size(); i++) {
            // Other kinds of field added through addContentElement are left out, so the result may
            // be shorter than getDataFields.
            if (fields.get(i) instanceof TransformDataField)
                v.add(fields.get(i));
        }
        return (TransformDataField[]) v.toArray(new TransformDataField[v.size()]);
    }

    /** Writes the model and its fields to the debug log. */
    public void dump() {
        // Returns before any string is built, so the fields are not walked when debug logging is
        // off.
        if (!log.isDebugEnabled())
            return;
        StringBuffer sb = new StringBuffer("TransformRelationModel ").append(name).append(" (").append(aliasName).append("):");
        JDataField[] f = getDataFields();
        for (int i = 0; i < f.length; i++)
            sb.append(' ').append(f[i].getName());
        log.debug(sb.toString());
    }
}

/*
 * Collects the relation models and field joins of one named schema, each in the order added.
 * Lookups scan the lists from the start. getRelationModels and getJoin build a new array on every
 * call, so changing a returned array does not change the schema.
 */
package com.mirevo.dataservice.schema.relational;

import com.mirevo.dataservice.api.schema.relational.JRelationModel;
import com.mirevo.dataservice.api.schema.relational.datasource.JTransformRelationSchema;

import java.util.Vector;

import jet.dataengine.api.DSException;

/**
 * The transform relation models of one XML or web service data source, in the order they were
 * added.
 */
public class TransformRelationSchema implements JTransformRelationSchema {

    protected String name;

    /**
     * Duplicates are not rejected, so getRelationModel returns the first model added under a
     * matching name.
     */
    protected Vector models = new Vector();

    protected Vector joins = new Vector();

    public TransformRelationSchema(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addRelationModel(JRelationModel model) {
        models.add(model);
    }

    public JRelationModel getRelationModel(String modelName) {
        for (int i = 0; i < models.size(); i++) {
            JRelationModel model = (JRelationModel) models.get(i);
            // Names compare without regard to case. A model with a null name never matches, and a
            // null modelName matches nothing because equalsIgnoreCase(null) is false.
            if (model.getName() != null && model.getName().equalsIgnoreCase(modelName))
                return model;
        }
        return null;
    }

    public JRelationModel[] getRelationModels() throws DSException {
        return (JRelationModel[]) models.toArray(new JRelationModel[models.size()]);
    }

    public void addJoin(TransformFieldJoin join) {
        joins.add(join);
    }

    /** The field joins between the models, in the order they were added. */
    public TransformFieldJoin[] getJoin() {
        return (TransformFieldJoin[]) joins.toArray(new TransformFieldJoin[joins.size()]);
    }

    public String toString() {
        return name;
    }
}

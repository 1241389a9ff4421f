/*
 * Wraps a schema's relation model under a query name and a model name, and serves as a leaf of a
 * relation expression. It gives its type code, its text and its result metadata. Every text form
 * returns the query name. The metadata is built fresh from the model's data fields on each call.
 */
package com.mirevo.dataservice.expression.variable;

import com.mirevo.dataservice.api.expression.relational.IRelationExpression;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.api.schema.relational.JRelationalSchema;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.schema.relational.RelationModel;

import jet.dataengine.api.expression.ExpressionTypes;
import jet.universe.businesslogic.JBusinessLogic;

/**
 * A relation model of a schema as the leaf of a relation expression, named by the name queries
 * use for it. Its relation has the model's data fields as columns.
 */
public class RelationModelExpressionImpl implements IRelationExpression, Cloneable {

	private String name;

	private String modelName;

	private JRelationalSchema schema;

	private RelationModel model;

	public RelationModelExpressionImpl(String name, String modelName, JRelationalSchema schema, RelationModel model) {
		this.name = name;
		this.modelName = modelName;
		this.schema = schema;
		this.model = model;
	}

	public int expressionType() {
		// Combines the relation, single and variable flags. XMLRelationModelExpressionImpl adds
		// its XML flag to these.
		return ExpressionTypes.RELATION | ExpressionTypes.SINGLE | ExpressionTypes.VARIABLE;
	}

	public String getName() {
		return name;
	}

	public String getModelName() {
		return modelName;
	}

	public JRelationalSchema getSchema() {
		return schema;
	}

	public RelationModel getRecordModel() {
		return model;
	}

	public JRelationMetaData getResultMetaData() {
		// Names the metadata by modelName, not by name, and needs model to be non-null. Each call
		// builds a new object.
		return new RelationMetaData(modelName, model.getDataFields());
	}

	public String getStringValue(boolean brackets) {
		return name;
	}

	public String getStringValue(JBusinessLogic bl, boolean brackets) {
		return name;
	}

	public String toExpString() {
		return name;
	}

	/**
	 * The copy is shallow and shares schema and model with this one.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public String toString() {
		return name;
	}
}

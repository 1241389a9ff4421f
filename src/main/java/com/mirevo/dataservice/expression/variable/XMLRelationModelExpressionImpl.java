package com.mirevo.dataservice.expression.variable;

import com.mirevo.dataservice.api.schema.relational.JRelationalSchema;
import com.mirevo.dataservice.schema.relational.TransformRelationModel;

import jet.dataengine.api.expression.ExpressionTypes;

/**
 * A transform relation model of an XML or web service schema as the leaf of a relation
 * expression; its rows are read from the XML document by the model's transform.
 */
public class XMLRelationModelExpressionImpl extends RelationModelExpressionImpl {

	/** The flag an XML relation model expression adds to the type of a relation model expression. */
	public static final int XML = 0x40;

	public XMLRelationModelExpressionImpl(String name, String modelName, JRelationalSchema schema,
			TransformRelationModel model) {
		super(name, modelName, schema, model);
	}

	public int expressionType() {
		// Keeps every bit of the parent type, so a test for a relation expression still matches.
		// The XML flag 0x40 marks the transform kind.
		return ExpressionTypes.RELATION | ExpressionTypes.SINGLE | ExpressionTypes.VARIABLE | XML;
	}
}

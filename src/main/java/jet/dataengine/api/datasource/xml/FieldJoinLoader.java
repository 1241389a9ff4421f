package jet.dataengine.api.datasource.xml;

import com.mirevo.dataservice.api.schema.relational.JDataField;
import com.mirevo.dataservice.api.schema.relational.JRelationModel;
import com.mirevo.dataservice.schema.relational.TransformFieldJoin;
import com.mirevo.dataservice.schema.relational.TransformRelationModel;
import com.mirevo.dataservice.schema.relational.TransformRelationSchema;
import com.mirevo.dataservice.schema.relational.datasource.ITransformRule;
import com.mirevo.dataservice.schema.relational.datasource.xml.IXmlMappingRule;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlMappingRule;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlTransformToRelationRule;

import jet.JRException;
import jet.dataengine.api.DSException;

/**
 * Finds the pre-joins of an XML source. A field mapped by a pre-join rule (type 4) reads a node
 * that a field of another model reads too; the two fields are joined with "=". The node must be
 * in the metadata tree.
 */
public class FieldJoinLoader {
	/** The mapping rule type of a field that joins to another model. */
	public static final int PREJOIN = 4;

	public static void loadFieldJoin(MetadataContainer meta, TransformRelationSchema schema) throws JRException {
		if (schema == null)
			return;
		JRelationModel[] models = schema.getRelationModels();
		for (int i = 0; i < models.length; i++) {
			// A model with no XML transform rule yields no rules and is passed over.
			IXmlMappingRule[] rules = rulesOf(models[i]);
			for (int j = 0; j < rules.length; j++) {
				// Only pre-join rules in XmlMappingRule form are handled here; the other rules are
				// the targets the join looks for.
				if (rules[j].getType() != PREJOIN || !(rules[j] instanceof XmlMappingRule))
					continue;
				String xpath = ((XmlMappingRule) rules[j]).getXmlTransformSource().getAbsoluteXpath();
				if (meta != null) {
					try {
						// This is called only to check the node exists; a missing node stops the
						// whole load as a JRException carrying the same message.
						meta.getTreeNodes(xpath);
					} catch (DSException e) {
						throw new JRException(e.getMessage());
					}
				}
				JDataField field = models[i].getDataField(rules[j].getXmlTransformTarget().getTransformDataFieldName());
				// If the rule's target field is not in the model, no join is made for that rule.
				for (int m = 0; m < models.length && field != null; m++) {
					if (m == i)
						continue;
					JDataField other = fieldAt(models[m], xpath);
					if (other != null) {
						// The join runs from the other model's field, which reads the node by a
						// normal rule, to this model's pre-join field.
						schema.addJoin(new TransformFieldJoin(models[m], other, models[i], field, "=",
								TransformFieldJoin.INNER));
						// Only the first other model that reads the node is joined.
						break;
					}
				}
			}
		}
	}

	/** The field of the model that a non-pre-join rule maps from the node at xpath. */
	private static JDataField fieldAt(JRelationModel model, String xpath) {
		IXmlMappingRule[] rules = rulesOf(model);
		for (int i = 0; i < rules.length; i++) {
			// Pre-join rules are skipped so that a pre-join field is never matched as the target
			// of another pre-join.
			if (rules[i].getType() != PREJOIN && rules[i] instanceof XmlMappingRule && xpath != null
					&& xpath.equals(((XmlMappingRule) rules[i]).getXmlTransformSource().getAbsoluteXpath()))
				return model.getDataField(rules[i].getXmlTransformTarget().getTransformDataFieldName());
		}
		return null;
	}

	private static IXmlMappingRule[] rulesOf(JRelationModel model) {
		if (!(model instanceof TransformRelationModel)
				|| ((TransformRelationModel) model).getTransformToRelation() == null)
			return new IXmlMappingRule[0];
		ITransformRule[] rules = ((TransformRelationModel) model).getTransformToRelation().getTransformRules();
		// Only the first transform rule is consulted, and only when it is an XML-to-relation rule.
		if (rules.length == 0 || !(rules[0] instanceof XmlTransformToRelationRule))
			return new IXmlMappingRule[0];
		return ((XmlTransformToRelationRule) rules[0]).getXmlMappingRules();
	}
}

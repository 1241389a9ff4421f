/*
 * Turns a catalog transform relation model into the data service model. Its JetUTransformDataField
 * children become the model's fields, and their xpaths become mapping rules under one XML rule at
 * the model's own xpath. JetUTransformRelationSchema calls toTransformRelationModel for each model
 * when it first builds its schema and keeps the result, so later changes here are not seen by a
 * schema already built.
 */
package jet.universe;

import java.util.Vector;

import com.mirevo.dataservice.schema.relational.TransformDataField;
import com.mirevo.dataservice.schema.relational.TransformRelationModel;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlMappingRule;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlTransformSource;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlTransformTarget;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlTransformToRelation;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlTransformToRelationRule;

import jet.controls.JetString;

/**
 * A transform relation model as kept in the catalog: one row for each XML node at its xpath, and
 * its fields (JetUTransformDataField children).
 */
public class JetUTransformRelationModel extends JetUResourceContainer {
    public JetString xpath = new JetString(this, "XPath");
    public JetString absoluteXpath = new JetString(this, "AbsoluteXPath");

    public JetUTransformRelationModel() {
    }

    public JetUTransformRelationModel(String modelName) {
        super(modelName, "");
    }

    /**
     * Fields come back in child order, skipping any other children. That order sets each field's
     * index and the order of its mapping rule.
     */
    public JetUTransformDataField[] getJetUTransformDataFields() {
        Vector v = new Vector();
        for (int i = 0; i < children.size(); i++) {
            if (children.elementAt(i) instanceof JetUTransformDataField)
                v.addElement(children.elementAt(i));
        }
        JetUTransformDataField[] fields = new JetUTransformDataField[v.size()];
        v.copyInto(fields);
        return fields;
    }

    /**
     * The model of the data service: one XML rule at the model's xpath with one mapping rule per
     * field, in field order.
     */
    TransformRelationModel toTransformRelationModel() {
        TransformRelationModel model = new TransformRelationModel(getResourceName());
        XmlTransformToRelationRule rule = new XmlTransformToRelationRule(
                new XmlTransformSource(xpath.get(), absoluteXpath.get()));
        JetUTransformDataField[] fields = getJetUTransformDataFields();
        for (int i = 0; i < fields.length; i++) {
            TransformDataField field = fields[i].toTransformDataField();
            // Each field is tied back to the model it is added to, and its index is its place
            // among the fields. For example, with fields A, B and C, C gets index 2.
            field.setRelationModel(model);
            field.setFieldIndex(i);
            model.addContentElement(field);
            // The mapping rule reads the field's XML node, found relative to the row node or
            // absolutely. It writes to the data service field of the same name.
            rule.addXmlMappingRule(new XmlMappingRule(fields[i].mappingType.get(),
                    new XmlTransformSource(fields[i].xpath.get(), fields[i].absoluteXpath.get()),
                    new XmlTransformTarget(field.getName())));
        }
        // The model gets a single transform with a single rule, which holds all the field
        // mappings.
        XmlTransformToRelation transform = new XmlTransformToRelation();
        transform.addXmlTransformRule(rule);
        model.setTransformToRelation(transform);
        return model;
    }
}

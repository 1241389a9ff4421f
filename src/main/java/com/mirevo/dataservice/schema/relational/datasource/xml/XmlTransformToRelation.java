package com.mirevo.dataservice.schema.relational.datasource.xml;

import com.mirevo.dataservice.schema.relational.datasource.ITransformRule;
import com.mirevo.dataservice.schema.relational.datasource.ITransformToRelation;

import java.util.Vector;

/**
 * The transform of an XML source into the rows of a relation model.
 */
public class XmlTransformToRelation implements ITransformToRelation {

    /** The type of an XML transform. */
    public static final int XML = 1;

    /**
     * Kept in the order they are added. Each getter returns a new array, so changing that array
     * does not change this transform.
     */
    private Vector rules = new Vector();

    public int getType() {
        return XML;
    }

    public void addXmlTransformRule(XmlTransformToRelationRule rule) {
        rules.add(rule);
    }

    public XmlTransformToRelationRule[] getXmlTransformRules() {
        return (XmlTransformToRelationRule[]) rules.toArray(new XmlTransformToRelationRule[rules.size()]);
    }

    /**
     * The same rules as getXmlTransformRules, typed for the ITransformRule interface.
     */
    public ITransformRule[] getTransformRules() {
        return getXmlTransformRules();
    }
}

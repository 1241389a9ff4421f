package com.mirevo.dataservice.schema.relational.datasource.xml;

import com.mirevo.dataservice.schema.relational.datasource.ITransformRule;

import java.util.Vector;

/**
 * Makes one row for each node at the source xpath; its mapping rules give the field values, in
 * the order of the model's fields.
 */
public class XmlTransformToRelationRule implements ITransformRule {

    private XmlTransformSource xmlTransformSource;

    /**
     * The position of a rule gives the field it fills, so rules must be added in the order of the
     * model's fields.
     */
    private Vector mappingRules = new Vector();

    public XmlTransformToRelationRule(XmlTransformSource source) {
        this.xmlTransformSource = source;
    }

    public XmlTransformSource getXmlTransformSource() {
        return xmlTransformSource;
    }

    public void addXmlMappingRule(IXmlMappingRule rule) {
        mappingRules.add(rule);
    }

    /**
     * Returns a new array on each call; changing it leaves the rule unchanged.
     */
    public IXmlMappingRule[] getXmlMappingRules() {
        return (IXmlMappingRule[]) mappingRules.toArray(new IXmlMappingRule[mappingRules.size()]);
    }
}

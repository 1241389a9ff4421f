/*
 * Holds a rule's type, the XML node it reads and the field it fills. The constructor sets all
 * three once, without null checks, and nothing changes them after.
 */
package com.mirevo.dataservice.schema.relational.datasource.xml;

/**
 * Maps the value of one XML node to one field.
 */
public class XmlMappingRule implements IXmlMappingRule {

    /**
     * The kind of mapping; any int is stored as given.
     */
    private int type;

    private XmlTransformSource xmlTransformSource;

    private XmlTransformTarget xmlTransformTarget;

    public XmlMappingRule(int type, XmlTransformSource source, XmlTransformTarget target) {
        this.type = type;
        this.xmlTransformSource = source;
        this.xmlTransformTarget = target;
    }

    public int getType() {
        return type;
    }

    public XmlTransformSource getXmlTransformSource() {
        return xmlTransformSource;
    }

    public XmlTransformTarget getXmlTransformTarget() {
        return xmlTransformTarget;
    }
}

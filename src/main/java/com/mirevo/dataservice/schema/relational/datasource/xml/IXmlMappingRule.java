package com.mirevo.dataservice.schema.relational.datasource.xml;

/**
 * Maps a node of the XML source to a field of a transform relation model. The type tells the
 * kind of mapping (4 for a node of a pre-join).
 */
public interface IXmlMappingRule {
    int getType();

    /**
     * The field of the relation model that receives the mapped value.
     */
    XmlTransformTarget getXmlTransformTarget();
}

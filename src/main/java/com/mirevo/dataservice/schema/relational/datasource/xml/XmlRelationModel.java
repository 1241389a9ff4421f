package com.mirevo.dataservice.schema.relational.datasource.xml;

import com.mirevo.dataservice.schema.relational.RelationModel;

/**
 * A relation model whose rows are read from an XML document.
 */
public class XmlRelationModel extends RelationModel {

    /**
     * The name is passed to RelationModel unchanged; no XML is read here.
     */
    public XmlRelationModel(String name) {
        super(name);
    }
}

package com.mirevo.dataservice.schema.relational.datasource.xml;

/**
 * The field of a transform relation model that a mapping rule fills.
 */
public class XmlTransformTarget {

    private String transformDataFieldName;

    /**
     * The field is referred to by its name only, not by position.
     */
    public XmlTransformTarget(String transformDataFieldName) {
        this.transformDataFieldName = transformDataFieldName;
    }

    public String getTransformDataFieldName() {
        return transformDataFieldName;
    }
}

package com.mirevo.dataservice.schema.relational.datasource.xml;

/**
 * The node of an XML document a transform rule reads: its xpath as the rule writes it (relative
 * to the row node for a field) and its absolute xpath from the document root.
 */
public class XmlTransformSource {

    private String xpath;

    private String absoluteXpath;

    public XmlTransformSource(String xpath, String absoluteXpath) {
        this.xpath = xpath;
        this.absoluteXpath = absoluteXpath;
    }

    public String getXpath() {
        return xpath;
    }

    public String getAbsoluteXpath() {
        return absoluteXpath;
    }

    /**
     * Prints the absolute xpath, so two sources with the same relative xpath under different rows
     * print differently.
     */
    public String toString() {
        return absoluteXpath;
    }
}

package com.mirevo.jdbc.model;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A part of the object data model that is stored both in binary form and as XML.
 */
public interface ModelObject {
    /**
     * Read must take the fields back in the order written here.
     */
    public void write(ObjectOutput objectOutput) throws IOException;

    /**
     * The version is that of the data being read. Table passes it on to its path and columns.
     */
    public void read(ObjectInput objectInput, int version) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException;

    public Element getXMLNode(Document document);

    public void setXMLNode(Element element);
}

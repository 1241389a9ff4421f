/*
 * Builds a DOM document with one root element holding each table's own XML node, in vector order,
 * then serializes it with indentation to the named file through a default JAXP transformer.
 */
package com.mirevo.jdbc.model;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes the tables of an object data model to a model file as XML.
 */
public class ModelFileWriter {
    protected static final String tag = "ObjectModel";
    private String fileName;
    private Vector tables;

    public ModelFileWriter(String fileName, Vector tables) {
        this.fileName = fileName;
        this.tables = tables;
    }

    public void writeTables() throws IOException {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement(tag);
            document.appendChild(root);
            for (int i = 0; i < this.tables.size(); i++) {
                // Every element must be a Table; another type throws ClassCastException, which the
                // catch below turns into IOException.
                root.appendChild(((Table)this.tables.elementAt(i)).getXMLNode(document));
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(new File(this.fileName)));
        }
        catch (Exception e) {
            // Any failure, from building the document, the casts or the transform, becomes an
            // IOException carrying only the failure's text; the cause itself is not chained.
            throw new IOException(e.toString());
        }
    }
}

/*
 * Holds a table of the object data model: its name, row class name, optional direct accessing path
 * and ordered columns. It converts the table to and from a binary stream and a DOM element, and
 * both read methods replace every field and re-add columns through addColumn so each column gets
 * this table as parent. The package helpers for tag checks, attribute lookup and accessing-path
 * reading are also used by DirectAccessingPath for its own XML.
 */
package com.mirevo.jdbc.model;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A table of the object data model: the class of its row objects, the path that gets the rows
 * and its columns.
 */
public class Table
implements ModelObject {
    protected static final String tag = "Table";
    protected String tableName;
    protected String className;
    protected DirectAccessingPath directPath;
    protected Vector columns = new Vector();

    public Table() {
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return this.tableName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassName() {
        return this.className;
    }

    public void setDirectAccessingPath(DirectAccessingPath directPath) {
        this.directPath = directPath;
    }

    public DirectAccessingPath getDirectAccessingPath() {
        return this.directPath;
    }

    public void addColumn(Column column) {
        // Parent is set on every add, including the adds made while reading, so a column always
        // refers back to the table holding it.
        column.setParent(this);
        this.columns.addElement(column);
    }

    public Vector getColumns() {
        // Returns the field itself; a column added straight to this vector does not get its parent
        // set.
        return this.columns;
    }

    public void write(ObjectOutput objectOutput) throws IOException {
        // Names go first, then a presence flag for the path, then a count and the columns; read
        // expects exactly this order. writeUTF throws on null, so both names must be set.
        objectOutput.writeUTF(this.tableName);
        objectOutput.writeUTF(this.className);
        // The flag tells read whether path data follows, since an absent path writes nothing else.
        objectOutput.writeBoolean(this.directPath != null);
        if (this.directPath != null) {
            this.directPath.write(objectOutput);
        }
        objectOutput.writeShort(this.columns.size());
        for (int i = 0; i < this.columns.size(); i++) {
            ((Column)this.columns.elementAt(i)).write(objectOutput);
        }
    }

    public void read(ObjectInput objectInput, int version) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        this.tableName = objectInput.readUTF();
        this.className = objectInput.readUTF();
        // Reset first so a path left from earlier state does not survive when the stream says
        // there is none.
        this.directPath = null;
        if (objectInput.readBoolean()) {
            this.directPath = new DirectAccessingPath();
            this.directPath.read(objectInput, version);
        }
        this.columns = new Vector();
        // Read as a signed 16-bit count to match the writeShort above.
        int n = objectInput.readShort();
        for (int i = 0; i < n; i++) {
            Column column = new Column();
            column.read(objectInput, version);
            this.addColumn(column);
        }
    }

    public Element getXMLNode(Document document) {
        Element element = document.createElement(tag);
        element.setAttribute("TableName", this.tableName);
        element.setAttribute("ClassName", this.className);
        if (this.directPath != null) {
            element.appendChild(this.directPath.getXMLNode(document));
        }
        for (int i = 0; i < this.columns.size(); i++) {
            element.appendChild(((Column)this.columns.elementAt(i)).getXMLNode(document));
        }
        return element;
    }

    public void setXMLNode(Element element) {
        // An element of another tag leaves the table unchanged.
        if (withTag(element, tag) != null) {
            NamedNodeMap attributes = element.getAttributes();
            this.tableName = attribute(attributes, "TableName");
            this.className = attribute(attributes, "ClassName");
            AbstractAccessingPath path = readAccessingPath(element);
            // The reader can also return a plain AbstractAccessingPath; only a direct path is
            // kept, otherwise directPath becomes null.
            this.directPath = path instanceof DirectAccessingPath ? (DirectAccessingPath)path : null;
            this.columns = new Vector();
            NodeList nodeList = element.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                // Only direct Column children are read; text nodes, the path element and deeper
                // elements are skipped.
                if (node instanceof Element && "Column".equals(node.getNodeName())) {
                    Column column = new Column();
                    column.setXMLNode((Element)node);
                    this.addColumn(column);
                }
            }
        }
    }

    public String toString() {
        return this.tableName;
    }

    /**
     * Returns element when it is a node of the given tag, otherwise null.
     */
    static Element withTag(Element element, String tagName) {
        // A null element gives null instead of throwing.
        if (element != null && tagName.equals(element.getTagName())) {
            return element;
        }
        return null;
    }

    /**
     * The value of the named attribute, or null when it is not there.
     */
    static String attribute(NamedNodeMap attributes, String name) {
        Node node = attributes.getNamedItem(name);
        // A missing attribute gives null, not an empty string, so the fields set from it can be
        // null.
        return node == null ? null : node.getNodeValue();
    }

    /**
     * Reads the accessing path held by the first child node of element that is one, or returns
     * null when there is none.
     */
    static AbstractAccessingPath readAccessingPath(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            AbstractAccessingPath path = null;
            // Child elements with other names, such as Column, are passed over, so a Table whose
            // first child is a Column and second a DirectAccessPath still yields the direct path.
            if (DirectAccessingPath.tag.equals(node.getNodeName())) {
                path = new DirectAccessingPath();
            }
            else if (AbstractAccessingPath.tag.equals(node.getNodeName())) {
                path = new AbstractAccessingPath();
            }
            if (path != null) {
                path.setXMLNode((Element)node);
                // The first matching child wins; later path elements are not read.
                return path;
            }
        }
        return null;
    }
}

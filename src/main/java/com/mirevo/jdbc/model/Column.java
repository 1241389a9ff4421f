/*
 * Holds one column's metadata (name, SQL type, precision, scale, nullability and currency flag)
 * together with the accessing path that yields its value. The column saves itself in binary form
 * through write and read and in XML through getXMLNode and setXMLNode. Both forms include the
 * path, so valuePath must be set before either is written. parent links the column to its owning
 * Table and is saved in neither form.
 */
package com.mirevo.jdbc.model;

import com.mirevo.jdbc.model.wizard.TestTable;
import com.mirevo.jdbc.util.TypeTools;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class Column
implements ModelObject {
    /**
     * Fields are written in the order read consumes them and end with the path; no class name is
     * written for it, so read always rebuilds a plain AbstractAccessingPath.
     */
    public void write(ObjectOutput objectOutput) throws IOException {
        objectOutput.writeUTF(this.colName);
        objectOutput.writeInt(this.sqlType);
        objectOutput.writeInt(this.precision);
        objectOutput.writeInt(this.scale);
        objectOutput.writeInt(this.nullable);
        objectOutput.writeBoolean(this.currency);
        this.valuePath.write(objectOutput);
    }

    /**
     * The version is handed to the path, which keeps it for exec and passes it to its next steps.
     */
    public void read(ObjectInput objectInput, int version) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        this.colName = objectInput.readUTF();
        this.sqlType = objectInput.readInt();
        this.precision = objectInput.readInt();
        this.scale = objectInput.readInt();
        this.nullable = objectInput.readInt();
        this.currency = objectInput.readBoolean();
        this.valuePath = new AbstractAccessingPath();
        this.valuePath.read(objectInput, version);
    }

    public void setParent(Table parent) {
        this.parent = parent;
    }

    public Table getParent() {
        return this.parent;
    }

    public String getColName() {
        return this.colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public int getSqlType() {
        return this.sqlType;
    }

    public void setSqlType(int sqlType) {
        this.sqlType = sqlType;
    }

    public int getPrecision() {
        return this.precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getScale() {
        return this.scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int isNullable() {
        return this.nullable;
    }

    public void setNullable(int nullable) {
        this.nullable = nullable;
    }

    public boolean isCurrency() {
        return this.currency;
    }

    public void setCurrency(boolean currency) {
        this.currency = currency;
    }

    public void setAccessingPath(AbstractAccessingPath valuePath) {
        this.valuePath = valuePath;
    }

    public AbstractAccessingPath getAccessingPath() {
        return this.valuePath;
    }

    public String toString() {
        return this.getColName();
    }

    /**
     * nullable is used as an index into TestTable.NULLABLE, so it must lie within that array's
     * bounds; precision and scale are stored as decimal text.
     */
    public Element getXMLNode(Document document) {
        Element element = document.createElement("Column");
        element.setAttribute("ColumnName", this.colName);
        element.setAttribute("SQLType", TypeTools.mapTypeToString(this.sqlType));
        element.setAttribute("Precision", this.precision + "");
        element.setAttribute("Scale", this.scale + "");
        element.setAttribute("Nullable", TestTable.NULLABLE[this.nullable]);
        element.setAttribute("Currency", this.currency + "");
        element.appendChild(this.valuePath.getXMLNode(document));
        return element;
    }

    /**
     * Fields change only when Table.withTag finds a Column node; otherwise the object stays as it was.
     */
    public void setXMLNode(Element element) {
        // Precision and Scale must parse as integers; otherwise NumberFormatException is raised
        // after the name and SQL type have already been replaced.
        if (Table.withTag(element, "Column") != null) {
            NamedNodeMap attributes = element.getAttributes();
            this.colName = Table.attribute(attributes, "ColumnName");
            this.sqlType = TypeTools.mapTypeToInt(Table.attribute(attributes, "SQLType"));
            this.precision = Integer.parseInt(Table.attribute(attributes, "Precision"));
            this.scale = Integer.parseInt(Table.attribute(attributes, "Scale"));
            this.nullable = TestTable.getNullable(Table.attribute(attributes, "Nullable"));
            // Currency becomes true only for the text true in any letter case; any other value
            // gives false.
            this.currency = new Boolean(Table.attribute(attributes, "Currency"));
            this.valuePath = Table.readAccessingPath(element);
        }
    }

    public Column() {
    }

    /**
     * This constructor leaves valuePath and parent null, so a path must be set with
     * setAccessingPath before write or getXMLNode.
     */
    public Column(String colName, int sqlType, int precision, int scale, int nullable, boolean currency) {
        this.colName = colName;
        this.sqlType = sqlType;
        this.precision = precision;
        this.scale = scale;
        this.nullable = nullable;
        this.currency = currency;
    }

    protected String colName;
    protected int sqlType;
    protected AbstractAccessingPath valuePath;
    protected int precision;
    protected int scale;
    protected int nullable;
    protected boolean currency;
    protected Table parent;
}

package com.mirevo.dataservice.relational;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.JDataField;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;

import java.sql.ResultSetMetaData;

import jet.dataengine.api.DSException;
import jet.dataengine.util.DSLog;

/**
 * The columns of a relation, one attribute each, numbered from 1 in the order given.
 */
public class RelationMetaData implements JRelationMetaData {

    private static DSLog log = DSLog.getDSLog(RelationMetaData.class.getName());

    private String name;

    private JAttribute[] attributes;

    public RelationMetaData(String name, JAttribute[] attributes) {
        this.name = name;
        // The array is kept, not copied, and getAttributes hands out the same array, so changes to
        // its elements show here.
        this.attributes = attributes;
    }

    public RelationMetaData(JAttribute[] attributes) {
        this("", attributes);
    }

    /** The columns of first followed by those of second. */
    public RelationMetaData(JRelationMetaData first, RelationMetaData second) throws DSException {
        // A plain JRelationMetaData is first rebuilt from its attributes with an empty name; the
        // result takes the name of first.
        this(toRelationMetaData(first), second);
    }

    private static RelationMetaData toRelationMetaData(JRelationMetaData md) throws DSException {
        if (md instanceof RelationMetaData)
            return (RelationMetaData) md;
        // Column i + 1 goes to index i, as columns count from 1.
        JAttribute[] attributes = new JAttribute[md.getColumnCount()];
        for (int i = 0; i < attributes.length; i++)
            attributes[i] = md.getAttribute(i + 1);
        return new RelationMetaData(attributes);
    }

    /** The columns of first followed by those of second. */
    public RelationMetaData(RelationMetaData first, RelationMetaData second) {
        // The name of second is dropped. With 3 columns in first and 2 in second, second's columns
        // become 4 and 5.
        this.name = first.name;
        this.attributes = new JAttribute[first.attributes.length + second.attributes.length];
        System.arraycopy(first.attributes, 0, attributes, 0, first.attributes.length);
        System.arraycopy(second.attributes, 0, attributes, first.attributes.length, second.attributes.length);
    }

    public String getName() {
        return name;
    }

    public JAttribute[] getAttributes() {
        return attributes;
    }

    public int getColumnCount() {
        return attributes.length;
    }

    /**
     * Alias names match without case; the first match wins, so a repeated alias finds its first
     * column; -1 when none.
     */
    public int findColumn(String columnName) {
        for (int i = 0; i < attributes.length; i++)
            if (attributes[i].getAliasName().equalsIgnoreCase(columnName))
                return i + 1;
        return -1;
    }

    /**
     * The column (from 1) a projection names in its source: the column of that alias name, else
     * the data field of that name (the fields of a model are named as in the data source and known
     * to queries by their mapping names); -1 when there is none.
     */
    public static int findSourceColumn(JRelationMetaData metaData, String name) throws DSException {
        // The alias name is tried first; data field names are searched, in column order, only when
        // no alias matches.
        int column = metaData.findColumn(name);
        for (int i = 1; column == -1 && i <= metaData.getColumnCount(); i++) {
            JAttribute attribute = metaData.getAttribute(i);
            if (attribute instanceof JDataField && name.equalsIgnoreCase(((JDataField) attribute).getName()))
                column = i;
        }
        return column;
    }

    public JAttribute getAttribute(int column) {
        // Columns count from 1; 0 or a column past the count throws
        // ArrayIndexOutOfBoundsException.
        return attributes[column - 1];
    }

    public String getColumnName(int column) {
        return attributes[column - 1].getAliasName();
    }

    public int getColumnType(int column) {
        return attributes[column - 1].getDataType();
    }

    public String getColumnTypeName(int column) {
        return Types.getDataTypeName(getColumnType(column));
    }

    public int getPrecision(int column) {
        return attributes[column - 1].getPrecision();
    }

    public int getScale(int column) {
        return attributes[column - 1].getScale();
    }

    public boolean isCurrency(int column) {
        return attributes[column - 1].isCurrency();
    }

    public int isNullable(int column) {
        // The attribute's flag maps to the two ResultSetMetaData constants; columnNullableUnknown
        // is never given.
        return attributes[column - 1].isNullable() ? ResultSetMetaData.columnNullable : ResultSetMetaData.columnNoNulls;
    }

    /** Writes the columns to the debug log. */
    public void dump() {
        log.debug("RelationMetaData " + name + ": " + attributes.length + " columns");
        for (int i = 0; i < attributes.length; i++)
            log.debug("  " + (i + 1) + " " + attributes[i].getAliasName() + " " + getColumnTypeName(i + 1));
    }
}

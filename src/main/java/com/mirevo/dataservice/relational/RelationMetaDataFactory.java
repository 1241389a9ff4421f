package com.mirevo.dataservice.relational;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.datasource.JDSDataField;
import com.mirevo.dataservice.relational.datasource.ADataField;
import com.mirevo.dataservice.schema.relational.datasource.DSDataField;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import jet.dataengine.api.DSException;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;

/**
 * Builds the metadata of the relation a query gives: one column per element of its attribute
 * container, in the container's order. The data fields are read from the columns of the query's
 * result set (see getResultSetColumns).
 */
public class RelationMetaDataFactory {

    public static RelationMetaData create(String name, AttributeContainer container) {
        // A null name becomes empty.
        return new RelationMetaData(name == null ? "" : name, container.getAllElements());
    }

    /**
     * The metadata of columns bound up front, with no result set: the container's elements of the
     * given mapping names, in their order; names the container has not are skipped. No names give
     * all the container's elements.
     */
    public static RelationMetaData create(String name, String[] mappingNames, AttributeContainer container) {
        // Null or no names fall back to every element.
        if (mappingNames == null || mappingNames.length == 0)
            return create(name, container);
        java.util.List<JAttribute> attributes = new java.util.ArrayList<JAttribute>();
        for (int i = 0; i < mappingNames.length; i++) {
            // Names are matched as alias names; the result keeps the order of mappingNames, not
            // the container's, and a repeated name adds its attribute twice.
            JAttribute attribute = container.getElementByAliasName(mappingNames[i]);
            if (attribute != null)
                attributes.add(attribute);
        }
        return new RelationMetaData(name == null ? "" : name, attributes.toArray(new JAttribute[attributes.size()]));
    }

    /**
     * As create(name, container); a data field whose type is not known yet (-1, as for fields of
     * user-defined SQL) takes type, precision and scale from its column of the result set.
     */
    public static RelationMetaData create(String name, ResultSet resultSet, AttributeContainer container)
            throws DSException {
        RelationMetaData metaData = create(name, container);
        // Without a result set, types stay as the container gives them, -1 included.
        if (resultSet == null)
            return metaData;
        JAttribute[] attributes = metaData.getAttributes();
        // Numbering is worked out over all the attributes, so fields skipped below still hold
        // their place in it.
        int[] columns = getResultSetColumns(attributes);
        try {
            ResultSetMetaData rsmd = resultSet.getMetaData();
            for (int i = 0; i < attributes.length; i++) {
                // Only an ADataField can be set; column 0 means not read from the result set.
                if (columns[i] <= 0 || !(attributes[i] instanceof ADataField))
                    continue;
                ADataField field = (ADataField) attributes[i];
                // A known type is kept; a column past the result set's count is left at -1 rather
                // than failing.
                if (field.getDataType() != -1 || columns[i] > rsmd.getColumnCount())
                    continue;
                // The SQL type is converted before being stored; precision, scale and nullability
                // come from the same column.
                field.setDataType(Types.sqlTypeToType(rsmd.getColumnType(columns[i])));
                field.setPrecision(rsmd.getPrecision(columns[i]));
                field.setScale(rsmd.getScale(columns[i]));
                field.setIsNullable(rsmd.isNullable(columns[i]));
            }
        } catch (SQLException e) {
            // Fields set before the failing column keep their new values.
            throw new DSException(2913, new Object[] { "result set metadata error" }, e);
        }
        return metaData;
    }

    /**
     * For each attribute its column in the result set, from 1, or 0 when it is not read from the
     * result set. A data field with a field index takes that column; the others are numbered in
     * the order of the data fields, as the select list is built.
     */
    public static int[] getResultSetColumns(JAttribute[] attributes) {
        int[] columns = new int[attributes.length];
        // Every data field advances next, even one with a field index: fields A, B with index 5,
        // and C give columns 1, 5 and 3. Other attributes get 0 and do not advance it.
        int next = 0;
        for (int i = 0; i < attributes.length; i++) {
            if (attributes[i] instanceof JDSDataField) {
                next++;
                // An index of 0 or less, or a JDSDataField that is not a DSDataField, takes its
                // turn in the count.
                int index = attributes[i] instanceof DSDataField ? ((DSDataField) attributes[i]).getFieldIndex() : -1;
                columns[i] = index > 0 ? index : next;
            }
        }
        return columns;
    }
}

package com.mirevo.dataservice.schema.relational;

import com.mirevo.dataservice.api.schema.relational.JDataField;
import com.mirevo.dataservice.api.schema.relational.JRelationModel;

import java.util.Vector;

/**
 * A relation model of a schema: its name, the alias name queries use for it, and its fields in
 * the order they were added.
 */
public class RelationModel implements JRelationModel {

    protected String name;

    protected String aliasName;

    protected Vector fields = new Vector();

    public RelationModel(String name) {
        this.name = name;
        // Until setAliasName is called the alias equals the name, so toString and qualified field
        // names use the plain name.
        this.aliasName = name;
    }

    public String getName() {
        return name;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public void addContentElement(JDataField field) {
        fields.add(field);
    }

    public boolean contains(String fieldName) {
        return getDataField(fieldName) != null;
    }

    public JDataField getDataField(String fieldName) {
        for (int i = 0; i < fields.size(); i++) {
            JDataField field = (JDataField) fields.get(i);
            // Names are matched without regard to case and the first match wins. Fields with a
            // null name are skipped, and a null fieldName matches none.
            if (field.getName() != null && field.getName().equalsIgnoreCase(fieldName))
                return field;
        }
        return null;
    }

    public JDataField[] getDataFields() {
        // Returns a new array on each call, so changing the array does not change the model's
        // field list.
        return (JDataField[]) fields.toArray(new JDataField[fields.size()]);
    }

    /** The fields, as the attributes of the relation. */
    public JDataField[] getAttributes() {
        return getDataFields();
    }

    public String toString() {
        return aliasName;
    }
}

package com.mirevo.dataservice.schema.relational.datasource.relational;

import com.mirevo.dataservice.schema.relational.RelationModel;

/**
 * A table of a relational database, named by catalog, schema and table name; alias is set when
 * queries refer to it by its alias name.
 */
public class RdbRelationModel extends RelationModel {

    private String catalogName;

    private String schemaName;

    /**
     * Only a flag: setting it does not change aliasName, which is set through setAliasName.
     */
    private boolean alias = false;

    public RdbRelationModel(String tableName) {
        super(tableName);
    }

    public String getTableName() {
        // The table name is the model name, so changing the alias leaves it unchanged.
        return name;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public boolean isAlias() {
        return alias;
    }

    public void setAlias(boolean alias) {
        this.alias = alias;
    }
}

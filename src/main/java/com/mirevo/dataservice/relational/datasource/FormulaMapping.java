/*
 * Exposes a Formula as a column of a query result. Type, precision, scale, currency and constancy
 * are read from the formula on every call. The name, alias and case sensitivity are kept here.
 * TupleDbValue4ResultSet uses isConstant to choose the cells filled from the values computed once
 * for the query.
 */
package com.mirevo.dataservice.relational.datasource;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JAttribute;

import jet.dataengine.util.DSLog;

/**
 * A formula used as a column of a query's result, under an alias name.
 */
public class FormulaMapping implements JAttribute {

    /**
     * Shared by every instance and used only by dump.
     */
    private static DSLog log = DSLog.getDSLog(FormulaMapping.class.getName());

    private String name;

    private String aliasName;

    private Formula formula;

    private boolean caseSensitive = true;

    public FormulaMapping(String name, Formula formula) {
        this.name = name;
        // The alias starts equal to the name until setAliasName changes it.
        this.aliasName = name;
        this.formula = formula;
    }

    public String getName() {
        return name;
    }

    public Formula getFormula() {
        return formula;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    /** The type in com.mirevo.api.datatypes.Types of the formula's SQL type; -1 when unknown. */
    public int getDataType() {
        int sqlType = formula.getDataType();
        // -1 is passed through unmapped so that an unknown type stays -1; otherwise the SQL type
        // is converted to a Types code.
        return sqlType == -1 ? -1 : Types.sqlTypeToType(sqlType);
    }

    public int getBaseType() {
        // A formula has no separate base type, so this is the same as the data type.
        return getDataType();
    }

    public int getPrecision() {
        return formula.getPrecision();
    }

    public int getScale() {
        return formula.getScale();
    }

    public boolean isNullable() {
        // Reported as nullable whatever the formula is.
        return true;
    }

    public boolean isCurrency() {
        return formula.isCurrency();
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public boolean isReadOnly() {
        return true;
    }

    public boolean isConstant() {
        // Read from the formula on each call; a Formula holding neither a catalog nor a report
        // formula gives false.
        return formula.isConstant();
    }

    public void dump() {
        // The check keeps the message string from being built when debug logging is off.
        if (log.isDebugEnabled())
            log.debug("FormulaMapping " + aliasName + " -> " + name);
    }

    public String toString() {
        return aliasName;
    }
}

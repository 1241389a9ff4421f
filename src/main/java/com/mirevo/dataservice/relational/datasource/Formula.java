package com.mirevo.dataservice.relational.datasource;

import com.mirevo.dataservice.api.schema.relational.JFunction;

import jet.connect.DbColDesc;
import jet.formula.JetRptFormula;
import jet.universe.JetUFormula;

/**
 * A formula of a data source: a catalog formula or a compiled report formula, under a name. Its
 * type and constancy are read from the formula's column description and formula information.
 */
public class Formula implements JFunction {

    /**
     * Each constructor sets exactly one of the two formulas; the other stays null.
     */
    private String name;

    private JetUFormula catalogFormula;

    private JetRptFormula rptFormula;

    public Formula(String name, JetUFormula formula) {
        this.name = name;
        this.catalogFormula = formula;
    }

    public Formula(String name, JetRptFormula formula) {
        this.name = name;
        this.rptFormula = formula;
    }

    public String getName() {
        return name;
    }

    public JetUFormula getCatalogFormula() {
        return catalogFormula;
    }

    public JetRptFormula getRptFormula() {
        return rptFormula;
    }

    /** The column description; null for a formula that did not parse. */
    public DbColDesc getColDesc() {
        // The catalog formula is asked first. A formula with neither kind set has no description.
        if (catalogFormula != null)
            return catalogFormula.getColDesc();
        return rptFormula == null ? null : rptFormula.getColDesc();
    }

    /** The SQL type of the formula's value; -1 for a formula that did not parse. */
    public int getDataType() {
        DbColDesc colDesc = getColDesc();
        // This is a java.sql type, not a com.mirevo.api.datatypes.Types one; FormulaMapping
        // converts it.
        return colDesc == null ? -1 : colDesc.getSqlType();
    }

    public int getPrecision() {
        DbColDesc colDesc = getColDesc();
        return colDesc == null ? -1 : colDesc.getPrecision();
    }

    public int getScale() {
        DbColDesc colDesc = getColDesc();
        return colDesc == null ? -1 : colDesc.getScale();
    }

    public boolean isCurrency() {
        DbColDesc colDesc = getColDesc();
        // Without a column description, the formula does not count as currency.
        return colDesc != null && colDesc.isCurrency();
    }

    /** Whether the formula gives the same value for every record. */
    public boolean isConstant() {
        if (catalogFormula != null)
            return catalogFormula.isConstant();
        // A formula with neither kind set counts as not constant.
        return rptFormula != null && rptFormula.isConstant();
    }

    public String toString() {
        return name;
    }
}

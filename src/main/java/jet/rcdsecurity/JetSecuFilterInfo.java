/*
 * Holds a single record filter as four named string properties, set either as a column, operator
 * and value triple or as a where clause, and renders them as one condition text.
 */
package jet.rcdsecurity;

import com.mirevo.interfaces.query.SecurityFilterInfo;

import jet.controls.JetObject;
import jet.controls.JetString;

/**
 * One record filter of the record-level security: a column compared to a value
 * with an operator, and/or a where clause.
 */
public class JetSecuFilterInfo extends JetObject implements SecurityFilterInfo {
    public JetString column;
    public JetString operator;
    public JetString value;
    public JetString whereClause;

    /**
     * Creates all four properties first, since the other constructors call this before setting any
     * of them.
     */
    public JetSecuFilterInfo() {
        column = new JetString(this, "Column");
        operator = new JetString(this, "Operator");
        value = new JetString(this, "Value");
        whereClause = new JetString(this, "WhereClause");
    }

    public JetSecuFilterInfo(String column, String operator, String value) {
        this();
        this.column.set(column);
        this.operator.set(operator);
        this.value.set(value);
    }

    public JetSecuFilterInfo(String whereClause) {
        this();
        this.whereClause.set(whereClause);
    }

    public String getColumn() {
        return column.get();
    }

    public String getOperator() {
        return operator.get();
    }

    public String getValue() {
        return value.get();
    }

    public String getWhereClause() {
        return whereClause.get();
    }

    public void setWhereClause(String whereClause) {
        this.whereClause.set(whereClause);
    }

    public String getInstancePrefix() {
        return "SecurityFilter";
    }

    public String toString() {
        String text = "";
        // Example: column region, operator =, value East and where clause amount>0 give "region =
        // East and amount>0". With no column text only the where clause is returned, and with
        // neither the result is an empty string.
        if (RSTextReader.hasText(getColumn()))
            text = getColumn() + " " + getOperator() + " " + getValue();
        if (RSTextReader.hasText(getWhereClause()))
            text = text.length() == 0 ? getWhereClause() : text + " and " + getWhereClause();
        return text;
    }
}

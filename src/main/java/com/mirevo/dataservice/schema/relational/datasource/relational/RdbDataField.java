/*
 * Adds to a data source field the settings for reading a database column: an encoding code, how
 * that encoding is applied, and an optional SQL expression. The class only stores these values,
 * and their meaning comes from the code that reads them.
 */
package com.mirevo.dataservice.schema.relational.datasource.relational;

import com.mirevo.dataservice.schema.relational.datasource.DSDataField;

/**
 * A column of a relational database table, or an SQL expression used as a column.
 */
public class RdbDataField extends DSDataField {

    /**
     * Stays -1 until setFromEncoding is called; this class gives the value no other meaning.
     */
    private int fromEncoding = -1;

    // 0 automatic, 1 forced encoding, 2 encoding disabled
    private int useEncodingType = 0;

    /**
     * The flag and the expression are set separately, so either can be set without the other.
     */
    private boolean useExpression = false;

    private String expression;

    public RdbDataField(String name) {
        super(name);
    }

    public int getFromEncoding() {
        return fromEncoding;
    }

    public void setFromEncoding(int fromEncoding) {
        this.fromEncoding = fromEncoding;
    }

    public int getUseEncodingType() {
        return useEncodingType;
    }

    public void setUseEncodingType(int useEncodingType) {
        this.useEncodingType = useEncodingType;
    }

    public boolean isUseExpression() {
        return useExpression;
    }

    public void setUseExpression(boolean useExpression) {
        this.useExpression = useExpression;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}

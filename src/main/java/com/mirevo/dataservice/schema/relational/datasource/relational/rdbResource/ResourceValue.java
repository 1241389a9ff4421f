package com.mirevo.dataservice.schema.relational.datasource.relational.rdbResource;

/**
 * The value of one parameter read from a .dbr resource file.
 */
public class ResourceValue {

    private String value;

    public ResourceValue(String value) {
        // Holds the text after = with its blanks trimmed, or the file path for a check entry.
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

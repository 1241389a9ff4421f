package com.mirevo.jdbc.model;

/**
 * A parameter of an accessing path: its name, SQL type and value. Two descriptions are equal
 * when their names are equal, so a vector of them can be searched by name.
 */
public class ParameterDesc {
    public String name;
    public int sqlType;
    public Object defaultValue;

    public ParameterDesc(String name, int sqlType, Object defaultValue) {
        this.name = name;
        this.sqlType = sqlType;
        this.defaultValue = defaultValue;
    }

    /**
     * Only names are compared, so type and value are ignored. Two null names are equal.
     */
    public boolean equals(Object object) {
        if (!(object instanceof ParameterDesc)) {
            return false;
        }
        String other = ((ParameterDesc)object).name;
        return this.name == null ? other == null : this.name.equals(other);
    }

    /**
     * Hashes the name alone, and 0 for null, to match equals.
     */
    public int hashCode() {
        return this.name == null ? 0 : this.name.hashCode();
    }

    public String toString() {
        return this.name + "=" + this.defaultValue;
    }
}

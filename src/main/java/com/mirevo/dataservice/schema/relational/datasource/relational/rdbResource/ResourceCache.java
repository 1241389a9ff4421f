package com.mirevo.dataservice.schema.relational.datasource.relational.rdbResource;

import java.util.Hashtable;

/**
 * Resource values by resource type and key; both are matched without regard to case.
 */
public class ResourceCache {

    private Hashtable types = new Hashtable();

    public void putResource(String type, String key, ResourceValue value) {
        // Type and key are upper-cased on both put and get, so a later put of the same pair in
        // another case replaces the value. A null type or key throws.
        String typeKey = type.toUpperCase();
        Hashtable values = (Hashtable) types.get(typeKey);
        if (values == null) {
            values = new Hashtable();
            types.put(typeKey, values);
        }
        values.put(key.toUpperCase(), value);
    }

    /**
     * @return the value, or null when the type or the key is unknown
     */
    public ResourceValue getResource(String type, String key) {
        Hashtable values = (Hashtable) types.get(type.toUpperCase());
        return values == null ? null : (ResourceValue) values.get(key.toUpperCase());
    }
}

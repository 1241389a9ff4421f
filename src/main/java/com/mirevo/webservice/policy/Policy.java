package com.mirevo.webservice.policy;

/**
 * wsp:Policy: a policy expression with its id, name and the namespace version it was read in.
 */
public class Policy extends PolicyOperator {
    private String id;
    private String name;
    private String namespaceVersion;

    /**
     * With this constructor, id, name and namespace version all stay null.
     */
    public Policy() {
    }

    public Policy(String id, String name, String namespaceVersion) {
        this.id = id;
        this.name = name;
        this.namespaceVersion = namespaceVersion;
    }

    public int getComponentType() {
        return POLICY;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The namespace version the expression was read in, null when not given.
     */
    public String getNamespaceVersion() {
        return namespaceVersion;
    }
}

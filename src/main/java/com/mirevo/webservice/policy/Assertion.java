package com.mirevo.webservice.policy;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * A policy assertion: a named requirement, optional or not, with its parameters and at most one
 * nested policy as children.
 */
public class Assertion implements PolicyComponent {
    private QName name;
    private boolean optional;
    /**
     * Parameters and the nested policy share this one list, in document order.
     */
    private List components = new ArrayList();

    public Assertion(QName name, boolean optional) {
        this.name = name;
        this.optional = optional;
    }

    public QName getName() {
        return name;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public int getComponentType() {
        return ASSERTION;
    }

    public List getSubComponents() {
        return components;
    }

    public void addSubComponent(PolicyComponent component) {
        components.add(component);
    }

    /**
     * A copy with the same name and optional flag; the children are copied too only when
     * withParameter is true.
     */
    public Assertion duplicateWithParameter(boolean withParameter) {
        Assertion copy = new Assertion(name, optional);
        if (withParameter) {
            // The copy holds the same child objects, but the lists are separate, so adding to one
            // does not change the other.
            copy.components.addAll(components);
        }
        return copy;
    }

    public String toString() {
        // A null name prints as "null".
        return String.valueOf(name);
    }
}

package com.mirevo.webservice.policy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A component made of other components: Policy, ExactlyOne and All.
 */
public abstract class PolicyOperator implements PolicyComponent {
    /**
     * getSubComponents returns this list itself, so changes made through it show here.
     */
    protected List components = new ArrayList();

    public void addSubComponent(PolicyComponent component) {
        components.add(component);
    }

    /**
     * Adds each component of the collection in its order.
     */
    public void addSubComponent(Collection components) {
        // An element that is not a PolicyComponent throws ClassCastException, leaving the earlier
        // ones added.
        for (Iterator i = components.iterator(); i.hasNext();) {
            addSubComponent((PolicyComponent) i.next());
        }
    }

    public List getSubComponents() {
        return components;
    }

    public boolean isEmpty() {
        return components.isEmpty();
    }
}

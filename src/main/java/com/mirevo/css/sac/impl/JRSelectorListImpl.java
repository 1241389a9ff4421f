/*
 * Holds selectors in a Vector in the order they were added, and gives them back by index or as
 * comma-separated text.
 */
package com.mirevo.css.sac.impl;

import java.util.Vector;

import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SelectorList;

/**
 * A selector list that can be added to.
 */
public class JRSelectorListImpl implements SelectorList {
    private Vector selectors = new Vector();

    public JRSelectorListImpl() {
    }

    /**
     * A copy of the selectors of another list.
     */
    public JRSelectorListImpl(SelectorList list) {
        // Takes the other list's Selector objects themselves, not copies; later additions to that
        // list do not show here.
        for (int i = 0; i < list.getLength(); i++) {
            selectors.addElement(list.item(i));
        }
    }

    public void addSelector(Selector selector) {
        selectors.addElement(selector);
    }

    public int getLength() {
        return selectors.size();
    }

    public Selector item(int index) {
        // An index out of range gives null rather than an exception.
        if (index < 0 || index >= selectors.size()) {
            return null;
        }
        return (Selector) selectors.elementAt(index);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < selectors.size(); i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            buffer.append(selectors.elementAt(i));
        }
        return buffer.toString();
    }
}

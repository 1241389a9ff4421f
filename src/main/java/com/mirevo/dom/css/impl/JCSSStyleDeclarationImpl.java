/*
 * Holds declarations in a vector in their order and looks them up by name without regard to case.
 * addProperty and setProperty keep one entry per name, replacing an existing entry in its place so
 * its position stays. setCssText swaps in the whole list of a freshly parsed block. Text going in
 * and out passes through JCSSDOMParser and each property's toString.
 */
package com.mirevo.dom.css.impl;

import com.mirevo.css.sac.impl.parser.JCSSDOMParser;
import com.mirevo.dom.css.JCSSProperty;
import com.mirevo.dom.css.JCSSStyleDeclaration;

import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.css.sac.InputSource;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSValue;

/**
 * The declarations of a rule in their order, one per property name.
 */
public class JCSSStyleDeclarationImpl implements JCSSStyleDeclaration {
    private CSSRule parentRule;
    private Vector properties = new Vector();

    public JCSSStyleDeclarationImpl(CSSRule parentRule) {
        this.parentRule = parentRule;
    }

    /**
     * A linear search that compares names ignoring case, so "Color" finds "color". Gives -1 when
     * the name is absent.
     */
    private int indexOf(String name) {
        for (int i = 0; i < properties.size(); i++) {
            if (((JCSSProperty) properties.elementAt(i)).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    public void addProperty(JCSSProperty property) {
        int index = indexOf(property.getName());
        if (index == -1) {
            properties.addElement(property);
        } else if (property.isImportant() || !((JCSSProperty) properties.elementAt(index)).isImportant()) {
            properties.setElementAt(property, index);
        }
    }

    public JCSSProperty itemAt(int index) {
        // Unlike item, an index out of range here throws from the vector.
        return (JCSSProperty) properties.elementAt(index);
    }

    public Hashtable getDeclarations() {
        // A new table on each call, keyed by the names as stored. Changing the table does not
        // change the declarations.
        Hashtable declarations = new Hashtable();
        for (int i = 0; i < properties.size(); i++) {
            JCSSProperty property = (JCSSProperty) properties.elementAt(i);
            declarations.put(property.getName(), property);
        }
        return declarations;
    }

    public String getCssText() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < properties.size(); i++) {
            if (i > 0) {
                buffer.append("; ");
            }
            // Each property renders through its own toString, giving for example "color: red;
            // margin: 0".
            buffer.append(properties.elementAt(i));
        }
        return buffer.toString();
    }

    public void setCssText(String cssText) throws DOMException {
        try {
            JCSSStyleDeclarationImpl parsed = JCSSDOMParser.newInstance().parseStyleDeclaration(new InputSource(new StringReader(cssText)), parentRule);
            // The parsed properties replace the whole list, dropping any earlier ones. A read
            // error becomes a DOMException with SYNTAX_ERR.
            properties = parsed.properties;
        } catch (IOException e) {
            throw new DOMException(DOMException.SYNTAX_ERR, e.getMessage());
        }
    }

    public String getPropertyValue(String propertyName) {
        CSSValue value = getPropertyCSSValue(propertyName);
        return value == null ? "" : value.getCssText();
    }

    public CSSValue getPropertyCSSValue(String propertyName) {
        int index = indexOf(propertyName);
        return index == -1 ? null : itemAt(index).getValue();
    }

    public String removeProperty(String propertyName) throws DOMException {
        int index = indexOf(propertyName);
        if (index == -1) {
            return "";
        }
        // Returns the removed value's text, or an empty string when there is no such property.
        String text = itemAt(index).getValue().getCssText();
        properties.removeElementAt(index);
        return text;
    }

    public String getPropertyPriority(String propertyName) {
        int index = indexOf(propertyName);
        return index != -1 && itemAt(index).isImportant() ? "important" : "";
    }

    public void setProperty(String propertyName, String value, String priority) throws DOMException {
        try {
            CSSValue cssValue = JCSSDOMParser.newInstance().parsePropertyValue(new InputSource(new StringReader(value)));
            // Only the priority "important", in any case, marks the property important. Unlike
            // addProperty, this replaces an existing property of the same name even when that one
            // is important.
            boolean important = "important".equalsIgnoreCase(priority);
            int index = indexOf(propertyName);
            JCSSProperty property = new JCSSPropertyImpl(propertyName, cssValue, important);
            if (index == -1) {
                properties.addElement(property);
            } else {
                properties.setElementAt(property, index);
            }
        } catch (IOException e) {
            throw new DOMException(DOMException.SYNTAX_ERR, e.getMessage());
        }
    }

    public int getLength() {
        return properties.size();
    }

    public String item(int index) {
        return index < 0 || index >= properties.size() ? "" : itemAt(index).getName();
    }

    public CSSRule getParentRule() {
        return parentRule;
    }

    public String toString() {
        return getCssText();
    }
}

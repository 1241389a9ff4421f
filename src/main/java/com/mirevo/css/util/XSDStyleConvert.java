package com.mirevo.css.util;

import jet.css.JCSSException;
import java.awt.Color;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;

import com.mirevo.css.sac.impl.parser.JCSSDOMParser;

import jet.controls.JetColor;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.export.style.StyleLoader;
import jet.export.xml.LoadXSDException;
import jet.naming.ClassType;
import jet.universe.JetUStyleGroup;
import jet.universe.JetUStyleNode;

import org.w3c.css.sac.InputSource;
import org.w3c.dom.css.CSSStyleSheet;
import org.xml.sax.SAXException;

/**
 * Converts a style group (a name_stl.xsd style file) to a style sheet. Each style of the group
 * becomes a rule for the class tag of its object with the style name as its class, such as
 * "Label.Title { Foreground: #ff0000; FontSize: 12 }", declaring every property of the style
 * that has a value.
 */
public class XSDStyleConvert {
    private JCSSDOMParser parser = JCSSDOMParser.newInstance();

    public static XSDStyleConvert newInstance() {
        return new XSDStyleConvert();
    }

    /**
     * Loads the style group of the style file and converts it.
     */
    public CSSStyleSheet convertToCssStyleSheet(String fileName) throws SAXException, IOException {
        JetUStyleGroup group;
        try {
            group = new StyleLoader().loadStyleGroup(fileName);
        } catch (LoadXSDException e) {
            // Only the message of the load failure is kept.
            throw new IOException(e.getMessage());
        }
        return parser.parseStyleSheet(new InputSource(new StringReader(toCssText(group))));
    }

    /** The style sheet of a loaded style group; a parse failure is a JCSSException (210502). */
    public CSSStyleSheet convertToCssStyleSheet(JetUStyleGroup group) throws JCSSException {
        try {
            return parser.parseStyleSheet(new InputSource(new StringReader(toCssText(group))));
        } catch (IOException e) {
            throw new JCSSException(210502, new String[] { e.getMessage() }, e);
        }
    }

    /** The style sheet text of the group's styles. */
    public String toCssText(JetUStyleGroup group) {
        StringBuffer css = new StringBuffer();
        Vector children = group.getChildren();
        // A group with no children gives empty text. Children that are not style nodes, and nodes
        // without a style, are skipped.
        for (int i = 0; children != null && i < children.size(); i++) {
            if (!(children.elementAt(i) instanceof JetUStyleNode)) {
                continue;
            }
            JetUStyleNode node = (JetUStyleNode) children.elementAt(i);
            JetObject style = node.getStyle();
            if (style == null) {
                continue;
            }
            // The selector is the class tag of the style object's class, then "." and the node
            // name, such as "Label.Title {".
            css.append(ClassType.getClassTagByClassName(style.getClass().getName()));
            css.append('.').append(node.getName()).append(" {");
            Enumeration props = style.getProperties().elements();
            while (props.hasMoreElements()) {
                JetProperty prop = (JetProperty) props.nextElement();
                String value = toCssValue(prop);
                if (value != null) {
                    // Properties with no value are left out, so a style with none gives
                    // "Label.Title { }".
                    css.append(' ').append(prop.getName()).append(": ").append(value).append(';');
                }
            }
            css.append(" }\n");
        }
        return css.toString();
    }

    /**
     * A color as #rrggbb (Transparent for none), a number as it is, other text quoted; null for a
     * property with no value.
     */
    private String toCssValue(JetProperty prop) {
        if (prop instanceof JetColor) {
            Color c = (Color) prop.getObject();
            if (c == null) {
                // A JetColor with no color is written as Transparent rather than left out.
                return "Transparent";
            }
            // The mask drops the alpha byte. Blue 0x0000ff gives "ff", padded to "#0000ff".
            String hex = Integer.toHexString(c.getRGB() & 0xffffff);
            while (hex.length() < 6) {
                hex = "0" + hex;
            }
            return "#" + hex;
        }
        if (prop.getObject() == null) {
            return null;
        }
        String text = prop.toUnitString();
        if (text == null) {
            return null;
        }
        try {
            // Text that parses as a number is written bare, such as 12 or 1.5.
            Double.parseDouble(text);
            return text;
        } catch (NumberFormatException e) {
        }
        StringBuffer quoted = new StringBuffer("\"");
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Quotes and backslashes are escaped so the text stays one CSS string: My "X" becomes
            // "My \"X\"".
            if (ch == '"' || ch == '\\') {
                quoted.append('\\');
            }
            quoted.append(ch);
        }
        return quoted.append('"').toString();
    }
}

/*
 * Turns the text of a link definition into a map of its members and answers lookups on it. parse
 * runs a Reader, a recursive-descent JSON reader, over the whole text and keeps the result only
 * when it is an object that uses up all of the text. The Reader's methods share one position, pos:
 * readValue looks at the character there and hands off to readObject, readArray or readString,
 * which leave pos just past their closing character. Objects become Hashtables, arrays ArrayLists
 * and numbers Doubles.
 */
package com.mirevo.web.beans;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import com.mirevo.web.util.json.JSONException;

/**
 * A link definition written as a JSON object, such as
 * {"linkedReportName": "/sales/detail.cls", "target": "_blank"}. Its members are kept by name;
 * the linked report is the value of "linkedReportName".
 */
public class LinkDef {
    public static final String LINKED_REPORT_NAME = "linkedReportName";

    private Map members;

    private LinkDef(Map members) {
        this.members = members;
    }

    /**
     * Reads a link definition.
     * @throws JSONException when the text is not a JSON object
     */
    public static LinkDef parse(String json) throws JSONException {
        Reader r = new Reader(json);
        Object value = r.readValue();
        r.skipSpace();
        // Both checks are needed: "[1]" reads a value that is not a Map, and "{} x" reads a Map
        // but leaves pos at 3, short of the length 4. A null text never gets here, since the
        // Reader sees it as empty and readValue throws first.
        if (!(value instanceof Map) || r.pos < json.length()) {
            throw new JSONException("A link definition must be one JSON object: " + json);
        }
        return new LinkDef((Map) value);
    }

    /** The name of the linked report, null when the definition has none. */
    public String getLinkedReportName() {
        Object name = members.get(LINKED_REPORT_NAME);
        // Numbers come back as Doubles, so a member written as 5 gives "5.0" here.
        return name == null ? null : name.toString();
    }

    /** The member of the name: a String, Double, Boolean, Map or List; null when absent or null. */
    public Object get(String name) {
        return members.get(name);
    }

    /** Reads JSON values from a text; a null member is left out of its object. */
    private static class Reader {
        private final String s;
        int pos;

        Reader(String s) {
            // A null text is read as empty, so it fails with "Value expected" rather than a
            // NullPointerException.
            this.s = s == null ? "" : s;
        }

        void skipSpace() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
        }

        /**
         * Returned rather than thrown so that each caller can write throw error(...); the message
         * carries pos and the whole text.
         */
        private JSONException error(String what) {
            return new JSONException(what + " at " + pos + ": " + s);
        }

        Object readValue() throws JSONException {
            skipSpace();
            if (pos >= s.length()) {
                throw error("Value expected");
            }
            char c = s.charAt(pos);
            if (c == '{') {
                return readObject();
            }
            if (c == '[') {
                return readArray();
            }
            if (c == '"') {
                return readString();
            }
            if (s.startsWith("true", pos)) {
                pos += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", pos)) {
                pos += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", pos)) {
                pos += 4;
                return null;
            }
            // Collects the longest run of characters that can occur in a number and lets
            // Double.valueOf decide: "-1.5e3" gives -1500.0, while a stray letter collects nothing
            // and ends in "Bad value".
            int start = pos;
            while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) {
                pos++;
            }
            try {
                return Double.valueOf(s.substring(start, pos));
            } catch (NumberFormatException e) {
                throw error("Bad value");
            }
        }

        private Map readObject() throws JSONException {
            Map map = new Hashtable();
            pos++;
            skipSpace();
            if (pos < s.length() && s.charAt(pos) == '}') {
                pos++;
                return map;
            }
            while (true) {
                skipSpace();
                if (pos >= s.length() || s.charAt(pos) != '"') {
                    throw error("Member name expected");
                }
                String name = readString();
                skipSpace();
                if (pos >= s.length() || s.charAt(pos) != ':') {
                    throw error("':' expected");
                }
                pos++;
                Object value = readValue();
                // Hashtable does not accept null values, so a member written as null is not
                // stored, and get then returns null for it just as for an absent member.
                if (value != null) {
                    map.put(name, value);
                }
                skipSpace();
                // After a comma the loop requires another quoted name, so a trailing comma as in
                // {"a":1,} fails with "Member name expected".
                if (pos < s.length() && s.charAt(pos) == ',') {
                    pos++;
                } else if (pos < s.length() && s.charAt(pos) == '}') {
                    pos++;
                    return map;
                } else {
                    throw error("',' or '}' expected");
                }
            }
        }

        private List readArray() throws JSONException {
            List list = new ArrayList();
            pos++;
            skipSpace();
            if (pos < s.length() && s.charAt(pos) == ']') {
                pos++;
                return list;
            }
            while (true) {
                // Unlike objects, arrays keep null elements. After a comma another value is
                // required, so [1,] fails at ']' with "Bad value".
                list.add(readValue());
                skipSpace();
                if (pos < s.length() && s.charAt(pos) == ',') {
                    pos++;
                } else if (pos < s.length() && s.charAt(pos) == ']') {
                    pos++;
                    return list;
                } else {
                    throw error("',' or ']' expected");
                }
            }
        }

        private String readString() throws JSONException {
            StringBuffer b = new StringBuffer();
            // Steps over the opening quote; the loop returns with pos just past the closing quote.
            pos++;
            while (pos < s.length()) {
                char c = s.charAt(pos++);
                if (c == '"') {
                    return b.toString();
                }
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                // A backslash as the last character leaves the loop and is reported as an unclosed
                // string.
                if (pos >= s.length()) {
                    break;
                }
                char e = s.charAt(pos++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u':
                        if (pos + 4 > s.length()) {
                            throw error("Bad escape");
                        }
                        try {
                            b.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                        } catch (NumberFormatException ex) {
                            throw error("Bad escape");
                        }
                        pos += 4;
                        break;
                    // Any other escaped character stands for itself, which covers \", \\ and \/.
                    default: b.append(e);
                }
            }
            throw error("Unclosed string");
        }
    }
}

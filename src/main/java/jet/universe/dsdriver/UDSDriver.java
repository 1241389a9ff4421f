package jet.universe.dsdriver;

import java.util.Vector;

/**
 * A data driver of a data set: a URL of the form "scheme:param1;param2;...". The scheme names
 * the kind of driver; the parameters are the driver's, in order (for a driver on a cached query
 * result, the last one is the result file). Only the first ':' ends the scheme, so a parameter
 * may hold ':' (as a path on Windows does); a ';' in a parameter is written "\;".
 */
public class UDSDriver {
    private final String url;
    private final String scheme;
    private final String[] params;

    public UDSDriver(String url) throws UDSDriverFormatException {
        if (url == null)
            throw new UDSDriverFormatException("No data driver URL");
        // Only the first ':' splits off the scheme, so later colons stay inside the parameters.
        int colon = url.indexOf(':');
        // -1 means there is no colon, and 0 means the scheme is empty.
        if (colon <= 0)
            throw new UDSDriverFormatException("The data driver URL has no scheme: " + url);
        this.url = url;
        this.scheme = url.substring(0, colon).trim();
        this.params = split(url.substring(colon + 1));
        // A blank scheme or nothing after the colon ("csv:") is rejected. "csv:;" gives two empty
        // parameters and passes.
        if (scheme.length() == 0 || params.length == 0)
            throw new UDSDriverFormatException("The data driver URL has no parameters: " + url);
    }

    private static String[] split(String text) {
        Vector v = new Vector();
        StringBuffer cur = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // "\;" becomes a literal ';'. A backslash before any other character, or at the end,
            // is kept as it is.
            if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == ';') {
                cur.append(';');
                i++;
            } else if (c == ';') {
                v.addElement(cur.toString());
                cur.setLength(0);
            } else
                cur.append(c);
        }
        // For example, "a;b" gives {"a","b"} and "a;" gives {"a",""}. "" gives no parameters,
        // which the constructor rejects.
        if (cur.length() > 0 || !v.isEmpty())
            v.addElement(cur.toString());
        String[] s = new String[v.size()];
        v.copyInto(s);
        return s;
    }

    public String getURL() {
        return url;
    }

    public String getScheme() {
        return scheme;
    }

    /** The parameters of the driver, in order. */
    public String[] getParams() {
        // Returns a copy, so a caller cannot change this driver's parameters.
        return params.clone();
    }

    public String toString() {
        return url;
    }
}

package jet.datasource.oracle;

import java.util.NoSuchElementException;

/**
 * Splits a text at every occurrence of a separator (of one or more characters). Unlike
 * java.util.StringTokenizer it keeps empty fields: each one is given as null, so "a||b" gives
 * "a", null, "b" and "a|" gives "a", null. An empty text has no fields.
 */
public class MyStringTokenizer {
    private String text;
    private String separator;
    private int position;

    public MyStringTokenizer(String text, String separator) {
        this.text = text == null ? "" : text;
        this.separator = separator;
        // an empty text has no field to give
        this.position = this.text.length() == 0 ? -1 : 0;
    }

    public boolean hasMoreTokens() {
        return position >= 0;
    }

    /**
     * The next field, or null when it is empty.
     */
    public String nextToken() {
        if (position < 0)
            throw new NoSuchElementException();
        // With no separator, the rest of the text is one field.
        int end = separator == null || separator.length() == 0 ? -1 : text.indexOf(separator, position);
        String token;
        if (end < 0) {
            token = text.substring(position);
            position = -1;
        } else {
            token = text.substring(position, end);
            // A separator at the very end leaves position at text.length(), so one more empty
            // field follows as null: "a|" gives "a", null.
            position = end + separator.length();
        }
        return token.length() == 0 ? null : token;
    }
}

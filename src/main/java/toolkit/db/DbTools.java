package toolkit.db;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Helpers for building SQL: quoting of names, SQL string literals, the
 * "@name" references to catalog resources in SQL text, and the database
 * products that need their own SQL forms.
 */
public class DbTools {

    /** Characters that may appear in unquoted names besides letters, digits and '_'. */
    public static String sExtraNameChar = "";

    /** The character that quotes names. */
    public static String sQuoteChar = "\"";

    /** Keywords of the database besides the SQL-92 ones, comma separated. */
    public static String strExtraKeywords = "";

    /** Database codes given by isWhichDB. */
    public static final int DB_OTHER = 0;
    public static final int DB_SQLSERVER = 1;
    public static final int DB_ACCESS = 2;
    public static final int DB_EXCEL = 4;
    public static final int DB_ORACLE = 5;

    /** The special field that stands for the name of the user running the report. */
    public static final String USERNAME_FIELD = "__sys__USERNAME";

    private static final String[] SQL_KEYWORDS = { "ALL", "AND", "ANY", "AS", "ASC", "BETWEEN", "BY", "CASE",
            "CHECK", "COLUMN", "CREATE", "CROSS", "CURRENT", "DEFAULT", "DELETE", "DESC", "DISTINCT", "DROP",
            "ELSE", "END", "ESCAPE", "EXISTS", "FOR", "FOREIGN", "FROM", "FULL", "GROUP", "HAVING", "IN", "INNER",
            "INSERT", "INTO", "IS", "JOIN", "KEY", "LEFT", "LIKE", "NOT", "NULL", "ON", "OR", "ORDER", "OUTER",
            "PRIMARY", "REFERENCES", "RIGHT", "SELECT", "SET", "SOME", "TABLE", "THEN", "TO", "UNION", "UNIQUE",
            "UPDATE", "USER", "VALUES", "WHEN", "WHERE", "WITH" };

    private DbTools() {
    }

    /**
     * The code of a database product, from the product name its driver
     * reports: DB_SQLSERVER, DB_ACCESS, DB_EXCEL, DB_ORACLE, or DB_OTHER.
     */
    public static int isWhichDB(String productName) {
        if (productName == null)
            return DB_OTHER;
        // The tests run in this order, so a name holding two of the words gets the first one that
        // matches.
        String name = productName.toUpperCase();
        if (name.indexOf("SQL SERVER") >= 0)
            return DB_SQLSERVER;
        if (name.indexOf("ACCESS") >= 0)
            return DB_ACCESS;
        if (name.indexOf("EXCEL") >= 0)
            return DB_EXCEL;
        if (name.indexOf("ORACLE") >= 0)
            return DB_ORACLE;
        return DB_OTHER;
    }

    /**
     * Whether the URL is that of the object driver, whose tables are Java
     * objects.
     */
    public static boolean isMirevoObjProtocal(String url) {
        // The prefix test is case-sensitive, and a null URL never matches.
        return url != null && url.startsWith("jdbc:mirevo:object");
    }

    /**
     * The name quoted with the quote character when it is not a plain name:
     * when it has a character other than letters, digits, '_' and the extra
     * name characters, starts with a digit, or is a keyword.
     */
    public static String quotedWhenNeed(String name, String extraNameChar, String quoteChar, String extraKeywords) {
        // A null or empty name, or a missing quote character, leaves the name as is.
        if (name == null || name.length() == 0 || quoteChar == null || quoteChar.length() == 0)
            return name;
        // An already quoted name is not quoted again. The length check keeps a lone quote
        // character from counting as quoted.
        if (name.startsWith(quoteChar) && name.endsWith(quoteChar) && name.length() > 1)
            return name;
        // A leading digit needs quotes even when every character is allowed, as in 1st.
        boolean need = Character.isDigit(name.charAt(0));
        for (int i = 0; i < name.length() && !need; i++) {
            char c = name.charAt(i);
            // isLetterOrDigit also accepts non-ASCII letters, so such names stay unquoted.
            if (!Character.isLetterOrDigit(c) && c != '_'
                    && (extraNameChar == null || extraNameChar.indexOf(c) < 0))
                need = true;
        }
        if (!need)
            need = isKeyword(name, extraKeywords);
        // The name is wrapped without escaping: my col becomes "my col".
        return need ? quoteChar + name + quoteChar : name;
    }

    private static boolean isKeyword(String name, String extraKeywords) {
        for (int i = 0; i < SQL_KEYWORDS.length; i++)
            if (SQL_KEYWORDS[i].equalsIgnoreCase(name))
                return true;
        if (extraKeywords != null) {
            // Tokens are trimmed and compared without case, so "TOP, LIMIT" matches limit.
            StringTokenizer st = new StringTokenizer(extraKeywords, ",");
            while (st.hasMoreTokens())
                if (st.nextToken().trim().equalsIgnoreCase(name))
                    return true;
        }
        return false;
    }

    /**
     * The string as an SQL string literal: in single quotes, with each quote
     * doubled.
     */
    public static String makeSqlString(String str) {
        // A null value becomes the SQL keyword NULL, not the string 'NULL'.
        if (str == null)
            return "NULL";
        // The capacity covers the two outer quotes, and doubled quotes grow the buffer. For
        // example, O'Hara becomes 'O''Hara'.
        StringBuffer sb = new StringBuffer(str.length() + 2);
        sb.append('\'');
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '\'')
                sb.append('\'');
            sb.append(c);
        }
        sb.append('\'');
        return sb.toString();
    }

    /**
     * The index of a special field, or -1: 0 is the name of the user running
     * the report.
     */
    public static int isSpecialField(String name) {
        // Blanks around the name and its case are ignored.
        if (name != null && USERNAME_FIELD.equalsIgnoreCase(name.trim()))
            return 0;
        return -1;
    }

    /**
     * Finds the first "@name" reference in the text. The text before it is
     * put in splitText (which is emptied first) and the text up to the end of
     * the reference is taken from the text. The name is given without the
     * '@'; a name in double quotes keeps its quotes. When there is no
     * reference, splitText gets the whole text, the text is emptied and null
     * is given. Text in single quotes is not searched.
     */
    public static String getFirstParameterNameInString(StringBuffer text, StringBuffer splitText) {
        // For example, text "a = @p1 and b" gives splitText "a = ", returns "p1" and leaves " and
        // b" in text.
        splitText.setLength(0);
        int len = text.length();
        boolean inString = false;
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            // A doubled quote inside a literal flips the state twice, so the scan stays inside the
            // string.
            if (c == '\'') {
                inString = !inString;
                continue;
            }
            // An '@' as the last character is not a reference.
            if (inString || c != '@' || i + 1 >= len)
                continue;
            int end;
            if (text.charAt(i + 1) == '"') {
                end = text.indexOf("\"", i + 2);
                // A quoted name with no closing quote is skipped, and the search goes on after the
                // '@'.
                if (end < 0)
                    continue;
                end++;
            } else {
                end = i + 1;
                while (end < len && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_'))
                    end++;
                // An '@' not followed by a letter, digit or '_' is not a reference.
                if (end == i + 1)
                    continue;
            }
            splitText.append(text.substring(0, i));
            String name = text.substring(i + 1, end);
            // The reference and the text before it are removed, so the next call finds the next
            // reference.
            text.delete(0, end);
            return name;
        }
        // With no reference left, the rest goes to splitText and text is emptied; a caller looping
        // until null thus consumes all the text.
        splitText.append(text.toString());
        text.setLength(0);
        return null;
    }

    /**
     * A new vector with the elements of the first vector, then those of the
     * second; a null vector adds nothing.
     */
    public static Vector concatVectors(Vector v1, Vector v2) {
        // Elements are shared, not copied. The capacity is the total of both sizes.
        Vector v = new Vector((v1 == null ? 0 : v1.size()) + (v2 == null ? 0 : v2.size()));
        if (v1 != null)
            for (int i = 0; i < v1.size(); i++)
                v.addElement(v1.elementAt(i));
        if (v2 != null)
            for (int i = 0; i < v2.size(); i++)
                v.addElement(v2.elementAt(i));
        return v;
    }

    /**
     * Puts every entry of the source into the target; the target's entry of
     * an equal key is replaced.
     */
    public static void copyHT(Hashtable source, Hashtable target) {
        if (source == null || target == null)
            return;
        Enumeration e = source.keys();
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            target.put(key, source.get(key));
        }
    }

    /**
     * Gives the entries of the target whose keys are in the source the
     * source's values; keys not in the target are not added.
     */
    public static void updateHT(Hashtable source, Hashtable target) {
        if (source == null || target == null)
            return;
        // Only keys already in the target are set, so no key is added while its keys are walked.
        Enumeration e = target.keys();
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            Object value = source.get(key);
            // A key missing from the source leaves the target's value.
            if (value != null)
                target.put(key, value);
        }
    }

    /**
     * Whether two strings are equal without case; two nulls are equal.
     */
    public static boolean isStringSame(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equalsIgnoreCase(s2);
    }

    /**
     * The conditions of the vector joined with AND, each in parentheses.
     */
    public static String convertToAndExpressionString(Vector vAndExpression) {
        if (vAndExpression == null)
            return "";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < vAndExpression.size(); i++) {
            Object o = vAndExpression.elementAt(i);
            // Null and blank conditions are skipped, so no empty "()" or dangling AND appears. For
            // example, {"a=1", "", "b=2"} gives "(a=1) AND (b=2)".
            if (o == null || o.toString().trim().length() == 0)
                continue;
            if (sb.length() > 0)
                sb.append(" AND ");
            sb.append('(').append(o.toString().trim()).append(')');
        }
        return sb.toString();
    }
}

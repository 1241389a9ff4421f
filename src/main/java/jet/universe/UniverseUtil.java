package jet.universe;

/**
 * Helpers for the texts and queries of a catalog. In a where or expression text a catalog
 * resource is referred to as @name and a parameter as :name; a name that is not made of letters,
 * digits and '_' is written in double quotes (@"Order Date").
 */
public class UniverseUtil {

    /**
     * The text with every @ reference to the old name (compared ignoring case) renamed to the new
     * name, or null when the text has no such reference.
     */
    public static String replaceName(String text, String oldName, String newName) {
        return replace(text, '@', oldName, newName);
    }

    /**
     * The text with every : reference to the old parameter name (compared ignoring case) renamed
     * to the new name, or null when the text has no such reference.
     */
    public static String replaceParamName(String text, String oldName, String newName) {
        return replace(text, ':', oldName, newName);
    }

    private static String replace(String text, char marker, String oldName, String newName) {
        if (text == null || oldName == null || newName == null)
            return null;
        StringBuffer sb = new StringBuffer(text.length());
        boolean replaced = false;
        int len = text.length();
        int i = 0;
        while (i < len) {
            char c = text.charAt(i);
            // A marker at the very end, like any other character, is copied as is.
            if (c != marker || i + 1 >= len) {
                sb.append(c);
                i++;
                continue;
            }
            int start = i + 1;
            String name;
            int end;
            // A quoted name runs to the next double quote and may hold any character but that
            // quote.
            boolean quoted = text.charAt(start) == '"';
            if (quoted) {
                int close = text.indexOf('"', start + 1);
                // For an unclosed quote the marker is copied and scanning goes on with the quote
                // as plain text.
                if (close < 0) {
                    sb.append(c);
                    i++;
                    continue;
                }
                name = text.substring(start + 1, close);
                end = close + 1;
            } else {
                end = start;
                while (end < len && isNameChar(text.charAt(end)))
                    end++;
                // May be empty, as in "@ " or "@(", and then never matches.
                name = text.substring(start, end);
            }
            if (name.length() > 0 && name.equalsIgnoreCase(oldName)) {
                sb.append(marker);
                // A quoted reference stays quoted; a bare one is quoted only when the new name
                // needs it. Example: renaming Amount to Total Sum turns @Amount > 0 into @"Total
                // Sum" > 0.
                if (quoted || !isBareName(newName))
                    sb.append('"').append(newName).append('"');
                else
                    sb.append(newName);
                replaced = true;
            } else {
                // An unmatched reference is copied verbatim, quotes and all.
                sb.append(text, i, end);
            }
            i = end;
        }
        // Null, not the unchanged text, when nothing matched.
        return replaced ? sb.toString() : null;
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    private static boolean isBareName(String name) {
        // An empty new name is written quoted, as @"".
        if (name.length() == 0)
            return false;
        for (int i = 0; i < name.length(); i++)
            if (!isNameChar(name.charAt(i)))
                return false;
        return true;
    }

    /**
     * Whether the query may run on a connection the application gives (a connection object or a
     * JDBC URL) instead of its own: only a query, file query or procedure of a JDBC connection
     * may.
     */
    public static boolean supportUserConnection(JetUQueriable queriable) {
        // Any other queriable, or null, gives false.
        if (!(queriable instanceof JetUQuery || queriable instanceof JetUFileQuery
                || queriable instanceof JetUProcedure))
            return false;
        JetUDatabase db = queriable.getDatabase();
        return db != null && db.getConnection() instanceof JetUJDBCConnection;
    }
}

/*
 * Reads a delimited text file of record-security rows into an RcdSecuStore. The first line is a
 * header whose names fix which column holds each field. Each later non-blank line is split into
 * cells, a filter is built from the Column/Operator/Value cells and/or the WhereClause cell, and a
 * SecuRowInfo carrying user, role, filter, email and title is added. Splitting respects quoting,
 * so a cell that opens with the quote string may contain the delimiter.
 */
package jet.rcdsecurity;

import com.mirevo.interfaces.query.SecurityFilterInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import jet.datasource.oracle.MyStringTokenizer;

import toolkit.db.DbTools;

public class RSTextReader {
    String fileName;
    /**
     * Defaults used by read(String): tab between columns and pipe between list items.
     */
    static String listSeparator = "|";
    static String columnSeparator = "\t";
    static String quoteChar = DbTools.sQuoteChar;
    String listDelim = listSeparator;
    String columnDelim = columnSeparator;
    String quoteDelim = quoteChar;
    /**
     * These are slots in the array built by columnIndexes, not positions in the file; columnCount
     * is the array length.
     */
    static int userIndex = 0;
    static int roleIndex = 1;
    static int columnIndex = 2;
    static int operatorIndex = 3;
    static int valueIndex = 4;
    static int whereClauseIndex = 5;
    static int emailIndex = 6;
    static int titleIndex = 7;
    static int columnCount = 8;

    /**
     * Delimiters passed here replace the static defaults for this reader only.
     */
    public RSTextReader(String fileName, String columnDelim, String listDelim, String quoteDelim) {
        this.fileName = fileName;
        this.listDelim = listDelim;
        this.columnDelim = columnDelim;
        this.quoteDelim = quoteDelim;
    }

    public static RcdSecuStore read(String fileName, String columnDelim, String listDelim, String quoteDelim) throws IOException {
        RSTextReader reader = new RSTextReader(fileName, columnDelim, listDelim, quoteDelim);
        return reader.load();
    }

    public static RcdSecuStore read(String fileName) throws IOException {
        RSTextReader reader = new RSTextReader(fileName, columnSeparator, listSeparator, quoteChar);
        return reader.load();
    }

    // Maps each known header name to its column position, -1 when absent.
    private int[] columnIndexes(String header) {
        String[] names = splitColumns(header);
        int user = -1;
        int role = -1;
        int column = -1;
        int operator = -1;
        int value = -1;
        int email = -1;
        int whereClause = -1;
        int title = -1;
        for (int index = 0; index < names.length; ++index) {
            String name = names[index];
            // Header matching ignores case, unknown names are ignored, and a repeated name keeps
            // its last position; e.g. "User\tRole\tValue" gives user 0, role 1, value 2 and -1 for
            // the rest.
            if (name != null) {
                if (name.equalsIgnoreCase("User"))
                    user = index;
                else if (name.equalsIgnoreCase("Role"))
                    role = index;
                else if (name.equalsIgnoreCase("Column"))
                    column = index;
                else if (name.equalsIgnoreCase("Operator"))
                    operator = index;
                else if (name.equalsIgnoreCase("Value"))
                    value = index;
                else if (name.equalsIgnoreCase("Email"))
                    email = index;
                else if (name.equalsIgnoreCase("WhereClause"))
                    whereClause = index;
                else if (name.equalsIgnoreCase("Title"))
                    title = index;

            }
        }
        int[] indexes = new int[columnCount];
        indexes[userIndex] = user;
        indexes[roleIndex] = role;
        indexes[columnIndex] = column;
        indexes[operatorIndex] = operator;
        indexes[valueIndex] = value;
        indexes[whereClauseIndex] = whereClause;
        indexes[emailIndex] = email;
        indexes[titleIndex] = title;
        return indexes;
    }

    private RcdSecuStore load() throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        RcdSecuStore store = new RcdSecuStore();
        // The first line is always taken as the header, even if it holds data.
        int[] indexes = columnIndexes(reader.readLine());
        String line;
        while ((line = reader.readLine()) != null) {
            // Blank lines are skipped, while a line with text but no matching cells still reaches
            // the row checks.
            if (line.trim().length() != 0) {
                String[] cells = splitColumns(line);
                SecurityFilterInfo filter = buildFilter(cells, indexes);
                String user = cellAt(cells, indexes, userIndex);
                String role = cellAt(cells, indexes, roleIndex);
                String email = cellAt(cells, indexes, emailIndex);
                String title = cellAt(cells, indexes, titleIndex);
                // This reads as user != null || (role != null && filter != null): a row with a
                // user is kept even without a filter, but a role-only row needs a filter.
                if (user != null || role != null && filter != null)
                    store.add(new SecuRowInfo(user, role, (JetSecuFilterInfo) filter, email, title));

            }
        }
        reader.close();
        return store;
    }

    private String cellAt(String[] cells, int[] indexes, int field) {
        int position = indexes[field];
        // Null when the header lacks the field or the row is short, e.g. position 5 in a row of
        // four cells.
        if (position != -1 && cells.length > position)
            return cells[position];
        else
            return null;
    }

    static boolean hasText(String text) {
        return text != null && text.trim().length() > 0;
    }

    private SecurityFilterInfo buildFilter(String[] cells, int[] indexes) {
        SecurityFilterInfo filter = null;
        String column = cellAt(cells, indexes, columnIndex);
        String operator = cellAt(cells, indexes, operatorIndex);
        String value = cellAt(cells, indexes, valueIndex);
        // A column filter needs all three cells to be non-blank; a where clause alone makes a
        // where-clause filter, and both together give a column filter with the clause set on it.
        if (hasText(column) && hasText(operator) && hasText(value))
            filter = new JetSecuFilterInfo(column, operator, value);
        String whereClause = cellAt(cells, indexes, whereClauseIndex);
        if (hasText(whereClause)) {
            if (filter == null)
                filter = new JetSecuFilterInfo(whereClause);
            else
                filter.setWhereClause(whereClause);
        }
        return filter;
    }

    private String[] splitList(String text) {
        return hasText(text) ? split(text, listDelim) : null;
    }

    private String[] splitColumns(String line) {
        return split(line, columnDelim);
    }

    private String[] split(String text, String delimiter) {
        return parse(text, delimiter, quoteDelim);
    }

    // Splits on the delimiter; a token opened by the quote is joined up to its closing quote and unquoted.
    public static String[] parse(String text, String delimiter, String quote) {
        MyStringTokenizer tokenizer = new MyStringTokenizer(text, delimiter);
        Vector tokens = new Vector();
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (token != null)
                if (token.startsWith(quote)) {
                    // Keeps appending tokens until one ends with a closing quote or the tokens run
                    // out, putting the delimiter back between the joined parts.
                    while ((token.length() < 2 * quote.length() || !token.endsWith(quote)) && tokenizer.hasMoreTokens())
                        token = token + delimiter + tokenizer.nextToken();
                    // Quotes are stripped only when a closing quote was found; if the quote were a
                    // double quote, tokens "a and b" rejoin as "a|b" and become a|b, while an
                    // unterminated token keeps its opening quote.
                    if (token.length() >= 2 * quote.length() && token.endsWith(quote))
                        token = token.substring(quote.length(), token.length() - quote.length());
                } else
                    token = token.trim();
            tokens.addElement(token);
        }
        String[] result = new String[tokens.size()];
        for (int index = 0; index < tokens.size(); ++index)
            result[index] = (String) tokens.elementAt(index);

        return result;
    }
}

/*
 * Renders relational data as HTML tables, writing JDBC result sets, the engine's JRelation objects
 * and ResultSetMetaData either to a caller's PrintStream or to a named file. Each table writer
 * reads the column count and type codes from the metadata once, prints one or more header rows,
 * then walks the rows with next() and turns every cell into text through a getString overload.
 * That overload picks a typed getter from the column's type code, with getLong and getDouble
 * widening the narrower numeric getters. Nested relation columns recurse into the detailed table
 * writer. The number and date formatters are static, so every call shares them.
 */
package jet.dataengine8.util;

import com.mirevo.api.datatypes.Array;
import com.mirevo.api.datatypes.Blob;
import com.mirevo.api.datatypes.Clob;
import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;
import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JRelation;
import com.mirevo.dataservice.api.schema.relational.JRelationAccessor;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;

import jet.dataengine.api.DSException;
import jet.dataengine.util.DSLog;

/**
 * All members are static, so the class is used without an instance and holds no state apart from
 * the shared formatters below.
 */
public class RelationDisplayer {
    static DSLog LOG = DSLog.getDSLog(RelationDisplayer.class.getName());

    static NumberFormat groupedFormat = new DecimalFormat("###,###,###,###");

    static NumberFormat threeDecimalFormat = new DecimalFormat("#########0.000");

    /**
     * No grouping and no fraction digits, so 1234567 prints as "1234567" and -42 as "-42".
     */
    static NumberFormat integerFormat = new DecimalFormat("#########");

    /**
     * Always four fraction digits, rounded, with no forced integer digit: 3.14159 prints as
     * "3.1416" and 0.5 as ".5000".
     */
    static NumberFormat fourDecimalFormat = new DecimalFormat("#########.0000");

    /**
     * Year-month-day with a 24-hour hour and milliseconds; SimpleDateFormat keeps mutable state
     * while formatting, which is why the accessor-based getString locks these shared instances.
     */
    static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Reads the column with the getter that matches the type code and widens the result to double;
     * for example, a code routed to getInt that reads 7 returns 7.0. A decimal column that is
     * absent gives 0, and any code outside these seven throws a RuntimeException tagged "001".
     */
    private static double getDouble(int col, int type, JRelationAccessor r) throws DSException {
        double d;

        switch (type) {
        case -6:
            d = r.getByte(col);
            break;
        case 5:
            d = r.getShort(col);
            break;
        case -5:
            d = r.getLong(col);
            break;
        case 4:
            d = r.getInt(col);
            break;
        case 6:
            d = r.getFloat(col);
            break;
        case 8:
            d = r.getDouble(col);
            break;
        case 3:
            BigDecimal bd = r.getBigDecimal(col);
            // wasNull is tested straight after getBigDecimal so it reports on this read, and
            // doubleValue is only called when a value was present.
            return r.wasNull() ? 0 : bd.doubleValue();
        default:
            throw new RuntimeException("001, double type error");
        }
        return d;
    }

    /**
     * Same routing as the accessor version, but over JDBC, and an unknown code fails with a
     * checked SQLException tagged "003" to fit this signature.
     */
    private static double getDouble(int col, int type, ResultSet r) throws SQLException {
        double d;

        switch (type) {
        case -6:
            d = r.getByte(col);
            break;
        case 5:
            d = r.getShort(col);
            break;
        case -5:
            d = r.getLong(col);
            break;
        case 4:
            d = r.getInt(col);
            break;
        case 6:
            d = r.getFloat(col);
            break;
        case 8:
            d = r.getDouble(col);
            break;
        case 3:
            BigDecimal bd = r.getBigDecimal(col);
            // JDBC's wasNull reports on the last getter called, so it must come right after
            // getBigDecimal; for SQL NULL bd is null and doubleValue would throw.
            return r.wasNull() ? 0 : bd.doubleValue();
        default:
            throw new SQLException("003, double type error");
        }
        return d;
    }

    /**
     * Accepts only the four integer-getter codes; float, double and decimal codes throw "004", so
     * callers must send those to getDouble instead.
     */
    private static long getLong(int col, int type, JRelationAccessor r) throws DSException {
        long l;

        switch (type) {
        case -6:
            l = r.getByte(col);
            break;
        case 5:
            l = r.getShort(col);
            break;
        case -5:
            l = r.getLong(col);
            break;
        case 4:
            l = r.getInt(col);
            break;
        default:
            throw new RuntimeException("004, long type error");
        }
        return l;
    }

    /**
     * JDBC twin of the accessor getLong; the narrow getters widen to long, and an unknown code
     * throws a checked "005".
     */
    private static long getLong(int col, int type, ResultSet r) throws SQLException {
        long l;

        switch (type) {
        case -6:
            l = r.getByte(col);
            break;
        case 5:
            l = r.getShort(col);
            break;
        case -5:
            l = r.getLong(col);
            break;
        case 4:
            l = r.getInt(col);
            break;
        default:
            throw new SQLException("005, long type error");
        }
        return l;
    }

    /**
     * Turns one cell of the current row into display text, choosing the getter from the type code.
     * Most absent values become "null", but integer columns show "NULL" in upper case. Shared
     * formatters are locked while in use.
     */
    static private String getString(int col, int type, JRelationAccessor r) throws DSException {
        String s = null;

        switch (type) {
        case 12:
            s = r.getString(col);
            s = (s == null) ? "null" : s;
            break;
        case -2:
            byte[] b = r.getBytes(col);
            // new String(byte[]) decodes with the platform default charset, so the text shown
            // depends on where this runs.
            s = (b == null) ? "null" : new String(b);
            break;
        case -6:
        case 5:
        case -5:
        case 4:
            long l = getLong(col, type, r);
            // wasNull follows the getLong read so that it reflects this column.
            if (r.wasNull()) {
                s = "NULL";
            } else {
                // DecimalFormat is not safe for concurrent use, and every thread formatting
                // through this method locks the same shared instance.
                synchronized (integerFormat) {
                    s = integerFormat.format(l);
                }
            }
            break;
        case 6:
        case 8:
            double d = getDouble(col, type, r);
            synchronized (fourDecimalFormat) {
                s = fourDecimalFormat.format(d);
            }
            break;
        case -7:
            boolean bResult = r.getBoolean(col);
            s = bResult ? "true" : "false";
            break;
        case 91:
            Date date = r.getDate(col);
            if (date == null) {
                return "null";
            }
            // Copies the millisecond value into a plain java.util.Date, the argument type
            // SimpleDateFormat.format takes.
            java.util.Date date2 = new java.util.Date(date.getTime());
            synchronized (dateFormat) {
                s = dateFormat.format(date2);
            }
            break;
        case 92:
            Time time = r.getTime(col);
            if (time == null) {
                return "null";
            }
            java.util.Date time2 = new java.util.Date(time.getTime());
            synchronized (timeFormat) {
                s = timeFormat.format(time2);
            }
            break;
        case 93:
            Timestamp timestamp = r.getTimestamp(col);
            if (timestamp == null) {
                return "null";
            }
            java.util.Date timestamp2 = new java.util.Date(timestamp.getTime());
            synchronized (timestampFormat) {
                s = timestampFormat.format(timestamp2);
            }
            break;
        case 3:
            BigDecimal displayData = r.getBigDecimal(col);
            // Decimals keep their full BigDecimal text, so 12.50 stays "12.50" rather than being
            // rounded to four places as floats are.
            s = (displayData == null) ? "null" : displayData.toString();
            break;
        case 2003:
            Array array = r.getArray(col);
            s = (array == null) ? "null" : formatArray(array);
            break;
        case 2004:
            Blob blob = r.getBlob(col);
            // Reads from position 1, the first byte, for the whole length cast to int, then
            // decodes with the default charset; absence is judged by wasNull, not by the returned
            // reference.
            s = r.wasNull() ? "null" : new String(blob.getBytes(1L, (int) blob.length()));
            break;
        case 2005:
            Clob clob = r.getClob(col);
            // Like the blob case, the absent check uses wasNull and the text is taken from
            // position 1 for the full length.
            s = r.wasNull() ? "null" : clob.getSubString(1L, (int) clob.length());
            break;
        default:
            // any other type is shown by its class name
            Object data = r.getObject(col);
            String name = (data == null) ? "null" : data.getClass().getName();
            s = name;
            break;
        }

        return s;
    }

    /**
     * Casts the result of getArray() to the Java array type matching the base type and appends
     * each element followed by "<br>", so the elements stack on separate lines inside an HTML
     * cell. For example, an int array {1, 2} gives "1<br>2<br>", and an empty array gives "". If
     * the returned object does not match the cast for its base type, a ClassCastException is
     * thrown.
     */
    private static String formatArray(Array array) throws DSException {
        StringBuffer buf = new StringBuffer();
        switch (array.getBaseType()) {
        case 12:
            String[] strings = (String[]) array.getArray();
            int len0 = strings.length;
            for (int i = 0; i < len0; i++) {
                buf.append(strings[i] + "<br>");
            }
            break;
        case 2003:
            assert false : " not have array";
            break;
        case 2004:
            Blob[] blobs = (Blob[]) array.getArray();
            int len2 = blobs.length;
            for (int i = 0; i < len2; i++) {
                buf.append(blobs[i].toString() + "<br>");
            }
            break;
        case -5:
            long[] longs = (long[]) array.getArray();
            int len3 = longs.length;
            for (int i = 0; i < len3; i++) {
                buf.append(longs[i] + "<br>");
            }
            break;
        case -7:
            boolean[] bs = (boolean[]) array.getArray();
            int len4 = bs.length;
            for (int i = 0; i < len4; i++) {
                buf.append(bs[i] + "<br>");
            }
            break;
        case 2005:
            Clob[] clobs = (Clob[]) array.getArray();
            int len5 = clobs.length;
            for (int i = 0; i < len5; i++) {
                buf.append(clobs[i].toString() + "<br>");
            }
            break;
        case 91:
            Date[] dates = (Date[]) array.getArray();
            int len6 = dates.length;
            for (int i = 0; i < len6; i++) {
                buf.append(dates[i] + "<br>");
            }
            break;
        case 3:
            BigDecimal[] bigDecimals = (BigDecimal[]) array.getArray();
            int len7 = bigDecimals.length;
            for (int i = 0; i < len7; i++) {
                buf.append(bigDecimals[i] + "<br>");
            }
            break;
        case 8:
            double[] doubles = (double[]) array.getArray();
            int len8 = doubles.length;
            for (int i = 0; i < len8; i++) {
                buf.append(doubles[i] + "<br>");
            }
            break;
        case 6:
            float[] floats = (float[]) array.getArray();
            int len9 = floats.length;
            for (int i = 0; i < len9; i++) {
                buf.append(floats[i] + "<br>");
            }
            break;
        case 4:
            int[] ints = (int[]) array.getArray();
            int len10 = ints.length;
            for (int i = 0; i < len10; i++) {
                buf.append(ints[i] + "<br>");
            }
            break;
        case 5:
            short[] shorts = (short[]) array.getArray();
            int len13 = shorts.length;
            for (int i = 0; i < len13; i++) {
                buf.append(shorts[i] + "<br>");
            }
            break;
        case 92:
            Time[] times = (Time[]) array.getArray();
            int len14 = times.length;
            for (int i = 0; i < len14; i++) {
                buf.append(times[i] + "<br>");
            }
            break;
        case 93:
            Timestamp[] timestamps = (Timestamp[]) array.getArray();
            int len15 = timestamps.length;
            for (int i = 0; i < len15; i++) {
                buf.append(timestamps[i] + "<br>");
            }
            break;
        case -6:
            byte[] bytes = (byte[]) array.getArray();
            int len16 = bytes.length;
            for (int i = 0; i < len16; i++) {
                buf.append(bytes[i] + "<br>");
            }
            break;
        case -2:
            // For this base type getArray() returns a Vector, which is walked by index instead of
            // as an array.
            Vector vector = (Vector) array.getArray();
            int len17 = vector.size();
            for (int i = 0; i < len17; i++) {
                buf.append(vector.get(i) + "<br>");
            }
            break;
        default:
            // Any base type not listed above is expected as an Object[] and is shown through each
            // element's toString.
            Object[] objs = (Object[]) array.getArray();
            int len11 = objs.length;
            for (int i = 0; i < len11; i++) {
                buf.append(objs[i].toString() + "<br>");
            }
            break;
        }
        return buf.toString();
    }

    /**
     * Starts from "unknown data type", which is returned unchanged for any code not listed, such
     * as blob or clob. Unlike the accessor version, decimals go through getDouble and the
     * four-place format, so 12.5 shows "12.5000" and an SQL NULL decimal shows ".0000". JDBC
     * primitive getters return 0 for SQL NULL, so a null integer shows "0".
     */
    private static String getString(int col, int type, ResultSet r) throws SQLException {
        String s = "unknown data type";
        switch (type) {
        case 12:
            s = r.getString(col);
            s = (s == null) ? "null" : s;
            break;
        case -2:
            byte[] b = r.getBytes(col);
            s = (b == null) ? "null" : new String(b);
            break;
        case -6:
        case 5:
        case -5:
        case 4:
            long l = getLong(col, type, r);
            s = integerFormat.format(l);
            break;
        case 3:
        case 6:
        case 8:
            double d = getDouble(col, type, r);
            s = fourDecimalFormat.format(d);
            break;
        case -7:
            boolean bResult = r.getBoolean(col);
            s = bResult ? "true" : "false";
            break;
        case 91:
            java.sql.Date date = r.getDate(col);
            if (date == null)
                return "null";
            java.util.Date date2 = new java.util.Date(date.getTime());
            s = dateFormat.format(date2);
            break;
        case 92:
            java.sql.Time time = r.getTime(col);
            if (time == null)
                return "null";
            java.util.Date time2 = new java.util.Date(time.getTime());
            s = timeFormat.format(time2);
            break;
        case 93:
            java.sql.Timestamp timestamp = r.getTimestamp(col);
            if (timestamp == null)
                return "null";
            java.util.Date time3 = new java.util.Date(timestamp.getTime());
            s = timestampFormat.format(time3);
            break;
        case 2003:
            java.sql.Array array = r.getArray(col);
            // Arrays here use the driver's own toString rather than formatArray.
            s = (array == null) ? "null" : array.toString();
            break;
        }
        return s;
    }

    /**
     * FileOutputStream creates the file or truncates an existing one. File and SQL errors are
     * rethrown as unchecked RuntimeExceptions carrying the cause, and the stream is closed once
     * the page is written.
     */
    public static void layoutResultSet(ResultSet r, String fileName) throws DSException {
        try {
            PrintStream ps = new PrintStream(new FileOutputStream(fileName));
            writeResultSetPage(r, ps);
            ps.close();
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (SQLException e0) {
            throw new RuntimeException(e0);
        }
    }

    /**
     * Wraps the result-set table in html and body tags; the table is built by writeResultSetTable.
     */
    private static void writeResultSetPage(ResultSet r, PrintStream ps) throws SQLException {
        ps.println("<html>");
        ps.println("<body>");
        writeResultSetTable(r, ps);
        ps.println("</body>");
        ps.println("</html>");
    }

    /**
     * Prints a header row of column names, then one table row per remaining row of r; the loop
     * ends when next() returns false, so the result set is read through.
     */
    private static void writeResultSetTable(ResultSet r, PrintStream ps) throws SQLException {

        // get meta for column name;
        ResultSetMetaData meta = r.getMetaData();
        int len = meta.getColumnCount();
        // Sized len + 1 so that the 1-based JDBC column indexes can be used directly; slot 0 stays
        // unused.
        String[] labels = new String[len + 1];
        int[] types = new int[len + 1];
        ps.println("<table border='1'>");
        ps.println("<tr>");
        for (int i = 1; i <= len; i++) {
            // Type codes are cached once here, so the row loop does not query the metadata for
            // every cell.
            types[i] = meta.getColumnType(i);
            labels[i] = meta.getColumnName(i);
            ps.println("<td>" + meta.getColumnName(i) + "</td>");
        }
        ps.println("</tr>");
        // Display tuple
        while (r.next()) {
            // write table for rows
            ps.println("<tr>");
            // Display one line
            for (int i = 1; i <= len; i++) {
                // Only the codes -5, 3 and 8 are right-aligned; every other cell, including the
                // other integer codes, is centered.
                switch (types[i]) {
                case -5:
                case 3:
                case 8:
                    ps.println("<td valign='top' align='right'>" + getString(i, types[i], r) + "</td>");
                    break;
                default:
                    ps.println("<td valign='top' align='center'>" + getString(i, types[i], r) + "</td>");
                }

            }
            ps.println("</tr>");
        }
        ps.println("</table>");
    }

    /**
     * Creates or truncates the file, writes the page and closes the stream; a missing directory or
     * an unwritable path becomes a RuntimeException.
     */
    public static void layoutNoTitleRelation(JRelation r, String fileName) throws DSException {
        try {
            PrintStream ps = new PrintStream(new FileOutputStream(fileName));

            layoutNoTitleRelation(r, ps);
            ps.close();
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the short-header table page to a stream the caller owns; the stream is left open.
     */
    public static void layoutNoTitleRelation(JRelation r, PrintStream ps) throws DSException {
        ps.println("<html>");
        ps.println("<body>");
        writeRelationTable(r, ps);
        ps.println("</body>");
        ps.println("</html>");
    }

    public static void layoutRelation(JRelation r, String fileName) throws DSException {
        try {
            PrintStream ps = new PrintStream(new FileOutputStream(fileName));
            layoutRelation(r, ps);
            ps.close();
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Prints the relation's runtime class name as a line of text before the table, then uses the
     * detailed six-row header rather than the three-row one.
     */
    public static void layoutRelation(JRelation r, PrintStream ps) throws DSException {
        ps.println("<html>");
        ps.println("<body>");
        ps.println("relation = " + r.getClass().getName());
        writeDetailedRelationTable(r, ps);
        ps.println("</body>");
        ps.println("</html>");
    }

    /**
     * Header rows show column names, SQL types and scales. Each data row starts with a position
     * cell, and nested relation columns are drawn as full detailed tables inside their cell.
     */
    static void writeRelationTable(JRelation r, PrintStream ps) throws DSException {
        // get meta for column name;
        JRelationMetaData td = r.getMetaData();
        int len = td.getColumnCount();
        String[] labels = new String[len + 1];
        int[] types = new int[len + 1];
        ps.println("<table border='1'>");
        ps.println("<tr>");
        // A rowspan of 3 makes the position cell cover the three header rows: names, types and
        // scales.
        ps.println("<td rowspan='3" + "'>position</td>");
        for (int i = 1; i <= len; i++) {
            types[i] = td.getColumnType(i);
            labels[i] = td.getColumnName(i);
            ps.println("<td>" + td.getColumnName(i) + "</td>");
        }
        ps.println("</tr>");
        ps.println("<tr>");
        for (int i = 1; i <= len; i++) {
            // The numeric type code is converted by Types.typeToSQLType and joined with a colon to
            // the metadata's type name.
            String sql = Types.typeToSQLType(td.getColumnType(i)) + ":" + td.getColumnTypeName(i);
            ps.println("<td>SqlType  " + sql + "</td>");
        }
        ps.println("</tr>");
        ps.println("<tr>");
        for (int i = 1; i <= len; i++) {
            ps.println("<td>Scale:  " + td.getScale(i) + "</td>");
        }
        ps.println("</tr>");
        // Display tuple
        int j = 0;
        while (r.next()) {
            // write table for rows
            ps.println("<tr>");
            // j counts the rows read in this call, starting at 1; the cell shows "j:position", so
            // the third row read, at position 7, prints "3:7".
            j++;
            ps.println("<td>" + j + ":" + r.getPosition() + "</td>");
            // Display one line
            for (int i = 1; i <= len; i++) {
                switch (types[i]) {
                case -5:
                case 3:
                case 8:
                    ps.println("<td valign='top' align='right'>" + getString(i, types[i], r) + "</td>");
                    break;
                case Integer.MAX_VALUE:
                    // nested relation column
                    ps.println("<td>");
                    // The nested table uses the detailed form and recurses again for any deeper
                    // nested column, so the depth of the HTML follows the depth of the data.
                    writeDetailedRelationTable(r.getRelation(i), ps);
                    ps.println("</td>");
                    break;
                default:
                    ps.println("<td valign='top' align='center'>" + getString(i, types[i], r) + "</td>");
                }

            }
            ps.println("</tr>");
        }
        ps.println("</table>");
    }

    /**
     * Like writeRelationTable but with six header rows: names, SQL types, precision, scale,
     * nullability and currency flag. It is also the writer used for every nested relation.
     */
    static void writeDetailedRelationTable(JRelation r, PrintStream ps) throws DSException {
        // get meta for column name;
        JRelationMetaData td = r.getMetaData();
        int len = td.getColumnCount();
        String[] labels = new String[len + 1];
        int[] types = new int[len + 1];
        ps.println("<table border='1'>");
        ps.println("<tr>");
        // 5 + 1 gives a rowspan of 6, matching the six header rows printed below.
        ps.println("<td rowspan='" + (5 + 1) + "'>position</td>");
        for (int i = 1; i <= len; i++) {
            types[i] = td.getColumnType(i);
            labels[i] = td.getColumnName(i);
            ps.println("<td>" + td.getColumnName(i) + "</td>");
        }
        ps.println("</tr>");
        ps.println("<tr>");
        for (int i = 1; i <= len; i++) {
            String sql = Types.typeToSQLType(td.getColumnType(i)) + ":" + td.getColumnTypeName(i);
            ps.println("<td>SqlType  " + sql + "</td>");
        }
        ps.println("</tr>");
        ps.println("<tr>");
        for (int i = 1; i <= len; i++) {
            ps.println("<td>precision:  " + td.getPrecision(i) + "</td>");
        }
        ps.println("</tr>");
        ps.println("<tr>");
        for (int i = 1; i <= len; i++) {
            ps.println("<td>Scale:  " + td.getScale(i) + "</td>");
        }
        ps.println("</tr>");

        ps.println("<tr>");
        for (int i = 1; i <= len; i++) {
            // Codes 0, 1 and 2 map to labels; any other value is shown as-is, so 5 prints "[5] is
            // not correct".
            int data = td.isNullable(i);
            String s = "";
            switch (data) {
            case 2:
                s = "NULL_UNKNOWN";
                break;
            case 0:
                s = "NULL_NOTNULL";
                break;
            case 1:
                s = "NULL_NULLABLE";
                break;
            default:
                s = "[" + data + "] is not correct";
                break;
            }

            ps.println("<td>" + s + "</td>");
        }
        ps.println("</tr>");

        ps.println("<tr>");
        for (int i = 1; i <= len; i++) {
            // The currency flag is concatenated directly, so it appears as "true" or "false".
            ps.println("<td>bCurrency:  " + td.isCurrency(i) + "</td>");
        }
        ps.println("</tr>");

        // Display tuple
        int j = 0;
        // The row loop runs until next() returns false, which leaves this relation read through to
        // its end.
        while (r.next()) {
            // write table for rows
            ps.println("<tr>");
            j++;
            ps.println("<td>" + j + ":" + r.getPosition() + "</td>");
            // Display one line
            for (int i = 1; i <= len; i++) {
                switch (types[i]) {
                case -5:
                case 3:
                case 8:
                    ps.println("<td valign='top' align='right'>" + getString(i, types[i], r) + "</td>");
                    break;
                case Integer.MAX_VALUE:
                    // nested relation column
                    ps.println("<td>");
                    writeDetailedRelationTable(r.getRelation(i), ps);
                    ps.println("</td>");
                    break;
                default:
                    ps.println("<td valign='top' align='center'>" + getString(i, types[i], r) + "</td>");
                }

            }
            ps.println("</tr>");
        }
        ps.println("</table>");

    }

    // //////////////////////////////////////////////////////////////////
    // ResultSetMetaData
    // ////////////////////////////////////////////////////////////////////
    public static void showResultSetMetaData(ResultSetMetaData meta, PrintStream ps) throws DSException {
        // Writes only the table, without html or body tags, so it can be embedded in a larger
        // page; the caller keeps ownership of the stream.
        try {
            ps.println("<table border='1'>");
            ps.println("<tr>");
            ps.println("<td>column name</td>");
            ps.println("<td>sql type</td>");
            ps.println("<td>type name</td>");
            ps.println("<td>class name</td>");
            ps.println("<td>precision</td>");
            ps.println("<td>scale</td>");
            ps.println("<td>NULLABLE</td>");

            ps.println("</tr>");

            // One row per column; with zero columns only the header row is printed.
            int n = meta.getColumnCount();
            for (int i = 1; i <= n; i++) {

                ps.println("<tr>");
                ps.println("<td>" + meta.getColumnName(i) + "</td>");
                // Type codes and nullability are printed as their raw integers, not as names.
                ps.println("<td>" + meta.getColumnType(i) + "</td>");
                ps.println("<td>" + meta.getColumnTypeName(i) + "</td>");
                ps.println("<td>" + meta.getColumnClassName(i) + "</td>");
                ps.println("<td>" + meta.getPrecision(i) + "</td>");
                ps.println("<td>" + meta.getScale(i) + "</td>");
                ps.println("<td>" + meta.isNullable(i) + "</td>");

                ps.println("</tr>");
            }

            ps.println("</table>");
        } catch (SQLException e) {
            // Any SQLException from the metadata is rethrown unchecked, with "fail" as the message
            // and the original exception as the cause.
            throw new RuntimeException("fail", e);
        }
    }

    /**
     * Creates or truncates the file, wraps the metadata table in html and body tags and closes the
     * stream; a file that cannot be opened becomes a RuntimeException.
     */
    public static void showResultSetMetaData(ResultSetMetaData meta, String fileName) throws DSException {
        try {
            PrintStream ps = new PrintStream(new FileOutputStream(fileName));
            ps.println("<html>");
            ps.println("<body>");
            showResultSetMetaData(meta, ps);
            ps.println("</body>");
            ps.println("</html>");
            ps.close();
        } catch (FileNotFoundException e) {
            throw new RuntimeException("fail", e);
        }

    }

}

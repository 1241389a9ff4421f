/*
 * Collects the string values read for one XML row, column by column, and writes them into a Record
 * as typed values. Callers pass text to setValue by column name; each column keeps a list of every
 * occurrence, and its XmlTupleDesc decides which occurrence is used, what default fills a blank,
 * and whether the column is a delimited list. convertToRecord first checks whether only key
 * columns were set. It then fills missing attribute columns with defaults and converts each column
 * by its java.sql.Types code, using DataConverterImpl and the per-column DateTimeFormatter
 * instances built in the constructor. Finally it clears everything but fixed values, so the same
 * tuple can collect the next row.
 */
package com.mirevo.dataservice.relational.datasource.xml;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.Record;
import com.mirevo.datatypes.MirevoArrayBaseObject;
import com.mirevo.datatypes.MirevoBlobBaseBytes;
import com.mirevo.datatypes.MirevoDate;
import com.mirevo.datatypes.MirevoTime;
import com.mirevo.datatypes.MirevoTimeStamp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import jet.dataengine.api.DSException;

public class XMLTuple {
    private int columnCount = 0;
    /**
     * One list per column, indexed from 0, holding each string occurrence in the order setValue
     * received it; a fixed-value column starts with its fixed value as the only entry.
     */
    private List[] values;
    /**
     * True once a column has a value for the current row; only clearValue resets it, and never for
     * fixed-value columns.
     */
    private boolean[] valueSet;
    /**
     * Marks fixed-value columns, whose value and set flag survive clearValue.
     */
    private boolean[] keepValue;
    private JRelationMetaData metaData;
    private XmlTupleDesc[] descs;
    /**
     * Every path passed to setBeginXpath, in order; clearValue leaves it untouched.
     */
    private Vector beginXpaths = new Vector();
    /**
     * Maps a column name to its 1-based index; if a name repeats in descs, the later index wins.
     */
    private HashMap columnIndexByName = new HashMap();
    /**
     * Parser per column, non-null only for date, time and timestamp columns and arrays of those,
     * as chosen in createFormatters.
     */
    private DateTimeFormatter[] formatters;
    private TimeZone timeZone;
    private Locale locale;

    /**
     * descs must hold at least as many entries as the metadata has columns, entry i describing
     * column i+1. timeZone and locale are assigned first because createFormatters, called last,
     * reads them.
     */
    public XMLTuple(JRelationMetaData metaData, XmlTupleDesc descs[], TimeZone tz, Locale locale) throws DSException {
        this.timeZone = tz;
        this.locale = locale;
        this.metaData = metaData;
        this.descs = descs;
        this.columnCount = metaData.getColumnCount();
        this.formatters = new DateTimeFormatter[columnCount];
        values = new List[columnCount];
        valueSet = new boolean[columnCount];
        keepValue = new boolean[columnCount];
        for (int i = 0; i < columnCount; i++) {
            values[i] = new ArrayList();
            valueSet[i] = false;
            keepValue[i] = false;
            columnIndexByName.put(descs[i].getColumnName(), new Integer(i + 1));
            // Fixed-value columns are preloaded here and flagged to keep, so every row converted
            // by this tuple carries the fixed value.
            if (this.descs[i].isFixedValue()) {
                values[i].add(this.descs[i].getDefaultValue());
                valueSet[i] = true;
                keepValue[i] = true;
            }
        }
        createFormatters();
    }

    /**
     * Appends one occurrence for the named column; repeated calls for the same column within a row
     * build up the list that getMultiOccurValue and addArray read. An unknown name makes the map
     * lookup return null, and unboxing it throws NullPointerException.
     */
    public void setValue(String columnName, String value) {
        int index = columnIndex(columnName);
        // Null or whitespace-only text is replaced by the column default, which may itself be
        // null; e.g. "  " becomes the default, while " 7 " is stored untrimmed.
        if (value == null || value.trim().equals("")) {
            value = descs[index - 1].getDefaultValue();
        }
        values[index - 1].add(value);
        valueSet[index - 1] = true;
    }

    /**
     * convert the content to Record.
     *
     * @param record the Record to fill; nothing is done when it is null.
     */
    public void convertToRecord(Record record) throws DSException {
        if (record == null) {
            return;
        }
        // When no non-key column has a value, only key columns are written, and this path returns
        // before clearValue, so the collected values remain. A fixed-value column that is not a
        // key column keeps valueSet true permanently, so such a tuple is never treated as
        // key-only.
        if (isKeyOnly()) {
            putKeyColumns(record, this.metaData);
            return;
        }
        // fillMissing must run before the loop so unset attribute columns pick up their defaults
        // and are converted like supplied values.
        fillMissing();
        // Columns are visited in metadata order, 1-based, so puts follow column positions and the
        // arrays are read at i - 1.
        for (int i = 1; i <= this.metaData.getColumnCount(); i++) {
            int normalColumnType = this.metaData.getColumnType(i);
            if (!valueSet[i - 1]) {
                record.putNull(normalColumnType);
                continue;
            }
            // Picks one occurrence by the column's multi-occurrence type; it is null when the list
            // is empty, when the entry is the null added by fillMissing, or when the type selects
            // none.
            String str = getMultiOccurValue(i);
            if (str == null) {
                record.putNull(normalColumnType);
                continue;
            }
            // blank values are null except for arrays and strings
            if (normalColumnType != 2003 && str.trim().equals("") && normalColumnType != 12) {
                record.putNull(normalColumnType);
                continue;
            }
            // Dispatch on the column's java.sql.Types code; each branch parses the chosen string
            // with DataConverterImpl or with the column's formatter.
            switch (normalColumnType) {
                case 4:
                    record.putInt(DataConverterImpl.parseInt(str));
                    break;
                case 12:
                    record.putString(DataConverterImpl.parseString(str));
                    break;
                case 8:
                    record.putDouble(DataConverterImpl.parseDouble(str));
                    break;
                case 6:
                    record.putFloat(DataConverterImpl.parseFloat(str));
                    break;
                case -5:
                    record.putLong(DataConverterImpl.parseLong(str));
                    break;
                case 3:
                    record.putBigDecimal(DataConverterImpl.parseDecimal(str));
                    break;
                case 0:
                    record.putNull(normalColumnType);
                    break;
                case 2003:
                    // Arrays read all occurrences or split one occurrence themselves, so str is
                    // not passed on.
                    addArray(record, i);
                    break;
                case 91: {
                    // formatters[i - 1] exists here because createFormatters builds one for every
                    // DATE, TIME and TIMESTAMP column; a null parse result becomes a null value
                    // instead of an error.
                    Date dt = formatters[i - 1].parser(str);
                    if (dt == null) {
                        record.putNull(java.sql.Types.DATE);
                    } else {
                        record.putDate(new MirevoDate(dt.getTime()));
                    }
                    break;
                }
                case 92: {
                    Date dt = formatters[i - 1].parser(str);
                    if (dt == null) {
                        record.putNull(java.sql.Types.TIME);
                    } else {
                        record.putTime(new MirevoTime(dt.getTime()));
                    }
                    break;
                }
                case 93: {
                    Date dt = formatters[i - 1].parser(str);
                    if (dt == null) {
                        record.putNull(93);
                    } else {
                        record.putTimeStamp(new MirevoTimeStamp(dt.getTime()));
                    }
                    break;
                }
                case -7:
                    record.putBoolean(DataConverterImpl.parseBoolean(str));
                    break;
                case -6:
                    record.putByte(DataConverterImpl.parseByte(str));
                    break;
                case 5:
                    record.putShort(DataConverterImpl.parseShort(str));
                    break;
                case 2004:
                    // xsd type 28 is base64 binary, 21 is hex binary
                    if (descs[i - 1].getColumnXsdType() == 28) {
                        byte resBytes[] = DataConverterImpl.parseBase64Binary(str);
                        record.putBlob(new MirevoBlobBaseBytes(resBytes));
                    } else if (descs[i - 1].getColumnXsdType() == 21) {
                        byte resBytes[] = DataConverterImpl.parseHexBinary(str);
                        record.putBlob(new MirevoBlobBaseBytes(resBytes));
                    }
                    break;
                case 2005:
                    record.putNull(normalColumnType);
                    break;
                case -2:
                    record.putNull(normalColumnType);
                    assert false : "unsupport data type: BYTES";
                    break;
                case 2147483644:
                    record.putNull(normalColumnType);
                    assert false : "unsupport data type: UNKNOW";
                    break;
                case 2147483645:
                    record.putNull(normalColumnType);
                    assert false : "unsupport data type: CUSTOMER";
                    break;
                default:
                    record.putNull(normalColumnType);
                    assert false : "unsupport data type: " + Types.getDataTypeName(normalColumnType);
            }
        }
        // Resets per-row state so the next row starts empty except for fixed-value columns.
        clearValue();
    }

    /**
     * True when every column that has a value is an isNpkNfk column; it is also true when nothing
     * is set at all.
     */
    private boolean isKeyOnly() {
        boolean result = true;
        int c = valueSet.length;
        for (int i = 0; i < c; i++) {
            if (!descs[i].isNpkNfk() && valueSet[i]) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Splits on single spaces, drops the empty tokens that runs of spaces leave, and trims each
     * word; e.g. "1  2 3" yields [1, 2, 3], where a plain split would give [1, , 2, 3].
     */
    private String[] splitWords(String str) {
        String[] result = str.split(" ");
        List wlist = new ArrayList();
        for (int i = 0; i < result.length; i++) {
            if (!result[i].equals("")) {
                wlist.add(result[i].trim());
            }
        }
        result = new String[wlist.size()];
        wlist.toArray(result);
        return result;
    }

    /**
     * Builds an array value for the 1-based column index, either from one delimited occurrence or
     * from every collected occurrence. It then converts each element by the base type of the
     * column attribute.
     */
    private void addArray(Record record, int index) throws DSException {
        XmlTupleDesc tdc = descs[index - 1];
        int baseType = this.metaData.getAttribute(index).getBaseType();
        String[] result = null;
        List dataVector = new ArrayList();
        // List columns use the single occurrence picked by getMultiOccurValue, with newlines
        // removed. String.split treats the delimiter as a regular expression, which is why
        // XmlTupleDesc.setArrayDelim escapes '.', '|' and backslash.
        if (tdc.isList()) {
            String str = getMultiOccurValue(index).replaceAll("\n", "");
            // A single-space delimiter goes through splitWords, so consecutive spaces do not
            // produce empty elements.
            if (tdc.getArrayDelim().equals(" ")) {
                result = splitWords(str);
            } else {
                result = str.split(tdc.getArrayDelim());
            }
        } else {
            int size = values[index - 1].size();
            result = new String[size];
            for (int i = 0; i < size; i++) {
                result[i] = (String) values[index - 1].get(i);
            }
        }
        // Typed branches skip null and empty elements, so the built array can be shorter than
        // result; e.g. ["4", "", "9"] with base type INTEGER gives int[]{4, 9}.
        int len = result.length;
        switch (baseType) {
            // Primitive branches box parsed values into dataVector first and then copy them into
            // an array sized to the kept count; dataVector is cleared after each put.
            case -7: {
                int size_i = result.length;
                for (int i = 0; i < size_i; i++) {
                    if (result[i] != null && !result[i].equals("")) {
                        dataVector.add(Boolean.valueOf(DataConverterImpl.parseBoolean(result[i])));
                    }
                }
                boolean[] array = new boolean[dataVector.size()];
                size_i = array.length;
                for (int i = 0; i < size_i; i++) {
                    array[i] = ((Boolean) dataVector.get(i)).booleanValue();
                }
                record.putArray(new MirevoArrayBaseObject(baseType, array));
                dataVector.clear();
                break;
            }
            case -6: {
                int size_i = result.length;
                for (int i = 0; i < size_i; i++) {
                    if (result[i] != null && !result[i].equals("")) {
                        dataVector.add(new Byte(DataConverterImpl.parseByte(result[i])));
                    }
                }
                byte[] array = new byte[dataVector.size()];
                size_i = array.length;
                for (int i = 0; i < size_i; i++) {
                    array[i] = ((Byte) dataVector.get(i)).byteValue();
                }
                record.putArray(new MirevoArrayBaseObject(baseType, array));
                dataVector.clear();
                break;
            }
            case -5: {
                int size_i = result.length;
                for (int i = 0; i < size_i; i++) {
                    if (result[i] != null && !result[i].equals("")) {
                        dataVector.add(new Long(DataConverterImpl.parseLong(result[i].trim())));
                    }
                }
                long[] array = new long[dataVector.size()];
                size_i = array.length;
                for (int i = 0; i < size_i; i++) {
                    array[i] = ((Long) dataVector.get(i)).longValue();
                }
                record.putArray(new MirevoArrayBaseObject(baseType, array));
                dataVector.clear();
                break;
            }
            case 0:
                record.putNull(baseType);
                break;
            case 3: {
                int size_i = result.length;
                for (int i = 0; i < size_i; i++) {
                    if (result[i] != null && !result[i].equals("")) {
                        dataVector.add(DataConverterImpl.parseDecimal(result[i].trim()));
                    }
                }
                BigDecimal[] array = new BigDecimal[dataVector.size()];
                dataVector.toArray(array);
                record.putArray(new MirevoArrayBaseObject(baseType, array));
                dataVector.clear();
                break;
            }
            case 4: {
                int size_i = result.length;
                for (int i = 0; i < size_i; i++) {
                    if (result[i] != null && !result[i].equals("")) {
                        dataVector.add(new Integer(DataConverterImpl.parseInt(result[i].trim())));
                    }
                }
                int[] array = new int[dataVector.size()];
                size_i = array.length;
                for (int i = 0; i < size_i; i++) {
                    array[i] = ((Integer) dataVector.get(i)).intValue();
                }
                record.putArray(new MirevoArrayBaseObject(baseType, array));
                dataVector.clear();
                break;
            }
            case 5: {
                int size_i = result.length;
                for (int i = 0; i < size_i; i++) {
                    if (result[i] != null && !result[i].equals("")) {
                        dataVector.add(new Short(DataConverterImpl.parseShort(result[i].trim())));
                    }
                }
                short[] array = new short[dataVector.size()];
                size_i = array.length;
                for (int i = 0; i < size_i; i++) {
                    array[i] = ((Short) dataVector.get(i)).shortValue();
                }
                record.putArray(new MirevoArrayBaseObject(baseType, array));
                dataVector.clear();
                break;
            }
            // Unlike the other branches, blobArray keeps the positions of result, leaving null
            // wherever an element is empty or its parse returns null.
            case 2004: {
                assert false : "unSupported Array's base-dataType: blob";
                MirevoBlobBaseBytes[] blobArray = new MirevoBlobBaseBytes[len];

                // xsd type 28 is base64 binary, 21 is hex binary
                if (descs[index - 1].getColumnXsdType() == 28) {
                    int size_i = result.length;
                    for (int i = 0; i < size_i; i++) {
                        if (result[i] != null && !result[i].equals("")) {
                            byte resBytes[] = DataConverterImpl.parseBase64Binary(result[i]);
                            if (resBytes == null) {
                                blobArray[i] = null;
                            } else {
                                blobArray[i] = new MirevoBlobBaseBytes(resBytes);
                            }
                        }
                    }
                } else if (descs[index - 1].getColumnXsdType() == 21) {
                    int size_i = result.length;
                    for (int i = 0; i < size_i; i++) {
                        if (result[i] != null && !result[i].equals("")) {
                            byte resBytes[] = DataConverterImpl.parseHexBinary(result[i]);
                            if (resBytes == null) {
                                blobArray[i] = null;
                            } else {
                                blobArray[i] = new MirevoBlobBaseBytes(resBytes);
                            }
                        }
                    }
                } else {
                    break;
                }
                record.putArray(new MirevoArrayBaseObject(baseType, blobArray));
                break;
            }
            case 6: {
                int size_i = result.length;
                for (int i = 0; i < size_i; i++) {
                    if (result[i] != null && !result[i].equals("")) {
                        dataVector.add(new Float(DataConverterImpl.parseFloat(result[i].trim())));
                    }
                }
                float[] array = new float[dataVector.size()];
                size_i = array.length;
                for (int i = 0; i < size_i; i++) {
                    array[i] = ((Float) dataVector.get(i)).floatValue();
                }
                record.putArray(new MirevoArrayBaseObject(baseType, array));
                dataVector.clear();
                break;
            }
            case 8: {
                int size_i = result.length;
                for (int i = 0; i < size_i; i++) {
                    if (result[i] != null && !result[i].equals("")) {
                        dataVector.add(new Double(DataConverterImpl.parseDouble(result[i].trim())));
                    }
                }
                double[] array = new double[dataVector.size()];
                size_i = array.length;
                for (int i = 0; i < size_i; i++) {
                    array[i] = ((Double) dataVector.get(i)).doubleValue();
                }
                record.putArray(new MirevoArrayBaseObject(baseType, array));
                dataVector.clear();
                break;
            }
            // Strings are passed through unfiltered, so empty elements stay in the array.
            case 12:
                record.putArray(new MirevoArrayBaseObject(baseType, result));
                break;
            case 2005: {
                record.putNull(baseType);
                assert false : "unsupport data type Clob";
                break;
            }
            // Elements the column formatter cannot parse are dropped along with empty ones,
            // shrinking the array.
            case 91: {
                int size_i = result.length;
                for (int i = 0; i < size_i; i++) {
                    if (result[i] != null && !result[i].equals("")) {
                        Date dt = formatters[index - 1].parser(result[i]);
                        if (dt != null) {
                            dataVector.add(new MirevoDate(dt.getTime()));
                        }
                    }
                }
                MirevoDate[] array = new MirevoDate[dataVector.size()];
                dataVector.toArray(array);
                record.putArray(new MirevoArrayBaseObject(baseType, array));
                dataVector.clear();
                break;
            }
            case 92: {
                int size_i = result.length;
                for (int i = 0; i < size_i; i++) {
                    if (result[i] != null && !result[i].equals("")) {
                        Date dt = formatters[index - 1].parser(result[i]);
                        if (dt != null) {
                            dataVector.add(new MirevoTime(dt.getTime()));
                        }
                    }
                }
                MirevoTime[] array = new MirevoTime[dataVector.size()];
                dataVector.toArray(array);
                record.putArray(new MirevoArrayBaseObject(baseType, array));
                dataVector.clear();
                break;
            }
            case 93: {
                Vector tv;
                // When the list delimiter is whitespace-only, the split pieces and the formatter's
                // pattern go to SpecialDateTimeConverter, and each non-empty string it returns is
                // parsed.
                if (tdc.isList() && isBlank(tdc.getArrayDelim())) {
                    SpecialDateTimeConverter sdtc = new SpecialDateTimeConverter(formatters[index - 1].getOriginalPattern(), tdc.getArrayDelim());
                    tv = sdtc.parseValue(result);
                    int size_i = tv.size();
                    for (int i = 0; i < size_i; i++) {
                        if (tv.get(i) == null || tv.get(i).equals("")) {
                            continue;
                        }
                        Date dt = formatters[index - 1].parser((String) tv.get(i));
                        if (dt != null) {
                            dataVector.add(new MirevoTimeStamp(dt.getTime()));
                        }
                    }
                } else {
                    int size_i = result.length;
                    for (int i = 0; i < size_i; i++) {
                        if (result[i] == null || result[i].equals("")) {
                            continue;
                        }
                        Date dt = formatters[index - 1].parser(result[i]);
                        if (dt != null) {
                            dataVector.add(new MirevoTimeStamp(dt.getTime()));
                        }
                    }
                }
                MirevoTimeStamp[] array = new MirevoTimeStamp[dataVector.size()];
                dataVector.toArray(array);
                record.putArray(new MirevoArrayBaseObject(baseType, array));
                dataVector.clear();
                break;
            }
            case -2:
                record.putNull(baseType);
                assert false : "unsupport data type: BYTES";
                break;
            case 2147483644:
                record.putNull(baseType);
                assert false : "unsupport data type: UNKNOW";
                break;
            case 2147483645:
                record.putNull(baseType);
                assert false : "unsupport data type: CUSTOMER";
                break;
            default:
                record.putNull(baseType);
                assert false : "unsupport data type: " + Types.getDataTypeName(baseType);
        }
    }

    /**
     * Handles each unset column that is not fixed. Attribute columns get their default appended
     * and count as set. Element columns get a null appended but stay unset, so convertToRecord
     * writes null for them. clearValue later removes these appended entries.
     */
    private void fillMissing() {
        int len = descs.length;
        for (int i = 0; i < len; i++) {
            if (!valueSet[i]) {
                if (descs[i].isFixedValue()) {
                    continue;
                }
                if (descs[i].isAttNode()) {
                    valueSet[i] = true;
                    values[i].add(descs[i].getDefaultValue());
                } else {
                    values[i].add(null);
                }
            }
        }
    }

    /**
     * Returns the occurrence chosen by the column's multi-occurrence type, or null when nothing
     * was collected. A positional type needs at least that many entries; e.g. type 4 with
     * occurrences [a, b, c, d] returns d.
     */
    private String getMultiOccurValue(int index) {
        String result = null;
        XmlTupleDesc xdesc = descs[index - 1];
        // The cast holds because the constructor creates every column list as an ArrayList.
        ArrayList list = (ArrayList) values[index - 1];
        if (list.size() > 0) {
            int opType = xdesc.getMultiOccurType();
            // 1 and 3 take the last occurrence, 2 the first, 5 none; any other value is a 1-based position
            switch (opType) {
                case 1:
                case 3:
                    result = (String) list.get(list.size() - 1);
                    break;
                case 2:
                    result = (String) list.get(0);
                    break;
                case 5:
                    break;
                default:
                    result = (String) list.get(opType - 1);
            }
        }
        return result;
    }

    /**
     * Writes each isNpkNfk column as an int parsed from its chosen occurrence, and a typed null
     * for every other column, in metadata order.
     */
    private void putKeyColumns(Record record, JRelationMetaData meta) throws DSException {
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            if (descs[i - 1].isNpkNfk()) {
                record.putInt(DataConverterImpl.parseInt(getMultiOccurValue(i)));
            } else {
                record.putNull(meta.getColumnType(i));
            }
        }
    }

    /**
     * Public, so callers can also drop a partly collected row; fixed-value columns keep their
     * value and flag.
     */
    public void clearValue() {
        for (int i = 0; i < columnCount; i++) {
            if (!keepValue[i]) {
                values[i].clear();
                valueSet[i] = false;
            }
        }
    }

    /**
     * True for fixed-value columns at all times, and for other columns once setValue or
     * fillMissing has marked them, until clearValue.
     */
    public boolean hasValue(String columnName) {
        int index = columnIndex(columnName);
        return valueSet[index - 1];
    }

    /**
     * Throws NullPointerException for a name not given in descs, since the map lookup returns
     * null.
     */
    private int columnIndex(String columnName) {
        // return the column index, starts with 1
        return ((Integer) columnIndexByName.get(columnName)).intValue();
    }

    /**
     * For array columns the attribute base type decides, so an array of timestamps also gets a
     * formatter. Each formatter takes the column's pattern and pattern type plus the tuple's time
     * zone and locale.
     */
    private void createFormatters() throws DSException {
        for (int i = 0; i < metaData.getColumnCount(); i++) {
            int type = metaData.getColumnType(i + 1);
            if (type == 2003) {
                type = metaData.getAttribute(i + 1).getBaseType();
            }
            switch (type) {
                case 93:
                case 91:
                case 92:
                    formatters[i] = new DateTimeFormatter(descs[i].getXsdPattren(), descs[i].getPatternType(), timeZone, locale);
                    break;
                default:
                    formatters[i] = null;
                    break;
            }
        }
    }

    /**
     * Null counts as not blank; an empty or whitespace-only string is blank.
     */
    private boolean isBlank(String str) {
        if (str == null) {
            return false;
        } else {
            return str.trim().equals("") ? true : false;
        }
    }

    /**
     * Returns the field itself, so changes made by the caller are seen by this tuple.
     */
    public Vector getBeginXpath() {
        return beginXpaths;
    }

    /**
     * Appends rather than replaces, so repeated calls accumulate paths.
     */
    public void setBeginXpath(String beginXpath) {
        this.beginXpaths.add(beginXpath);
    }

    public static void main(String[] args) {
        ArrayList list = new ArrayList();
        list.get(0);
    }
}

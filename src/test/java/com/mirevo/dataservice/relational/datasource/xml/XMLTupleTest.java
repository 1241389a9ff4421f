/*
 * Feeds string values into an XMLTuple by column name and checks that convertToRecord writes them
 * into a VersionRecord as typed values, in the metadata's column order. The RelationMetaData gives
 * each column's types, each XmlTupleDesc says how its value is parsed, and the time zone and
 * locale govern date parsing. After each conversion the test sets the record's data length to its
 * record size and only then reads it back.
 */
package com.mirevo.dataservice.relational.datasource.xml;

import static org.junit.Assert.*;

import java.util.Locale;
import java.util.TimeZone;

import com.mirevo.api.datatypes.Array;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.relational.RelationMetaData;

import jet.ie.VersionRecord;

import org.junit.Test;

public class XMLTupleTest {

    /** A column of the given type, as the catalog would describe it. */
    private static JAttribute column(final String name, final int type, final int baseType) {
        // Anonymous JAttribute whose data and base types come from the arguments. The other
        // properties are fixed, and every column is nullable.
        return new JAttribute() {
            public String getAliasName() { return name; }
            public int getDataType() { return type; }
            public int getBaseType() { return baseType; }
            public int getPrecision() { return 0; }
            public int getScale() { return 0; }
            public boolean isNullable() { return true; }
            public boolean isCurrency() { return false; }
            public boolean isCaseSensitive() { return true; }
            public boolean isReadOnly() { return false; }
        };
    }

    @Test
    public void anXmlRowBecomesATypedRecord() throws Exception {
        RelationMetaData meta = new RelationMetaData(new JAttribute[] { column("ID", 4, 4), column("NAME", 12, 12),
                column("AT", 93, 93), column("SIZES", 2003, 4), column("NOTE", 12, 12) });
        // The array column needs its own delimiter, so its descriptor is built separately and
        // given a comma before it goes into the array.
        XmlTupleDesc sizes = new XmlTupleDesc("SIZES", 4, 7, 1, 1);
        sizes.setArrayDelim(",");
        XmlTupleDesc[] descs = { new XmlTupleDesc("ID", 4, 7, 1, 1), new XmlTupleDesc("NAME", 12, 7, 1, 2),
                new XmlTupleDesc("AT", 93, 7, 1, 1), sizes, new XmlTupleDesc("NOTE", 12, 7, 1, 1) };
        XMLTuple tuple = new XMLTuple(meta, descs, TimeZone.getTimeZone("GMT"), Locale.US);

        // The spaces around the number do not stop it from reading back as the integer 7.
        tuple.setValue("ID", " 7 ");
        tuple.setValue("NAME", "first");
        // A second occurrence for NAME, to test which of the two the record receives.
        tuple.setValue("NAME", "second");
        tuple.setValue("AT", "2024-05-01T10:20:30Z");
        // The empty item between two commas is dropped, so the array read back holds three ints,
        // not four.
        tuple.setValue("SIZES", "3,4,,5");
        VersionRecord record = new VersionRecord(meta);
        tuple.convertToRecord(record);
        record.setDataLength(record.getRecordSize());

        assertEquals(7, record.getInt(1));
        // multi occur type 2 keeps the first occurrence
        assertEquals("first", record.getString(2));
        assertEquals(1714558830000L, record.getTimeStamp(3).getTime());
        Array array = record.getArray(4);
        assertArrayEquals(new int[] { 3, 4, 5 }, (int[]) array.getArray());
        // NOTE never got a value, so its column is written as null and wasNull reports that after
        // the read.
        record.getString(5);
        assertTrue(record.wasNull());
        // the row's values are cleared for the next row
        assertFalse(tuple.hasValue("ID"));
    }

    @Test
    public void anUnreadableDateIsStoredAsNull() throws Exception {
        // A date column whose descriptor carries an explicit pattern. Text that does not match the
        // pattern gives a null date rather than an exception.
        RelationMetaData meta = new RelationMetaData(new JAttribute[] { column("D", 91, 91) });
        XMLTuple tuple = new XMLTuple(meta, new XmlTupleDesc[] { new XmlTupleDesc("D", "dd.MM.yyyy", 1, 91, 7, 1, 1) },
                TimeZone.getTimeZone("GMT"), Locale.US);
        // ISO-style text does not match the dd.MM.yyyy pattern, so the first conversion stores
        // null.
        tuple.setValue("D", "2024-05-01");
        VersionRecord record = new VersionRecord(meta);
        tuple.convertToRecord(record);
        record.setDataLength(record.getRecordSize());
        record.getDate(1);
        assertTrue(record.wasNull());

        // The same tuple is reused after its first conversion. Text in the pattern's form now
        // parses, and the expected milliseconds fall on a whole day in GMT.
        tuple.setValue("D", "01.05.2024");
        record = new VersionRecord(meta);
        tuple.convertToRecord(record);
        record.setDataLength(record.getRecordSize());
        assertEquals(1714521600000L, record.getDate(1).getTime());
    }
}

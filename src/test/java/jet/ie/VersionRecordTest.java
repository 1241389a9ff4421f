/*
 * Writes one four-column record with VersionRecord, holding a null integer, an empty string, a
 * text and an integer. It then reads the bytes back through a second VersionRecord built on the
 * same metadata. It checks that null and empty string stay distinct, and that a null integer reads
 * as 0 with wasNull true. Values are written by position and read by column number from 1.
 */
package jet.ie;

import static org.junit.Assert.*;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.relational.RelationMetaData;

import org.junit.Test;

public class VersionRecordTest {

	/**
	 * Column metadata with the given alias and type; every other attribute is fixed.
	 */
	private static JAttribute column(final String name, final int type) {
		return new JAttribute() {
			public String getAliasName() { return name; }
			public int getDataType() { return type; }
			public int getBaseType() { return type; }
			public int getPrecision() { return 20; }
			public int getScale() { return 0; }
			public boolean isNullable() { return true; }
			public boolean isCurrency() { return false; }
			public boolean isCaseSensitive() { return false; }
			public boolean isReadOnly() { return false; }
		};
	}

	@Test
	public void aNullIsNullAndAnEmptyStringIsAValue() throws Exception {
		RelationMetaData meta = new RelationMetaData(new JAttribute[] {
				column("ID", java.sql.Types.INTEGER), column("NAME", java.sql.Types.VARCHAR),
				column("CITY", java.sql.Types.VARCHAR), column("QTY", java.sql.Types.INTEGER) });
		VersionRecord w = new VersionRecord(meta);
		// Put calls take no column index, so they must follow the column order of the metadata.
		w.putNull(java.sql.Types.INTEGER);
		w.putString("");
		w.putString("Oslo");
		w.putInt(7);
		byte[] data = w.getRecordData();
		int size = w.getRecordSize();

		VersionRecord r = new VersionRecord(meta);
		r.setRecord(data);
		r.setDataLength(size);
		assertTrue(r.isNull(1));
		// A null integer reads as 0, and wasNull tells it apart from a stored zero, as with a JDBC
		// ResultSet.
		assertEquals(0, r.getInt(1));
		assertTrue(r.wasNull());
		assertFalse("an empty string is not null", r.isNull(2));
		assertEquals("", r.getString(2));
		assertEquals("Oslo", r.getString(3));
		assertFalse(r.isNull(4));
		assertEquals(7, r.getInt(4));
	}
}

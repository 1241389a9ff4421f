/*
 * Builds an empty buffer from a source record whose GKEY is 4 and a model of GKEY and TOTAL. The
 * cursor steps over exactly one row. A value written and updated through one record is then read
 * back through a second record positioned at row 1.
 */
package jet.dataengine8.dbbuffer;

import static org.junit.Assert.*;

import jet.connect.DbColDesc;
import jet.connect.DbInteger;
import jet.dataengine.api.dbbuffer.DbBufferDataFactory;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.RecordModelInfo;

import org.junit.Test;

/**
 * The buffer of a query with no record holds one placeholder row; what one record writes to it,
 * another reads.
 */
public class DbBufferDataEmptyTest {

	@Test
	public void theOnePlaceholderRowIsSharedByTheRecordsOfTheBuffer() throws Exception {
		DbColDesc key = new DbColDesc("GKEY", java.sql.Types.INTEGER, 10, 0, 1);
		DbColDesc total = new DbColDesc("TOTAL", java.sql.Types.INTEGER, 10, 0, 1);
		RecordImpl source = new RecordImpl(new RecordModelInfo(new DbColDesc[] { key }));
		((DbInteger) source.getCell(0)).set(4);
		JDbBufferData data = new DbBufferDataFactory().createDbBufferDataEmpty(source,
				new RecordModelInfo(new DbColDesc[] { key, total }));
		JDbBufferCursor cursor = data.createCursor();
		assertEquals(2, cursor.isNoRecord());
		assertTrue(cursor.next());
		assertFalse(cursor.next());

		JRecord a = cursor.createRecord();
		// The placeholder row's GKEY is taken from the source record, which holds 4.
		assertEquals(4, ((DbInteger) a.getCell(0)).get());
		((DbInteger) a.getCell("TOTAL")).set(12);
		// The changed column is written back by its DbColDesc, while DbBufferDataImplTest writes
		// back by column index.
		a.update(total);
		JRecord b = cursor.createRecord();
		b.setPosition(1);
		b.refresh();
		assertEquals(12, ((DbInteger) b.getCell("TOTAL")).get());
	}
}

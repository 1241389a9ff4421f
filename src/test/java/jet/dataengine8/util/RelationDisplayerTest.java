/*
 * Tests that a relation is written out as an HTML table. Two rows go into a pool through one
 * pooled record that is reset between rows. The pool's relation is then laid out into a byte
 * stream. The checks look for the header cells, each row's count and place cells, a value and the
 * null marker.
 */
package jet.dataengine8.util;

import static org.junit.Assert.assertTrue;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.swap.PooledRecord;
import com.mirevo.dataservice.relational.swap.RelationPool;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The rows of a relation written as an HTML table, each row by its count and place, a null number marked. */
public class RelationDisplayerTest {

	private static JAttribute column(final String name, final int type) {
		return new JAttribute() {
			public String getAliasName() { return name; }
			public int getDataType() { return type; }
			public int getBaseType() { return type; }
			public int getPrecision() { return 0; }
			public int getScale() { return 0; }
			public boolean isNullable() { return true; }
			public boolean isCurrency() { return false; }
			public boolean isCaseSensitive() { return false; }
			public boolean isReadOnly() { return false; }
		};
	}

	@Test
	public void eachRowIsWrittenUnderItsColumns() throws Exception {
		// 12 and 4 are the values of java.sql.Types.VARCHAR and INTEGER, which makes NAME a string
		// column and QTY a number column.
		RelationPool pool = new RelationPool("T", new RelationMetaData(new JAttribute[] { column("NAME", 12),
				column("QTY", 4) }));
		PooledRecord r = new PooledRecord(pool);
		// Each row's values are put in column order, NAME then QTY.
		r.putString("apple");
		r.putInt(3);
		pool.appendRecord(r);
		r.reset();
		r.putString("pear");
		// putNull is given 4, the type of QTY, so the second row's quantity is stored as null.
		r.putNull(4);
		pool.appendRecord(r);
		pool.appendFinished();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		RelationDisplayer.layoutNoTitleRelation(pool.createRelation(), new PrintStream(out, true));
		String html = out.toString();
		assertTrue(html, html.startsWith("<html>") && html.contains("<td>NAME</td>") && html.contains("<td>QTY</td>"));
		// The first row is written as "1:1" and the second as "2:2".
		assertTrue(html, html.contains("<td>1:1</td>") && html.contains("apple") && html.contains("<td>2:2</td>"));
		// a null number is marked, not written as 0
		assertTrue(html, html.contains(">NULL</td>"));
	}
}

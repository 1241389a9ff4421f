/*
 * Checks how column values behave in several situations. makeDbValue picks a value class from a
 * column description's SQL type and array flag. Values are read from a JDBC result set of an
 * in-memory HSQLDB table, compared and hashed across numeric kinds and case rules, parsed from
 * text, and copied into a DbBuffer through a record model. Each test builds its own descriptions
 * and values, so no state is shared between tests. Only the result-set test opens a connection,
 * and it closes that connection in finally.
 */
package jet.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

import org.junit.Test;

public class DbValueTest {

	@Test
	public void makesTheKindTheSqlTypeNeeds() {
		// Each five-argument DbColDesc here takes a name, a java.sql.Types code and three ints,
		// and the type code decides which value class comes back.
		assertTrue(DbValue.makeDbValue(new DbColDesc("a", Types.INTEGER, 10, 0, 2)) instanceof DbInteger);
		assertTrue(DbValue.makeDbValue(new DbColDesc("a", Types.NUMERIC, 10, 2, 2)) instanceof DbDecimal);
		assertTrue(DbValue.makeDbValue(new DbColDesc("a", Types.REAL, 0, 0, 2)) instanceof DbReal);
		assertTrue(DbValue.makeDbValue(new DbColDesc("a", Types.LONGVARCHAR, 0, 0, 2)) instanceof DbChar);
		assertTrue(DbValue.makeDbValue(new DbColDesc("a", Types.TIMESTAMP, 0, 0, 2)) instanceof DbTimestamp);
		// The trailing true turns the same INTEGER type into a DbArray, so the array flag takes
		// precedence over the element type.
		assertTrue(DbValue.makeDbValue(new DbColDesc("a", Types.INTEGER, 0, 0, 2, true)) instanceof DbArray);
		// a new value is null until it is set
		assertTrue(DbValue.makeDbValue(DbValue.CHAR_DESC).isNull());
	}

	@Test
	public void readsTypedValuesAndNullsFromAResultSet() throws Exception {
		// No Class.forName is made, so the HSQLDB driver must be on the classpath for
		// DriverManager to find it.
		Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:dbvalue", "SA", "");
		try {
			Statement st = c.createStatement();
			st.execute("CREATE TABLE T (I INTEGER, D DECIMAL(10,2), S VARCHAR(20), TS TIMESTAMP(9), V INTEGER ARRAY)");
			st.execute("INSERT INTO T VALUES (7, 12.50, 'abc', TIMESTAMP '2020-01-02 03:04:05.123456789', ARRAY[3, 1, 2])");
			st.execute("INSERT INTO T VALUES (NULL, NULL, NULL, NULL, NULL)");
			// NULLS LAST puts the row of 7 first, so the first next() reads the filled row and the
			// second reads the all-null row; SQL does not promise any row order without ORDER BY.
			ResultSet rs = st.executeQuery("SELECT I, D, S, TS, V FROM T ORDER BY I NULLS LAST");
			DbValue i = DbValue.makeDbValue(new DbColDesc("I", Types.INTEGER, 10, 0, 1));
			DbValue d = DbValue.makeDbValue(new DbColDesc("D", Types.DECIMAL, 10, 2, 1));
			DbValue s = DbValue.makeDbValue(new DbColDesc("S", Types.VARCHAR, 20, 0, 1));
			DbValue ts = DbValue.makeDbValue(new DbColDesc("TS", Types.TIMESTAMP, 0, 0, 1));
			// an array column the driver gives as Integer[] is kept as the int[] of its element type
			DbArray v = (DbArray) DbValue.makeDbValue(new DbColDesc("V", Types.INTEGER, 0, 0, 1, true));
			assertTrue(rs.next());
			// set(rs, n) reads by 1-based JDBC column index, not by the description's name, so
			// these indexes must follow the column order of the SELECT.
			i.set(rs, 1);
			d.set(rs, 2);
			s.set(rs, 3);
			ts.set(rs, 4);
			v.set(rs, 5);
			assertEquals(7, ((DbInteger) i).get());
			// BigDecimal.equals also compares scale, so this proves the scale 2 is kept; 12.5 with
			// scale 1 would not be equal.
			assertEquals(new BigDecimal("12.50"), ((DbDecimal) d).get());
			assertEquals("abc", ((DbChar) s).get());
			// TIMESTAMP(9) keeps all nine fraction digits, and getNanos returns them whole as
			// 123456789.
			assertEquals(123456789, ((DbTimestamp) ts).getNanos());
			// Index 1 holds 1, which shows the elements keep the order 3,1,2 and are not sorted.
			assertEquals(1, ((int[]) v.getValue())[1]);
			assertEquals("3,1,2", v.toString());
			assertTrue(rs.next());
			// d and v are not read again on the null row, so only these three values are checked
			// for null.
			i.set(rs, 1);
			s.set(rs, 3);
			ts.set(rs, 4);
			assertTrue(i.isNull());
			assertTrue(s.isNull());
			assertTrue(ts.isNull());
		} finally {
			c.close();
		}
	}

	@Test
	public void nullOrdersFirstAndNumbersCompareAcrossKinds() {
		DbInteger one = new DbInteger(DbValue.INTEGER_DESC, 1);
		DbInteger none = new DbInteger(DbValue.INTEGER_DESC);
		DbDouble onePointZero = new DbDouble(new DbColDesc(null, Types.DOUBLE, 0, 0, 2), 1.0);
		DbBigInt two = new DbBigInt(new DbColDesc(null, Types.BIGINT, 0, 0, 2), 2L);
		// A null value orders before any set value, and two nulls compare as 0.
		assertTrue(none.compareTo(one) < 0);
		assertTrue(one.compareTo(none) > 0);
		assertEquals(0, none.compareTo(new DbInteger(DbValue.INTEGER_DESC)));
		// An INTEGER 1 and a BIGINT 2 compare by their numbers although their kinds differ.
		assertTrue(one.compareTo(two) < 0);
		// equal numbers of different kinds are equal and hash alike, so they group together
		assertEquals(one, onePointZero);
		// Equal values must also hash alike, or a hash-based grouping would put 1 and 1.0 in
		// different buckets.
		assertEquals(one.hashCode(), onePointZero.hashCode());
		assertFalse(one.equals(none));
	}

	@Test
	public void textComparesIgnoringCaseOnlyWhenTheColumnSaysSo() {
		// Both descriptions are built alike; only setIgnoreCase on the second one changes how its
		// values compare.
		DbColDesc plain = new DbColDesc("c", Types.VARCHAR, 10, 0, 2);
		DbColDesc ignoring = new DbColDesc("c", Types.VARCHAR, 10, 0, 2);
		ignoring.setIgnoreCase(true);
		assertFalse(new DbChar(plain, "abc").equals(new DbChar(plain, "ABC")));
		assertEquals(new DbChar(ignoring, "abc"), new DbChar(ignoring, "ABC"));
		// The hash ignores case just as equals does, so "abc" and "ABC" land in one bucket.
		assertEquals(new DbChar(ignoring, "abc").hashCode(), new DbChar(ignoring, "ABC").hashCode());
	}

	@Test
	public void parsesTextAndTreatsBlankAsNull() {
		DbValue d = DbValue.makeDbValue(DbValue.DATE_DESC);
		// The text is in the yyyy-mm-dd form that java.sql.Date.valueOf reads.
		d.setValue("2021-03-04");
		assertEquals(java.sql.Date.valueOf("2021-03-04"), ((DbDate) d).getDate());
		d.setValue("  ");
		assertTrue(d.isNull());
		DbChar c = new DbChar(DbValue.CHAR_DESC);
		// An empty string stays a value for a char column, unlike the blank text that made the
		// date null.
		c.setValue("");
		assertFalse(c.isNull());
		DbArray a = (DbArray) DbValue.makeDbValue(new DbColDesc("a", Types.INTEGER, 0, 0, 2, true));
		// Spaces around items are dropped, so "3, 1,2" gives three items that print back as 3,1,2.
		a.setValue("3, 1,2");
		assertEquals(3, ((int[]) a.getValue()).length);
		assertEquals("3,1,2", a.toString());
	}

	@Test
	public void arrayTextWithAnEmptyItemKeepsItUnset() {
		DbArray a = (DbArray) DbValue.makeDbValue(new DbColDesc("a", Types.INTEGER, 0, 0, 2, true));
		// An empty item leaves its slot unset, so the int array shows 0 there while the DECIMAL
		// array shows null.
		a.setValue("3,,2");
		assertEquals("3,0,2", a.toString());
		DbArray d = (DbArray) DbValue.makeDbValue(new DbColDesc("d", Types.DECIMAL, 0, 0, 2, true));
		d.setValue("1.5,,2");
		assertEquals("1.5,null,2", d.toString());
	}

	@Test
	public void timestampKeepsNanosAcrossCopies() {
		DbTimestamp t = new DbTimestamp(new DbColDesc(null, Types.TIMESTAMP, 0, 0, 2));
		// 7 nanoseconds is far below one millisecond, so a copy that kept only milliseconds would
		// lose it.
		t.set(java.sql.Timestamp.valueOf("2020-01-02 03:04:05.000000007"));
		DbTimestamp copy = new DbTimestamp(t.getColDesc());
		copy.set(t);
		assertEquals(7, copy.getNanos());
		DbTimestamp later = new DbTimestamp(t.getColDesc());
		later.set(java.sql.Timestamp.valueOf("2020-01-02 03:04:05.000000008"));
		// Times one nanosecond apart still order by their nanos.
		assertTrue(t.compareTo(later) < 0);
	}

	@Test
	public void bufferGivesBackCopiesOfTheRowsAdded() {
		DbRecordModel model = new DbRecordModel(new DbColDesc[] { new DbColDesc("ID", Types.INTEGER, 10, 0, 2),
				new DbColDesc("NAME", Types.VARCHAR, 10, 0, 2) }, null);
		DbBuffer buffer = new DbBuffer(model, true);
		// currentRecord is the one working record filled for each row, and it is later read back.
		// Its cells are reached by index and once by "name" for the column NAME, so a name lookup
		// ignores case.
		Record rec = model.currentRecord;
		((DbInteger) rec.getCell(0)).set(1);
		((DbChar) rec.getCell("name")).set("one");
		// addRecord stores the values rec holds at that moment, so refilling rec for the second
		// row leaves the first row unchanged.
		buffer.addRecord(rec);
		((DbInteger) rec.getCell(0)).set(2);
		((DbChar) rec.getCell(1)).set("two");
		buffer.addRecord(rec);
		assertEquals(2, buffer.getCurrentEnd());
		// Moving the record to index 0 and refreshing it reloads its cells from the buffer, which
		// proves the first row was copied and not shared.
		rec.setRecordIndex(0);
		rec.refresh(true);
		assertEquals(1, ((DbInteger) rec.getCell(0)).get());
		assertEquals("one", ((DbChar) rec.getCell(1)).get());
	}

	@Test
	public void decimalBytesCoverThePrecision() {
		// 10 digits need 5 bytes with the sign: 9999999999 < 2^39
		assertEquals(5, DbBuffer.decimalNeedBytes(new DbColDesc(null, Types.DECIMAL, 10, 2, 2)));
		// Two digits, at most 99, fit in one signed byte, whose largest value is 127.
		assertEquals(1, DbBuffer.decimalNeedBytes(new DbColDesc(null, Types.DECIMAL, 2, 0, 2)));
	}
}

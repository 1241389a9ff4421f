/*
 * Pins down four things in Types: how java.sql type codes fold into the library's own codes, the
 * fixed byte length of each type, the kind predicates, and the result types of aggregate
 * functions.
 */
package com.mirevo.api.datatypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TypesTest {

	@Test
	public void foldsSqlTypesThatShareAStorageForm() {
		// Several JDBC codes collapse into one storage form: CHAR and LONGVARCHAR become VARCHAR,
		// NUMERIC becomes DECIMAL, and REAL becomes FLOAT, while INTEGER maps to itself.
		assertEquals(Types.VARCHAR, Types.sqlTypeToType(java.sql.Types.CHAR));
		assertEquals(Types.VARCHAR, Types.sqlTypeToType(java.sql.Types.LONGVARCHAR));
		assertEquals(Types.DECIMAL, Types.sqlTypeToType(java.sql.Types.NUMERIC));
		assertEquals(Types.FLOAT, Types.sqlTypeToType(java.sql.Types.REAL));
		assertEquals(Types.BINARY, Types.sqlTypeToType(java.sql.Types.LONGVARBINARY));
		assertEquals(Types.BIT, Types.sqlTypeToType(java.sql.Types.BOOLEAN));
		assertEquals(Types.INTEGER, Types.sqlTypeToType(java.sql.Types.INTEGER));
	}

	@Test
	public void fixedLengthsAndKinds() {
		assertEquals(8, Types.dataLength(Types.TIMESTAMP));
		// VARCHAR has no fixed data length and reports 0, while its swap form reserves 16.
		assertEquals(0, Types.dataLength(Types.VARCHAR));
		assertEquals(16, Types.swapDataLength(Types.VARCHAR));
		assertTrue(Types.isTimeType(Types.DATE));
		assertFalse(Types.isTimeType(Types.INTEGER));
		// The kind checks take java.sql codes as they are, so CHAR counts as a string and NUMERIC
		// as numeric without being folded first.
		assertTrue(Types.isStringType(java.sql.Types.CHAR));
		assertTrue(Types.isNumeric(java.sql.Types.NUMERIC));
	}

	@Test
	public void aggregateResultTypes() {
		// Count over a VARCHAR column yields INTEGER, Sum widens SMALLINT to BIGINT, and Avg of
		// INTEGER gives DOUBLE. Max keeps the folded column type, so NUMERIC becomes DECIMAL.
		assertEquals(Types.INTEGER, Types.getFuncSqlType("Count", java.sql.Types.VARCHAR));
		assertEquals(Types.BIGINT, Types.getFuncSqlType("Sum", java.sql.Types.SMALLINT));
		assertEquals(Types.DOUBLE, Types.getFuncSqlType("Avg", java.sql.Types.INTEGER));
		assertEquals(Types.DECIMAL, Types.getFuncSqlType("Max", java.sql.Types.NUMERIC));
	}
}

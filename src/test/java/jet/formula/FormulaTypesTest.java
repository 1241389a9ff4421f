/*
 * Checks the formula type table and two users of it. SQL type codes must round-trip through
 * SqlToFml and FmlToSql, and DECIMAL maps to a code chosen by the boolean flag. Array and range
 * codes are fixed offsets above a basic code, and codes index the class-name and display-name
 * tables. It also checks that an fArray reports the array code of its element type, parses and
 * prints comma lists, orders by its elements and prints ALL. JetOperation must treat both limits
 * as inclusive and give distinct results for a reversed pair and a null pair.
 */
package jet.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Types;
import java.util.Vector;

import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbInteger;
import jet.connect.DbValue;

import org.junit.Test;

public class FormulaTypesTest {
	@Test
	public void sqlTypesMapToFormulaTypesAndBack() {
		int[] sql = {Types.BIGINT, Types.DOUBLE, Types.BIT, Types.VARCHAR, Types.DATE, Types.TIME, Types.TIMESTAMP};
		// Each code must come back unchanged, so any code that SqlToFml maps to a shared formula
		// type would fail here.
		for (int i = 0; i < sql.length; i++)
			assertEquals(sql[i], DataTypeDef.FmlToSql(DataTypeDef.SqlToFml(sql[i], false)));
		// The flag decides the DECIMAL mapping: true gives 3, which the last assertion shows is a
		// currency type, and false gives 2, while INTEGER gives 1.
		assertEquals(3, DataTypeDef.SqlToFml(Types.DECIMAL, true));
		assertEquals(2, DataTypeDef.SqlToFml(Types.DECIMAL, false));
		assertEquals(1, DataTypeDef.SqlToFml(Types.INTEGER, false));
		// Array codes are the basic code plus 11, so 5 + 11 = 16 is an array and not basic, and
		// range codes add 22.
		assertTrue(DataTypeDef.isArray(5 + 11));
		assertTrue(DataTypeDef.isRange(6 + 22));
		assertFalse(DataTypeDef.isBasic(5 + 11));
		assertEquals("DbChar", DataTypeDef.typeClass[5]);
		assertEquals("fArray", DataTypeDef.typeClass[16]);
		// 17 is 6 + 11, an array code, so its display name ends in Array.
		assertEquals("Date Array", DataTypeDef.toString(17));
		assertTrue(DataType.toDbColDesc(3, -1, -1).isCurrency());
	}

	@Test
	public void arraysAreOfTheirElementTypeAndCompareByElements() {
		DbColDesc desc = DataType.toDbColDesc(5, -1, -1);
		fArray a = fArray.getInstance(5, desc);
		// getInstance is given the element code 5 and reports the array code 16; b below is built
		// from 16 directly and behaves as the same kind of array.
		assertEquals(16, a.getType());
		// The space after the comma is dropped, so the text "x, y" prints back as "x,y".
		a.setValue("x, y");
		assertEquals("x,y", a.toString());
		fArray b = fArray.getInstance(16, desc);
		b.set(new DbValue[] {new DbChar("x"), new DbChar("y")});
		// Equal element lists compare as 0; once b is cut to one element, a's extra element makes
		// a greater.
		assertEquals(0, a.compareTo(b));
		b.set(new DbValue[] {new DbChar("x")});
		assertTrue(a.compareTo(b) > 0);
		// With the all flag set, toString gives ALL although b still holds an element.
		b.setIsAll(true);
		assertEquals("ALL", b.toString());
	}

	@Test
	public void limitsAreInclusiveAndAReversedPairIsRefused() {
		Vector limits = new Vector();
		limits.addElement(new DbInteger(DbValue.INTEGER_DESC, 1));
		limits.addElement(new DbInteger(DbValue.INTEGER_DESC, 10));
		assertEquals(0, JetOperation.checkLimits(1, limits));
		// Operation with -1 places a value against the pair: 10, the upper limit itself, gives 0,
		// so the limits are inclusive; 0 is below and gives -1, 11 is above and gives 1.
		assertEquals(0, JetOperation.Operation(-1, limits, new DbInteger(DbValue.INTEGER_DESC, 10)));
		assertEquals(-1, JetOperation.Operation(-1, limits, new DbInteger(DbValue.INTEGER_DESC, 0)));
		assertEquals(1, JetOperation.Operation(-1, limits, new DbInteger(DbValue.INTEGER_DESC, 11)));
		Vector reversed = new Vector();
		reversed.addElement(limits.elementAt(1));
		reversed.addElement(limits.elementAt(0));
		// The same limits in the order 10, 1 give 1, unlike the valid order that gives 0.
		assertEquals(1, JetOperation.checkLimits(1, reversed));
		Vector none = new Vector();
		none.addElement(null);
		none.addElement(null);
		// A pair of nulls gives -1, a result kept apart from the reversed case.
		assertEquals(-1, JetOperation.checkLimits(1, none));
	}
}

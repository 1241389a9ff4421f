/*
 * Exercises the runtime pieces around compiled formulas without running the compiler. They are a
 * formula class (Twice) that computes TWICE from A, the container's dispatch and system variable
 * handling, FormulaInfo's byte form, FormulaQueue's bookkeeping, and the special-group formulas
 * that build grouping keys and names. The last test covers the static date and time arithmetic
 * that compiled formulas call.
 */
package jet.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbBigInt;
import jet.connect.DbColDesc;
import jet.connect.DbDouble;
import jet.connect.DbRecord;
import jet.connect.DbRecordModel;
import jet.connect.DbValue;

import org.junit.Test;

public class FormulaRuntimeTest {
	/** a formula class as FormulatoJava writes one: TWICE = @A * 2 */
	static class Twice extends ExecutableJavaFormula {
		Twice() {
			registerFormulaName("Twice");
		}

		public DbValue schedule(int fmlidx) {
			// Only index 0, the one formula this class has, is known; any other index throws.
			if (fmlidx != 0)
				throw new Error("unknown formula");
			// 2 * 21 = 42 from column A of the record set on the container.
			return new DbBigInt(DataType.toDbColDesc(1, -1, -1), 2 * ((DbBigInt) rec.getCell("A")).value);
		}
	}

	private static DbRecord record() {
		DbColDesc a = new DbColDesc("A", Types.BIGINT, 19, 0, 1);
		DbColDesc t = new DbColDesc("TWICE", Types.BIGINT, 19, 0, 1);
		DbRecord r = new DbRecord(new DbRecordModel(new DbColDesc[] {a, t}, null));
		((DbBigInt) r.getCell("A")).set(21L);
		return r;
	}

	@Test
	public void aFormulaIsComputedByTheClassThatHasItIntoTheRecord() {
		JavaFormulaContainer jf = new JavaFormulaContainer();
		// A null entry ahead of Twice must not stop the container from finding the formula in the
		// next class.
		jf.addJavaFormula(null);
		jf.addJavaFormula(new Twice());
		DbRecord r = record();
		jf.setRecord(r);
		JetRptFormula f = new JetRptFormula("Twice", "@A * 2", null);
		f.formulainfo.loopCount = 0;
		// exec writes 42 into the TWICE cell, and execConstFML returns the same value.
		f.exec(jf);
		assertEquals(42, ((DbBigInt) r.getCell("TWICE")).value);
		assertEquals(42, ((DbBigInt) f.execConstFML(jf)).value);
		assertFalse(jf.hasFormula("Thrice"));
	}

	@Test
	public void systemVariablesSetOnAContainerReachItsClasses() {
		JavaFormulaContainer jf = new JavaFormulaContainer();
		Twice t = new Twice();
		jf.addJavaFormula(t);
		jf.__sys__PAGENUMBER().set(3L);
		// Passing the container's page number back through its setter must hand the value 3 on to
		// each class it holds.
		jf.__sys__PAGENUMBER(jf.__sys__PAGENUMBER());
		assertEquals(3, t.__sys__PAGENUMBER().value);
	}

	@Test
	public void theInfoOfAFormulaIsStoredAsBytes() {
		FormulaInfo info = new FormulaInfo();
		info.formulatype = new SymbolInfo("F", "x", 2, -1, 5, -1, false);
		info.parseOK = true;
		// Stored with a space and upper case, yet the copy answers for "pagenumber" and reports a
		// page variable.
		info.refSysVars.addElement("PAGE NUMBER");
		info.refAggregation.addElement(Aggregation.mapCode("Sum", "AMOUNT", "REGION", false)[0]);
		info.setNextPrev(true);
		FormulaInfo copy = new FormulaInfo();
		copy.setByteArray(info.toByteArray());
		assertTrue(copy.parseOK);
		assertEquals(2, copy.formulatype.getDataType());
		assertTrue(copy.isUsePageVar());
		assertTrue(copy.isSysVarReferred("pagenumber"));
		assertTrue(copy.isNextPrev());
		assertEquals("AMOUNT", ((Aggregation) copy.refAggregation.elementAt(0)).getAggDesc().fieldname);
		// Three arbitrary bytes leave the info not parsed rather than throwing.
		copy.setByteArray(new byte[] {1, 2, 3});
		assertFalse(copy.parseOK);
	}

	@Test
	public void pageLevelFormulasAreQueuedForTheirSections() {
		FormulaQueue q = new FormulaQueue();
		JetRptFormula f = new JetRptFormula("F", "1", null);
		Object s1 = "S1", s2 = "S2";
		Hashtable toSection = new Hashtable();
		Vector both = new Vector();
		both.addElement(s1);
		both.addElement(s2);
		toSection.put("F", both);
		q.putSectionQueue(f, toSection);
		// Queuing the same formula twice for the same sections leaves one entry in S2's queue.
		q.putSectionQueue(f, toSection);
		assertEquals(1, ((Vector) q.getSectionQueue().get(s2)).size());
		assertSame(f, q.getPageLevelFormular().elementAt(0));
		assertEquals("F", q.getPageLevelFormulaNames().elementAt(0));
		// The formula is then found under the first two arguments, and getGroupSize reports 3.
		q.addSumFormula(f, 1, 2, 3);
		assertSame(f, q.getSumFmlQueue(1, 2).elementAt(0));
		assertEquals(3, q.getGroupSize());
	}

	@Test(expected = ArrayIndexOutOfBoundsException.class)
	public void anAggregateOfAGroupTheTemplateLacksIsRefused() {
		new FormulaQueue().addSumFunction(Aggregation.mapCode("Sum", "A", "G", false)[0], 1, 3, 3);
	}

	@Test
	public void specialGroupsPutValuesIntoTheirRanges() {
		SpecFormulaNum num = new SpecFormulaNum();
		num.setInterval(new Integer(10));
		// Ranges start at 5 and step by 10, so -1.5 falls in the range from -5 up to 5, keyed -5.0
		// and named "-5 - 5".
		num.setStartPoint(new Integer(5));
		DbColDesc v = new DbColDesc("V", Types.DOUBLE, 15, 2, 1);
		DbColDesc k = new DbColDesc("K", Types.DOUBLE, 15, 2, 1);
		DbColDesc n = new DbColDesc("N", Types.VARCHAR, 254, 0, 1);
		DbRecord r = new DbRecord(new DbRecordModel(new DbColDesc[] {v, k, n}, null));
		JavaFormulaContainer jf = new JavaFormulaContainer();
		jf.setRecord(r);
		SpecFormula key = new SpecFormula(num);
		key.setTarget(v);
		key.setColDesc(k);
		SpecFormulaGroupName name = new SpecFormulaGroupName(num);
		name.setTarget(k);
		name.setColDesc(n);
		((DbDouble) r.getCell("V")).set(-1.5);
		key.exec(jf);
		name.exec(jf);
		assertEquals(-5.0, ((DbDouble) r.getCell("K")).value, 0);
		assertEquals("-5 - 5", r.getCell("N").toString());

		SpecFormulaString str = new SpecFormulaString();
		str.setLength(2);
		// Length 2 takes the first two characters, upper-cased when not case sensitive.
		assertEquals("AB", SpecFormula.stringKey(str, "abc"));
		str.setCaseSensitive(true);
		str.setIntervalType(1);
		// Case sensitive with interval type 1 takes the last two characters instead, as typed.
		assertEquals("bc", SpecFormula.stringKey(str, "abc"));
	}

	@Test
	public void weekGroupsAreNamedByTheirStartInTheGroupingsZone() {
		java.util.TimeZone old = java.util.TimeZone.getDefault();
		// The default zone is set to GMT and restored in the finally block, so other tests see
		// their own zone.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT"));
		try {
			SpecFormulaDateTime week = new SpecFormulaDateTime();
			week.setUnit(20);
			week.setFirstDayOfWeek(java.util.Calendar.MONDAY);
			// An offset of 9 hours in milliseconds: noon GMT on Wednesday is 21:00 there, in the
			// week starting Monday 00:00 at +9:00.
			week.setZoneOffset(9 * 60 * 60 * 1000);
			// Wednesday 2024-03-06 12:00 GMT falls in the week from Monday 2024-03-04, midnight at +9:00
			jet.connect.DbTimestamp key = new jet.connect.DbTimestamp();
			key.set(SpecFormula.dateKey(week, 1709726400000L));
			assertEquals("2024-03-04", new SpecFormulaGroupName(week).groupName(key));
		} finally {
			java.util.TimeZone.setDefault(old);
		}
	}

	@Test
	public void compiledFormulasCountDatesInDaysAndTimesInSeconds() {
		java.sql.Date d = java.sql.Date.valueOf("2024-03-30");
		// Adding 3 days crosses the month end: March 30 + 3 = April 2.
		assertEquals(java.sql.Date.valueOf("2024-04-02"), ExecutableJavaFormula.DateAddNum(d, 3));
		// Dates subtract to whole days, and the earlier minus the later is negative.
		assertEquals(-3, ExecutableJavaFormula.DateSubDate(d, java.sql.Date.valueOf("2024-04-02")));
		assertEquals(-1, ExecutableJavaFormula.DateCompareToDate(d, java.sql.Date.valueOf("2024-04-02")));
		java.sql.Timestamp t = java.sql.Timestamp.valueOf("2024-03-30 23:59:30.5");
		// Timestamps add seconds: 60 seconds crosses midnight and keeps the half second.
		assertEquals(java.sql.Timestamp.valueOf("2024-03-31 00:00:30.5"), ExecutableJavaFormula.TimestampAddNum(t, 60));
		assertEquals(60, ExecutableJavaFormula.TimestampSubTimestamp(ExecutableJavaFormula.TimestampAddNum(t, 60), t));
		// 90 seconds after 10:00:00 is 10:01:30.
		assertEquals(java.sql.Time.valueOf("10:01:30"), ExecutableJavaFormula.TimeAddNum(java.sql.Time.valueOf("10:00:00"), 90));
	}
}

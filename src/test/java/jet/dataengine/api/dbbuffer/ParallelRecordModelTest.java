/*
 * Checks how ParallelRecordModel splits one flat record that holds parallel branches into one
 * record model per leaf branch. The hashtables give each branch path a field count and a start,
 * the leaf list names the branches, and each formula maps to its branch, with an empty path for a
 * formula of all branches. The asserts read the branch order and the columns of each sub model.
 */
package jet.dataengine.api.dbbuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.dataengine.api.query.HDSBranchDescription;

import org.junit.Test;

public class ParallelRecordModelTest {
	/**
	 * A text column of width 20; columns made here differ only by name.
	 */
	private static DbColDesc col(String name) {
		return new DbColDesc(name, Types.VARCHAR, 20, 0, 1);
	}

	private static HDSBranchDescription branch(int index, String name) {
		return new HDSBranchDescription(index, name, null, null, null, null, null, false, null);
	}

	@Test
	public void eachBranchHasTheFieldsOfItsPathAndItsFormulas() {
		// group column, C.ID, C.O.NO, C.P.AMOUNT, then the formulas F_O (of c.o) and F_ALL
		DbColDesc[] record = { new DbColDesc(null, Types.INTEGER, 0, 0, 2), col("ID"), col("NO"), col("AMOUNT"),
				col("F_O"), col("F_ALL") };
		Hashtable counts = new Hashtable();
		Hashtable starts = new Hashtable();
		// Paths c, c.o and c.p each have one field, with starts 0, 1 and 2, following the order of
		// ID, NO and AMOUNT.
		counts.put("c", new Integer(1));
		starts.put("c", new Integer(0));
		counts.put("c.o", new Integer(1));
		starts.put("c.o", new Integer(1));
		counts.put("c.p", new Integer(1));
		starts.put("c.p", new Integer(2));
		Vector leaves = new Vector();
		leaves.add("c.o");
		leaves.add("c.p");
		Hashtable fmlToBranch = new Hashtable();
		fmlToBranch.put("F_O", "c.o");
		// The empty path puts F_ALL in every branch, while F_O goes only to c.o.
		fmlToBranch.put("F_ALL", "");
		ParallelRecordModel model = new ParallelRecordModel(record, new Hashtable(), new int[] { 0, 1, 2, 3 },
				counts, starts, leaves, new Hashtable(), "c", fmlToBranch, null,
				new HDSBranchDescription[] { branch(1, "c.p"), branch(0, "c.o") });

		assertTrue(model.isParallel());
		assertEquals("c.o", model.getBranchNames().get(0));
		assertEquals("c.p", model.getBranchNames().get(1));
		RecordModelInfo[] subs = model.getSubRecordModels();
		// c.o has the group column, ID, NO, F_O and F_ALL (5 columns); c.p has 4 columns with
		// AMOUNT at 2 and no F_O.
		assertEquals(5, subs[0].countColumns());
		assertEquals(1, subs[0].indexOfCell("ID"));
		assertEquals(2, subs[0].indexOfCell("NO"));
		assertEquals(3, subs[0].indexOfCell("F_O"));
		assertEquals(4, subs[0].indexOfCell("F_ALL"));
		assertEquals(4, subs[1].countColumns());
		assertEquals(2, subs[1].indexOfCell("AMOUNT"));
		assertEquals(-1, subs[1].indexOfCell("F_O"));

		// a copy of a model does not share its columns
		RecordModelInfo copy = (RecordModelInfo) subs[0].clone();
		// Renaming a column of the clone leaves the original's ID at index 1, so the clone has its
		// own column descriptions.
		copy.getColDesc(1).setColName("");
		assertEquals(1, subs[0].indexOfCell("ID"));
		assertFalse(model.hasGroupFields("c.o"));
	}
}

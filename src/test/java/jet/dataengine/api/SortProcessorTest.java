/*
 * Checks that SortProcessor reorders the groups of one level by a per-level sort, and that
 * resetWholeGroup restores the grouped order. A tree is built by hand: each of three records is
 * grouped into the root one at a time, then breaking closes the tree. The sort is then run on that
 * tree and the reset is applied after it.
 */
package jet.dataengine.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Types;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.groupengine.GroupConstant;
import jet.dataengine.groupengine.GroupImpl;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupModel;
import jet.dataengine8.dbbuffer.RecordImpl;
import jet.util.IntKeyHashtable;

import org.junit.Test;

public class SortProcessorTest {
	/**
	 * Joins the group values of the subgroups with commas, giving a string such as BOS,LA,NY that
	 * shows their order.
	 */
	private static String values(Vector groups) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < groups.size(); i++)
			sb.append(i == 0 ? "" : ",").append(((Group) groups.elementAt(i)).getGroupValue());
		return sb.toString();
	}

	/** The groups of a sorted level are sorted again, and the whole tree goes back after. */
	@Test
	public void sortsTheGroupsOfALevelAndResetsThem() throws Exception {
		DbColDesc city = new DbColDesc("CITY", Types.VARCHAR, 20, 0, 1);
		GroupModel top = new GroupModel(null, null, null, 0, -1, 0, -1, null, -1);
		// Created with top as its parent; the level itself is not kept in a variable. CITY is
		// ascending here.
		new LeafGroupModel(city, null, top, 1, -1, GroupConstant.ASCENDING, -1, null, -1);
		RecordImpl record = new RecordImpl(new RecordModelInfo(new DbColDesc[] { new DbColDesc("KEY", Types.INTEGER, 10, 0, 1), city }));
		GroupImpl root = top.createGroup(null, null);
		String[] cities = { "NY", "LA", "BOS" };
		for (int i = 0; i < cities.length; i++) {
			record.getCell(1).setValue(cities[i]);
			// Positions start at 1, one per record.
			record.setPosition(i + 1);
			root.grouping(record);
		}
		// After breaking, the ascending level orders the cities BOS, LA, NY.
		root.breaking();
		assertEquals("BOS,LA,NY", values(root.getSubgroups()));

		IntKeyHashtable elementSorts = new IntKeyHashtable();
		// Level 0 is sorted descending on CITY; the second table passed to doSort is empty.
		elementSorts.put(0, new SortInfo(0, new DbColDesc[] { city }, new int[] { GroupConstant.DESCENDING }));
		SortProcessor processor = new SortProcessor();
		processor.doSort(new IntKeyHashtable[] { elementSorts, new IntKeyHashtable() }, root, -1);
		assertEquals("NY,LA,BOS", values(root.getSubgroups()));
		// The sort marks the top model's data as changed.
		assertTrue(top.isDataChanged());

		processor.resetWholeGroup(root);
		assertEquals("BOS,LA,NY", values(root.getSubgroups()));
	}
}

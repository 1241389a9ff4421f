/*
 * Builds group trees from six region and city rows and checks what grouping produces. It covers
 * the order of groups at each level, the records each group holds, the groups a level's top N and
 * skip keep, the others group for what top N leaves out, and groups made from named value ranges.
 * The group helper feeds every row to grouping on the root made by the top model and then calls
 * breaking, so each test reads a finished tree. The last test checks that a copied model chain
 * links itself to a new upper level.
 */
package jet.dataengine.groupengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.Types;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine8.dbbuffer.RecordImpl;

import org.junit.Test;

public class GroupTreeTest {
	private static final DbColDesc REGION = new DbColDesc("REGION", Types.VARCHAR, 20, 0, 1);
	private static final DbColDesc CITY = new DbColDesc("CITY", Types.VARCHAR, 20, 0, 1);

	/** Groups the rows {region, city}, the row number being the record's position. */
	static GroupImpl group(GroupModel top, String[][] rows) throws Exception {
		// Column 0 is a KEY that is never set; REGION and CITY sit at cells 1 and 2, which is
		// where the loop writes each row's values.
		RecordModelInfo model = new RecordModelInfo(new DbColDesc[] { new DbColDesc("KEY", Types.INTEGER, 10, 0, 1),
				REGION, CITY });
		RecordImpl record = new RecordImpl(model);
		GroupImpl root = top.createGroup(null, null);
		for (int i = 0; i < rows.length; i++) {
			record.getCell(1).setValue(rows[i][0]);
			record.getCell(2).setValue(rows[i][1]);
			// Positions start at 1, so the record indexes the tests expect are row numbers: the
			// first row, E NY, is record 1.
			record.setPosition(i + 1);
			root.grouping(record);
		}
		// The tests read the tree only after this final breaking call.
		root.breaking();
		return root;
	}

	/**
	 * Joins the group values of a vector with commas, such as "W,E", so the order of a whole level
	 * is checked in one assertion.
	 */
	private static String values(Vector groups) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < groups.size(); i++)
			sb.append(i == 0 ? "" : ",").append(((Group) groups.elementAt(i)).getGroupValue());
		return sb.toString();
	}

	/**
	 * Records 1 to 6. E NY occurs twice (records 1 and 5) and every other pair once, which gives
	 * five distinct region and city pairs and five distinct cities.
	 */
	private static final String[][] ROWS = { { "E", "NY" }, { "W", "LA" }, { "E", "BOS" }, { "W", "SF" },
			{ "E", "NY" }, { "E", "ALB" } };

	@Test
	public void recordsGoToTheGroupsOfTheirValuesInTheOrderOfEachLevel() throws Exception {
		GroupModel top = new GroupModel(null, null, null, 0, -1, 0, -1, null, -1);
		// REGION sorts descending and CITY ascending, so W comes before E, while the cities inside
		// each region run from A to Z.
		GroupModel region = new GroupModel(REGION, null, top, 1, -1, GroupConstant.DESCENDING, -1, null, -1);
		LeafGroupModel city = new LeafGroupModel(CITY, null, region, 2, -1, GroupConstant.ASCENDING, -1, null, -1);
		GroupImpl root = group(top, ROWS);

		assertTrue(root.isBreak());
		assertEquals("W,E", values(root.getSubgroups()));
		Group east = (Group) root.getSubgroups().elementAt(1);
		// East holds records 1, 3, 5 and 6, whose cities NY, BOS, NY and ALB give the three groups
		// ALB, BOS, NY.
		assertEquals("ALB,BOS,NY", values(east.getSubgroups()));
		Group ny = (Group) east.getSubgroups().elementAt(2);
		assertEquals(1, ny.getGroupType());
		// Both E NY rows, records 1 and 5, land in the same group.
		assertEquals("[1, 5]", ny.getRecordIndexs().toString());
		assertSame(east, ny.getParent());
		// The level value is found by column name on this group or its parents, and the lookup
		// accepts "city" for the CITY column.
		assertEquals("NY", ny.getGroupLevelValue("city").toString());
		assertEquals("E", ny.getGroupLevelValue("REGION").toString());
		// the leaf groups are listed in the order they were made: the key records carry
		assertEquals(5, city.getList().getLeafGroups().size());
		assertSame(ny, city.getList().getLeafGroups().elementAt(0));
		// reading order: the groups one by one, then the end mark
		assertEquals("W", root.fetchGroup().getGroupValue().toString());
		assertEquals("E", root.fetchGroup().getGroupValue().toString());
		assertEquals(2, root.fetchGroup().getGroupType());
		// peek(3) looks one past East's three city groups, which sit at indexes 0 to 2, and also
		// gets the type 2 mark.
		assertEquals(2, ((Group) east.peek(3)).getGroupType());
	}

	@Test
	public void topNAfterSkipLeavesTheOtherGroupsOutOfTheAvailableOnes() throws Exception {
		// a level's top N and skip are for the groups below it
		GroupModel top = new GroupModel(null, null, null, 0, 2, 0, -1, null, -1);
		// The ascending cities are ALB, BOS, LA, NY, SF; skipping 1 and keeping 2 leaves BOS and
		// LA available.
		top.setSkip(1);
		new LeafGroupModel(CITY, null, top, 1, -1, GroupConstant.ASCENDING, -1, null, -1);
		GroupImpl root = group(top, ROWS);

		assertEquals("ALB,BOS,LA,NY,SF", values(root.getSubgroups()));
		assertEquals("BOS,LA", values(root.getAvailSubgroups()));
		// reading skips the groups left out
		assertEquals("BOS", root.fetchGroup().getGroupValue().toString());
		// allRecords counts only the records of the available groups, LA (record 2) and BOS
		// (record 3), while allOriRecords counts all six rows.
		assertEquals(2, root.allRecords().length);
		assertEquals(ROWS.length, root.allOriRecords().length);
		assertFalse(((Group) root.getSubgroups().elementAt(0)).isAvail());
	}

	@Test
	public void theGroupsTopNLeavesOutAreGatheredUnderTheOthersName() throws Exception {
		// With top 2 and "Rest" as the others name, the groups that top N leaves out are joined
		// into one group of that name at the end.
		GroupModel top = new GroupModel(null, null, null, 0, 2, 0, -1, "Rest", -1);
		new LeafGroupModel(CITY, null, top, 1, -1, GroupConstant.DESCENDING, -1, null, -1);
		GroupImpl root = group(top, ROWS);
		root.breaking();

		// The descending cities are SF, NY, LA, BOS, ALB; the first two stay and the other three
		// go to Rest.
		assertEquals("SF,NY,Rest", names(root.getAvailSubgroups()));
		Group rest = (Group) root.getAvailSubgroups().lastElement();
		// Rest holds LA (2), BOS (3) and ALB (6), listed in record order.
		assertEquals("[2, 3, 6]", rest.getRecordIndexs().toString());
	}

	/**
	 * Works like values but joins group names, because the others group shows up by its name.
	 */
	private static String names(Vector groups) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < groups.size(); i++)
			sb.append(i == 0 ? "" : ",").append(((Group) groups.elementAt(i)).getGroupName());
		return sb.toString();
	}

	@Test
	public void namedRangesComeInTheirOwnOrderAndOthersLast() throws Exception {
		GroupModel top = new GroupModel(null, null, null, 0, -1, 0, -1, null, -1);
		LeafGroupModel city = new LeafGroupModel(CITY, null, top, 1, -1, GroupConstant.ASCENDING, -1, null, -1);
		RangGroupBreaker breaker = new RangGroupBreaker(city);
		// The first range takes LA or SF as West and the second takes only ALB as Capital; the
		// third name, Other, has no value list and gathers what no range takes.
		breaker.setProperties(new int[] { RangGroupBreaker.ONE_OF, RangGroupBreaker.EQUAL },
				new String[] { "West", "Capital", "Other" }, new String[][] { { "LA", "SF" }, { "ALB" } });
		city.setSpecifiedOrder(breaker, true);
		GroupImpl root = group(top, ROWS);

		Vector groups = root.getSubgroups();
		assertEquals(3, groups.size());
		assertEquals("West", ((Group) groups.elementAt(0)).getGroupName().toString());
		assertEquals("Capital", ((Group) groups.elementAt(1)).getGroupName().toString());
		assertEquals("Other", ((Group) groups.elementAt(2)).getGroupName().toString());
		// Other gets the cities that no range matches: NY twice and BOS, records 1, 3 and 5. The
		// groups follow the order of the ranges, not the order of their names as text.
		assertEquals("[1, 3, 5]", ((Group) groups.elementAt(2)).getRecordIndexs().toString());
	}

	@Test
	public void valuesOutsideEveryRangeAreLeftOutWithoutAnOthersGroup() throws Exception {
		GroupModel top = new GroupModel(null, null, null, 0, -1, 0, -1, null, -1);
		LeafGroupModel city = new LeafGroupModel(CITY, null, top, 1, -1, GroupConstant.ASCENDING, -1, null, -1);
		RangGroupBreaker breaker = new RangGroupBreaker(city);
		// Only ALB forms a range and the others name is empty, so no group gathers the remaining
		// cities.
		breaker.setProperties(new int[] { RangGroupBreaker.EQUAL }, new String[] { "Capital", "" },
				new String[][] { { "ALB" } });
		city.setSpecifiedOrder(breaker, false);
		GroupImpl root = group(top, ROWS);

		assertEquals(1, root.getSubgroups().size());
		// Only record 6, ALB, stays in the root; the other five records are left out of the tree
		// entirely.
		assertEquals("[6]", root.getRecordIndexs().toString());
	}

	@Test
	public void aCopiedTreeIsLinkedLikeTheOriginal() {
		GroupModel top = new GroupModel(null, null, null, 0, -1, 0, -1, null, -1);
		GroupModel region = new GroupModel(REGION, null, top, 1, -1, 0, -1, null, -1);
		new LeafGroupModel(CITY, null, region, 2, -1, 0, -1, null, -1);
		// dup copies region together with the leaf below it, but not region's link to top.
		GroupModel copy = region.dup();
		assertNull(copy.prevGroupModel());
		assertTrue(copy.getLeaf() instanceof LeafGroupModel);
		assertSame(copy, copy.getLeaf().prevGroupModel());
		GroupModel newTop = new GroupModel(null, null, null, 0, -1, 0, -1, null, -1);
		// Setting an upper level links both ways: newTop's next level becomes the copy.
		copy.setPrevGroupModel(newTop);
		assertSame(copy, newTop.nextGroupModel());
	}
}

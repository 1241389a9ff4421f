/*
 * Tests GroupTool lookups on group trees built in two ways. One tree is built by hand, with
 * records fed to the root one at a time and the tree closed by breaking. The other is built by the
 * group engine over a filled buffer. The hand-built tree has two levels, region then city, and is
 * searched with one value per level. The engine tree has one region level, with a null amount
 * among its rows, and is read for value lists and top and bottom values.
 */
package jet.dataengine.api.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.Types;

import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.groupengine.DataBuffer;
import jet.dataengine.groupengine.GroupConstant;
import jet.dataengine.groupengine.GroupImpl;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupModel;
import jet.dataengine8.dbbuffer.DbBufferDataImpl;
import jet.dataengine8.dbbuffer.MetaDataTool;
import jet.dataengine8.dbbuffer.RecordImpl;
import jet.dataengine8.query.GroupQuery;

import org.junit.Test;

public class GroupToolTest {
	private static GroupImpl tree() throws Exception {
		DbColDesc region = new DbColDesc("REGION", Types.VARCHAR, 20, 0, 1);
		DbColDesc city = new DbColDesc("CITY", Types.VARCHAR, 20, 0, 1);
		// The top, region and city models are chained, each constructor taking its parent.
		LeafGroupModel top = new LeafGroupModel(null, null, null, 0, -1, 0, -1, null, -1);
		GroupModel r = new GroupModel(region, null, top, 1, -1, 0, -1, null, -1);
		new LeafGroupModel(city, null, r, 2, -1, 0, -1, null, -1);
		// KEY sits at cell 0, so region and city are cells 1 and 2, the indexes written below.
		RecordImpl record = new RecordImpl(new RecordModelInfo(new DbColDesc[] {
				new DbColDesc("KEY", Types.INTEGER, 10, 0, 1), region, city }));
		GroupImpl root = top.createGroup(null, null);
		String[][] rows = { { "E", "NY" }, { "W", "LA" }, { "E", "BOS" } };
		for (int i = 0; i < rows.length; i++) {
			record.getCell(1).setValue(rows[i][0]);
			record.getCell(2).setValue(rows[i][1]);
			// Positions start at 1, so BOS, the third row, is record 3.
			record.setPosition(i + 1);
			root.grouping(record);
		}
		// Breaking closes the tree before it is searched.
		root.breaking();
		return root;
	}

	@Test
	public void findsTheGroupOfEachLevelsValue() throws Exception {
		GroupImpl root = tree();
		// One -1 per level, paired with E for the region level and BOS for the city level.
		Group found = GroupTool.findGroupByGroupValues(new int[] { -1, -1 },
				new DbValue[] { new DbChar("E"), new DbChar("BOS") }, root);
		assertEquals("BOS", found.getGroupValue().toString());
		// Record 3 is the only row with E and BOS.
		assertEquals("[3]", found.getRecordIndexs().toString());
		// a value missing on a level gives no group
		assertNull(GroupTool.findGroupByGroupValues(new int[] { -1, -1 },
				new DbValue[] { new DbChar("W"), new DbChar("BOS") }, root));
	}

	@Test(expected = DSException.class)
	public void emptyValuesAreRefused() throws Exception {
		// With no levels and no values, a DSException is expected.
		GroupTool.findGroupByGroupValues(new int[0], new DbValue[0], tree());
	}

	/** A group tree of the rows (region, amount) by region, built by the group engine. */
	private static Group engineTree() throws Exception {
		DbColDesc key = new DbColDesc("GKEY", Types.INTEGER, 10, 0, 1);
		DbColDesc region = new DbColDesc("REGION", Types.VARCHAR, 10, 0, 1);
		DbColDesc amount = new DbColDesc("AMOUNT", Types.INTEGER, 10, 0, 1);
		// The last E row has a null amount, so the value lists can be checked with and without
		// nulls.
		String[][] rows = { { "E", "5" }, { "W", "7" }, { "E", "9" }, { "W", "5" }, { "E", null } };
		RecordModelInfo info = new RecordModelInfo(new DbColDesc[] { key, region, amount });
		DbBufferDataImpl source = new DbBufferDataImpl(info, 0L, 0L);
		JRecord w = source.createCursor().createRecord();
		for (int i = 0; i < rows.length; i++) {
			// GKEY is set null for every source row.
			w.getCell(0).setNull();
			w.getCell(1).setValue(rows[i][0]);
			if (rows[i][1] == null)
				w.getCell(2).setNull();
			else
				w.getCell(2).setValue(rows[i][1]);
			// The same writer record is refilled and added for each row.
			source.addRecord(w);
		}
		// The buffer is finished before the engine reads it.
		source.finish();
		GroupModel top = new GroupModel(null, null, null, 0, -1, 0, -1, null, -1);
		top.setRecordModelInfo(new RecordModelInfo(new DbColDesc[] { key, region, amount }));
		new LeafGroupModel(region, null, top, 1, -1, GroupConstant.ASCENDING, -1, null, -1);
		GroupQuery query = new GroupQuery();
		query.setGroupModel(top);
		// The engine is run on a single thread.
		query.getOption().setSingleThread(true);
		DataBuffer engine = new DataBuffer(query, null, source, MetaDataTool.convert2RelationMetaData(info));
		engine.start("test");
		return engine.getRoot();
	}

	/**
	 * Reads the first cell of each record in a buffer, writing - for null, separated by spaces.
	 */
	private static String values(JDbBufferData data) throws Exception {
		StringBuffer sb = new StringBuffer();
		JDbBufferCursor cursor = data.createCursor();
		JRecord r = cursor.createRecord();
		while (cursor.next()) {
			// The cursor only moves; the record is set to its position and refreshed before the
			// cell is read.
			r.setPosition(cursor.getPosition());
			r.refresh();
			sb.append(r.getCell(0).isNull() ? "-" : r.getCell(0).toString()).append(' ');
		}
		return sb.toString().trim();
	}

	/**
	 * The value list of a column is its distinct values in order, nulls when asked; the top and
	 * bottom N values are those of the first and last N records of the leaves in tree order.
	 */
	@Test
	public void valueListsAndTopAndBottomValues() throws Exception {
		Group root = engineTree();
		// The distinct amounts are 5, 7 and 9, and the repeated 5 appears once; when nulls are
		// asked for, the null comes first as -.
		assertEquals("5 7 9", values(GroupTool.getValueList(root, "AMOUNT", false)));
		assertEquals("- 5 7 9", values(GroupTool.getValueList(root, "AMOUNT", true)));
		// leaves E (5, 9, null) then W (7, 5)
		assertEquals("[5, 9]", java.util.Arrays.asList(GroupTool.getTopNValues(2, "AMOUNT", root)).toString());
		// Top 2 gives E's first two amounts, 5 and 9; the last two records, W's 7 and 5, come out
		// as [5, 7].
		assertEquals("[5, 7]", java.util.Arrays.asList(GroupTool.getBottomNValues(2, "AMOUNT", root)).toString());
		try {
			// N of 0 is refused, and the error key 4110 is checked.
			GroupTool.getTopNValues(0, "AMOUNT", root);
			fail();
		} catch (DSException e) {
			assertEquals(4110, e.getErrorKey());
		}
	}
}

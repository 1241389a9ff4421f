package jet.dataengine.api.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Types;

import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.groupengine.GroupImpl;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupModel;
import jet.dataengine8.dbbuffer.RecordImpl;

import org.junit.Test;

public class GroupToolTest {
	private static GroupImpl tree() throws Exception {
		DbColDesc region = new DbColDesc("REGION", Types.VARCHAR, 20, 0, 1);
		DbColDesc city = new DbColDesc("CITY", Types.VARCHAR, 20, 0, 1);
		LeafGroupModel top = new LeafGroupModel(null, null, null, 0, -1, 0, -1, null, -1);
		GroupModel r = new GroupModel(region, null, top, 1, -1, 0, -1, null, -1);
		new LeafGroupModel(city, null, r, 2, -1, 0, -1, null, -1);
		RecordImpl record = new RecordImpl(new RecordModelInfo(new DbColDesc[] {
				new DbColDesc("KEY", Types.INTEGER, 10, 0, 1), region, city }));
		GroupImpl root = top.createGroup(null, null);
		String[][] rows = { { "E", "NY" }, { "W", "LA" }, { "E", "BOS" } };
		for (int i = 0; i < rows.length; i++) {
			record.getCell(1).setValue(rows[i][0]);
			record.getCell(2).setValue(rows[i][1]);
			record.setPosition(i + 1);
			root.grouping(record);
		}
		root.breaking();
		return root;
	}

	@Test
	public void findsTheGroupOfEachLevelsValue() throws Exception {
		GroupImpl root = tree();
		Group found = GroupTool.findGroupByGroupValues(new int[] { -1, -1 },
				new DbValue[] { new DbChar("E"), new DbChar("BOS") }, root);
		assertEquals("BOS", found.getGroupValue().toString());
		assertEquals("[3]", found.getRecordIndexs().toString());
		// a value missing on a level gives no group
		assertNull(GroupTool.findGroupByGroupValues(new int[] { -1, -1 },
				new DbValue[] { new DbChar("W"), new DbChar("BOS") }, root));
	}

	@Test(expected = DSException.class)
	public void emptyValuesAreRefused() throws Exception {
		GroupTool.findGroupByGroupValues(new int[0], new DbValue[0], tree());
	}
}

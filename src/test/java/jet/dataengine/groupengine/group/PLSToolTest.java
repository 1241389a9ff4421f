/*
 * Checks that PLSTool turns a grouped tree and its security settings into GRANT rows of a result
 * set. assertGrants fills a DbBufferDataImpl source with five rows, groups them by REGION through
 * a DataBuffer with an on-screen filter, and hands the root group and one PLSInfo to
 * PLSTool.apply. Both tests call it, one with a PLSCascade and one with none, and expect the same
 * rows.
 */
package jet.dataengine.groupengine.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.sql.Types;

import jet.connect.DbColDesc;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.group.pls.JGroupTreePLS;
import jet.dataengine.api.group.pls.PLSCascade;
import jet.dataengine.api.group.pls.PLSConfig;
import jet.dataengine.api.group.pls.PLSInfo;
import jet.dataengine.groupengine.DataBuffer;
import jet.dataengine.groupengine.GroupConstant;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupModel;
import jet.dataengine8.dbbuffer.DbBufferDataImpl;
import jet.dataengine8.dbbuffer.MetaDataTool;
import jet.dataengine8.query.GroupQuery;

import org.junit.Test;

/**
 * Row-level security of a group tree: each group of a level grants its records to the names its
 * security value gives, the records given as their rows in the source.
 */
public class PLSToolTest {
	/**
	 * The source and the top group model both use these three descriptions in the same order.
	 */
	private static final DbColDesc KEY = new DbColDesc("GKEY", Types.INTEGER, 10, 0, 1);
	private static final DbColDesc REGION = new DbColDesc("REGION", Types.VARCHAR, 10, 0, 1);
	private static final DbColDesc AMOUNT = new DbColDesc("AMOUNT", Types.INTEGER, 10, 0, 1);

	@Test
	public void eachRegionGrantsItsSourceRowsToItsName() throws Exception {
		assertGrants(new PLSCascade(true));
	}

	/** A level with a grant and no cascade entry still grants its records. */
	@Test
	public void aGrantWithNoCascadeStillGrantsTheRows() throws Exception {
		assertGrants(null);
	}

	private static void assertGrants(PLSCascade cascade) throws Exception {
		// Source rows are counted from 1, so the E rows are 1, 3 and 5 and the W rows are 2 and 4.
		String[][] rows = { { "E", "5" }, { "W", "7" }, { "E", "9" }, { "W", "3" }, { "E", "1" } };
		RecordModelInfo info = new RecordModelInfo(new DbColDesc[] { KEY, REGION, AMOUNT });
		DbBufferDataImpl source = new DbBufferDataImpl(info, 0L, 0L);
		JRecord w = source.createCursor().createRecord();
		for (int i = 0; i < rows.length; i++) {
			// GKEY stays null in every row; REGION and AMOUNT are given as text for the cells to
			// parse.
			w.getCell(0).setNull();
			w.getCell(1).setValue(rows[i][0]);
			w.getCell(2).setValue(rows[i][1]);
			// Each added row keeps w's current values, so w can be refilled for the next row.
			source.addRecord(w);
		}
		source.finish();
		GroupModel top = new GroupModel(null, null, null, 0, -1, 0, -1, null, -1);
		top.setRecordModelInfo(new RecordModelInfo(new DbColDesc[] { KEY, REGION, AMOUNT }));
		// The leaf model groups on REGION in ascending order under top, so E comes before W in the
		// groups and in the grants.
		new LeafGroupModel(REGION, null, top, 1, -1, GroupConstant.ASCENDING, -1, null, -1);
		GroupQuery query = new GroupQuery();
		query.setGroupModel(top);
		query.getOption().setSingleThread(true);
		// the row of amount 7 is left out, so the grouped rows are not the source rows one by one
		IExpressionFactory ef = ExpressionFactoryCreator.getIExpressionFactory();
		IOperatorFactory of = ExpressionFactoryCreator.getIOperatorFactory();
		// After the filter the rows are E5, E9, W3 and E1, so W3 sits at place 3 among them. The
		// grant for W must still name its source row 4.
		query.setOnScreenFilter(ef.createBinaryConditionExp(of.createBinaryConditionOp(OperatorTypes.NOT_EQUALS),
				ef.createReference("AMOUNT"), ef.createConstant("7")));
		DataBuffer engine = new DataBuffer(query, null, source, MetaDataTool.convert2RelationMetaData(info));
		engine.start("test");
		final Group root = engine.getRoot();
		// The PLSInfo names level 1 and the column REGION, and the cascade under test is its last
		// argument.
		final PLSInfo[] pls = { new PLSInfo(1, new PLSConfig(true, "REGION"), null, null, cascade) };

		ResultSet rs = new PLSTool(new JGroupTreePLS() {
			public Group getGroup() {
				return root;
			}

			public PLSInfo[] getPLS() {
				return pls;
			}
		}).apply(null);

		assertTrue(rs.next());
		// Column 1 holds the action, column 2 the name and column 3 the comma-joined source rows.
		// E gets 1,3,5, and W gets only 4 because row 2, the row of 7, was filtered out.
		assertEquals("GRANT", rs.getString(1));
		assertEquals("E", rs.getString(2));
		assertEquals("1,3,5", rs.getString(3));
		assertTrue(rs.next());
		assertEquals("W", rs.getString(2));
		assertEquals("4", rs.getString(3));
		assertFalse(rs.next());
	}
}

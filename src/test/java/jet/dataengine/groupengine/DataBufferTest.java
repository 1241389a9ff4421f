/*
 * Runs the group engine end to end over a small in-memory buffer. ROWS are written into a
 * DbBufferDataImpl, and a one-level model groups them by REGION ascending. A GroupQuery carries
 * that model, an optional row filter and optional group filters into DataBuffer. After start, the
 * root's groups are read back, and each group's amounts are read through the root's buffer at the
 * positions that allOriRecords gives. One test drops rows with a row filter; the other filters
 * groups on their greatest amount.
 */
package jet.dataengine.groupengine;

import static org.junit.Assert.assertEquals;

import java.sql.Types;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.connect.DbInteger;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine8.dbbuffer.DbBufferDataImpl;
import jet.dataengine8.dbbuffer.MetaDataTool;
import jet.dataengine8.query.GroupQuery;
import jet.formula.RecAggregation;
import jet.util.DbValueComparer;

import org.junit.Test;

/**
 * The group engine groups the records of a query's buffer into its group tree, the records of
 * each group read back from the source they refer to.
 */
public class DataBufferTest {
	/**
	 * The same column descriptions serve the source model, the top group model and the region
	 * level, so the names match throughout.
	 */
	private static final DbColDesc KEY = new DbColDesc("GKEY", Types.INTEGER, 10, 0, 1);
	private static final DbColDesc REGION = new DbColDesc("REGION", Types.VARCHAR, 10, 0, 1);
	private static final DbColDesc AMOUNT = new DbColDesc("AMOUNT", Types.INTEGER, 10, 0, 1);

	/**
	 * E holds 5, 9 and 1 and W holds 7 and 3, in source order.
	 */
	private static final String[][] ROWS = { { "E", "5" }, { "W", "7" }, { "E", "9" }, { "W", "3" }, { "E", "1" } };

	/** Groups ROWS by region; the region level gets the group filters given, the rows the filter. */
	private static GroupImpl group(Vector filters, IExpression rowFilter) throws Exception {
		RecordModelInfo info = new RecordModelInfo(new DbColDesc[] { KEY, REGION, AMOUNT });
		DbBufferDataImpl source = new DbBufferDataImpl(info, 0L, 0L);
		JRecord w = source.createCursor().createRecord();
		for (int i = 0; i < ROWS.length; i++) {
			// GKEY is set null in each row; only region and amount carry data.
			w.getCell(0).setNull();
			w.getCell(1).setValue(ROWS[i][0]);
			w.getCell(2).setValue(ROWS[i][1]);
			source.addRecord(w);
		}
		// The buffer is finished before the engine reads it.
		source.finish();

		GroupModel top = new GroupModel(null, null, null, 0, -1, 0, -1, null, -1);
		// The top model gets its own model info with the same three columns.
		top.setRecordModelInfo(new RecordModelInfo(new DbColDesc[] { KEY, REGION, AMOUNT }));
		LeafGroupModel region = new LeafGroupModel(REGION, null, top, 1, -1, GroupConstant.ASCENDING, -1, null, -1);
		// Group filters are set only when given; the second Vector is passed empty.
		if (filters != null)
			region.setGroupFilter(filters, new Vector());
		GroupQuery query = new GroupQuery();
		query.setGroupModel(top);
		// The engine is run on a single thread.
		query.getOption().setSingleThread(true);
		query.setOnScreenFilter(rowFilter);
		DataBuffer engine = new DataBuffer(query, null, source, MetaDataTool.convert2RelationMetaData(info));
		engine.start("test");
		return engine.getRoot();
	}

	private static String amounts(GroupImpl root, Group g) throws Exception {
		JRecord r = root.getDbBuffer().createRecord();
		// allOriRecords gives the positions of the group's records; the record is moved to each
		// position and refreshed before AMOUNT is read.
		int[] positions = ((GroupImpl) g).allOriRecords();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < positions.length; i++) {
			r.setPosition(positions[i]);
			r.refresh();
			sb.append(i == 0 ? "" : ",").append(r.getCell("AMOUNT"));
		}
		return sb.toString();
	}

	/** The rows the filter leaves out are not grouped; the others still read their own source rows. */
	@Test
	public void recordsOfEachGroupReadTheirOwnSourceRows() throws Exception {
		IExpressionFactory ef = ExpressionFactoryCreator.getIExpressionFactory();
		IOperatorFactory of = ExpressionFactoryCreator.getIOperatorFactory();
		// The row filter keeps amounts other than 7, so W's 7 is dropped and W keeps only 3.
		GroupImpl root = group(null, ef.createBinaryConditionExp(of.createBinaryConditionOp(OperatorTypes.NOT_EQUALS),
				ef.createReference("AMOUNT"), ef.createConstant("7")));
		Vector groups = root.getSubgroups();
		// Both regions remain, with E first because the level is ascending.
		assertEquals(2, groups.size());
		assertEquals("E", ((Group) groups.elementAt(0)).getGroupValue().toString());
		// E's amounts come back as 5, 9, 1, in source order.
		assertEquals("5,9,1", amounts(root, (Group) groups.elementAt(0)));
		assertEquals("3", amounts(root, (Group) groups.elementAt(1)));
	}

	/** A group filter leaves out the groups whose greatest amount does not meet its condition. */
	@Test
	public void groupFilterLeavesOutTheGroupsThatFailIt() throws Exception {
		Vector filters = new Vector();
		// A RECMAX aggregation of AMOUNT by REGION, with a comparer against the value 8 and code 2
		// as given; the first entry of mapCode's result is used as the filter.
		filters.add(RecAggregation.mapCode("RECMAX", "AMOUNT", "REGION", false,
				new DbValueComparer("AMOUNT", new DbInteger(AMOUNT, 8), 2), true, false)[0]);
		GroupImpl root = group(filters, null);
		Vector groups = root.getSubgroups();
		// Only E, whose greatest amount is 9, is left; W's greatest amount is 7.
		assertEquals(1, groups.size());
		assertEquals("E", ((Group) groups.elementAt(0)).getGroupValue().toString());
	}
}

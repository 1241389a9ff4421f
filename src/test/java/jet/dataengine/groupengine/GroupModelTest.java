/*
 * Checks how group levels link when each one is built with its upper level: a plain chain from a
 * report level through REGION and CITY, and a parallel level whose two branches sit under one
 * root. The chain test reads the leaf, the level number, the full group-by name and the lookup by
 * name. The parallel test walks nextToMe from the root and checks the visiting order, the leaves,
 * lookup by branch name and which branch index counts as a child.
 */
package jet.dataengine.groupengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.Types;
import java.util.ArrayList;

import jet.connect.DbColDesc;

import org.junit.Test;

public class GroupModelTest {
	/**
	 * Every level in these tests groups on a VARCHAR column made by this helper; only the name
	 * differs.
	 */
	private static DbColDesc col(String name) {
		return new DbColDesc(name, Types.VARCHAR, 20, 0, 1);
	}

	@Test
	public void levelsChainFromTheReportLevelDown() {
		// The report level has no column and no upper level; passing it as the third argument of
		// the next constructor is what links REGION below it.
		GroupModel report = new GroupModel(null, null, null, 0, -1, 0, -1, null, -1);
		// REGION is built with 3 in the fifth argument and "Rest" as its others name; no assertion
		// below reads either.
		GroupModel region = new GroupModel(col("REGION"), null, report, 1, 3, 0, -1, "Rest", -1);
		GroupModel city = new GroupModel(col("CITY"), null, region, 2, -1, 1, -1, null, -1);
		assertSame(region, report.nextGroupModel());
		assertSame(city, report.getLeaf());
		assertEquals(2, city.getGroupLevel());
		// The full name joins the column names of the levels from the report down with '&', so the
		// column-less report level gives an empty text and CITY gives REGION&CITY.
		assertEquals("", report.getFullGroupByName());
		assertEquals("REGION&CITY", city.getFullGroupByName());
		// Walking up from CITY, the lookup matches "region" to the REGION level even though the
		// case differs.
		assertSame(region, city.jumpGMByParam("region"));
		// an unknown name stays on the model asked
		assertSame(city, city.jumpGMByParam("COUNTRY"));
		assertNull(city.nextToMe());
		assertEquals(4, city.getType());
	}

	@Test
	public void aParallelLevelVisitsEveryBranchOnce() {
		ParaGroupModel root = new ParaGroupModel(null, null, null, 0, -1, 0, -1, null, -1);
		ParaGroupModel orders = new ParaGroupModel(col("ORDER_ID"), null, root, 1, -1, 0, -1, null, -1);
		ParaGroupModel items = new ParaGroupModel(col("ITEM"), null, orders, 2, -1, 0, -1, null, -1);
		// a second branch of the same level is made under the same upper level; the first one made
		// stays the child
		ParaGroupModel payments = new ParaGroupModel(col("PAY_ID"), null, root, 3, -1, 0, -1, null, -1);
		// The branch name set here and the one passed to addSibling are the names that get
		// resolves below; payments joins orders' siblings as well as sitting under root.
		orders.setBranchName("c.o");
		orders.addSibling("c.p", payments);
		// Branch indexes are set on the field directly: items carries 0 and payments 1.
		items.branchIndex = 0;
		payments.branchIndex = 1;

		assertSame(orders, root.nextGroupModel());
		// nextToMe walks depth first: root, then orders, then items below orders, then payments on
		// the other branch.
		ArrayList order = new ArrayList();
		for (GroupModel m = root; m != null; m = m.nextToMe())
			order.add(m);
		assertEquals(4, order.size());
		assertSame(items, order.get(2));
		assertSame(payments, order.get(3));
		// items and payments are the two leaves, and payments, the last one visited, is the last
		// leaf.
		assertEquals(2, root.getAllLeafModel().size());
		assertSame(payments, root.getLastLeaf());

		// A name equal to a sibling's branch name returns that sibling, while a longer name that
		// starts with orders' own branch name resolves to orders.
		assertSame(payments, orders.get("c.p"));
		assertSame(orders, orders.get("c.o.items"));
		assertEquals(1, orders.getSiblings().size());
		// With payments at branch 1, orders counts only branch 0 as its child branch, while root
		// counts branch 1 as one of its own.
		assertTrue(orders.isChildBranch(0));
		assertFalse(orders.isChildBranch(1));
		assertTrue(root.isChildBranch(1));
	}
}

/*
 * Builds a join graph over tables A to D and checks how PathFinder picks the joins that link the
 * requested tables. It covers the shortest route, one path for each way round a loop, an empty
 * path when a table can't be reached, and rebuilding a named path.
 */
package prejoin;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class PathFinderTest {

	private static Join join(String from, String to) {
		return new Join(from, "ID", "=", to, "ID", 0, false);
	}

	/** A, B and C joined in a ring; D hangs on C; A and B are joined twice. */
	private static Vector joins() {
		Vector v = new Vector();
		v.addElement(join("A", "B"));
		// A second join between A and B on another column, so the A-B link carries two joins.
		v.addElement(new Join("A", "CODE", "=", "B", "CODE", 0, false));
		v.addElement(join("B", "C"));
		v.addElement(join("A", "C"));
		v.addElement(join("C", "D"));
		return v;
	}

	@Test
	public void theShortestConnectionIsTaken() {
		Path[] paths = new PathFinder().getPaths(joins(), new String[] { "A", "D" });
		assertEquals(1, paths.length);
		// A to D goes A-C-D in two links rather than A-B-C-D in three.
		assertEquals(2, paths[0].getJoins().length);
		assertTrue(paths[0].getAllJoins().contains(join("A", "C")));
		assertEquals("[A, C, D]", paths[0].getTables().toString());
	}

	@Test
	public void aLoopGivesOnePathForEachWayRoundIt() {
		Path[] paths = new PathFinder().getPaths(joins(), new String[] { "A", "B", "C" });
		assertEquals(3, paths.length);
		// every join between two tables goes with the link
		int withBothAB = 0;
		for (int i = 0; i < paths.length; i++)
			if (paths[i].getAllJoins().size() == 3)
				withBothAB++;
		assertEquals(2, withBothAB);
	}

	@Test
	public void tablesThatCannotBeJoinedGiveAnEmptyPath() {
		Path[] paths = new PathFinder().getPaths(joins(), new String[] { "A", "E" });
		assertEquals(1, paths.length);
		assertEquals(0, paths[0].getJoins().length);
	}

	@Test
	public void aPathIsRebuiltKeepingMostOfItsJoins() {
		Path src = new Path();
		src.setName("Main");
		Vector srcJoins = new Vector();
		srcJoins.addElement(join("B", "C"));
		srcJoins.addElement(join("C", "D"));
		src.setJoins(srcJoins);
		Path p = new PathFinder().getPaths(src, new String[] { "B", "C", "D" }, joins());
		assertEquals("Main", p.getName());
		assertEquals(srcJoins, p.getAllJoins());
	}
}

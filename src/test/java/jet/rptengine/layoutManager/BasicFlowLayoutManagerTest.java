/*
 * Checks BasicFlowLayoutManager, which stacks results downward inside the space set by
 * setAvailableSpace. The test covers the point where that space runs out, how a result taller than
 * an empty space is treated, and how rollback moves the flow position.
 */
package jet.rptengine.layoutManager;

import static org.junit.Assert.*;

import jet.datastream.DSBody;
import jet.datastream.DSLabel;
import jet.datastream.JRVisiableResult;

import org.junit.Test;

public class BasicFlowLayoutManagerTest {

	private BasicFlowLayoutManager manager(int width, int height) {
		BasicFlowLayoutManager lm = new BasicFlowLayoutManager();
		lm.currentResult = new DSBody();
		lm.setAvailableSpace(10, 20, width, height);
		return lm;
	}

	private JRVisiableResult result(int height) {
		DSLabel label = new DSLabel();
		label.setX(0);
		label.setY(0);
		label.setWidth(50);
		label.setHeight(height);
		return label;
	}

	@Test
	public void resultsFlowOneBelowTheOtherUntilTheContainerIsFull() throws Exception {
		BasicFlowLayoutManager lm = manager(200, 100);
		JRVisiableResult a = result(30);
		JRVisiableResult b = result(50);
		assertTrue(lm.add(a));
		assertTrue(lm.add(b));
		// Y values count from the top of the flow, not from the origin y of 20.
		assertEquals(0, a.getY());
		assertEquals(30, b.getY());
		// 20 left: a result of 30 waits for the next page
		assertFalse(lm.add(result(30)));
		assertEquals(2, lm.currentResult.getChildren().size());
		int[] pos = lm.getContainerPosition((jet.report.JRObjectTemplate) null);
		// The free area starts at x 10, below the 30 + 50 = 80 already used, is the full width of
		// 200, and has 100 - 80 = 20 left.
		assertArrayEquals(new int[] { 10, 80, 200, 20 }, pos);
		// The widest result is 50, and the used height is 80.
		assertArrayEquals(new int[] { 50, 80 }, lm.spaceManager.getMaxBox());
	}

	@Test
	public void anEmptyContainerTakesATallResultAndAFullOneGivesNoPosition() throws Exception {
		BasicFlowLayoutManager lm = manager(200, 100);
		assertTrue(lm.add(result(150)));
		assertNull(lm.getContainerPosition((jet.report.JRObjectTemplate) null));
		lm.setAvailableSpace(0, 0, 200, 100);
		// rollbackAllSpace takes the whole new space as used, so no position is left for another
		// container.
		lm.rollbackAllSpace();
		assertNull("all the height taken", lm.getContainerPosition((jet.report.JRObjectTemplate) null));
	}

	@Test
	public void rollbackTakesTheSpaceOfAContainerPlacedByItsCreator() {
		BasicFlowLayoutManager lm = manager(200, Integer.MAX_VALUE);
		JRVisiableResult placed = result(40);
		placed.setY(25);
		lm.rollback(placed);
		// The flow moves to the bottom of the placed result: 25 + 40 = 65.
		assertEquals(65, lm.spaceManager.getFlowPosition());
		// a result above the flow position does not move it back
		lm.rollback(result(10));
		assertEquals(65, lm.spaceManager.getFlowPosition());
	}
}

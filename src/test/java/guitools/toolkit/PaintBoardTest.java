/*
 * Checks how bounds map between a component, its container and a TPaintBoard, how scrolling shifts
 * the board's children, and the update lock.
 */
package guitools.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;

import org.junit.Test;

public class PaintBoardTest {
	@Test
	public void componentsMapTheirBoundsToTheBoardAndMoveWhenItScrolls() {
		TPaintBoard board = new TPaintBoard();
		TContainer page = new TContainer();
		page.setBounds(10, 20, 300, 400);
		TComponent field = new TComponent();
		field.setBounds(5, 5, 50, 12);
		page.add(field);
		board.add(page);

		// The field at 5,5 inside the page at 10,20 lands at 15,25 on the board, and mapToComp
		// undoes this.
		assertEquals(new Rectangle(15, 25, 50, 12), field.mapBoundsToBoard());
		assertEquals(new Rectangle(0, 0, 50, 12), field.mapToComp(new Rectangle(15, 25, 50, 12)));

		board.scrolls(-100, -50);
		assertEquals(new Point(-100, -50), board.getClientAreaOffsets());
		assertEquals(new Point(-90, -30), page.getLocation());
		assertEquals(new Point(-85, -25), field.mapToBoard(0, 0));
		// Offsets are absolute: scrolling to 0,0 puts the page back at 10,20 instead of adding to
		// -100,-50.
		board.scrolls(0, 0);
		assertEquals(new Point(10, 20), page.getLocation());
	}

	@Test
	public void updatesAreHeldWhileLocked() {
		TPaintBoard board = new TPaintBoard();
		board.lockUpdate();
		board.lockUpdate();
		assertTrue(board.isUpdateLocked());
		// Two locks are cleared by a single unlock.
		board.unlockUpdate();
		assertFalse(board.isUpdateLocked());
	}
}

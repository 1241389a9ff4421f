/*
 * Checks three viewer helpers: scaling rectangles from units to pixels, painting a frame into an
 * image, and the recycler that detaches components and hands each one back once. The recycler
 * tests share its pool, so the last test clears it.
 */
package jet.thinviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class ViewerToolsTest {
	@Test
	public void unitsBecomePixelsWithoutGapsBetweenNeighbours() {
		// 5760 units an inch: half an inch at 96 dpi is 48 pixels
		Rectangle a = ViewerTools.scaleRect(new Rectangle(0, 0, 2880, 100), 96);
		// b starts at unit 2880, where a ends, so its pixel x must equal a's right edge, 0 + 48 =
		// 48, with no gap or overlap.
		Rectangle b = ViewerTools.scaleRect(new Rectangle(2880, 0, 2880, 100), 96);
		assertEquals(48, a.width);
		assertEquals(a.x + a.width, b.x);
	}

	@Test
	public void framesDrawTheSidesThatHaveAStyle() {
		BufferedImage img = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		// The assertions expect red in the top row at y = 1 and white in the left column at x = 0,
		// so these arguments draw only the top side.
		ViewerTools.paintFrame(g, new Dimension(20, 20), Color.white, Color.red, 2, 0, 1, 0, 0, 0, false, 0);
		assertEquals(Color.red.getRGB(), img.getRGB(10, 1));
		// no left side, so the background shows there
		assertEquals(Color.white.getRGB(), img.getRGB(0, 10));
	}

	@Test
	public void recycledComponentsAreTakenOutOfTheirParentAndReused() {
		Panel parent = new Panel();
		Panel child = new Panel();
		parent.add(child);
		ViewerRecycler.recycleObject(child);
		assertNull(child.getParent());
		assertSame(child, ViewerRecycler.getObject(Panel.class));
		// A recycled object is handed out only once, and the second request finds the pool empty.
		assertNull(ViewerRecycler.getObject(Panel.class));
	}

	@Test
	public void aRecycledContainerGivesUpItsChildren() {
		Panel parent = new Panel();
		parent.add(new Panel());
		ViewerRecycler.recycleObject(parent);
		// The count is read before clear() and asserted after it, so the pool is emptied even when
		// the assertion fails.
		int left = parent.getComponentCount();
		ViewerRecycler.clear();
		assertEquals(0, left);
	}
}

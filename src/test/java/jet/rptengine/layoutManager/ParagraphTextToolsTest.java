/*
 * Checks ParagraphTextTools.layoutMultiLineElements, which wraps pieces into lines of a given
 * width, with a gap between lines. It aligns each line left (0), center (1), right (2) or
 * justified (3).
 */
package jet.rptengine.layoutManager;

import static org.junit.Assert.*;

import java.util.Vector;

import jet.datastream.DSLabel;
import jet.datastream.JRVisiableResult;

import org.junit.Test;

public class ParagraphTextToolsTest {

	private Vector pieces(int[] widths, int height) {
		Vector v = new Vector();
		for (int i = 0; i < widths.length; i++) {
			DSLabel label = new DSLabel();
			label.setWidth(widths[i]);
			label.setHeight(height);
			v.add(label);
		}
		return v;
	}

	private int x(Vector v, int i) {
		return ((JRVisiableResult) v.get(i)).getX();
	}

	private int y(Vector v, int i) {
		return ((JRVisiableResult) v.get(i)).getY();
	}

	@Test
	public void piecesWrapToTheWidthAndAlign() {
		Vector left = pieces(new int[] { 40, 40, 40 }, 10);
		ParagraphTextTools.layoutMultiLineElements(left, 5, 100, 0);
		assertEquals(40, x(left, 1));
		assertEquals(0, x(left, 2));
		// The first two pieces fill 80 of 100. The third would reach 120, so it wraps to y 10 + 5
		// = 15.
		assertEquals(15, y(left, 2));

		Vector right = pieces(new int[] { 40, 40, 40 }, 10);
		ParagraphTextTools.layoutMultiLineElements(right, 0, 100, 2);
		// The right-aligned first line is 80 wide, so it shifts by 100 - 80 = 20. The second
		// line's only piece sits at 100 - 40 = 60.
		assertEquals(20, x(right, 0));
		assertEquals(60, x(right, 2));

		Vector center = pieces(new int[] { 40 }, 10);
		ParagraphTextTools.layoutMultiLineElements(center, 0, 100, 1);
		assertEquals(30, x(center, 0));
	}

	@Test
	public void justifiedLinesSpreadButTheLastStaysLeft() {
		Vector v = pieces(new int[] { 30, 30, 30, 30, 30 }, 10);
		ParagraphTextTools.layoutMultiLineElements(v, 0, 100, 3);
		assertEquals(0, x(v, 0));
		// Three pieces of 30 fit in 100, and the 10 left over is split between two gaps, giving x
		// 0, 35 and 70. The last line keeps its pieces packed from the left.
		assertEquals(35, x(v, 1));
		assertEquals(70, x(v, 2));
		assertEquals(30, x(v, 4));
	}

	@Test
	public void aPieceWiderThanTheLineGetsALineOfItsOwn() {
		Vector v = pieces(new int[] { 150, 20 }, 10);
		ParagraphTextTools.layoutMultiLineElements(v, 0, 100, 0);
		assertEquals(0, y(v, 0));
		// The piece of 150 gets the first line by itself, and the next piece starts a line at y
		// 10.
		assertEquals(10, y(v, 1));
	}
}

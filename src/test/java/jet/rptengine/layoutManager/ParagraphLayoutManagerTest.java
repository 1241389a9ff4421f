/*
 * Checks ParagraphLayoutManager, which places pieces on lines across pages. add returns true once
 * a piece no longer fits. The next page starts over with init and afterBreak and takes the
 * leftover piece through add1. Alignment and line spacing are applied to each line.
 */
package jet.rptengine.layoutManager;

import static org.junit.Assert.*;

import jet.datastream.DSBody;
import jet.datastream.DSLabel;
import jet.datastream.JRVisiableResult;

import org.junit.Test;

public class ParagraphLayoutManagerTest {

	private ParagraphLayoutManager manager(int width, int height) {
		ParagraphLayoutManager lm = new ParagraphLayoutManager();
		lm.currentResult = new DSBody();
		lm.setAvailableSpace(0, 0, width, height);
		return lm;
	}

	private JRVisiableResult piece(int width, int height) {
		DSLabel label = new DSLabel();
		label.setWidth(width);
		label.setHeight(height);
		return label;
	}

	@Test
	public void aPieceWhoseLineDoesNotFitGoesOnInTheNextPage() throws Exception {
		ParagraphLayoutManager lm = manager(100, 25);
		lm.setIsANewParagraph(true);
		lm.setFirstAndHangingIndent(10, 0);
		JRVisiableResult a = piece(60, 10);
		JRVisiableResult b = piece(60, 10);
		JRVisiableResult c = piece(60, 10);
		assertFalse(lm.add(a));
		assertFalse(lm.add(b));
		// The first line starts at the indent of 10. Piece b would end at 70 + 60 = 130 > 100, so
		// it opens the second line at x 0 and y 10.
		assertEquals(10, a.getX());
		assertEquals(0, b.getX());
		// a third line of 10 does not fit below 20
		assertTrue(lm.add(c));
		assertTrue(lm.PFinish());
		assertEquals(10, b.getY());
		// Piece c is still waiting for the next page.
		assertFalse(lm.isEmpty());

		// next page: the piece left over comes first, without the first-line indent
		lm.setAvailableSpace(0, 0, 100, 25);
		lm.currentResult = new DSBody();
		lm.init();
		lm.afterBreak();
		assertFalse(lm.add1(c));
		assertTrue(lm.isEmpty());
		assertFalse(lm.PFinish());
		assertEquals(0, c.getX());
	}

	@Test
	public void linesAreAlignedAndSpacedByTheParagraph() throws Exception {
		ParagraphLayoutManager lm = manager(100, 200);
		lm.setParagraphAlignment(2);
		lm.setLineSpacing(2);
		JRVisiableResult a = piece(30, 10);
		lm.add(a);
		lm.PFinish();
		// Alignment 2 puts the line on the right: 100 - 30 = 70.
		assertEquals(70, a.getX());
		// Spacing 2 makes the 10-high line take 20, so the flow moves to 20 and the piece sits at
		// y 10.
		assertEquals(10, a.getY());
		assertEquals(20, lm.spaceManager.getFlowPosition());
	}
}

/*
 * Lays out parsed RTF in a PageHolder and checks the holders that the layout builds. layout parses
 * the text, sets 72 dots an inch, gives a width and an unbounded height, and runs doLayout. The
 * tests then descend from page to paragraph, line, tab segment and text run. They check line
 * breaks, justification, run offsets and tab stop positions.
 */
package jet.textobj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import jet.textobj.rtf.RTFParser;

import org.junit.Test;

public class PageHolderTest {

	static PageHolder layout(String rtfText, int width) throws Exception {
		RtfDest rtf = new RTFParser(new ByteArrayInputStream(rtfText.getBytes("ISO-8859-1")), null).rtf();
		// At 72 dots an inch one point is one pixel, which puts the half-inch tab stop at 36.
		rtf.setResolution(72);
		PageHolder page = new PageHolder();
		page.setRtf(rtf);
		// The height of Integer.MAX_VALUE keeps the page height from limiting the layout.
		page.setBounds(0, 0, width, Integer.MAX_VALUE);
		page.doLayout();
		return page;
	}

	static int count(Holder h) {
		int n = 0;
		for (DblLinkable d = h.getHead(); d != null; d = d.getNext())
			n++;
		return n;
	}

	@Test
	public void breaksParagraphsIntoLinesAndJustifies() throws Exception {
		String words = "alpha beta gamma delta epsilon zeta eta theta iota kappa lambda";
		// \qj justifies the paragraph. Eleven words at 12 points do not fit in 150 pixels, so the
		// first paragraph must wrap.
		PageHolder page = layout("{\\rtf1\\ansi{\\fonttbl{\\f0 Dialog;}}\\f0\\fs24\\qj " + words + "\\par\\pard short\\par}", 150);
		assertTrue(page.layoutOk);
		ParaHolder p1 = (ParaHolder) page.getHead();
		assertTrue(count(p1) > 1);
		LineHolder first = (LineHolder) p1.getHead();
		CharsHolder run = (CharsHolder) ((TabHolder) first.getHead()).getHead();
		// a justified line that is not the last is widened to the width
		assertTrue(run.getExpandWidth() > 0);
		assertTrue(run.getBounds().x + run.getBounds().width <= 150);
		// the last line is not widened
		LineHolder last = (LineHolder) p1.getTail();
		TextHolder lastText = (TextHolder) ((TabHolder) last.getHead()).getHead();
		assertEquals(0, ((CharsHolder) lastText).getExpandWidth());

		ParaHolder p2 = (ParaHolder) p1.getNext();
		assertEquals(1, count(p2));
		assertNull(p2.getNext());
		// The content height ends exactly at the bottom of the last paragraph.
		assertEquals(page.getContentSize().height, p2.getBounds().y + p2.getBounds().height);
		// the text of the runs is what the paragraph holds
		CharsHolder s = (CharsHolder) ((TabHolder) ((LineHolder) p2.getHead()).getHead()).getHead();
		assertEquals("short", s.getPrintText());
		assertEquals(0, s.startPos);
		assertEquals(5, s.chrSize);
	}

	@Test
	public void tabsStartSegmentsAtTabStops() throws Exception {
		PageHolder page = layout("{\\rtf1\\ansi{\\fonttbl{\\f0 Dialog;}}\\f0\\fs24 a\\tab b\\par}", 400);
		LineHolder line = (LineHolder) ((ParaHolder) page.getHead()).getHead();
		TabHolder seg1 = (TabHolder) line.getHead();
		TabHolder seg2 = (TabHolder) seg1.getNext();
		assertTrue(seg1.getTail() instanceof ChrTabHolder);
		TextHolder b = (TextHolder) seg2.getHead();
		// a tab stop every half inch: 36 pixels at 72 pixels an inch
		assertEquals(36, b.getBounds().x);
		// 200 twips convert to 10, so each unit is twenty twips.
		assertEquals(10, Holder.twipToScreen(200));
	}
}

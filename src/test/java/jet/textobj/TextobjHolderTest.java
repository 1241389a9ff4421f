/*
 * Drives TextobjHolder editing on small parsed documents. holder wraps the body in an RTF header
 * with one font and parses it. It attaches a Container whose callbacks do nothing, sets the bounds
 * before the RTF, and then lays out. text reads the whole document, in which each paragraph ends
 * in a newline.
 */
package jet.textobj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import guitools.FindArgumentProducer;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.File;

import jet.textobj.rtf.RTFParser;

import org.junit.Test;

public class TextobjHolderTest {

	// the component the holder is edited in; it only takes the calls
	static class Container extends Canvas implements TextobjContainer {
		public void paint() {
		}

		public void needRefresh() {
		}

		public void needResize() {
		}

		public void textChanged() {
		}

		public void markChanged(boolean byKey) {
		}

		public void refreshBackImage() {
		}

		public void repaintImage() {
		}

		public void caretMoved(Caret caret) {
		}

		public void rtfDestChanged(RtfDest rtf) {
		}

		public void backgroundChanged(Color color, String value) {
		}

		public void fieldAdded(FieldDest field) {
		}

		public void fieldChanged(FieldDest field) {
		}

		public void fieldChanged(FieldDest field, Obj chgObj, String propName) {
		}
	}

	static TextobjHolder holder(String body) throws Exception {
		String text = "{\\rtf1\\ansi{\\fonttbl{\\f0 Dialog;}}\\f0\\fs24 " + body + "}";
		RtfDest rtf = new RTFParser(new ByteArrayInputStream(text.getBytes("ISO-8859-1")), null).rtf();
		TextobjHolder h = new TextobjHolder(new Container());
		h.setBounds(0, 0, 400, 300);
		h.setRtf(rtf);
		h.doLayout();
		return h;
	}

	static String text(TextobjHolder h) {
		return h.rtf.getText().toString();
	}

	/**
	 * Finds s only as a whole word, ignoring case and going forward, and replaces it with "there".
	 */
	static FindArgumentProducer finding(final String s) {
		return new FindArgumentProducer() {
			public String getFindString() {
				return s;
			}

			public String getReplaceString() {
				return "there";
			}

			public boolean matchWholeWord() {
				return true;
			}

			public boolean isCaseSensitive() {
				return false;
			}

			public int getDirection() {
				return FORWARD;
			}
		};
	}

	@Test
	public void insertsAtTheCaretAndUndoes() throws Exception {
		TextobjHolder h = holder("hello world\\par");
		// The caret starts before the first character, so the inserted text goes in front.
		assertTrue(h.insertStringAtCaret("big "));
		assertEquals("big hello world\n", text(h));
		assertTrue(h.undo());
		assertEquals("hello world\n", text(h));
		// Only one edit was made, so a second undo has nothing left to take back.
		assertFalse(h.undo());
	}

	@Test
	public void findsWholeWordsAndReplaces() throws Exception {
		TextobjHolder h = holder("worlds world\\par");
		h.setFindArgumentProducer(finding("WORLD"));
		h.find();
		assertTrue(h.isMarking());
		// "worlds" is not the whole word
		assertEquals(7, h.getSelection().start.getRightCharPointTemp().getObjPos());
		// Position 7 is just after "worlds ", where the whole word starts. replace swaps only that
		// marked occurrence for "there".
		h.replace();
		assertEquals("worlds there\n", text(h));
	}

	@Test
	public void deletingAParagraphMarkJoinsTheParagraphs() throws Exception {
		TextobjHolder h = holder("one\\par two\\par");
		// marks "e" and the paragraph mark
		assertTrue(thirdAndFourth(h).delete());
		assertEquals("ontwo\n", text(h));
		// After the join, the section holds a single paragraph.
		assertEquals(1, ((DLLBuf) ((DLLBuf) h.rtf.getHead()).getHead()).size());
	}

	@Test
	public void deletingInsideOneRunRemovesTheMarkedText() throws Exception {
		TextobjHolder h = holder("hello world\\par");
		assertTrue(thirdAndFourth(h).delete());
		assertEquals("heo world\n", text(h));
	}

	/** The selection of the third and fourth characters of the text. */
	private static CharSelection thirdAndFourth(TextobjHolder h) {
		// Two steps from the first character land on the third one, at index 2. The copy then
		// moves two more, so the selection spans indices 2 and 3. That is "ll" in "hello", or "e"
		// and the paragraph mark in "one".
		CharPoint from = h.firstCharPoint();
		from.next();
		from.next();
		CharPoint to = new CharPoint(from);
		to.next();
		to.next();
		return h.selectBetween(from, to, false);
	}

	/**
	 * The timeout fails the test if removeField does not return.
	 */
	@Test(timeout = 10000)
	public void removingAFieldThatIsNotInTheTextEnds() throws Exception {
		TextobjHolder h = holder("abc\\par");
		// A field built from nulls belongs to no document, and the text must stay as it was.
		h.removeField(new NormalField(null, null, null));
		assertEquals("abc\n", text(h));
	}

	@Test
	public void aReadOnlyTextTakesNoTypedCharacter() throws Exception {
		TextobjHolder h = holder("abc\\par");
		h.setEditing(true);
		// Editing is on, so only read-only mode stands between the typed x and the text.
		h.setReadOnlyMode();
		h.keyTyped(new KeyEvent(new Canvas(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'x'));
		assertEquals("abc\n", text(h));
	}

	@Test
	public void cracksStepOverLeavesAndStopAtTheEnds() throws Exception {
		TextobjHolder h = holder("ab\\par c\\par");
		CharPoint cp = h.firstCharPoint();
		assertTrue(cp.isPageHead());
		assertFalse(cp.prev());
		StringBuffer seen = new StringBuffer();
		// Each step yields one character unit, with paragraph marks read as newlines. next returns
		// false after the last unit.
		do {
			seen.append((char) cp.getCurCharUnit());
		} while (cp.next());
		assertEquals("ab\nc\n", seen.toString());
		Crack end = new Crack(cp);
		// Moving the crack past the last character leaves nothing to its right, and its previous
		// character is the final newline.
		end.moveToNextChar();
		assertEquals(null, end.getRightCharPointSafe());
		assertEquals('\n', end.getPrevChar().getCurCharUnit());
	}

	@Test
	public void aCutIsUndoneAndTheTextIsSavedAndOpenedAsRtf() throws Exception {
		TextobjHolder h = holder("abc def\\par");
		CharPoint from = h.firstCharPoint();
		CharPoint to = new CharPoint(from);
		// Four steps from the first character select "abc ", so the cut leaves "def".
		for (int i = 0; i < 4; i++)
			to.next();
		h.selectBetween(from, to, false);
		assertTrue(h.cutSelection(false));
		assertEquals("def\n", text(h));
		assertTrue(h.undo());
		assertEquals("abc def\n", text(h));

		File file = File.createTempFile("textobj", ".rtf");
		try {
			h.saveToRtf(file);
			// An empty body gives a holder that the saved file can be opened into.
			TextobjHolder opened = holder("");
			opened.openRtfFile(file.getPath());
			assertEquals("abc def\n", text(opened));
		} finally {
			file.delete();
		}
	}
}

/*
 * Tests paragraph editing through the paragraph logic and paragraph actions: text insertion, style
 * application, replace elements, and split and merge. One helper flattens a paragraph's elements
 * into a string, and another reads the Bold style at a character position. Each action is
 * prepared, run with doAtomicAction, and later undone, with undos taken in reverse order of the
 * actions.
 */
package jet.reportLogic.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import jet.controls.JetBoolean;
import jet.report.JetRptTextField;
import jet.report.paragraph.build.JetRptParaReplaceElement;
import jet.report.paragraph.build.JetRptParaTextSegment;
import jet.report.paragraph.build.JetRptParagraph;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ParagraphLogic;
import org.junit.Test;

public class ParagraphActionTest {

	private final ParagraphLogic logic = ObjectLogicFactory.getParagraphLogic();

	private static String text(JetRptParagraph p) {
		StringBuffer s = new StringBuffer();
		Vector v = p.getAllParagraphElements();
		for (int i = 0; i < v.size(); i++) {
			Object o = v.elementAt(i);
			// Any element that is not a text segment shows as a single #, so the expected strings
			// also show where a replace element sits.
			s.append(o instanceof JetRptParaTextSegment ? ((JetRptParaTextSegment) o).getText() : "#");
		}
		return s.toString();
	}

	private boolean bold(JetRptParagraph p, int position) {
		// Reads the style map at one position; the cast expects the Bold entry to be a JetBoolean.
		return ((JetBoolean) logic.getStylesByPosition(p, position).get("Bold")).get();
	}

	@Test
	public void insertedTextTakesAStyleAndUndoTakesItBack() {
		JetRptParagraph p = logic.createParagraphObject();
		ParagraphAction insert = new ParagraphAction();
		insert.prepareToInsertText(p, 0, "Hello world");
		insert.doAtomicAction();
		assertEquals("Hello world", text(p));
		assertEquals("the update of the paragraph", 1, insert.getActionResultInfo().size());

		ParagraphAction bold = new ParagraphAction();
		// Bold covers 0 to 5 with the end exclusive, so positions 0 and 4 turn bold while 5, the
		// space, does not.
		bold.prepareToApplyTextStyle(p, 0, 5, "Bold", "true");
		bold.doAtomicAction();
		assertTrue(bold(p, 0));
		assertTrue(bold(p, 4));
		assertFalse(bold(p, 5));
		assertEquals("Hello world", text(p));

		// The style is undone before the insert, so each undo runs on the state its own action
		// left.
		bold.undo();
		assertFalse(bold(p, 0));
		assertEquals("Hello world", text(p));

		insert.undo();
		assertEquals(0, logic.getParagraphSize(p));
	}

	@Test
	public void aReplaceElementTakesOnePlaceAndKeepsItsPlaceThroughDeleteAndUndo() {
		JetRptParagraph p = logic.createParagraphObject();
		logic.insertText(p, 0, "ab cd");
		JetRptTextField field = new JetRptTextField();
		logic.insertReplaceElement(p, 3, field);
		JetRptParaReplaceElement element = (JetRptParaReplaceElement) field.getParent();
		assertEquals("ab #cd", text(p));
		// The replace element takes one position, so five characters plus the element give a size
		// of 6.
		assertEquals(6, logic.getParagraphSize(p));
		assertEquals(new Integer(3), logic.getReplaceElementPositionIn(p, element, false));
		assertSame(element, logic.getParaTreeNodeByPosition(p, 3, false));
		// With these flags the search ignores case, so CD matches cd at 4, and a match cannot run
		// across the replace element, so b c gives -1.
		assertEquals(4, logic.getCaretOfStringInParagraph(p, 0, "CD", false, false));
		assertEquals(-1, logic.getCaretOfStringInParagraph(p, 0, "b c", false, false));

		ParagraphAction delete = new ParagraphAction();
		delete.prepareToDeleteReplaceElement(p, element);
		delete.doAtomicAction();
		assertEquals("ab cd", text(p));
		assertNull(logic.getReplaceElementPositionIn(p, element, false));
		delete.undo();
		assertEquals("ab #cd", text(p));
		assertSame(field, element.getObject());
	}

	@Test
	public void splitAndMergeKeepTheTextAndItsStyles() {
		JetRptParagraph p = logic.createParagraphObject();
		logic.insertText(p, 0, "first second");
		// Only the word second, positions 6 to 12, is bold.
		logic.applyTextStyle(p, 6, 12, "Bold", "true");
		// Splitting at 6 keeps the head in p itself and returns the tail as a second paragraph,
		// which keeps its bold text.
		JetRptParagraph[] parts = logic.splitParagraph(p, 6);
		assertSame(p, parts[0]);
		assertEquals("first ", text(p));
		assertEquals("second", text(parts[1]));
		assertTrue(bold(parts[1], 0));

		logic.mergeParagraph(p, parts[1]);
		assertEquals("first second", text(p));
		// After the merge the style follows the text: position 0 stays plain and the appended word
		// is bold from 6.
		assertFalse(bold(p, 0));
		assertTrue(bold(p, 6));
		// the merged paragraph keeps its own text: merging copies
		assertEquals("second", text(parts[1]));
	}
}

/*
 * Checks the JetRptParagraph tree. Text segments nest inside style elements, and the element list
 * holds only the text leaves in text order. A segment's styles take enclosing style elements over
 * the paragraph's own values without changing the paragraph. Tab lists accept names or numbers.
 * When ParagraphLogic styles text around a field, the field's replace element stays directly under
 * the paragraph.
 */
package jet.report.paragraph.build;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.report.JetRptTextField;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ParagraphLogic;
import org.junit.Test;

public class JetRptParagraphTest {

	/** paragraph: "a" [bold: "b" [face: "c"]] "d" */
	private JetRptParagraph build(JetRptParaTextSegment a, JetRptParaTextSegment b, JetRptParaTextSegment c,
			JetRptParaTextSegment d) {
		JetRptParagraph p = new JetRptParagraph();
		// The assertions below read style index 2 with "true" back as Bold and index 0 with
		// "Courier" back as FontFace.
		JetRptParaStyleElement bold = new JetRptParaStyleElement(2, "true");
		JetRptParaStyleElement face = new JetRptParaStyleElement(0, "Courier");
		p.add(a);
		p.add(bold);
		bold.add(b);
		bold.add(face);
		face.add(c);
		p.add(d);
		return p;
	}

	@Test
	public void elementsAreTheLeavesInTextOrder() {
		JetRptParaTextSegment a = new JetRptParaTextSegment("a"), b = new JetRptParaTextSegment("b"),
				c = new JetRptParaTextSegment("c"), d = new JetRptParaTextSegment("d");
		// Style elements are left out, and segments come depth first, so the order is a, b, c, d
		// even though c is two levels deep.
		Vector elements = build(a, b, c, d).getAllParagraphElements();
		assertEquals(4, elements.size());
		assertSame(a, elements.get(0));
		assertSame(b, elements.get(1));
		assertSame(c, elements.get(2));
		assertSame(d, elements.get(3));
	}

	@Test
	public void segmentTakesItsStyleElementsOverTheParagraphWithoutChangingIt() {
		JetRptParaTextSegment a = new JetRptParaTextSegment("a"), b = new JetRptParaTextSegment("b"),
				c = new JetRptParaTextSegment("c"), d = new JetRptParaTextSegment("d");
		JetRptParagraph p = build(a, b, c, d);
		// Arial is the paragraph's base face. c lies under both bold and Courier, so it gets Bold
		// true and Courier. a is under no style element, so it keeps the paragraph's Bold false
		// and Arial.
		p.fontFace.set("Arial");

		Hashtable styles = c.getStyles(true);
		assertTrue(((JetBoolean) styles.get("Bold")).get());
		assertEquals("Courier", ((JetProperty) styles.get("FontFace")).toString());

		Hashtable plain = a.getStyles(true);
		assertFalse(((JetBoolean) plain.get("Bold")).get());
		assertEquals("Arial", ((JetProperty) plain.get("FontFace")).toString());
		// Collecting styles for a segment must leave the paragraph's own bold and font face as
		// they were.
		assertFalse(p.bold.get());
		assertEquals("Arial", p.fontFace.get());
	}

	@Test
	public void tabListsTakeNamesOrNumbers() {
		JetRptParagraph p = new JetRptParagraph();
		// "Right" is taken by name as 2, "3" as the number 3, and "bad", which is neither, as 0.
		p.tabAlignments.set("Right" + jet.controls.JetVector.DELIM + "3" + jet.controls.JetVector.DELIM + "bad");
		assertArrayEquals(new int[] {2, 3, 0}, p.getTABAlignments());
		// Stop positions are parsed as integers and keep their order.
		p.tabStopPositions.set("2880" + jet.controls.JetVector.DELIM + "5760");
		assertArrayEquals(new int[] {2880, 5760}, p.getTABStopPositions());
	}

	/**
	 * The engine and the table logic find a field's replace element directly under its paragraph;
	 * styling text around the field keeps it there, and the text on both sides in order.
	 */
	@Test
	public void aFieldStaysInAReplaceElementUnderTheParagraphWhenTheTextAroundItIsStyled() {
		ParagraphLogic logic = ObjectLogicFactory.getParagraphLogic();
		JetRptParagraph p = logic.createParagraphObject();
		// Inserting the field at offset 1 splits "ab" into "a" and "b". The style range 0 to 3
		// then spans "a", the field and "b".
		logic.insertText(p, 0, "ab");
		JetRptTextField field = ObjectLogicFactory.getSimpleComponentLogic().createTextField("f");
		logic.insertReplaceElement(p, 1, field);
		logic.applyTextStyle(p, 0, 3, "Bold", "true");

		// The field's parent is its replace element, and that element's parent must be the
		// paragraph itself, not a style element made by applyTextStyle.
		JetObject element = (JetObject) field.getParent();
		assertEquals(524293, ((JetRptParaReplaceElement) element).getObjectType());
		assertSame(p, element.getParent());
		// Expect three leaves: the "a" segment, the replace element, and the "b" segment, which
		// carries Bold from the applied style.
		Vector elements = p.getAllParagraphElements();
		assertEquals(3, elements.size());
		assertEquals("a", elements.get(0).toString());
		assertSame(element, elements.get(1));
		JetRptParaTextSegment b = (JetRptParaTextSegment) elements.get(2);
		assertEquals("b", b.getText());
		assertTrue(((JetBoolean) b.getStyles(true).get("Bold")).get());
	}
}

/*
 * Edits rich text paragraphs by position, where a position counts each character plus one place
 * per replace element. The implementation reads the paragraph into a row of places, each carrying
 * its styles, then edits that row and rebuilds the style elements and text segments. Every edit
 * therefore rewrites the paragraph's text tree.
 */
package jet.reportLogic.objectLogic;

import java.util.Hashtable;
import jet.report.JRObjectTemplate;
import jet.report.JetRptObject;
import jet.report.JetRptPicture;
import jet.report.paragraph.build.JetRptParaReplaceElement;
import jet.report.paragraph.build.JetRptParagraph;

/**
 * Logic of the rich text paragraphs: their text, styles and embedded objects.
 */
public interface ParagraphLogic extends DataContainerLogic {

	/**
	 * A null value removes the style, and an unknown style name changes nothing.
	 */
	void applyTextStyle(JetRptParagraph paragraph, int start, int end, String styleName, String value);

	void clearTextStyle(JetRptParagraph paragraph, int start, int end);

	JetRptParagraph createParagraphObject();

	JetRptParagraph createParagraphObject(Hashtable properties);

	void deleteParagraphElements(JetRptParagraph paragraph, int start, int end);

	JetRptParaReplaceElement deleteParagraphReplaceElement(JetRptParagraph paragraph, JetRptParaReplaceElement element);

	/**
	 * Returns -1 for null or empty text, or when nothing matches at or after from.
	 */
	int getCaretOfStringInParagraph(JetRptParagraph paragraph, int from, String text, boolean matchCase,
			boolean wholeWord);

	Object getParaTreeNodeByPosition(JetRptParagraph paragraph, int position, boolean inside);

	int getParagraphSize(JetRptParagraph paragraph);

	Integer getReplaceElementPositionIn(JetRptParagraph paragraph, JetRptParaReplaceElement element, boolean inside);

	Hashtable getStylesByPosition(JetRptParagraph paragraph, int position);

	void handleSpecialProperty(JetRptPicture picture);

	void insertReplaceElement(JetRptParagraph paragraph, int position, JetRptObject object);

	void insertReplaceObjectAtPosition(JetRptParagraph paragraph, JetRptParaReplaceElement element, int position);

	void insertSelectionTo(JetRptParagraph source, int start, int end, JetRptParagraph target, int position);

	void insertText(JetRptParagraph paragraph, int position, String text);

	void mergeParagraph(JetRptParagraph paragraph, JetRptParagraph next);

	/**
	 * Positions outside the paragraph are clipped to its ends.
	 */
	JetRptParagraph[] splitParagraph(JetRptParagraph paragraph, int position);
}

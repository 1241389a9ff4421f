package jet.reportLogic.objectLogic.paragraphLogic;

/**
 * Constants of the layout of paragraphs.
 */
public class ParagraphConstant {

	/**
	 * The line spacing, in units, that counts as one line: a sixth of an inch, the line of
	 * 12-point text. A proportional spacing is the paragraph's spacing divided by it.
	 */
	public static final int SINGLE_LINE_SPACING = 960;
}

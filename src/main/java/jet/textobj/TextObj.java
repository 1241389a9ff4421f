package jet.textobj;

/**
 * The text of a document, a list of sections.
 */
public class TextObj extends DLLBuf {

	/**
	 * Package-private, so only code in jet.textobj can make one.
	 */
	TextObj() {
	}
}

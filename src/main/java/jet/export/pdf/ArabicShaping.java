package jet.export.pdf;

import com.ibm.icu.text.ArabicShapingException;

/**
 * Joins Arabic letters into their contextual forms for the PDF text, through ICU's shaper. The
 * options are ICU's ArabicShaping option bits.
 */
public class ArabicShaping {
	private com.ibm.icu.text.ArabicShaping shaping;

	public ArabicShaping(int options) {
		// The options go to ICU unchanged.
		shaping = new com.ibm.icu.text.ArabicShaping(options);
	}

	/** Returns the shaped text, or the text as it is when it can not be shaped. */
	public String shape(String text) {
		try {
			return shaping.shape(text);
		} catch (ArabicShapingException e) {
			return text;
		}
	}
}

package jet.util;

/**
 * Upgrades the rich text of paragraphs saved by older template versions (read for version
 * 0x10009) to the form the current paragraph reads.
 * <p>
 * Nothing in the template formats records a change of the rich text between that version and the
 * current one, so the text is handed back as it was read.
 */
public class convertRTF {

	/** @return the rich text in the current form; a null text stays null */
	public static String convert(String rtf) {
		// The same String object comes back, with no copy and no change.
		return rtf;
	}
}

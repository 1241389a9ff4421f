package jet.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.log.JRLogger;
import jet.textobj.RtfDest;
import jet.textobj.rtf.RTFParser;

/**
 * The content of a text object as an RTF document. A report file keeps it as RTF text (its
 * bytes as ISO-8859-1 characters); it is parsed on first use, and an empty or unreadable
 * text gives an empty document.
 */
public class JetRTFProperty extends JetProperty {

	/**
	 * Maps each byte to exactly one character, so the RTF bytes pass through the String unchanged.
	 */
	private static final String ENCODING = "ISO-8859-1";

	private static JRLogger logger = JRLogger.getLogger(JetRTFProperty.class.getName());

	public JetRTFProperty() {
	}

	public JetRTFProperty(JetObject owner, String name) {
		super(owner, name);
	}

	public RtfDest get() {
		// Parses only once and replaces the text with the result, so later calls return the same
		// document.
		if (!(value instanceof RtfDest)) {
			RtfDest rtf = null;
			if (value instanceof String && ((String) value).length() > 0) {
				try {
					rtf = new RTFParser(new ByteArrayInputStream(((String) value).getBytes(ENCODING)), null).rtf();
				} catch (Exception e) {
					// A parse failure is logged, not thrown; the caller gets an empty document.
					logger.error("Cannot read the RTF of " + getName(), e);
				}
			}
			value = rtf != null ? rtf : RtfDest.buildNullRtf();
		}
		return (RtfDest) value;
	}

	public void set(RtfDest rtf) {
		value = rtf;
	}

	public void set(String s) {
		value = s;
	}

	public String toUnitString() {
		// A text that was never parsed is returned unchanged, null included.
		if (!(value instanceof RtfDest))
			return (String) value;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			DataOutputStream out = new DataOutputStream(bytes);
			((RtfDest) value).toRTF(out);
			out.flush();
			return bytes.toString(ENCODING);
		} catch (UnsupportedEncodingException e) {
			// Java always supports ISO-8859-1; this falls back to the platform charset only to
			// satisfy the checked exception.
			return bytes.toString();
		} catch (IOException e) {
			logger.error("Cannot write the RTF of " + getName(), e);
			return null;
		}
	}

	/**
	 * Never returns null: a failed write gives "".
	 */
	public String toString() {
		String s = toUnitString();
		return s == null ? "" : s;
	}
}

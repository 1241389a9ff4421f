package jet.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConverterTest {

	/**
	 * Text whose UTF-8 bytes were read as code page 1252 is read again as UTF-8 (65001); an
	 * encoding of -1 leaves the text as it is.
	 */
	@Test
	public void convertsBetweenCodePages() {
		String misread = "caf\u00c3\u00a9";
		// Five misread characters come back as four, with the two-character pair turned into é
		// again.
		assertEquals("caf\u00e9", Converter.convertString(misread, 1252, 65001));
		assertEquals(misread, Converter.convertString(misread, -1, 65001));
		assertEquals(misread, Converter.convertString(misread, 1252, -1));
	}
}

package jet.export.excel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExcelCacheFormulaTest {

	private final ExcelCache cache = new ExcelCache(false, null, "xls", 1);

	// a currency prefix is quoted, a percent suffix is kept for Excel to scale by
	@Test
	public void numberFormatsQuoteTheirAffixes() {
		assertEquals("\"$\"#,##0.00", cache.checkFormat("$#,##0.00", "$", ""));
		assertEquals("0.0%", cache.checkFormat("0.0%", "", "%"));
		// Only the first section of the format is kept; the negative part after the semicolon is
		// dropped.
		assertEquals("#,##0", cache.checkFormat("#,##0;(#,##0)", "", ""));
	}

	@Test
	public void linksAndColumnsAsFormulasName() {
		// Row 0 gives 1:1, and the double quotes around a sheet name become single quotes.
		assertEquals("'Sales'!1:1", cache.getLinkString("Sales", 0));
		assertEquals("'Sales'!7:7", cache.getLinkString("\"Sales\"", 7));
		// Columns count from 0: 0 is A, 26 is AA and 27 is AB.
		assertEquals("AB", cache.numToStr(27));
	}
}

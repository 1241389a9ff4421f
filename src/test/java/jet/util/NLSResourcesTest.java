/*
 * Checks saving and loading of per-report language bundles, merging of bundles, and mapping of
 * data values through properties files. Bundles are saved beside a report path for a locale and
 * loaded back for a locale. A country-specific bundle overrides its language's bundle entry by
 * entry and falls back to it for the rest. JFieldValueNLSManager reads value mappings from a
 * folder and also uses mappings added at run time.
 */
package jet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;

import jet.util.nls.NLSToolKit;

import org.junit.Test;

public class NLSResourcesTest {
	@Test
	public void savedBundlesLoadBackWithTheMoreSpecificLocaleWinning() throws Exception {
		File dir = Files.createTempDirectory("nls").toFile();
		String rpt = new File(dir, "Sales.cls").getPath();
		NLSResourceBundle de = NLSResourceBundleManager.newNLSBundleInstance(Locale.GERMAN);
		de.setText(0, "Total", "Summe");
		de.setText(0, "Region", "Gebiet");
		// Font mapping: Arial 10 is to be shown as Tahoma 9, which getFont checks after loading.
		de.setFont("Arial", 10, "Tahoma", 9);
		NLSResourceBundleManager.saveReportNLSBundle(de, rpt, Locale.GERMAN, true, true);
		NLSResourceBundle at = NLSResourceBundleManager.newNLSBundleInstance(new Locale("de", "AT"));
		at.setText(0, "Total", "Gesamt");
		NLSResourceBundleManager.saveReportNLSBundle(at, rpt, new Locale("de", "AT"), true, true);

		// Loading de_AT combines both saved bundles: Total comes from de_AT, while Region and the
		// font come from de.
		NLSResourceBundle b = NLSResourceBundleManager.loadReportNLSBundle(rpt, new Locale("de", "AT"), null);
		assertEquals(new Locale("de", "AT"), b.getLocale());
		assertEquals("Gesamt", b.getText(0, "Total").getStringValue());
		// The value's priority equals the one NLSToolKit parses for de_AT, which shows which
		// bundle supplied it.
		assertEquals(NLSToolKit.parsePrority(new Locale("de", "AT")), b.getText(0, "Total").getValuePrority());
		assertEquals("Gebiet", b.getText(0, "Region").getStringValue());
		assertEquals("Tahoma", b.getFont("Arial", 10).getFontName());
		// An unknown key gives an empty value rather than null.
		assertTrue(b.getText(0, "Nothing").isEmptyValue());
		// No French bundle was saved and none of the saved ones applies, so the result is empty.
		assertTrue(NLSResourceBundleManager.loadReportNLSBundle(rpt, Locale.FRENCH, null).isEmpty());
		// The two bundles saved beside the report are listed language first, then language with
		// country.
		assertEquals("[de, de_AT]", java.util.Arrays.asList(NLSResourceBundleManager.getAvailableLocalesOfReport(rpt)).toString());
	}

	@Test
	public void textsBeyondLatin1SurviveASortedSave() throws Exception {
		String rpt = new File(Files.createTempDirectory("nls").toFile(), "Sales.cls").getPath();
		NLSResourceBundle ja = NLSResourceBundleManager.newNLSBundleInstance(Locale.JAPANESE);
		// These characters lie outside Latin-1, so the saved form must carry them in a way that
		// survives reloading.
		ja.setText(0, "Total", "\u5408\u8a08");
		NLSResourceBundleManager.saveReportNLSBundle(ja, rpt, Locale.JAPANESE, true, true);
		assertEquals("\u5408\u8a08", NLSResourceBundleManager.loadReportNLSBundle(rpt, Locale.JAPANESE, null).getText(0, "Total").getStringValue());
	}

	@Test
	public void mergeKeepsTranslationsAndAddsNewTexts() {
		NLSResourceBundle org = NLSResourceBundleManager.newNLSBundleInstance(Locale.GERMAN);
		org.setText(0, "Total", "Summe");
		NLSResourceBundle fresh = NLSResourceBundleManager.newNLSBundleInstance(Locale.GERMAN);
		fresh.setText(0, "Total", "Total");
		fresh.setText(1, "Name", "Name");
		// Merging keeps org's translation Summe for Total and adds Name, which only the fresh
		// bundle has.
		org.mergeWith(fresh, true);
		// getReplaceMapping gives one map per text group index, 0 and 1 here.
		Map[] maps = NLSResourceBundleManager.getReplaceMapping(org);
		assertEquals("Summe", maps[0].get("Total"));
		assertEquals("Name", maps[1].get("Name"));
	}

	@Test
	public void dataValuesAreMappedByTheirFileAndTheRunsOwnMappingsComeFirst() throws Exception {
		File dir = Files.createTempDirectory("map").toFile();
		// The properties text is written as ISO-8859-1, the encoding that Properties.load uses for
		// byte streams.
		Files.write(new File(dir, "Country.properties").toPath(), "DE=Germany\nFR=France\n".getBytes("8859_1"));
		Files.write(new File(dir, "Country_de.properties").toPath(), "DE=Deutschland\n".getBytes("8859_1"));
		JFieldValueNLSManager m = new JFieldValueNLSManager(dir.getPath(), Locale.GERMANY);
		// With Locale.GERMANY, DE is found in Country_de, and the file name works with or without
		// .properties.
		assertEquals("Deutschland", m.getFieldBindNLSValue("Country.properties", "DE"));
		// FR is only in the base file, so the lookup falls back to it.
		assertEquals("France", m.getFieldBindNLSValue("Country", "FR"));
		assertNull(m.getFieldBindNLSValue("Country", "IT"));
		m.putSelfDefinedMapping("IT", "Italien");
		// IT is in no file, so the self-defined mapping supplies it.
		assertEquals("Italien", m.getFieldBindNLSValue("Country", "IT"));
	}
}

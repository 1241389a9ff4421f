package jet.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import jet.util.nls.NLSFontMap;
import jet.util.nls.NLSToolKit;
import jet.util.nls.NLSValue;

/**
 * Loads and saves the NLS resources of report sets. The file of a report set REPORT.cls for a
 * locale is REPORT_language_COUNTRY_variant.properties in the same folder; loading falls back
 * from the locale to its language and to REPORT.properties, the more specific entries winning.
 */
public class NLSResourceBundleManager {
	private static final String[] REPORT_EXTS = {".cls", ".rpt", ".xml"};

	private static String baseName(String reportPath) {
		String base = reportPath;
		// Case is ignored and each extension is tried in turn, so "Sales.CLS" and "Sales.xml" both
		// give "Sales".
		for (int i = 0; i < REPORT_EXTS.length; i++) {
			if (base.toLowerCase().endsWith(REPORT_EXTS[i]))
				base = base.substring(0, base.length() - REPORT_EXTS[i].length());
		}
		return base;
	}

	private static File fileOf(String reportPath, Locale locale) {
		// A null or empty locale means the file without a suffix: Sales.properties; en_US gives
		// Sales_en_US.properties.
		String suffix = locale == null || locale.toString().length() == 0 ? "" : NLSResourceBundle.FILENAME_CONCAT_CHAR + locale.toString();
		return new File(baseName(reportPath) + suffix + NLSResourceBundle.PROPS_FILE_EXTENSION);
	}

	public static NLSResourceBundle newNLSBundleInstance(Locale locale) {
		return new NLSResourceBundle(locale);
	}

	/**
	 * @param encoding the encoding of the files, null for properties escapes in ISO 8859-1
	 * @return the resources of the report set for the locale (the default locale for null);
	 *         the bundle has the locale of the most specific file found, and is empty with the
	 *         asked locale when there is none
	 */
	public static NLSResourceBundle loadReportNLSBundle(String reportPath, Locale locale, String encoding) throws IOException {
		if (locale == null)
			locale = Locale.getDefault();
		NLSResourceBundle result = new NLSResourceBundle(locale);
		Locale[] chain = NLSToolKit.fallbacks(locale);
		Locale found = null;
		// least specific first, so that the more specific entries replace them
		for (int i = chain.length - 1; i >= 0; i--) {
			File f = fileOf(reportPath, chain[i]);
			if (!f.isFile())
				continue;
			NLSResourceBundle b = new NLSResourceBundle(chain[i]);
			b.addProperties(read(f, encoding));
			// A later, more specific file replaces the entries of the less specific ones.
			result.mergeWith(b, false);
			// Ends as the most specific locale with a file, as the loop goes from least to most
			// specific.
			found = chain[i];
		}
		if (found != null)
			result.changeLocale(found);
		return result;
	}

	private static Properties read(File f, String encoding) throws IOException {
		Properties props = new Properties();
		InputStream in = new FileInputStream(f);
		try {
			if (encoding == null)
				props.load(in);
			else
				props.load(new InputStreamReader(in, encoding));
		} finally {
			in.close();
		}
		return props;
	}

	/**
	 * Writes the bundle to the file of the report set for the locale.
	 * @param cleanExisted true to replace the file, false to keep the entries of the file that
	 *        the bundle does not have
	 * @param sorted true to write the entries in the order of their keys
	 */
	public static void saveReportNLSBundle(NLSResourceBundle bundle, String reportPath, Locale locale, boolean cleanExisted, boolean sorted) throws IOException {
		File f = fileOf(reportPath, locale);
		Properties props = new Properties();
		if (!cleanExisted && f.isFile())
			props.putAll(read(f, null));
		// The bundle's entries go in after the file's, so they replace entries with the same key.
		props.putAll(bundle.toProperties());
		// Opened, and so emptied, only after the old entries have been read.
		OutputStream out = new FileOutputStream(f);
		try {
			if (!sorted) {
				// The return stays inside try, so finally still closes the file.
				props.store(out, null);
				return;
			}
			// each entry through Properties, for its escapes, in the order of the keys
			Writer w = new OutputStreamWriter(out, "8859_1");
			Object[] keys = props.keySet().toArray();
			// Keys sort in String order, upper case before lower case.
			Arrays.sort(keys);
			for (int i = 0; i < keys.length; i++) {
				Properties one = new Properties();
				one.setProperty((String) keys[i], props.getProperty((String) keys[i]));
				ByteArrayOutputStream sw = new ByteArrayOutputStream();
				one.store(sw, null);
				String text = sw.toString("8859_1");
				// store writes a date comment first
				w.write(text.substring(text.indexOf('\n') + 1));
			}
			w.flush();
		} finally {
			out.close();
		}
	}

	/** @return the locales there are resource files of the report set for, in the order of their names */
	public static Locale[] getAvailableLocalesOfReport(String reportPath) {
		File base = new File(baseName(reportPath));
		String prefix = base.getName() + NLSResourceBundle.FILENAME_CONCAT_CHAR;
		// A path without a parent folder gives no files and so no locales.
		String[] names = base.getAbsoluteFile().getParentFile() == null ? null : base.getAbsoluteFile().getParentFile().list();
		Vector v = new Vector();
		if (names != null) {
			Arrays.sort(names);
			for (int i = 0; i < names.length; i++) {
				String n = names[i];
				if (!n.startsWith(prefix) || !n.endsWith(NLSResourceBundle.PROPS_FILE_EXTENSION))
					continue;
				// A limit of 3 keeps a variant with "_" whole: Sales_de_CH_X_Y.properties gives
				// de, CH and X_Y.
				String[] parts = n.substring(prefix.length(), n.length() - NLSResourceBundle.PROPS_FILE_EXTENSION.length()).split(NLSResourceBundle.FILENAME_CONCAT_CHAR, 3);
				// A first part longer than three letters is no language code, so a file like
				// Sales_backup.properties is skipped.
				if (parts[0].length() == 0 || parts[0].length() > 3)
					continue;
				v.addElement(new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : ""));
			}
		}
		Locale[] a = new Locale[v.size()];
		v.copyInto(a);
		return a;
	}

	/** @return a bundle of the entries of the properties, for the locale */
	public static NLSResourceBundle newNLSResourceBundle(Properties props, Locale locale) {
		NLSResourceBundle b = new NLSResourceBundle(locale);
		b.addProperties(props);
		return b;
	}

	public static NLSFontMap buildFontMap(Properties props) {
		return new NLSFontMap(props);
	}

	/** @return {texts, column names and tips}, each original text to its localized text */
	public static Map[] getReplaceMapping(NLSResourceBundle bundle) {
		// Only groups 0 and 1 are mapped; other groups of the bundle are left out.
		Map[] maps = new Map[2];
		for (int g = 0; g < 2; g++) {
			maps[g] = new Hashtable();
			Hashtable texts = bundle.textsOf(g);
			for (Enumeration e = texts.keys(); e.hasMoreElements();) {
				Object key = e.nextElement();
				// The map holds the string form of each NLSValue.
				maps[g].put(key, ((NLSValue) texts.get(key)).getStringValue());
			}
		}
		return maps;
	}

	/**
	 * Puts {texts, column names and tips} mappings into the bundle.
	 * @param overwrite true to replace the texts the bundle has already
	 */
	public static void setReplaceMapping(NLSResourceBundle bundle, Map[] mappings, boolean overwrite) {
		// Maps past the second are ignored; a shorter array or a null map skips groups.
		for (int g = 0; g < 2 && g < mappings.length; g++) {
			if (mappings[g] == null)
				continue;
			for (java.util.Iterator it = mappings[g].entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				// getText has to return a value for any key, even one the bundle lacks, since
				// isEmptyValue is called on it.
				if (overwrite || bundle.getText(g, (String) entry.getKey()).isEmptyValue())
					bundle.setText(g, (String) entry.getKey(), (String) entry.getValue());
			}
		}
	}
}

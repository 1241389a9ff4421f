package jet.util;

import java.util.Enumeration;
import java.util.Locale;

import jet.util.nls.NLSBundle;

/**
 * The NLS resources of a report set for a locale, as kept in the properties file beside it:
 * REPORT_language_COUNTRY.properties (see NLSBundle for the entries).
 */
public class NLSResourceBundle extends NLSBundle {
	/**
	 * Both constants go into the names of the resource files and data mapping files; changing one
	 * changes the files looked for.
	 */
	public static final String PROPS_FILE_EXTENSION = ".properties";
	public static final String FILENAME_CONCAT_CHAR = "_";

	public NLSResourceBundle(Locale locale) {
		super(locale);
	}

	/**
	 * Lets the manager give a loaded bundle the locale of the most specific file it found.
	 */
	void changeLocale(Locale locale) {
		setLocale(locale);
	}

	/**
	 * Takes the entries of the other bundle.
	 * @param keepExisting true to keep the values this bundle has already, false to take the
	 *        other's values for them
	 */
	public void mergeWith(NLSResourceBundle other, boolean keepExisting) {
		// Both bundles are taken to have as many text groups.
		for (int i = 0; i < texts.length; i++) {
			for (Enumeration e = other.texts[i].keys(); e.hasMoreElements();) {
				Object key = e.nextElement();
				// The value objects are put as they are, so both bundles then hold the same ones.
				if (!keepExisting || !texts[i].containsKey(key))
					texts[i].put(key, other.texts[i].get(key));
			}
		}
		for (Enumeration e = other.fonts.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			if (!keepExisting || !fonts.containsKey(key))
				fonts.put(key, other.fonts.get(key));
		}
	}

	java.util.Hashtable textsOf(int group) {
		return texts[group];
	}
}

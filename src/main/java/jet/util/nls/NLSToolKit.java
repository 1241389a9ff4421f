package jet.util.nls;

import java.util.Locale;

/** Helpers of the NLS resources. */
public class NLSToolKit {
	/**
	 * @return the priority of values found for the locale: 0 with a variant, 1 with a country, 2
	 *         with a language only, 3 for no locale; a lower priority is more specific
	 */
	public static int parsePrority(Locale locale) {
		// A locale with no language ranks as no locale, whatever its country or variant.
		if (locale == null || locale.getLanguage().length() == 0)
			return 3;
		if (locale.getVariant().length() > 0)
			return 0;
		if (locale.getCountry().length() > 0)
			return 1;
		return 2;
	}

	/**
	 * @return the locales a resource of the locale falls back on, the most specific first and
	 *         ending with no locale (null)
	 */
	public static Locale[] fallbacks(Locale locale) {
		java.util.Vector v = new java.util.Vector();
		if (locale != null && locale.getLanguage().length() > 0) {
			// For de_CH_x the list is de_CH_x, de_CH, de, null; for en it is en, null. The list is
			// never empty.
			if (locale.getVariant().length() > 0)
				v.addElement(locale);
			if (locale.getCountry().length() > 0)
				v.addElement(new Locale(locale.getLanguage(), locale.getCountry()));
			v.addElement(new Locale(locale.getLanguage()));
		}
		v.addElement(null);
		Locale[] a = new Locale[v.size()];
		v.copyInto(a);
		return a;
	}
}

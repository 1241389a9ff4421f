package jet.util.nls;

import java.util.Hashtable;
import java.util.Locale;

/**
 * The localized texts and fonts shared by all reports, a bundle per locale. A look-up falls back
 * from the locale to its language and to the bundle of no locale; the value tells the priority
 * of the bundle it came from.
 */
public class NLSDictionary {
	/** locale (its text, "" for none) to NLSBundle */
	private Hashtable bundles = new Hashtable();

	public void addBundle(NLSBundle bundle) {
		// A bundle replaces one added before for the same locale; the bundle of no locale is the
		// one every look-up ends on.
		bundles.put(key(bundle.getLocale()), bundle);
	}

	private static String key(Locale locale) {
		return locale == null ? "" : locale.toString();
	}

	public NLSValue getText(Locale locale, int group, String key) {
		// The most specific locale comes first, so the first bundle with a value wins: for de_CH
		// the order is de_CH, then de, then no locale.
		Locale[] chain = NLSToolKit.fallbacks(locale);
		for (int i = 0; i < chain.length; i++) {
			NLSBundle b = (NLSBundle) bundles.get(key(chain[i]));
			if (b != null) {
				NLSValue v = b.getText(group, key);
				if (!v.isEmptyValue())
					return v;
			}
		}
		return NLSValue.empty();
	}

	public NLSValue getFont(Locale locale, String name, double size) {
		Locale[] chain = NLSToolKit.fallbacks(locale);
		for (int i = 0; i < chain.length; i++) {
			NLSBundle b = (NLSBundle) bundles.get(key(chain[i]));
			if (b != null) {
				// This is the bundle's NLSFontValue, returned as NLSValue; a caller that needs the
				// size casts it.
				NLSValue v = b.getFont(name, size);
				if (!v.isEmptyValue())
					return v;
			}
		}
		return NLSFontValue.emptyFont();
	}

	/** @return whether no bundle of the locale or of its fallbacks has an entry */
	public boolean isEmpty(Locale locale) {
		Locale[] chain = NLSToolKit.fallbacks(locale);
		for (int i = 0; i < chain.length; i++) {
			NLSBundle b = (NLSBundle) bundles.get(key(chain[i]));
			if (b != null && !b.isEmpty())
				return false;
		}
		return true;
	}
}

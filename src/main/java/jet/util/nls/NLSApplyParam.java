package jet.util.nls;

import java.util.Locale;

import jet.util.NLSBundleInfo;

/**
 * What a report is localized with when it runs: the locale, the report's bundle, the site's
 * font map and dictionary, or the bundle info of the host, which then decides alone. The model
 * tells whether to localize: 1 always, 2 never, 3 only a report that asks for it.
 */
public class NLSApplyParam {
	private Locale locale;
	private NLSBundle nlsBundle;
	private NLSFontMap fontmap;
	private NLSDictionary dictionary;
	private NLSBundleInfo bundInfo;
	/**
	 * Starts at 1, so a parameter whose model is never set localizes every report.
	 */
	private int nlsModel = 1;

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public NLSBundle getNLSBundle() {
		return nlsBundle;
	}

	public void setNLSBundle(NLSBundle nlsBundle) {
		this.nlsBundle = nlsBundle;
	}

	public NLSFontMap getFontmap() {
		return fontmap;
	}

	public void setFontmap(NLSFontMap fontmap) {
		this.fontmap = fontmap;
	}

	public NLSDictionary getDictionary() {
		return dictionary;
	}

	public void setDictionary(NLSDictionary dictionary) {
		this.dictionary = dictionary;
	}

	public NLSBundleInfo getBundInfo() {
		return bundInfo;
	}

	public void setBundInfo(NLSBundleInfo bundInfo) {
		this.bundInfo = bundInfo;
	}

	public int getNLSModel() {
		return nlsModel;
	}

	public void setNLSModel(int nlsModel) {
		this.nlsModel = nlsModel;
	}

	/**
	 * Only the locale and the model show; the bundle, font map, dictionary and bundle info are
	 * left out.
	 */
	public String toString() {
		return "NLS(locale=" + locale + ", model=" + nlsModel + ")";
	}
}
